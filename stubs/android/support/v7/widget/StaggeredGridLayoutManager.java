/* Stand-in for recyclerview-v7's StaggeredGridLayoutManager (vertical): items in rows of spanCount columns; a full-span item takes a row of its own. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.List;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = LinearLayout.VERTICAL;

    public static class LayoutParams extends RecyclerView.LayoutParams {
        boolean fullSpan;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public void setFullSpan(boolean fullSpan) {
            this.fullSpan = fullSpan;
        }
    }

    private final int spanCount;

    /**
     * The orientation is ignored and the grid is always vertical; the support manager also lays
     * out horizontally.
     */
    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        this.spanCount = spanCount;
    }

    @Override
    RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    View arrange(Context context, List<View> items) {
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (View item : items) {
            boolean full = item.getLayoutParams() instanceof LayoutParams && ((LayoutParams) item.getLayoutParams()).fullSpan;
            if (full) {
                rows.addView(item, new LinearLayout.LayoutParams(-1, -2));
                row = null;
                continue;
            }
            // Items fill each row in order, and a row is as tall as its tallest item; the support
            // manager puts each item under the shortest column.
            if (row == null || row.getChildCount() == spanCount) {
                row = new LinearLayout(context);
                row.setWeightSum(spanCount);
                rows.addView(row, new LinearLayout.LayoutParams(-1, -2));
            }
            row.addView(item, new LinearLayout.LayoutParams(0, -2, 1));
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(rows);
        return scroll;
    }
}
