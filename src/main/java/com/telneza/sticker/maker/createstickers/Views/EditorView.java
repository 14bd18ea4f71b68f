package com.telneza.sticker.maker.createstickers.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the picked image scaled to fit and lets the user trace around the part to keep. Lifting
 * the finger closes the outline and hands the cut-out, centred on a 512x512 transparent sticker,
 * to the listener.
 */
public class EditorView extends View {

    public interface EditorListener {
        void onDone(Bitmap bitmap);
    }

    private Bitmap bitmap;
    private EditorListener listener;
    // The traced outline, in view coordinates.
    private final Path outline = new Path();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.RED);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setListener(EditorListener listener) {
        this.listener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        reset();
    }

    public void reset() {
        outline.reset();
        invalidate();
    }

    /**
     * Turns the image a quarter turn clockwise; the old outline no longer fits, so it is cleared.
     */
    public void rotate() {
        if (bitmap != null) {
            Matrix turn = new Matrix();
            turn.postRotate(90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), turn, true);
        }
        reset();
    }

    /**
     * WhatsApp's tray icon is 96x96.
     */
    public Bitmap createTrayImage(Bitmap sticker) {
        return Bitmap.createScaledBitmap(sticker, 96, 96, true);
    }

    // Maps the image onto the view: scaled to fit and centred.
    private Matrix imageMatrix() {
        Matrix matrix = new Matrix();
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, imageMatrix(), bitmapPaint);
        }
        canvas.drawPath(outline, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                outline.reset();
                outline.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                outline.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                outline.close();
                if (bitmap == null) {
                    listener.onDone(null);
                    break;
                }
                Bitmap sticker = cutOut();
                if (sticker != null) {
                    listener.onDone(sticker);
                } else {
                    // A tap or a line encloses nothing: trace again.
                    reset();
                }
                break;
        }
        invalidate();
        return true;
    }

    /**
     * The image inside the outline, transparent outside it, its bounds scaled to fit 512x512 and
     * centred there. Null when the outline encloses no area.
     */
    private Bitmap cutOut() {
        Matrix toSticker = imageMatrix();
        Path cut = new Path(outline);
        RectF bounds = new RectF();
        cut.computeBounds(bounds, true);
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return null;
        }
        float scale = 512 / Math.max(bounds.width(), bounds.height());
        Matrix fit = new Matrix();
        fit.postTranslate(-bounds.left, -bounds.top);
        fit.postScale(scale, scale);
        fit.postTranslate((512 - bounds.width() * scale) / 2, (512 - bounds.height() * scale) / 2);
        cut.transform(fit);
        toSticker.postConcat(fit);

        Bitmap sticker = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sticker);
        canvas.clipPath(cut);
        canvas.drawBitmap(bitmap, toSticker, bitmapPaint);
        return sticker;
    }
}
