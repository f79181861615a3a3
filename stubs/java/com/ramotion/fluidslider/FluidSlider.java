package com.ramotion.fluidslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for the FluidSlider library (not served by any registry): a horizontal slider whose
 * position runs from 0 to 1, set by touch or in code, with start, end and bubble texts and a
 * position listener, the members the app calls.
 */
public class FluidSlider extends View {
    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubble = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float position = 0.5f;
    private String startText = "";
    private String endText = "";
    private String bubbleText = "";
    private Function1<? super Float, Unit> positionListener;

    public FluidSlider(Context context) {
        this(context, null);
    }

    /**
     * Only the framework attributes reach the view here. Slider settings written in XML, such as
     * bar and bubble colours, texts and text size, are not read, so the colours stay fixed; the
     * library's slider reads them from its own styleable attributes.
     */
    public FluidSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar.setColor(Color.rgb(98, 0, 238));
        bubble.setColor(Color.WHITE);
        text.setColor(Color.BLACK);
        text.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        text.setTextAlign(Paint.Align.CENTER);
        setMinimumHeight((int) (56 * getResources().getDisplayMetrics().density));
    }

    public float getPosition() {
        return position;
    }

    public void setPosition(float position) {
        this.position = Math.max(0f, Math.min(1f, position));
        invalidate();
        if (positionListener != null) positionListener.invoke(this.position);
    }

    public void setPositionListener(Function1<? super Float, Unit> positionListener) {
        this.positionListener = positionListener;
    }

    public void setStartText(String startText) {
        this.startText = startText;
        invalidate();
    }

    public void setEndText(String endText) {
        this.endText = endText;
        invalidate();
    }

    public void setBubbleText(String bubbleText) {
        this.bubbleText = bubbleText;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) return false;
        getParent().requestDisallowInterceptTouchEvent(true);
        setPosition(event.getX() / getWidth());
        if (event.getAction() == MotionEvent.ACTION_UP) performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        canvas.drawRect(0, 0, w, h, bar);
        float baseline = h / 2 - (text.descent() + text.ascent()) / 2;
        text.setColor(Color.WHITE);
        canvas.drawText(startText, h / 2, baseline, text);
        canvas.drawText(endText, w - h / 2, baseline, text);
        float x = h / 2 + position * (w - h);
        canvas.drawCircle(x, h / 2, h * 0.4f, bubble);
        text.setColor(Color.BLACK);
        canvas.drawText(bubbleText, x, baseline, text);
    }
}
