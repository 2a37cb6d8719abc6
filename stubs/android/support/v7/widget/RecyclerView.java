/*
 * Stand-in for recyclerview-v7's RecyclerView: at its next layout, as the real one does, it makes and
 * binds a holder for every item of its adapter (no recycling) and lets its layout manager lay the item
 * views out in a scrolling list or grid.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends FrameLayout {

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class Adapter {
        RecyclerView view;

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public void onViewAttachedToWindow(ViewHolder holder) {
        }

        public final void notifyDataSetChanged() {
            if (view != null) view.rebuild();
        }
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }
    }

    public abstract static class LayoutManager {
        LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
            return new LayoutParams(c, attrs);
        }

        abstract View arrange(Context context, List<View> items);
    }

    private Adapter adapter;
    private LayoutManager layoutManager;
    private boolean stale;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        rebuild();
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.view = this;
        rebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return layoutManager == null ? new LayoutParams(getContext(), attrs) : layoutManager.generateLayoutParams(getContext(), attrs);
    }

    void rebuild() {
        stale = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (stale) build();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void build() {
        stale = false;
        // Every rebuild discards all item views and their scroll container, so the scroll position
        // is lost; the support view keeps it across notifyDataSetChanged.
        removeAllViews();
        if (adapter == null || layoutManager == null) return;
        List<View> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(i));
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
            // Called at build time, before the item view is in any window; the support class calls
            // it when the view is actually attached.
            adapter.onViewAttachedToWindow(holder);
            items.add(holder.itemView);
        }
        addView(layoutManager.arrange(getContext(), items), new FrameLayout.LayoutParams(-1, -1));
    }
}
