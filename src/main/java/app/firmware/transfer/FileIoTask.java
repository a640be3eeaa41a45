/*
 * Reads or writes a user-picked file through the content resolver, off the UI thread, then posts
 * the result or an error text back to the UI thread. run casts target and payload according to
 * caseIndex without checking them. It then uses requestCode to choose between a write and a read.
 * Reads stop at a size limit. Any Exception becomes a message string, and the outcome goes to
 * CallbackRunnable along with the callback.
 */
package app.firmware.transfer;

import android.database.Cursor;
import android.net.Uri;

import channel.ResultCallback;

import common.FilePickerState;

import channel.FirmwareState;
import channel.PendingResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import ru.dalbedor.pm.MainActivity;

/**
 * Runs blocking file I/O through the content resolver, then posts the outcome to the UI thread
 * through CallbackRunnable. Case 0 handles text for a FilePickerState. Any other case handles firmware
 * bytes for a FirmwareState.
 */
public final class FileIoTask implements Runnable {

    /**
     * Chooses the branch in run. The same value decides which types target and payload must have,
     * because run casts them without checks.
     */
    public final int caseIndex;
    public final ResultCallback callback;

    /**
     * Compared with 8642 in case 0, and with 8644 and 8645 in the other case, to pick write or
     * read and the read size limit.
     */
    public final int requestCode;
    public final Object target;
    /**
     * Holds a String to write in case 0 and a byte[] to write otherwise; reads never look at it.
     */
    public final Serializable payload;

    public final Uri uri;

