// Stand-in for appcompat's drop-down list view (DropDownListView): a plain ListView.
package listview;

import android.content.Context;
import android.widget.ListView;

public class ScrollableListView extends ListView {
    public ScrollableListView(Context context) {
        super(context);
    }
}
