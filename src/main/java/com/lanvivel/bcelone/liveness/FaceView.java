/*
 * Draws a liveness-check overlay over a camera preview: a gradient over the whole view with a
 * transparent rounded window cut out of it, a window outline that turns green for an accepted live
 * face, and four direction arrows around the window. Callers pass state in through setFrameSize,
 * setFaceBoxes, setFaceAccepted, the mark*Done methods and setLowLuminanceEnvironment, and onDraw
 * reads that state on the next redraw. The four done flags are shared by drawing, the pending
 * checks and updateAnimations. updateAnimations pulses the up arrow, then the down arrow, once
 * both side arrows are done. Arrows appear only after setFrameSize has run, because it computes
 * the centre and half size they are placed by.
 */
package com.lanvivel.bcelone.liveness;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.lanvivel.bcelone.R;
import com.kbyai.facesdk.FaceBox;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FaceView extends View {

    private static final String TAG = "FaceView";
    public Context context;
    public int state = 0;
    public List<FaceBox> faceBoxes;
    public Paint boxPaint;
    public Paint labelPaint;
    public Paint boxOutlinePaint;
    public Size frameSize;
    public Paint clearPaint;
    public Paint outlinePaint;
    public Paint basePaint;
    public Paint backgroundPaint;
    /**
     * Atomic flags let one thread set a value and onDraw on the UI thread read its latest state.
     */
    public final AtomicBoolean faceAccepted = new AtomicBoolean(false);
    public RectF frameRect;
    public int margin;
    public int frameHeight;
    public Drawable checkMarkDrawable;
    public final AtomicBoolean lowLuminance = new AtomicBoolean(false);
    /**
     * Progress flags for the four head turns; nothing in this class clears them, so once all four
     * are set isComplete stays true.
     */
    public final AtomicBoolean leftDone = new AtomicBoolean(false);
    public final AtomicBoolean upDone = new AtomicBoolean(false);
    public final AtomicBoolean rightDone = new AtomicBoolean(false);
    public final AtomicBoolean downDone = new AtomicBoolean(false);
    /**
     * Diameter in pixels of each arrow circle; the glyph is drawn at half this size.
     */
    public float arrowSize = 96f;
    public float arrowOffset = arrowSize/2 + 20f;
    public int boxGradientStart;
    public int onPrimaryColor;
    public ValueAnimator upArrowAnimator;
    public ValueAnimator downArrowAnimator;
    public Paint highlightPaint;
    public Paint idlePaint;
    public float centerX;
    public float centerY;
    public float halfSize;
    /**
     * Scale written by the running pulse animator and read by drawArrow when it scales a pending
     * vertical arrow.
     */
    public float pulseScale = 1f;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void markLeftDone() {
        leftDone.set(true);
    }
    public void markRightDone() {
        rightDone.set(true);
    }
    public void markUpDone() {
        upDone.set(true);
    }
    public void markDownDone() {
        downDone.set(true);
    }

    public void initView() {

        checkMarkDrawable = ContextCompat.getDrawable(getContext(), R.drawable.check_mark);

        // A software layer lets the CLEAR paint erase pixels to transparent, so whatever lies
        // behind this view shows through the rounded window.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        upArrowAnimator = createPulseAnimator(upArrowAnimator);
        downArrowAnimator = createPulseAnimator(downArrowAnimator);

        basePaint = new Paint();
        backgroundPaint = new Paint();
        boxOutlinePaint = new Paint();
        clearPaint = new Paint();
        // CLEAR with the default FILL style wipes everything inside the shape it draws, including
        // earlier strokes.
        clearPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));
        outlinePaint = new Paint();
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(1.0f);
        outlinePaint.setColor(Color.WHITE);

        highlightPaint = new Paint();
        highlightPaint.setColor(Color.GREEN);
        highlightPaint.setStyle(Paint.Style.FILL);
        idlePaint = new Paint();
        idlePaint.setColor(Color.DKGRAY);
        idlePaint.setStyle(Paint.Style.FILL);

        boxGradientStart = context.getColor(R.color.bounding_box_gradient_start);
        onPrimaryColor = context.getColor(R.color.md_theme_light_onPrimary);

        boxPaint = new Paint();
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(3);
        boxPaint.setAntiAlias(true);
        boxPaint.setTextSize(50f);


        labelPaint = new Paint();
        labelPaint.setStyle(Paint.Style.STROKE);
        labelPaint.setStrokeWidth(3);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(50f);

        boxPaint.setColor(Color.TRANSPARENT);
        labelPaint.setColor(Color.TRANSPARENT);

        // The gradient runs diagonally from the top-left to the bottom-right corner of the current
        // size, and CLAMP repeats the end colours beyond that.
        backgroundPaint.setShader(new LinearGradient(0, 0, getWidth(), getHeight(),
                context.getColor(R.color.bg_gradient_noface_start),
                context.getColor(R.color.bg_gradient_noface_end),
                Shader.TileMode.CLAMP));

        // Window geometry: a side margin of a tenth of the width and a window height of 4/3 of the
        // remaining width, centred vertically; setFrameSize recomputes it from the measured size.
        margin = getWidth() / 10;
        frameHeight = ((getWidth() - margin * 2) * 4) / 3;
        frameRect = new RectF(margin, (getHeight() - frameHeight) / 2, getWidth() - margin,
                (getHeight() - frameHeight) / 2 + frameHeight);
    }

    public boolean isComplete(){
        return leftDone.get() && upDone.get() && rightDone.get() && downDone.get();
    }
    public boolean isDownPending() {
        return !downDone.get();
    }
    public boolean isUpPending(){
        return !upDone.get();
    }
    public boolean isLeftPending(){
        return !leftDone.get();
    }
    public boolean isRightPending(){
        return !rightDone.get();
    }

    public void updateAnimations() {
        // The vertical arrows animate only after both side arrows are done.
        if (isRightPending() || isLeftPending()) return;

        // Up takes priority, so the down arrow pulses only once up is done; starting one animator
        // cancels the other because both write the same pulseScale.
        if (isUpPending()) {
            // post queues the start or cancel on the UI thread, where the animators run and call
            // invalidate.
            post(() -> {
                if (upArrowAnimator != null && !upArrowAnimator.isRunning()) {
                    upArrowAnimator.start();
                    // Ensure down arrow animation is stopped
                    if (downArrowAnimator != null && downArrowAnimator.isRunning()) {
                        downArrowAnimator.cancel();
                    }
                }
            });
        } else if (isDownPending()) {
            post(() -> {
                if (downArrowAnimator != null && !downArrowAnimator.isRunning()) {
                    downArrowAnimator.start();
                    // Ensure up arrow animation is stopped
                    if (upArrowAnimator != null && upArrowAnimator.isRunning()) {
                        upArrowAnimator.cancel();
                    }
                }
            });
        } else {
            // No arrows pending - stop all animations
            post(() -> {
                if (downArrowAnimator != null && downArrowAnimator.isRunning()) {
                    downArrowAnimator.cancel();
                }
                if (upArrowAnimator != null && upArrowAnimator.isRunning()) {
                    upArrowAnimator.cancel();
                }
            });
        }
    }

    public final ValueAnimator createPulseAnimator(ValueAnimator animator) {
        // Scale goes 1 to 1.3 and back to 1 in each 1000 ms cycle, repeating until cancelled.
        ValueAnimator newAnimator = ValueAnimator.ofFloat(1f, 1.3f, 1f);
        newAnimator.setDuration(1000);
        newAnimator.setRepeatCount(ValueAnimator.INFINITE);
        newAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        newAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the scale and requests a redraw, which is what makes the arrow
                // visibly pulse.
                pulseScale = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        return newAnimator;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // updateAnimations starts the pending arrow's animator again on the next frame.
        upArrowAnimator.cancel();
        downArrowAnimator.cancel();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // Draw background
            canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
            // frameRect is built in initView, so this check passes from construction on.
            if(frameRect != null) {
                boxOutlinePaint.setStyle(Paint.Style.STROKE);
                boxOutlinePaint.setStrokeWidth(8f);
                boxOutlinePaint.setAntiAlias(true);
                // Only the first box is checked, against a liveness threshold of 0.1.
                if (faceAccepted.get() && faceBoxes != null && !faceBoxes.isEmpty() && faceBoxes.get(0).liveness > 0.1f)
                    boxOutlinePaint.setColor(Color.GREEN);
                else
                    boxOutlinePaint.setColor(Color.parseColor("#420000"));  // Dark red if no live face accepted
                // The 8 px stroke is centred on the rect edge, and the clear fill right after it
                // erases its inner half, leaving a 4 px outline outside the transparent window.
                canvas.drawRoundRect(frameRect, 50f, 50f, boxOutlinePaint);
                canvas.drawRoundRect(frameRect, 50f, 50f, clearPaint);
            }

            // Draw direction arrows
            if(frameSize != null){
                // Arrows are drawn after the clear so they are not erased. Example at 1080x1920:
                // centre (540, 960), halfSize 459, so the up arrow sits at y 960-459-48=453 and
                // the down arrow at y 1467.
                if( upDone.get() ){
                    drawArrow(canvas, centerX,
                            centerY - halfSize - arrowSize/2,
                            arrowSize, highlightPaint, "↑");
                }
                else
                    drawArrow(canvas, centerX,
                            centerY - halfSize - arrowSize/2,
                            arrowSize, idlePaint, "↑");
                if( downDone.get() )
                    drawArrow(canvas, centerX,
                            centerY + halfSize + arrowSize/2,
                            arrowSize, highlightPaint, "↓");
                else
                    drawArrow(canvas, centerX,
                            centerY + halfSize + arrowSize/2,
                            arrowSize, idlePaint, "↓");
                // Side arrows sit inside the half size by a full arrowSize, at x 540-459+96=177
                // and 903 in the 1080-wide example.
                if( leftDone.get() )
                    drawArrow(canvas, centerX - halfSize + arrowSize,
                            centerY, arrowSize, highlightPaint, "←");
                else
                    drawArrow(canvas, centerX - halfSize + arrowSize,
                            centerY, arrowSize, idlePaint, "←");
                if( rightDone.get() )
                    drawArrow(canvas, centerX + halfSize - arrowSize,
                            centerY, arrowSize, highlightPaint, "→");
                else
                    drawArrow(canvas, centerX + halfSize - arrowSize,
                            centerY, arrowSize, idlePaint, "→");
            }
        } catch (Exception e) {
            // Any drawing error is logged, and the rest of this frame's drawing is skipped.
            Log.e(TAG, e.getMessage(), e);
        }

    }

    public final void drawArrow(Canvas canvas, float centerX, float centerY, float arrowSize, Paint paint, String direction) {
        // The save count lets the pulse transform be undone at the end, even when drawing throws.
        int saveCount = canvas.save();

        try {
            // Base paints
            Paint shapePaint = new Paint(paint);
            shapePaint.setColor(Color.WHITE); // Circle border color

            Paint textPaint = new Paint();
            textPaint.setColor(Color.WHITE); // Default text color

            // Animation logic (only for idle state)
            if (("↑".equals(direction) || "↓".equals(direction)) &&
                    paint == idlePaint) {

                // Reference comparison with idlePaint means only an arrow that is not done can
                // pulse.
                boolean rightArrowPending = isRightPending();
                boolean leftArrowPending = isLeftPending();
                boolean upArrowPending = isUpPending();
                boolean downArrowPending = isDownPending();

                // Only animate if at least one horizontal arrow is done and a vertical one is pending
                if ((!rightArrowPending || !leftArrowPending) && (upArrowPending || downArrowPending)) {
                    // Pulse the up arrow while it is pending
                    if ("↑".equals(direction) && isUpPending()) {
                        shapePaint.setColor(Color.RED);
                        textPaint.setColor(Color.RED);
                        float pivotY = centerY + 30f; // 30px below the center
                        // Translate, scale, translate back scales around the pivot, so the circle
                        // grows from a point 30 px below its centre.
                        canvas.translate(centerX, pivotY);
                        canvas.scale(pulseScale, pulseScale);
                        canvas.translate(-centerX, -pivotY);
                    }
                    // Pulse the down arrow once the up arrow is done
                    else if ("↓".equals(direction) && isDownPending() && !isUpPending()) {
                        shapePaint.setColor(Color.RED);
                        textPaint.setColor(Color.RED);
                        float pivotY = centerY + 30f; // 30px below the center
                        canvas.translate(centerX, pivotY);
                        canvas.scale(pulseScale, pulseScale);
                        canvas.translate(-centerX, -pivotY);
                    }
                }
            }

            // Draw outer circle with solid fill
            Paint circlePaint = new Paint(paint);
            // The fill colour comes from the passed paint: green when done, dark grey when idle.
            circlePaint.setStyle(Paint.Style.FILL);
            float radius = arrowSize / 2f;
            canvas.drawCircle(centerX, centerY, radius, circlePaint);

            // Draw outer circle border
            shapePaint.setStyle(Paint.Style.STROKE);
            shapePaint.setStrokeWidth(4f);
            canvas.drawCircle(centerX, centerY, radius, shapePaint);

            // Always draw arrow text
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(arrowSize * 0.5f);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Ascent is negative, so this shifts the baseline down to centre the glyph vertically;
            // with ascent -40 and descent 10 the baseline is centreY+15.
            float textY = centerY - (fm.ascent + fm.descent)/2;

            // The ← symbol uses the center plus descent as its baseline
            if ("←".equals(direction)) {
                textY = centerY + fm.descent;
            }

            // Fill and stroke the glyph
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawText(direction, centerX, textY, textPaint);

        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // Restoring here, outside the try, always removes the scale so the following arrows draw
        // unscaled.
        canvas.restoreToCount(saveCount);
    }

    public void setFaceAccepted(boolean faceAccepted) {
        // No redraw is requested here; the new colour shows on the next invalidate, from
        // setFaceBoxes or a running animator.
        this.faceAccepted.set(faceAccepted);
    }

    public void setFaceBoxes(List<FaceBox> faceBoxes) {
        this.faceBoxes = faceBoxes;
        // Redraws so the outline colour reflects the liveness of the first box in the new list.
        invalidate();
    }

    public void setFrameSize(Size size) {
        frameSize = size;
        // Example at 1080x1920: margin 108, frameHeight (864*4)/3=1152, window top
        // (1920-1152)/2=384, frameRect (108,384,972,1536). Integer division rounds each of these
        // values down.
        margin = getWidth() / 10;
        frameHeight = ((getWidth() - margin * 2) * 4) / 3;
        frameRect = new RectF(margin, (getHeight() - frameHeight) / 2, getWidth() - margin,
                (getHeight() - frameHeight) / 2 + frameHeight);

        // Calculate center in absolute screen coordinates
        centerX = margin + (getWidth() - margin * 2) / 2f;
        centerY = (getHeight() - frameHeight) / 2 + frameHeight / 2f;

        // With the example size, min(1080-162, 1152)/2 gives halfSize 459.
        halfSize = Math.min(getWidth() - margin*1.5f, frameHeight) / 2;
    }

    public void setLowLuminanceEnvironment(boolean isLowLuminance) {
        lowLuminance.set(isLowLuminance);
        // The shader is rebuilt from the current size, but no redraw is requested, so the new
        // colours appear on the next draw.
        if(isLowLuminance) {
            backgroundPaint.setShader(new LinearGradient(0, 0, getWidth(), getHeight(),
                    context.getColor(R.color.bg_gradient_noface_start_lowlum),
                    context.getColor(R.color.bg_gradient_noface_end_lowlum),
                    Shader.TileMode.CLAMP));
        }
        else {
            backgroundPaint.setShader(new LinearGradient(0, 0, getWidth(), getHeight(),
                    context.getColor(R.color.bg_gradient_noface_start),
                    context.getColor(R.color.bg_gradient_noface_end),
                    Shader.TileMode.CLAMP));
        }
    }

}
