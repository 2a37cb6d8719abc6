/* Stand-in for support-v4's SwipeRefreshLayout: pulling its content down from the top starts a refresh; a thin bar shows while refreshing. */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;
    private final Paint paint = new Paint();

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setColorSchemeColors(int... colors) {
        // Only the first colour is used, for the bar; the support layout cycles its spinner
        // through all the colours given.
        paint.setColor(colors[0]);
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        invalidate();
    }

    private boolean pulled(MotionEvent ev) {
        return ev.getY() - downY > getHeight() / 6f
                && (getChildCount() == 0 || !getChildAt(0).canScrollVertically(-1));
    }

    /** Like the real one, a child without nested scrolling (a ListView) cannot keep the pull to itself. */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        if (getChildCount() > 0 && getChildAt(0).isNestedScrollingEnabled()) super.requestDisallowInterceptTouchEvent(disallow);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && pulled(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !refreshing && pulled(ev)) {
            setRefreshing(true);
            if (listener != null) listener.onRefresh();
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (refreshing) canvas.drawRect(0, 0, getWidth(), 8, paint);
    }
}
