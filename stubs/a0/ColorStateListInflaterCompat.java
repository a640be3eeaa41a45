// Stand-in for androidx core's colour-state-list inflater (ColorStateListInflaterCompat): inflates a <selector> resource.
package a0;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import java.io.IOException;

public final class ColorStateListInflaterCompat {
    public static ColorStateList createFromXml(Resources resources, XmlPullParser parser, Resources.Theme theme) throws XmlPullParserException, IOException {
        // Framework parser here; androidx's inflater parses the selector itself.
        return ColorStateList.createFromXml(resources, parser, theme);
    }
}
