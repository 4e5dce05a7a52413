/*
 * Draws a switch whose look comes entirely from one spring value, 0 for off and 1 for on. Clicks
 * and the public toggle methods all go through setToggle. It records the state, then sets the
 * spring's end value to animate or its current value to jump. Each spring update invalidates the
 * view, and onDraw turns the clamped value into a track colour, a shrinking off fill and a spot
 * position. The state flag changes at once, and only the drawing lags during animation.
 */
package com.cyvidor.hongdapay.widgets.togglebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cyvidor.hongdapay.ddpay.R;

/**
 * An on/off switch drawn as a rounded track with a round spot. A click flips it; the spot moves
 * by a spring when animate is true (the default) and jumps otherwise.
 */
public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(ToggleButton toggleButton, boolean on);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mOnColor = Color.parseColor("#4ebb7f");
    private int mOffBorderColor = Color.parseColor("#dadbda");
    private int mOffColor = Color.WHITE;
    private int mSpotColor = Color.WHITE;
    private float mBorderWidth;
    private boolean mAnimate = true;
    private boolean mToggleOn;
    private OnToggleChanged mListener;
    private Spring mSpring;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Default border is 2 dp in pixels, for example 6 px at density 3; the borderWidth
        // attribute replaces it.
        mBorderWidth = 2 * getResources().getDisplayMetrics().density;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleButton);
            mBorderWidth = a.getDimension(R.styleable.ToggleButton_borderWidth, mBorderWidth);
            mOffBorderColor = a.getColor(R.styleable.ToggleButton_offBorderColor, mOffBorderColor);
            mOffColor = a.getColor(R.styleable.ToggleButton_offColor, mOffColor);
            mOnColor = a.getColor(R.styleable.ToggleButton_onColor, mOnColor);
            mSpotColor = a.getColor(R.styleable.ToggleButton_spotColor, mSpotColor);
            mAnimate = a.getBoolean(R.styleable.ToggleButton_animate, mAnimate);
            a.recycle();
        }
        // Each button gets its own spring system and frame looper, so several switches animate
        // independently.
        mSpring = new BaseSpringSystem(new ChoreographerSpringLooper()).createSpring();
        mSpring.addListener(new SpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                // Only redraws, because state and listener were already handled in setToggle
                // before the spring started moving.
                invalidate();
            }

            @Override
            public void onSpringActivate(Spring spring) {
            }

            @Override
            public void onSpringAtRest(Spring spring) {
            }

            @Override
            public void onSpringEndStateChange(Spring spring) {
            }
        });
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        // Toggles before super.performClick, so any OnClickListener already sees the new state.
        toggle();
        return super.performClick();
    }

    public boolean isToggleOn() {
        return mToggleOn;
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        mListener = listener;
    }

    /**
     * Flips the switch, animated if the animate attribute allows, and tells the listener.
     */
    public void toggle() {
        toggle(mAnimate);
    }

    public void toggle(boolean animate) {
        setToggle(!mToggleOn, animate);
    }

    /**
     * Switches on without animation; the listener hears of it only if the state changed.
     */
    public void toggleOn() {
        setToggle(true, false);
    }

    public void toggleOff() {
        setToggle(false, false);
    }

    private void setToggle(boolean on, boolean animate) {
        // Computed before the assignment; toggleOn on a switch that is already on sets the spring
        // again but calls no listener.
        boolean changed = mToggleOn != on;
        mToggleOn = on;
        if (animate) {
            // The listener below fires at once, while the spot is still travelling.
            mSpring.setEndValue(on ? 1 : 0);
        } else {
            mSpring.setCurrentValue(on ? 1 : 0);
        }
        if (changed && mListener != null) {
            mListener.onToggle(this, on);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 × 30 dp, and resolveSize keeps this unless the parent imposes an exact size
        // or a smaller limit.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = Math.min(width, height) / 2;
        // Clamped because the spring overshoots past 0 and 1; without it the spot would slide
        // beyond the track ends and blend would leave its colour range.
        float value = (float) Math.max(0, Math.min(1, mSpring.getCurrentValue()));
        int trackColor = blend(mOffBorderColor, mOnColor, value);

        // Track: the on colour (or the off border colour) all round.
        mPaint.setColor(trackColor);
        mRect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        // Off fill inside the border, shrinking away as the switch turns on.
        float scale = 1 - value;
        // Example: a 100 × 60 px area with a 4 px border at value 0.5 gives a centred fill of (100
        // − 8) × 0.5 = 46 by 26 px; at value 1 the scale is 0 and no fill is drawn.
        if (scale > 0) {
            float innerW = (width - 2 * mBorderWidth) * scale;
            float innerH = (height - 2 * mBorderWidth) * scale;
            float cx = left + width / 2;
            float cy = top + height / 2;
            mRect.set(cx - innerW / 2, cy - innerH / 2, cx + innerW / 2, cy + innerH / 2);
            float innerRadius = Math.min(innerW, innerH) / 2;
            mPaint.setColor(mOffColor);
            canvas.drawRoundRect(mRect, innerRadius, innerRadius, mPaint);
        }

        // Spot: slides from the left end (off) to the right end (on).
        float spotX = left + radius + (width - 2 * radius) * value;
        float spotY = top + height / 2;
        mPaint.setColor(trackColor);
        // A full circle in the track colour under a smaller one in the spot colour leaves a ring
        // one border width wide around the spot.
        canvas.drawCircle(spotX, spotY, radius, mPaint);
        mPaint.setColor(mSpotColor);
        canvas.drawCircle(spotX, spotY, Math.max(0, radius - mBorderWidth), mPaint);
    }

    private static int blend(int from, int to, float fraction) {
        // Mixes each ARGB channel linearly and truncates, so halfway from 0 to 255 gives 127.
        return Color.argb(
                (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction),
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }
}
