/*
 * Draws three white stroked quadratic curves, two short ones in the upper half and a wide one
 * below, using one shared Paint. onSizeChanged rebuilds all three paths from the new size, and
 * onDraw only strokes them. setStrokeStyle changes thickness and opacity for all three at once,
 * then asks for a redraw.
 */
package net.rennorel.photoediting.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class FloatDemoView extends View {

    private final Path upperRightPath;

    private final Paint paint;

    private final Path lowerPath;

    private final Path upperLeftPath;

    /**
     * attrs is checked non-null, so this view is meant to be inflated from a layout. Creating it
     * in code with null attrs throws.
     */
    public FloatDemoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attributeSet, "attrs");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // 15 px stroke, fully opaque until setStrokeStyle changes it.
        paint.setStrokeWidth(15.0f);
        paint.setColor(Color.WHITE);
        paint.setAlpha(255);
        this.paint = paint;
        this.lowerPath = new Path();
        this.upperLeftPath = new Path();
        this.upperRightPath = new Path();
    }

    /**
     * alpha follows Paint's 0 to 255 range. The paths are unchanged, so only a redraw is needed.
     */
    public final void setStrokeStyle(float strokeWidth, int alpha) {
        this.paint.setAlpha(alpha);
        this.paint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null) {
            canvas.drawPath(this.upperLeftPath, this.paint);
        }
        if (canvas != null) {
            canvas.drawPath(this.upperRightPath, this.paint);
        }
        if (canvas != null) {
            canvas.drawPath(this.lowerPath, this.paint);
        }
    }

    // Two short arcs in the upper half and one wide arc in the lower half, scaled to the view size.
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Reset first so curves for the old size do not remain in the paths beside the new ones.
        this.lowerPath.reset();
        this.upperLeftPath.reset();
        this.upperRightPath.reset();
        // For a 400 x 200 view, upperLeftPath runs from (50, 50) to (150, 50) with control point
        // (100, 25), and upperRightPath spans x 250 to 350. lowerPath runs from (100, 125) to
        // (300, 125) with control point (200, 175).
        this.upperLeftPath.moveTo(width * 0.125f, height * 0.25f);
        this.upperLeftPath.quadTo(width * 0.25f, height * 0.125f, width * 0.375f, height * 0.25f);
        // For the 400 x 200 view, its control point is (300, 25), which mirrors upperLeftPath
        // about the vertical centre line.
        this.upperRightPath.moveTo(width * 0.625f, height * 0.25f);
        this.upperRightPath.quadTo(width * 0.75f, height * 0.125f, width * 0.875f, height * 0.25f);
        this.lowerPath.moveTo(width * 0.25f, height * 0.625f);
        this.lowerPath.quadTo(width * 0.5f, height * 0.875f, width * 0.75f, height * 0.625f);
    }
}
