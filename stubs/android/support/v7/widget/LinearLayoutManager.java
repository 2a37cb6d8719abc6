/* Stand-in for recyclerview-v7's LinearLayoutManager: the items in one scrolling row or column. */
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.List;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    private int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        // Only stored, so it shows at the RecyclerView's next rebuild; the support manager
        // requests a new layout at once.
        this.orientation = orientation;
    }

    @Override
    View arrange(Context context, List<View> items) {
        LinearLayout line = new LinearLayout(context);
        line.setOrientation(orientation);
        for (View item : items) {
            ViewGroup.LayoutParams lp = item.getLayoutParams();
            line.addView(item, new LinearLayout.LayoutParams(lp == null ? -2 : lp.width, lp == null ? -2 : lp.height));
        }
        ViewGroup scroll = orientation == HORIZONTAL ? new HorizontalScrollView(context) : new ScrollView(context);
        scroll.addView(line);
        return scroll;
    }
}