    /**
     * The callback arrives as a PendingResult and is stored in a ResultCallback field, so the
     * compiler requires it to be assignable to that type.
     */
    public FileIoTask(Object target, int requestCode, Uri uri, Serializable payload, PendingResult callback, int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = target;
        this.requestCode = requestCode;
        this.uri = uri;
        this.payload = payload;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.caseIndex) {
            case 0: {
                FilePickerState filePickerState = (FilePickerState) this.target;
                String text = (String) this.payload;
                MainActivity activity = (MainActivity) filePickerState.activity;
                int requestCode = this.requestCode;
                Uri uri = this.uri;
                // result stays null unless a write or read reaches the point where it is set.
                // errorMessage is assigned only after the try ends.
                String result = null;
                String errorMessage;
                try {
                    // 8642 saves the text to the chosen file, any other code reads it from there
                    if (requestCode == 8642) {
                        // Mode "wt" opens the file for writing and truncates it, so a shorter text
                        // leaves none of the old file's bytes behind.
                        OutputStream outputStream = activity.getContentResolver().openOutputStream(uri, "wt");
                        try {
                            // The resolver can return null. Throwing here sends that case down the
                            // same error-message path as any other failure.
                            if (outputStream == null) {
                                throw new IllegalStateException("Не удалось открыть файл для записи");
                            }
                            outputStream.write(text.getBytes(StandardCharsets.UTF_8));
                        } catch (Throwable th2) {
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (Throwable th3) {
                                    th2.addSuppressed(th3);
                                }
                            }
                            throw th2;
                        }
                        outputStream.close();
                        // Set only after close succeeds, so a failed flush or close reports an
                        // error with a null result.
                        result = uri.toString();
                    } else {
                        InputStream inputStream = activity.getContentResolver().openInputStream(uri);
                        try {
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            try {
                                if (inputStream == null) {
                                    throw new IllegalStateException("Не удалось открыть файл");
                                }
                                // Reads in 8192-byte chunks into an in-memory buffer.
                                byte[] chunk = new byte[8192];
                                while (true) {
                                    int read = inputStream.read(chunk);
                                    if (read == -1) {
                                        break;
                                    }
                                    // The limit is checked before each write. After 256 full
                                    // chunks the buffer holds exactly 2,097,152 bytes, which is
                                    // allowed; one more byte gives 2,097,153, which throws.
                                    if (byteArrayOutputStream.size() + read > 2097152) {
                                        throw new IllegalArgumentException("Файл превышает 2 МБ");
                                    }
                                    byteArrayOutputStream.write(chunk, 0, read);
                                }
                                // Decodes the bytes as UTF-8. ByteArrayOutputStream.toString
                                // replaces malformed sequences rather than throwing.
                                result = byteArrayOutputStream.toString("UTF-8");
                            } catch (Throwable th4) {
                                try {
                                    byteArrayOutputStream.close();
                                } catch (Throwable th5) {
                                    th4.addSuppressed(th5);
                                }
                                throw th4;
                            }
                            byteArrayOutputStream.close();
                        } catch (Throwable th6) {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Throwable th7) {
                                    th6.addSuppressed(th7);
                                }
                            }
                            throw th6;
                        }
                        // This close runs after result is set. If it fails, the callback receives
                        // both a result and an error message.
                        inputStream.close();
                    }
                    errorMessage = null;
                } catch (Exception e2) {
                    // Falls back to toString when the exception has no message, so a caught
                    // failure always yields a non-null errorMessage.
                    errorMessage = e2.getMessage() != null ? e2.getMessage() : e2.toString();
                }
                // Posts to the UI thread. The trailing 0 matches this branch, and the firmware
                // branch passes 1.
                activity.runOnUiThread(new CallbackRunnable(filePickerState, this.callback, errorMessage, result, 0));
                break;
            }
            default: {
                FirmwareState firmwareState = (FirmwareState) this.target;
                byte[] firmwareBytes = (byte[]) this.payload;
                MainActivity activity = (MainActivity) firmwareState.activity;
                int requestCode = this.requestCode;
                Uri uri = this.uri;
                Object result = null;
                // Typed Object, but it is only ever null or a String message.
                Object errorMessage = null;
                try {
                    // 8644 saves the firmware image to the chosen file, any other code loads one
                    if (requestCode == 8644) {
                        OutputStream outputStream = activity.getContentResolver().openOutputStream(uri, "wt");
                        try {
                            if (outputStream == null) {
                                throw new IllegalStateException("Не удалось открыть файл для записи");
                            }
                            outputStream.write(firmwareBytes);
                        } catch (Throwable th7) {
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (Throwable th8) {
                                    th7.addSuppressed(th8);
                                }
                            }
                            throw th7;
                        }
                        outputStream.close();
                        // A successful write reports the file's URI string as the result.
                        result = uri.toString();
                    } else {
                        // Default name, kept when the query gives no cursor, no row, or a null
                        // first column.
                        String fileName = "firmware.bin";
                        // Asks only for the display-name column. The cursor is closed before the
                        // file is opened, whether or not the lookup succeeds.
                        Cursor cursor = activity.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                                    fileName = cursor.getString(0);
                                }
                            } catch (Throwable th9) {
                                try {
                                    cursor.close();
                                } catch (Throwable th10) {
                                    th9.addSuppressed(th10);
                                }
                                throw th9;
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        InputStream inputStream = activity.getContentResolver().openInputStream(uri);
                        try {
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            try {
                                if (inputStream == null) {
                                    throw new IllegalStateException("Не удалось открыть файл");
                                }
                                byte[] chunk = new byte[8192];
                                while (true) {
                                    int read = inputStream.read(chunk);
                                    if (read == -1) {
                                        break;
                                    }
                                    // request 8645 accepts images up to 2 MB, the others up to 1 MB
                                    int maxAllowed = requestCode == 8645 ? 2097152 : 1048576;
                                    // With the 1,048,576 limit, 128 full chunks fill the buffer
                                    // exactly; any further byte throws before it is written.
                                    if (byteArrayOutputStream.size() + read > maxAllowed) {
                                        throw new IllegalArgumentException("Файл слишком большой");
                                    }
                                    byteArrayOutputStream.write(chunk, 0, read);
                                }
                                // A zero-length file is rejected after reading, so the caller gets
                                // an error rather than an empty byte array.
                                if (byteArrayOutputStream.size() == 0) {
                                    throw new IllegalArgumentException("BIN пустой");
                                }
                                // The result map has three keys: "name" holds the display name or
                                // the default, "bytes" holds the content, and "location" holds the
                                // URI string.
                                HashMap map = new HashMap();
                                map.put("name", fileName);
                                map.put("bytes", byteArrayOutputStream.toByteArray());
                                map.put("location", uri.toString());
                                result = map;
                            } catch (Throwable th11) {
                                try {
                                    byteArrayOutputStream.close();
                                } catch (Throwable th12) {
                                    th11.addSuppressed(th12);
                                }
                                throw th11;
                            }
                            byteArrayOutputStream.close();
                        } catch (Throwable th13) {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Throwable th14) {
                                    th13.addSuppressed(th14);
                                }
                            }
                            throw th13;
                        }
                        inputStream.close();
                    }
                } catch (Exception e3) {
                    errorMessage = e3.getMessage() != null ? e3.getMessage() : e3.toString();
                }
                // Passes 1 so CallbackRunnable takes its firmware path.
                activity.runOnUiThread(new CallbackRunnable(firmwareState, this.callback, errorMessage, result, 1));
                break;
            }
        }
    }
}
