/** Stand-in for ThumbUpView's ThumbUpView: a filled circle, fill colour when liked, background colour when not; a tap toggles and reports. */
package com.ldoublem.thumbUplib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ThumbUpView extends View {
    public enum LikeType {
        broken
    }

    public interface OnThumbUp {
        void like(boolean like);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int bgColor = 0xFFADADAD;
    private int fillColor = 0xFFF52A34;
    private boolean liked;
    private OnThumbUp onThumbUp;

    public ThumbUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                liked = !liked;
                invalidate();
                if (onThumbUp != null) {
                    onThumbUp.like(liked);
                }
            }
        });
    }

    /** Accepted; the unlike animation is not drawn. */
    public void setUnLikeType(LikeType type) {
    }

    public void setBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    public void setFillColor(int color) {
        fillColor = color;
        invalidate();
    }

    public void setOnThumbUp(OnThumbUp onThumbUp) {
        this.onThumbUp = onThumbUp;
    }

    /** Shows the liked state without reporting it. */
    public void setLike() {
        liked = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(liked ? fillColor : bgColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
