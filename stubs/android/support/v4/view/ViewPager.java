/*
 * Stand-in for support-v4's ViewPager: shows the adapter's current page and hides the others;
 * a horizontal swipe or setCurrentItem moves to the next or previous page. Pages are made when
 * they or their neighbours are first shown, when the pager is measured, so that fragment pages
 * find their container.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter adapter;
    private int current;
    private final TreeMap<Integer, Object> items = new TreeMap<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private float downX;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        destroyItems();
        this.adapter = adapter;
        adapter.pager = this;
        current = 0;
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        // An out-of-range item is ignored; the support pager clamps it to the first or last page.
        if (adapter == null || item < 0 || item >= adapter.getCount()) return;
        boolean changed = item != current;
        current = item;
        populate();
        if (changed) {
            // Only onPageSelected is ever called; the support pager also reports onPageScrolled
            // and onPageScrollStateChanged as pages move.
            for (OnPageChangeListener l : new ArrayList<>(listeners)) l.onPageSelected(item);
        }
    }

    void dataSetChanged() {
        // Every page is destroyed and remade; the support pager keeps pages whose getItemPosition
        // is POSITION_UNCHANGED, the default.
        destroyItems();
        if (adapter.getCount() > 0 && current >= adapter.getCount()) current = adapter.getCount() - 1;
        requestLayout();
    }

    private void destroyItems() {
        if (adapter == null || items.isEmpty()) return;
        for (Integer position : items.keySet()) adapter.destroyItem(this, position, items.get(position));
        items.clear();
        adapter.finishUpdate(this);
    }

    private void populate() {
        if (adapter == null || !isAttachedToWindow() || current >= adapter.getCount()) return;
        // like the real pager's offscreen page limit of 1, the pages beside the current one are made too
        int made = items.size();
        for (int i = Math.max(0, current - 1); i <= current + 1 && i < adapter.getCount(); i++) {
            if (!items.containsKey(i)) items.put(i, adapter.instantiateItem(this, i));
        }
        if (items.size() > made) adapter.finishUpdate(this);
        Object shown = items.get(current);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(adapter.isViewFromObject(child, shown) ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        populate();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        Object shown = items.get(current);
        if (adapter != null && shown != null && !adapter.isViewFromObject(child, shown)) child.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downX = ev.getX();
        // The drag is taken after an eighth of the width; the support pager intercepts once it
        // passes the touch slop.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > getWidth() / 8f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downX = ev.getX();
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > getWidth() / 8f) {
                setCurrentItem(dx < 0 ? current + 1 : current - 1);
                ev.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        super.onTouchEvent(ev);
        return true;
    }
}
