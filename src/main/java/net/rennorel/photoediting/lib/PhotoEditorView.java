package net.rennorel.photoediting.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import drawing.DrawingView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Stacks the source image (id 1) under a drawing layer (id 2). The drawing layer's layout rules
 * point at id 1, so both ids must stay as set here.
 */
public final class PhotoEditorView extends RelativeLayout {
    public static final Companion Companion = new Companion(null);
    private boolean clipSource;

    private DrawingView drawingView;

    private SourceImageView sourceView;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    public PhotoEditorView(Context context, AttributeSet attributeSet) {
        // Mask 4 swaps the style argument for 0 and passes the attribute set through.
        this(context, attributeSet, 0, 4, null);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public PhotoEditorView(Context context, AttributeSet attributeSet, int i3) {
        super(context, attributeSet, i3);
        Intrinsics.checkNotNullParameter(context, "context");
        this.sourceView = new SourceImageView(context, null, 0, 6, null);
        RelativeLayout.LayoutParams layoutParamsCreateSourceLayoutParams = createSourceLayoutParams(attributeSet);
        this.sourceView.setOnImageChangedListener(new SourceImageView.ImageChangedListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                Log.d("YK_PE", "onBitmapLoaded() called with: sourceBitmap = [" + ((Object) bitmap) + ']');
            }
        });
        this.drawingView = new DrawingView(context, null, 0, 6, null);
        RelativeLayout.LayoutParams layoutParamsCreateDrawingLayoutParams = createDrawingLayoutParams();
        // Added first, so the drawing layer added next draws above the image.
        addView(this.sourceView, layoutParamsCreateSourceLayoutParams);
        Log.e("YK_PE_LOG", "PhotoEditView child view size[after add mImgSource] = " + getChildCount());
        addView(this.drawingView, layoutParamsCreateDrawingLayoutParams);
        Log.e("YK_PE_LOG", "PhotoEditView child view size[after add drawingView] = " + getChildCount());
    }

    public PhotoEditorView(Context context, AttributeSet attributeSet, int i3, int i4, DefaultConstructorMarker marker) {
        // Each set mask bit replaces its argument with a default: bit 2 gives a null attribute
        // set, bit 4 gives a style of 0.
        this(context, (i4 & 2) != 0 ? null : attributeSet, (i4 & 4) != 0 ? 0 : i3);
    }

    // The drawing layer is hidden at first and aligned to the bounds of the source image (id 1).
    private final RelativeLayout.LayoutParams createDrawingLayoutParams() {
        // 8 is View.GONE, so the layer takes no space until it is made visible.
        this.drawingView.setVisibility(8);
        this.drawingView.setId(2);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        // 13 is CENTER_IN_PARENT. Rules 6, 8, 5 and 7 pin the top, bottom, left and right edges to
        // the source view.
        layoutParams.addRule(13, -1);
        layoutParams.addRule(6, 1);
        layoutParams.addRule(8, 1);
        layoutParams.addRule(5, 1);
        layoutParams.addRule(7, 1);
        return layoutParams;
    }

    private final RelativeLayout.LayoutParams createSourceLayoutParams(AttributeSet attributeSet) {
        this.sourceView.setId(1);
        this.sourceView.setAdjustViewBounds(true);
        // With clipSource set, the width wraps the image. Otherwise it fills the parent; -2 is
        // WRAP_CONTENT and -1 is MATCH_PARENT.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.clipSource ? -2 : -1, -2);
        layoutParams.addRule(13, -1);
        return layoutParams;
    }

    public final DrawingView getDrawingView$app_release() {
        return this.drawingView;
    }

    public final ImageView getSource() {
        return this.sourceView;
    }

    /**
     * Stored first because createSourceLayoutParams reads clipSource when it builds the new width.
     */
    public final void setClipSourceImage$app_release(boolean z3) {
        this.clipSource = z3;
        this.sourceView.setLayoutParams(createSourceLayoutParams(null));
    }
}
