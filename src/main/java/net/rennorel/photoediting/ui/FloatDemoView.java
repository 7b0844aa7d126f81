package net.rennorel.photoediting.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Draws three stroked quadratic arcs, rebuilt from the view size on every size change.
 */
public final class FloatDemoView extends View {

    private final Path centerPath;

    private final Paint paint;

    private final Path leftPath;

    private final Path rightPath;

    public FloatDemoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        // Must be non-null, so creating the view in code with null attrs throws.
        Intrinsics.checkNotNullParameter(attributeSet, "attrs");
        // Flag 1 is ANTI_ALIAS_FLAG, and color -1 is opaque white.
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(15.0f);
        paint.setColor(-1);
        paint.setAlpha(255);
        this.paint = paint;
        this.leftPath = new Path();
        this.rightPath = new Path();
        this.centerPath = new Path();
    }

    public final void setStrokeStyle(float strokeWidth, int alpha) {
        // Alpha runs from 0 to 255. invalidate redraws the view with the new style.
        this.paint.setAlpha(alpha);
        this.paint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null) {
            canvas.drawPath(this.rightPath, this.paint);
        }
        if (canvas != null) {
            canvas.drawPath(this.centerPath, this.paint);
        }
        if (canvas != null) {
            canvas.drawPath(this.leftPath, this.paint);
        }
    }

    // Two short arcs in the upper half and one wide arc in the lower half, scaled to the view size.
    @Override
    protected void onSizeChanged(int i3, int i4, int i5, int i6) {
        super.onSizeChanged(i3, i4, i5, i6);
        // Reset first, so a resize replaces the arcs instead of appending to them.
        this.leftPath.reset();
        this.rightPath.reset();
        this.centerPath.reset();
        // For a 400 x 200 view, rightPath runs from (50, 50) to (150, 50) with control point (100,
        // 25), and centerPath spans x 250 to 350. leftPath runs from (100, 125) to (300, 125) with
        // control point (200, 175).
        this.rightPath.moveTo(i3 * 0.125f, i4 * 0.25f);
        this.rightPath.quadTo(i3 * 0.25f, i4 * 0.125f, i3 * 0.375f, i4 * 0.25f);
        this.centerPath.moveTo(i3 * 0.625f, i4 * 0.25f);
        this.centerPath.quadTo(i3 * 0.75f, i4 * 0.125f, i3 * 0.875f, i4 * 0.25f);
        this.leftPath.moveTo(i3 * 0.25f, i4 * 0.625f);
        this.leftPath.quadTo(i3 * 0.5f, i4 * 0.875f, i3 * 0.75f, i4 * 0.625f);
    }
}
