package com.dalremex.hywidget.widgets.photoCut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Crop view of PhotoCutActivity: the image fills the crop frame and can be dragged under it; clip()
 * returns the part of the image inside the frame. Type 1 frames a circle (the dial), type 2 a
 * rounded rectangle twice as wide as high (pallet and text backgrounds).
 */
public class ClipImageLayout extends FrameLayout {
    public int type = 2;
    public Bitmap bitmap;
    public Matrix matrix = new Matrix();
    public Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float lastX, lastY;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        framePaint.setColor(0xFFFFFFFF);
    }

    public void setType(int type) {
        this.type = type;
        fitImage();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fitImage();
    }

    /**
     * The crop frame: the width less a margin, centred; square for type 1, half as high for type 2.
     */
    public RectF frame() {
        float margin = 20 * getResources().getDisplayMetrics().density;
        float width = getWidth() - 2 * margin;
        float height = type == 1 ? width : width / 2;
        float top = (getHeight() - height) / 2;
        return new RectF(margin, top, margin + width, top + height);
    }

    /**
     * Scales the image so that it covers the frame, centred on it.
     */
    public void fitImage() {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        RectF frame = frame();
        float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2, frame.centerY() - bitmap.getHeight() * scale / 2);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
        RectF frame = frame();
        if (type == 1) {
            canvas.drawOval(frame, framePaint);
        } else {
            float radius = 20 * getResources().getDisplayMetrics().density;
            canvas.drawRoundRect(frame, radius, radius, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /**
     * The image under the crop frame, at the frame's size on screen; outside the image it is
     * transparent.
     */
    public Bitmap clip() {
        RectF frame = frame();
        Rect out = new Rect();
        frame.round(out);
        Bitmap result = Bitmap.createBitmap(out.width(), out.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.translate(-out.left, -out.top);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return result;
    }
}
