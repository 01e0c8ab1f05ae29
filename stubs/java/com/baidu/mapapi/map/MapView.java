package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's map view: draws a plain ground with the markers and my location
 * around the map centre; a drag moves the centre and is reported finished when the finger lifts.
 */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private float downY;
    private MapStatus from;

    /**
     * Only the layout-inflation constructor exists here; the Baidu SDK's MapView can also be
     * created in code from a context alone.
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The map's lifecycle; nothing to hold or free here. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    private float x(LatLng p) {
        return (float) (getWidth() / 2 + (p.longitude - map.status.target.longitude) / map.status.degreesPerPixel());
    }

    private float y(LatLng p) {
        return (float) (getHeight() / 2 - (p.latitude - map.status.target.latitude) / map.status.degreesPerPixel());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF2EFE9);
        for (MarkerOptions m : map.markers) {
            Drawable d = getResources().getDrawable(m.icon.resId, null);
            int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 48;
            int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 48;
            int left = (int) x(m.position) - w / 2;
            int top = (int) y(m.position) - h;
            d.setBounds(left, top, left + w, top + h);
            d.draw(canvas);
        }
        MyLocationData me = map.myLocationData;
        if (me != null && map.isMyLocationEnabled()) {
            LatLng p = new LatLng(me.latitude, me.longitude);
            paint.setColor(0xFF2F80ED);
            canvas.drawCircle(x(p), y(p), 12, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (map.touchListener != null) {
            map.touchListener.onTouch(e);
        }
        // Only one-finger panning is handled in this stub; the Baidu SDK's map view also zooms on
        // pinch and double tap.
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
            from = map.status;
        } else if (from != null && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)) {
            double d = from.degreesPerPixel();
            LatLng t = new LatLng(from.target.latitude + (e.getY() - downY) * d, from.target.longitude - (e.getX() - downX) * d);
            boolean moved = e.getX() != downX || e.getY() != downY;
            map.status = new MapStatus(t, from.zoom);
            invalidate();
            if (map.statusListener != null && moved) {
                if (action == MotionEvent.ACTION_UP) {
                    map.statusListener.onMapStatusChangeFinish(map.status);
                } else {
                    map.statusListener.onMapStatusChange(map.status);
                }
            }
        }
        return true;
    }
}
