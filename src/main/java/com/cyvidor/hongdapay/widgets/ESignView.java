/*
 * Draws handwritten strokes that a caller supplies as Path objects, over an optional gray guide
 * line and a centered prompt text. Adding a stroke hides the prompt, and clearing the strokes
 * shows it again; each change calls invalidate so onDraw repaints from the shared flags and path
 * list. getESignature builds its Bitmap from the view's drawing cache, which the constructor
 * enables.
 */
package com.cyvidor.hongdapay.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cyvidor.hongdapay.ddpay.R;
import com.cyvidor.hongdapay.utils.Util;

import java.util.LinkedList;

@SuppressLint("DrawAllocation")
public class ESignView extends View {
    private Context ctx;
    private LinkedList<Path> pathList;
    private Paint paint;
    private String noticeText;
    private boolean showNotice = true;
    private boolean showLine = false;

    public ESignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ctx = context;
        this.setDrawingCacheEnabled(true);

        pathList = new LinkedList<>();
        noticeText = "";
        paint = new Paint();
        // One Paint serves the guide line, the prompt and the strokes; onDraw sets it to gray for
        // the line and back to black before drawing the strokes.
        paint.setColor(getContext().getResources().getColor(R.color.black));
        paint.setStrokeWidth(4f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    public ESignView(Context context) {
        this(context, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // 绘制参考线
        if (showLine) {
            paint.setColor(getContext().getResources().getColor(R.color.gray));
            // The guide runs across the vertical middle, with a 30 pixel margin on each side.
            canvas.drawLine(30, height / 2, width - 30, height / 2, paint);
        }

        // 绘制提示文字
        if (showNotice) {
            Rect rect = new Rect();
            paint.setTextSize(Util.sp2px(ctx, 23));
            paint.getTextBounds(noticeText, 0, noticeText.length(), rect);
            // Centers the prompt from its measured bounds: in a 600x200 view with text 200 wide
            // and 40 tall, x = 300 - 100 = 200 and the baseline y = 100 + 20 - 7 = 113.
            canvas.drawText(noticeText, (width / 2) - (rect.width() / 2),
                    (height / 2) + (rect.height() / 2) - 7, paint);
        }

        // 绘制手写签名
        paint.setColor(getContext().getResources().getColor(R.color.black));
        for (Path path : pathList) {
            canvas.drawPath(path, paint);
        }
    }

    /**
     * 添加笔迹
     */
    public void addPath(Path path) {
        pathList.add(path);
        showNotice = false;
        this.invalidate();
    }

    /**
     * 是否显示提示文字
     */
    public void setShowNotice(boolean showNotice) {
        this.showNotice = showNotice;
        this.invalidate();
    }

    /**
     * 是否显示参考线
     */
    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
        this.invalidate();
    }

    /**
     * 清空手写签名
     */
    public void clearPaths() {
        pathList.clear();
        showNotice = true;
        this.invalidate();
    }

    /**
     * 判断手写签名是否为空
     */
    public boolean isNull() {
        return pathList.isEmpty();
    }

    /**
     * 生成手写签名，并返回签名图片
     */
    public Bitmap getESignature() {
        // Hides the guide line for the signature image and requests a repaint before the drawing
        // cache is read.
        showLine = false;
        this.invalidate();

        Bitmap bitmap = this.getDrawingCache();
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return bitmap;
    }

}
