/*
 * Builds a two-layer editing surface: a source image view with a drawing layer stacked over it in
 * this RelativeLayout. The three-argument constructor creates both children. It adds the source
 * first with id 1, then the drawing layer with id 2, whose rules pin it to id 1, so the layer
 * covers the image area and is drawn above it. clipSource affects only the source width, and
 * setClipSourceImage re-applies the source layout after changing it.
 */
package net.rennorel.photoediting.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import drawing.DrawingView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PhotoEditorView extends RelativeLayout {
    public static final Companion Companion = new Companion(null);
    /**
     * Read only when the source layout params are built. It is false during construction, so the
     * source starts out filling the parent width.
     */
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
        // Goes through the mask constructor with mask 4. Bit 2 is clear, so attributeSet is kept.
        // Bit 4 is set, so defStyleAttr becomes 0.
        this(context, attributeSet, 0, 4, null);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public PhotoEditorView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        this.sourceView = new SourceImageView(context, null, 0, 6, null);
        // The listener only logs each loaded bitmap and does not touch the drawing layer.
        this.sourceView.setOnImageChangedListener(new SourceImageView.ImageChangedListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                Log.d("YK_PE", "onBitmapLoaded() called with: sourceBitmap = [" + bitmap + ']');
            }
        });
        this.drawingView = new DrawingView(context, null, 0, 6, null);
        // Added first, so the source is child 0 and the drawing layer added next paints over it.
        // The following log reports 1 child, and 2 after the next add.
        addView(this.sourceView, createSourceLayoutParams(attributeSet));
        Log.e("YK_PE_LOG", "PhotoEditView child view size[after add mImgSource] = " + getChildCount());
        addView(this.drawingView, createDrawingLayoutParams());
        Log.e("YK_PE_LOG", "PhotoEditView child view size[after add drawingView] = " + getChildCount());
    }

    public PhotoEditorView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask replaces attributeSet with null, and bit 4 replaces defStyleAttr with 0.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    // The drawing layer is hidden at first and aligned to the bounds of the source image (id 1).
    private final RelativeLayout.LayoutParams createDrawingLayoutParams() {
        // Gone, so the layer takes no space until it is made visible.
        this.drawingView.setVisibility(View.GONE);
        this.drawingView.setId(2);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Centred, with the top, bottom, left and right edges pinned to the source view.
        layoutParams.addRule(CENTER_IN_PARENT, TRUE);
        layoutParams.addRule(ALIGN_TOP, 1);
        layoutParams.addRule(ALIGN_BOTTOM, 1);
        layoutParams.addRule(ALIGN_LEFT, 1);
        layoutParams.addRule(ALIGN_RIGHT, 1);
        return layoutParams;
    }

    private final RelativeLayout.LayoutParams createSourceLayoutParams(AttributeSet attributeSet) {
        this.sourceView.setId(1);
        // With the WRAP_CONTENT height, this lets the view's height follow the bitmap's aspect
        // ratio, which in turn sizes the drawing layer aligned to it.
        this.sourceView.setAdjustViewBounds(true);
        // With clipSource set, the width wraps the image. Otherwise it fills the parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.clipSource ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT, TRUE);
        return layoutParams;
    }

    public final DrawingView getDrawingView() {
        return this.drawingView;
    }

    public final ImageView getSource() {
        return this.sourceView;
    }

    public final void setClipSourceImage(boolean clip) {
        this.clipSource = clip;
        // Rebuilds the params with a null attribute set. The id and adjustViewBounds are set again
        // to the same values, so only the width rule changes.
        this.sourceView.setLayoutParams(createSourceLayoutParams(null));
    }
}
