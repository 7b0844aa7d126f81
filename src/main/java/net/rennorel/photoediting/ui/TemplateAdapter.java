/*
 * Shows template cards in a RecyclerView, each with a logo, a description, a dimming mask and a
 * preview image, and passes the clicked TemplateInfo to an optional listener. The preview is the
 * bitmap ThumbnailLoader holds at bind time, and it is shown only when the constructor received a
 * target Uri. Every card is created as a TemplateViewHolder, and bindTemplate fills it and
 * attaches a click listener tied to the item at that position.
 */
package net.rennorel.photoediting.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import model.TemplateInfo;

import net.rennorel.photoediting.R;

import util.AppLogger;
import util.ThumbnailLoader;

public final class TemplateAdapter extends RecyclerView.Adapter {
    /**
     * Holds TemplateInfo elements, which bindTemplate casts; its size is the item count.
     */
    private final ArrayList datas;
    private OnTemplateClickListener listener;
    private Bitmap placeholderBitmap;
    /**
     * Used only in the null check in bindTemplate that decides whether the preview bitmap is
     * shown.
     */
    private final Uri targetUri;

    public TemplateAdapter(ArrayList templates, Uri targetUri) {
        this.datas = templates;
        this.targetUri = targetUri;
    }

    public interface OnTemplateClickListener {
        void onTemplateClick(TemplateInfo templateInfo);
    }

    public static final class TemplateViewHolder extends RecyclerView.ViewHolder {
        private final TextView descView;
        private final ImageView logoView;
        private final View maskView;
        private final ImageView targetImageView;

        public TemplateViewHolder(View view) {
            super(view);
            this.maskView = view.findViewById(R.id.mask_view);
            this.targetImageView = view.findViewById(R.id.iv_target_img);
            this.logoView = view.findViewById(R.id.iv_template_logo);
            this.descView = view.findViewById(R.id.tv_template_desc);
        }

        public final View getMaskView() {
            return this.maskView;
        }

        public final ImageView getTargetImageView() {
            return this.targetImageView;
        }

        public final TextView getDescView() {
            return this.descView;
        }

        public final ImageView getLogoView() {
            return this.logoView;
        }
    }

    /**
     * If no listener has been set, the click is ignored.
     */
    private static final void onItemClick(TemplateAdapter templateAdapter, TemplateInfo templateInfo, View view) {
        OnTemplateClickListener onTemplateClickListener = templateAdapter.listener;
        if (onTemplateClickListener != null) {
            onTemplateClickListener.onTemplateClick(templateInfo);
        }
    }

    @Override
    public int getItemCount() {
        return this.datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default view type for every position, so all items share one holder type and
        // onCreateViewHolder ignores viewType.
        return super.getItemViewType(position);
    }

    /**
     * placeholderBitmap is fetched again on every bind, so all rows share the loader's current
     * bitmap.
     */
    public void bindTemplate(TemplateViewHolder templateViewHolder, int position) {
        TemplateInfo templateInfo = (TemplateInfo) this.datas.get(position);
        this.placeholderBitmap = ThumbnailLoader.INSTANCE.getBitmap();
        Uri uri = this.targetUri;
        // If either the Uri or the bitmap is missing, the image view is left untouched and keeps
        // whatever it showed before.
        if (uri == null || this.placeholderBitmap == null) {
            AppLogger.INSTANCE.log("template target uri is null");
        } else {
            AppLogger.INSTANCE.log("template target uri is not null");
            templateViewHolder.getTargetImageView().setImageBitmap(this.placeholderBitmap);
        }
        // The alpha is set on every bind, so every card's mask is 60% opaque whatever row the
        // holder showed before.
        templateViewHolder.getMaskView().setAlpha(0.6f);
        templateViewHolder.getLogoView().setImageResource(templateInfo.getLogoResId());
        templateViewHolder.getDescView().setText(templateInfo.getDescription());
        // A new listener is attached on every bind and captures this position's TemplateInfo, so a
        // recycled holder reports the item it currently shows.
        templateViewHolder.itemView.setOnClickListener(view -> onItemClick(this, templateInfo, view));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only TemplateViewHolder instances.
        bindTemplate((TemplateViewHolder) holder, position);
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new TemplateViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_item_layout, viewGroup, false));
    }

    public final void setOnTemplateClickListener(OnTemplateClickListener onTemplateClickListener) {
        this.listener = onTemplateClickListener;
    }
}
