/*
 * Records finger strokes as a list of Paths. ACTION_DOWN starts a new Path and appends it,
 * ACTION_MOVE extends the current one, and ACTION_UP or ACTION_CANCEL finishes it and clears
 * mCurrentPath. onDraw and saveSignatureBitmap walk the same list with one shared Paint, so the
 * screen and the saved image have the same stroke style. The listener hears the start and end of
 * each stroke, and isEmpty reports whether any stroke remains after back or clear.
 */
package com.cyvidor.hongdapay.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Signature pad: each finger stroke becomes one Path. back() removes the last stroke, clear()
 * removes all, and saveSignatureBitmap writes the strokes on white as a PNG.
 */
public class SignatureView extends View {

    public interface OnSignatureListener {
        /** A stroke has started. */
        void onStart();

        /** A stroke has ended. */
        void onEnd();
    }

    /**
     * Oldest stroke first; while a finger is down, the last element is the stroke being drawn.
     */
    private final LinkedList<Path> mPaths = new LinkedList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Non-null only between ACTION_DOWN and the matching up or cancel; move and up events that
     * arrive with no current path are ignored.
     */
    private Path mCurrentPath;
    /**
     * The previous touch point, used as the control point of the next curve segment.
     */
    private float mLastX;
    private float mLastY;
    /**
     * Tells the up handler whether the stroke had any movement, which decides whether to draw a
     * dot.
     */
    private boolean mMoved;
    private OnSignatureListener mListener;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        // 3 dp in pixels, for example 6 px at density 2.0. It is set once, so a later density
        // change does not rescale it.
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnSignatureListener(OnSignatureListener listener) {
        mListener = listener;
    }

    public boolean isEmpty() {
        return mPaths.isEmpty();
    }

    /**
     * Removes the last stroke, if any.
     */
    public void back() {
        if (!mPaths.isEmpty()) {
            // If a stroke is still in progress, dropping the reference stops later move events
            // from drawing into a path that is no longer in the list.
            if (mPaths.getLast() == mCurrentPath) {
                mCurrentPath = null;
            }
            mPaths.removeLast();
            invalidate();
        }
    }

    public void clear() {
        mPaths.clear();
        // Dropping the current path stops a stroke in progress from drawing further after the
        // clear.
        mCurrentPath = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture, which would cut the
                    // stroke short with a cancel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mCurrentPath = new Path();
                mCurrentPath.moveTo(x, y);
                mPaths.add(mCurrentPath);
                mLastX = x;
                mLastY = y;
                mMoved = false;
                if (mListener != null) {
                    mListener.onStart();
                }
                invalidate();
                // Returning true on DOWN is what makes this view receive the move and up events
                // that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentPath != null) {
                    // Smooth the stroke with quadratic curves through the midpoints.
                    mCurrentPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                    mLastX = x;
                    mLastY = y;
                    mMoved = true;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCurrentPath != null) {
                    // A tap without movement still leaves a dot.
                    mCurrentPath.lineTo(mMoved ? x : x + 0.5f, y);
                    mCurrentPath = null;
                    if (mListener != null) {
                        mListener.onEnd();
                    }
                    invalidate();
                }
                return true;
            default:
                // Other actions, such as a second pointer going down, go to the default handling.
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Path path : mPaths) {
            canvas.drawPath(path, mPaint);
        }
    }

    /**
     * Writes the strokes, black on white, to the file as a PNG (the view's size, or the strokes'
     * extent if the view has not been laid out). Returns false if nothing could be written.
     */
    public boolean saveSignatureBitmap(File file) {
        // Uses the laid-out size, so the image keeps the strokes where they appeared on screen.
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            RectF bounds = new RectF();
            RectF pathBounds = new RectF();
            for (Path path : mPaths) {
                path.computeBounds(pathBounds, true);
                bounds.union(pathBounds);
            }
            // The image spans from 0,0 to the strokes' far edge plus one stroke width, leaving
            // room for the round caps. For example, strokes reaching x 200.2 with a 6 px pen give
            // a width of ceil(206.2) = 207.
            width = (int) Math.ceil(bounds.right + mPaint.getStrokeWidth());
            height = (int) Math.ceil(bounds.bottom + mPaint.getStrokeWidth());
        }
        // A Bitmap cannot have a non-positive size, so the method reports false here instead of
        // letting createBitmap throw.
        if (width <= 0 || height <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill comes first because a fresh ARGB_8888 bitmap is transparent, and the PNG
        // would keep that transparency.
        canvas.drawColor(Color.WHITE);
        for (Path path : mPaths) {
            canvas.drawPath(path, mPaint);
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // The mkdirs result is not checked; if the folder still cannot be made, opening the
            // stream throws and the catch returns false.
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress returns false when encoding fails, and that becomes the method's result.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignored
                }
            }
            // Runs on every path, after compress has finished with the bitmap; the bitmap is used
            // nowhere else.
            bitmap.recycle();
        }
    }
}
