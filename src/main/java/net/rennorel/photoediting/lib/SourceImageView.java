package net.rennorel.photoediting.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** The photo layer of PhotoEditorView; tells its listener when a bitmap is set. */
public class SourceImageView extends ImageView {

    public interface ImageChangedListener {
        void onBitmapLoaded(Bitmap bitmap);
    }

    private ImageChangedListener listener;

    public SourceImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public SourceImageView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Mask bit 2 gives a null attribute set, bit 4 a style of 0.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public void setOnImageChangedListener(ImageChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (listener != null) {
            listener.onBitmapLoaded(bm);
        }
    }
}
