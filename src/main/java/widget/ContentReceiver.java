/*
 * Inserts received content into a TextView's editable text: each clip item is coerced to text, the
 * first one replaces the current selection, and later ones follow it on new lines. Payloads with
 * source 2 are returned unchanged; otherwise null is returned after all items are processed, even
 * when none yielded text.
 */
package widget;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import compat.ContentInfoCompat;
import compat.ContentInfoImpl;

public final class ContentReceiver {

    public static ContentInfoCompat receiveContent(final View v, final ContentInfoCompat payload) {
        if (Log.isLoggable("ReceiveContent", Log.DEBUG)) {
            Log.d("ReceiveContent", "onReceive: " + payload);
        }
        ContentInfoImpl p = payload.impl;
        if (p.getSource() == 2) {
            return payload;
        }
        ClipData clip = p.getClip();
        int flags = p.getFlags();
        TextView textView = (TextView) v;
        final Editable editable = (Editable) textView.getText();
        final Context context = textView.getContext();
        boolean handled = false;
        for (int i = 0; i < clip.getItemCount(); i++) {
            ClipData.Item item = clip.getItemAt(i);
            CharSequence text;
            // Flag 1 requests plain text without styling
            if ((flags & 1) != 0) {
                text = item.coerceToText(context);
                // coerceToText can still return styled text, so converting it to a String drops
                // the spans and honours the plain-text request.
                if (text instanceof Spanned) {
                    text = text.toString();
                }
            } else {
                text = item.coerceToStyledText(context);
            }
            if (text != null) {
                if (!handled) {
                    // With no selection both ends are -1, and the max(0, ...) moves them to 0; a
                    // backwards selection such as start 8, end 3 becomes the range 3 to 8.
                    int start = Selection.getSelectionStart(editable);
                    int end = Selection.getSelectionEnd(editable);
                    int selStart = Math.max(0, Math.min(start, end));
                    int selEnd = Math.max(0, Math.max(start, end));
                    // Collapsing the selection to its end first leaves the cursor after the
                    // inserted text once replace runs, so later items are appended behind it.
                    Selection.setSelection(editable, selEnd);
                    editable.replace(selStart, selEnd, text);
                    handled = true;
                } else {
                    editable.insert(Selection.getSelectionEnd(editable), "\n");
                    editable.insert(Selection.getSelectionEnd(editable), text);
                }
            }
        }
        return null;
    }
}
