/*
 * Checks how ContentReceiver.receiveContent puts a ContentInfoCompat payload into an EditText: the
 * items replace the selection, flag 1 drops styling, and a payload from source 2 is handed back
 * untouched.
 */
package widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ClipData;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.EditText;

import compat.ContentInfoCompat;
import compat.ContentInfoImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentReceiverTest {

    /**
     * Builds the payload from clip, source and flags; the tests vary only source and flags.
     */
    private static ContentInfoCompat payload(ClipData clip, int source, int flags) {
        return new ContentInfoCompat(new ContentInfoImpl(clip, source, flags));
    }

    @Test
    public void pastesItemsIntoSelection() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.setText("hello world");
        // Start 5 and end 0 select "hello" backwards; the result shows it is still replaced as the
        // range 0 to 5.
        edit.setSelection(5, 0);
        ClipData clip = ClipData.newPlainText("t", "A");
        clip.addItem(new ClipData.Item("B"));
        // Null means the whole payload was used; the two items are joined by a newline.
        assertNull(ContentReceiver.receiveContent(edit, payload(clip, 1, 0)));
        assertEquals("A\nB world", edit.getText().toString());
    }

    @Test
    public void flagOnePastesPlainTextAndSourceTwoIsLeft() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        SpannableString bold = new SpannableString("bold");
        bold.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        ClipData clip = ClipData.newPlainText("t", bold);

        ContentReceiver.receiveContent(edit, payload(clip, 1, 0));
        // With flags 0 the bold span comes through.
        assertEquals(1, edit.getText().getSpans(0, 4, StyleSpan.class).length);
        edit.setText("");
        ContentReceiver.receiveContent(edit, payload(clip, 1, 1));
        assertEquals("bold", edit.getText().toString());
        assertEquals(0, edit.getText().getSpans(0, 4, StyleSpan.class).length);

        ContentInfoCompat fromTwo = payload(clip, 2, 0);
        // A payload from source 2 comes back as the same object, and the text is left as it was.
        assertSame(fromTwo, ContentReceiver.receiveContent(edit, fromTwo));
        assertEquals("bold", edit.getText().toString());
    }
}
