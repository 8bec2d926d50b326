/*
 * Draws an overlay for barcodes found in a camera frame. Each BarcodeItem's bounding box is mapped
 * to view coordinates through scaleInfo, then drawn as a border, a blurred glow, the item's image
 * clipped to a rounded rectangle, a logo for pay codes, and a bobbing arrow below. setBarcodes
 * replaces the list and starts or stops the two animators that move the arrow; each animator tick
 * invalidates the view. onDraw stores each item's glow rectangle in its bounds, and onTouchEvent
 * hit-tests those rectangles to call the item's listener, so taps only register after a draw.
 * setScaleInfo must run before a non-empty list is drawn.
 */
package com.lanvivel.bcelone.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.lanvivel.bcelone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.QrDataKeys;
import unnamed.QrDataParser;

public class QRCodeView extends View {

    public Context context;
    /**
     * Replaced by setBarcodes, which puts an empty list in place of null or empty input.
     */
    public List<BarcodeItem> barcodes;
    public Paint framePaint;
    /**
     * Maps analyzer image coordinates to view coordinates, as used in toScreenRect.
     */
    public QRCodeAnalyzer.ScaleInfo scaleInfo;
    public Paint borderPaint;
    public Paint filterPaint;
    public Paint redPaint;
    public Paint glowPaint;
    public Bitmap logo;
    /**
     * Arrow offset in pixels (0 to 30) and scale (0.8 to 1.2). The animator listeners write them
     * and drawPointer reads them.
     */
    public float animatedOffset = 0f;
    public float animatedScale = 1f;
    public ValueAnimator offsetAnimator;
    public ValueAnimator scaleAnimator;
    public int index = 0;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    /**
     * Returns a BitmapDrawable's own bitmap directly. Any other drawable is rendered into a new
     * ARGB_8888 bitmap of its intrinsic size, or 1x1 when either dimension is not positive.
     */
    public static Bitmap toBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;

        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // กรณี size ไม่ทราบ
        } else {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888
            );
        }

        Canvas canvas = new Canvas(bitmap);

        // ต้องตั้ง bounds ของ drawable ก่อน draw
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * A barcode is a pay code when its provider-data field parses to provider name ONEPAY. Failing
     * that, it is one when the payment-data field's entry under key 1 equals PAY_CODE_TYPE. Any
     * parse or cast exception is logged and gives false.
     */
    public static boolean isPayCode(BarcodeItem item)
    {
        boolean isPayCode = false;
        try
        {
            HashMap objMap = QrDataParser.parse(item.result.getRawValue());
            String dataMessage = (String)objMap.get(QrDataKeys.PROVIDER_DATA);
            if(dataMessage!=null) {
                HashMap providerMap = QrDataParser.parse(dataMessage);
                if("ONEPAY".equals((String) providerMap.get(QrDataKeys.PROVIDER_NAME))) {
                    isPayCode = true;
                }
            }
            if(!isPayCode) {
                dataMessage = (String)objMap.get(QrDataKeys.PAYMENT_DATA);
                if(dataMessage!=null) {
                    String type = (String) QrDataParser.parse(dataMessage).get(1);
                    if(QrDataKeys.PAY_CODE_TYPE.equals(type)) {
                        isPayCode = true;
                    }
                }
            }
        } catch(Exception e) {
            Log.e(QRCodeView.class.getSimpleName(),e.getMessage(),e);
        }

        return isPayCode;
    }

    /**
     * Centres the arrow 50 px below the frame's bottom, moved down by animatedOffset and scaled by
     * animatedScale. For example, bottom 400 with offset 12 puts the centre at y 462. restore runs
     * after the catch, so the transform never leaks into later drawing.
     */
    public final void drawPointer(Canvas canvas, Rect frame) {
        canvas.save();
        try {
            float cx = frame.centerX();
            float cy = frame.bottom + 50;

            canvas.translate(cx, cy + animatedOffset);
            canvas.scale(animatedScale, animatedScale);

            drawArrow(canvas);
        } catch(Exception e) {
            Log.e(QRCodeView.class.getSimpleName(),e.getMessage(),e);
        }
        canvas.restore();
    }

    /**
     * Builds an upward arrow around the origin: the tip at y -25, a head base at y 5 spanning x
     * -35 to 35, and a 16 px stem down to y 25. It is filled with framePaint, then outlined with a
     * 3 px stroke copy.
     */
    public final void drawArrow(Canvas canvas) {
        try {
            float width = 35f;  // Half width
            float height = 50f; // Total height

            Path arrowPath = new Path();
            arrowPath.moveTo(0, -height / 2);         // Tip
            arrowPath.lineTo(-width, height / 10);        // Left top
            arrowPath.lineTo(-8f, height / 10);    // Left head
            arrowPath.lineTo(-8f, height / 2);     // Stem bottom left
            arrowPath.lineTo(8f, height / 2);      // Stem bottom right
            arrowPath.lineTo(8f, height / 10);     // Stem top right
            arrowPath.lineTo(width, height / 10);             // Right top
            arrowPath.close();

            canvas.drawPath(arrowPath, framePaint);
            Paint p = new Paint(framePaint);
            p.setColor(Color.parseColor("#FFAA80")); // highlight border
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(3f);
            canvas.drawPath(arrowPath, p);
        } catch(Exception e) {
            Log.e(QRCodeView.class.getSimpleName(),e.getMessage(),e);
        }
    }

    /**
     * Scales each edge and adds the offset. For example, left 100 with scaleX 2 and offsetX 10
     * gives 210.
     */
    public final RectF toScreenRect(Rect rect) {
        float left = rect.left * scaleInfo.scaleX + scaleInfo.offsetX;
        float top = rect.top * scaleInfo.scaleY + scaleInfo.offsetY;
        float right = rect.right * scaleInfo.scaleX + scaleInfo.offsetX;
        float bottom = rect.bottom * scaleInfo.scaleY + scaleInfo.offsetY;
        return new RectF(left, top, right, bottom);
    }

    public Bitmap loadBitmap(Context context, int resourceId) {

        return toBitmap(ContextCompat.getDrawable(context, resourceId));
    }

    /**
     * Called once from the constructor. It also creates the animators that setBarcodes and
     * onDetachedFromWindow use, and it loads the logo last.
     */
    public void initPaints() {
        barcodes = new ArrayList<>();
        borderPaint = new Paint();

        redPaint = new Paint();
        filterPaint = new Paint();

        redPaint.setColor(Color.RED);
        redPaint.setAntiAlias(true);
        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setStrokeWidth(3f);

        borderPaint.setColor(Color.GREEN); // กรอบเขียว

        borderPaint.setColor(Color.GREEN); // กรอบเขียว
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3f);
        borderPaint.setAntiAlias(true);
        borderPaint.setTextSize(16f);

        // Each RGB channel becomes 1.5 × value − 50, clamped to 0..255. So 128 becomes 142 and 40
        // becomes 10, which raises the contrast of the drawn image and logo.
        ColorMatrix colorMatrix = new ColorMatrix();
        float contrast = 1.5f;
        float brightness = -50f;
        colorMatrix.set(new float[]{
                contrast, 0, 0, 0, brightness,
                0, contrast, 0, 0, brightness,
                0, 0, contrast, 0, brightness,
                0, 0, 0, 1, 0
        });

        filterPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        framePaint = new Paint();
        framePaint.setColor(Color.parseColor("#bb1111"));
        framePaint.setStyle(Paint.Style.FILL);
        framePaint.setAntiAlias(true);
        framePaint.setShadowLayer(8f, 2f, 2f, Color.parseColor("#FFFFFF"));

        initAnimators();

        glowPaint = new Paint();
        glowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        glowPaint.setAntiAlias(true);
        glowPaint.setStrokeWidth(16f);
        glowPaint.setColor(Color.argb(200, 187, 16, 16)); // ใส + สีแดงเข้ม
        BlurMaskFilter blurFilter = new BlurMaskFilter(32f, BlurMaskFilter.Blur.NORMAL); // 👈 ปรับเพิ่มความเบลอ
        glowPaint.setMaskFilter(blurFilter);
        glowPaint.setShadowLayer(36f, 2f, 2f, Color.parseColor("#FFFFFF"));
        logo = loadBitmap(getContext(),R.drawable.bcelicon);
    }

    /**
     * Each animator runs 700 ms per leg and reverses forever. In this class only setBarcodes
     * starts them.
     */
    public final void initAnimators() {
        // ✅ Arrow animation — floating motion
        offsetAnimator = ValueAnimator.ofFloat(0f, 30f);
        offsetAnimator.setDuration(700);
        offsetAnimator.setRepeatCount(ValueAnimator.INFINITE);
        offsetAnimator.setRepeatMode(ValueAnimator.REVERSE);
        offsetAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        offsetAnimator.addUpdateListener(this::onOffsetUpdate);

        // ✅ Scale animation — pulse effect
        scaleAnimator = ValueAnimator.ofFloat(0.8f, 1.2f);
        scaleAnimator.setDuration(700);
        scaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
        scaleAnimator.addUpdateListener(this::onScaleUpdate);
    }

    /**
     * Each tick stores the new value and invalidates the view, which leads to another onDraw.
     */
    public final void onOffsetUpdate(ValueAnimator animation) {
        animatedOffset = (float) animation.getAnimatedValue();
        invalidate();
    }

    public final void onScaleUpdate(ValueAnimator animation) {
        animatedScale = (float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            if (barcodes != null && !barcodes.isEmpty()) {
                for (BarcodeItem item : barcodes) {
                    // Items without a bounding box or image are skipped, and this pass does not
                    // set their bounds.
                    Rect boundingBox = item.result.getBoundingBox();
                    if (boundingBox != null && item.image != null) {
                        RectF screenRect = toScreenRect(boundingBox);
                        canvas.drawRect(screenRect, borderPaint);
                        // The raw value is parsed again for every item on every frame.
                        boolean isPayCode = isPayCode(item);


                        Rect src = new Rect(0, 0, item.image.getWidth(), item.image.getHeight());
                        Rect outRect;
                        // Pay codes grow by 100 px per side, other codes by 50. A 200 px wide code
                        // becomes 400 or 300 px wide.
                        if(isPayCode) {
                            screenRect.inset(-100, -100);
                        } else {
                            screenRect.inset(-50, -50);
                        }

                        // bounds is a copy, so the insets below leave it covering the glow.
                        item.bounds = new RectF(screenRect);
                        canvas.drawRect(screenRect, glowPaint);

                        // Shrinking by 7 px per side leaves the glow showing as a border around
                        // the clipped image.
                        screenRect.inset(7,7);
                        // Restoring to this count limits the rounded clip to the image draw.
                        int saveCount = canvas.save();

                        Path clipPath = new Path();
                        clipPath.addRoundRect(new RectF(screenRect), 8f, 8f, Path.Direction.CW);
                        canvas.clipPath(clipPath);
                        canvas.drawBitmap(item.image, src,screenRect, filterPaint);
                        canvas.restoreToCount(saveCount);
                        outRect = new Rect();
                        // outRect is taken before the logo inset, so the arrow is placed below the
                        // image rectangle.
                        screenRect.roundOut(outRect);
                        if(isPayCode&&logo!=null) {
                            src = new Rect(0, 0, logo.getWidth(), logo.getHeight());
                            // The logo sits 115 px inside each side. For example, a 200 px pay
                            // code gives a 386 px image and a 156 px logo.
                            screenRect.inset(50 * 2.3f, 50 * 2.3f);
                            canvas.drawBitmap(logo, src, screenRect, filterPaint);
                        }
                        drawPointer(canvas, outRect);
                    }
                }
            }
        } catch(Exception e) {
            Log.e(QRCodeView.class.getSimpleName(),e.getMessage(),e);
        }
    }

    /**
     * Only ACTION_DOWN is handled. Items are checked from last to first, so the item drawn last
     * wins. A hit consumes the event even when there is no listener, and a miss falls through to
     * the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                float x = event.getX();
                float y = event.getY();
                if (barcodes != null && !barcodes.isEmpty()) {

                    for (int idx = barcodes.size() - 1; idx >= 0; idx--) {

                        BarcodeItem item = barcodes.get(idx);

                        if (item.bounds.contains(x, y)) {

                            if (item.listener != null) {
                                item.result.getRawValue();
                                item.listener.onBarcodeDetected(item);
                            }

                            return true;
                        }
                    }
                }
            }
        } catch(Exception e) {
            Log.e(QRCodeView.class.getSimpleName(),e.getMessage(),e);
        }
        return super.onTouchEvent(event);
    }

    /**
     * The given list is stored as is, so the caller's later changes show on the next draw.
     */
    public void setBarcodes(List<BarcodeItem> barcodes) {
        if (barcodes != null && !barcodes.isEmpty()) {
            this.barcodes = barcodes;
            // ✅ ถ้าเจอ barcode ให้เริ่ม animation
            offsetAnimator.start();
            scaleAnimator.start();
        } else {
            this.barcodes= new ArrayList<>();
            offsetAnimator.cancel();
            scaleAnimator.cancel();
        }
        invalidate();
    }

    /**
     * Cancelling stops the endless animators from invalidating a detached view. They start again
     * only on the next non-empty setBarcodes.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        offsetAnimator.cancel();
        scaleAnimator.cancel();
    }

    /**
     * The new mapping applies on the redraw that this requests.
     */
    public void setScaleInfo(QRCodeAnalyzer.ScaleInfo info) {
        this.scaleInfo = info;
        invalidate();
    }
}
