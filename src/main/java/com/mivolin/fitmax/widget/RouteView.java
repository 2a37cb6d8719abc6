/*
 * Draws a list of latitude/longitude points as a stroked line fitted to the view. Each draw finds
 * the points' bounding box and narrows its longitude span by the cosine of the middle latitude. It
 * then takes one scale from whichever axis is tighter and maps the box's centre to the view's
 * centre. y is flipped, so larger latitudes sit higher.
 */
package com.mivolin.fitmax.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.mivolin.fitmax.R;
import com.mivolin.fitmax.util.Util;

import java.util.List;

/**
 * A route drawn as a line: the points are scaled alike in both directions to fit the view and
 * centred in it, north up.
 */
public class RouteView extends View {
    private static final String TAG = RouteView.class.getSimpleName();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Held by reference and read only in onDraw, so later changes to the list appear on the next
     * redraw.
     */
    private List<LatLng> points;

    public RouteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // 4 dp in pixels; onDraw keeps a margin of four stroke widths on every side.
        paint.setStrokeWidth(Util.dip2px(context, 4));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(getResources().getColor(R.color.wo_track_4));
    }

    public void setPoints(List<LatLng> points) {
        this.points = points;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points == null || points.isEmpty()) return;
        // The first point seeds the bounds, which needs the empty check above.
        double minLat = points.get(0).latitude, maxLat = minLat;
        double minLng = points.get(0).longitude, maxLng = minLng;
        for (LatLng p : points) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        // a degree of longitude is shorter than one of latitude away from the equator
        double lngFactor = Math.cos(Math.toRadians((minLat + maxLat) / 2));
        // With a 4 dp stroke at density 2, the stroke is 8 px and the margin 32 px per side,
        // keeping the round caps inside the view.
        float margin = paint.getStrokeWidth() * 4;
        double width = (maxLng - minLng) * lngFactor, height = maxLat - minLat;
        // The scale is in pixels per degree, and a zero span gives MAX_VALUE so the other axis
        // decides. For a 400x300 view, a 32 px margin and spans of 0.01 by 0.005, the two scales
        // are 33600 and 47200, so the width fits exactly.
        double scale = Math.min(width > 0 ? (getWidth() - 2 * margin) / width : Double.MAX_VALUE,
                height > 0 ? (getHeight() - 2 * margin) / height : Double.MAX_VALUE);
        // Both spans are zero only when every point is the same, and a zero scale then puts every
        // point on the centre.
        if (scale == Double.MAX_VALUE) scale = 0;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            float x = (float) (cx + (points.get(i).longitude - (minLng + maxLng) / 2) * lngFactor * scale);
            // Subtracted because canvas y grows downward.
            float y = (float) (cy - (points.get(i).latitude - (minLat + maxLat) / 2) * scale);
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        // A one-point path is only a moveTo and draws nothing, so that point is drawn alone and
        // the round cap makes it a dot.
        if (points.size() == 1) canvas.drawPoint(cx, cy, paint);
        else canvas.drawPath(path, paint);
    }
}
