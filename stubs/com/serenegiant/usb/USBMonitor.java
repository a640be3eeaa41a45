// Stand-in for the UVC camera library's USB monitor (com.serenegiant.usb.USBMonitor), working through the real UsbManager.
package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;

public final class USBMonitor {
    public static final String ACTION_USB_PERMISSION = "com.serenegiant.USB_PERMISSION";

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);
        void onDetach(UsbDevice device);
        void onDeviceOpen(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);
        void onDeviceClose(UsbDevice device, UsbControlBlock ctrlBlock);
        void onCancel(UsbDevice device);
        void onError(UsbDevice device, USBException error);
    }

    public static class USBException extends Exception {
        public USBException(String message) { super(message); }
    }

    /** An opened device: its connection stays open until closed or detached. */
    public static final class UsbControlBlock {
        public final UsbDevice device;
        public UsbDeviceConnection connection;

        public UsbControlBlock(UsbDevice device, UsbDeviceConnection connection) {
            this.device = device;
            this.connection = connection;
        }

        public UsbDevice getDevice() { return device; }
        public UsbDeviceConnection getConnection() { return connection; }
    }

    public final Context context;
    public final UsbManager manager;
    public final OnDeviceConnectListener listener;
    public final HashMap<String, UsbControlBlock> blocks = new HashMap<>();
    public BroadcastReceiver receiver;
    public boolean destroyed;

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        this.context = context;
        this.manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.listener = listener;
    }

    public synchronized void register() {
        if (destroyed) throw new IllegalStateException("USBMonitor already destroyed");
        if (receiver != null) return;
        receiver = new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent intent) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                String action = intent.getAction();
                if (device == null || action == null) return;
                if (ACTION_USB_PERMISSION.equals(action)) {
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) connect(device);
                    else listener.onCancel(device);
                } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                    listener.onAttach(device);
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    close(device.getDeviceName());
                    listener.onDetach(device);
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else context.registerReceiver(receiver, filter);
    }

    public synchronized void unregister() {
        if (receiver == null) return;
        context.unregisterReceiver(receiver);
        receiver = null;
    }

    /** Opens the device at once when permission is held, else asks the user; the answer comes to the listener. */
    public synchronized void requestPermission(UsbDevice device) {
        if (destroyed || device == null) return;
        if (manager.hasPermission(device)) {
            connect(device);
            return;
        }
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
        manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE));
    }

    public synchronized void destroy() {
        unregister();
        destroyed = true;
        for (String name : new ArrayList<>(blocks.keySet())) close(name);
    }

    private synchronized void connect(UsbDevice device) {
        UsbControlBlock block = blocks.get(device.getDeviceName());
        boolean createNew = block == null;
        if (createNew) {
            UsbDeviceConnection connection = manager.openDevice(device);
            if (connection == null) {
                listener.onError(device, new USBException("cannot open " + device.getDeviceName()));
                return;
            }
            block = new UsbControlBlock(device, connection);
            blocks.put(device.getDeviceName(), block);
        }
        listener.onDeviceOpen(device, block, createNew);
    }

    private synchronized void close(String deviceName) {
        UsbControlBlock block = blocks.remove(deviceName);
        if (block == null) return;
        block.connection.close();
        block.connection = null;
        listener.onDeviceClose(block.device, block);
    }
}
