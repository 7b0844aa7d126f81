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

/**
 * Shows each template's logo and description over the same thumbnail bitmap.
 */
public final class TemplateAdapter extends RecyclerView.Adapter {
    private final ArrayList datas;
    private OnTemplateClickListener listener;
    private Bitmap placeholderBitmap;
    /**
     * Only checked for null. The image shown comes from ThumbnailLoader, not from this Uri.
     */
    private final Uri targetUri;

    public TemplateAdapter(ArrayList arrayList, Uri uri) {
        this.datas = arrayList;
        this.targetUri = uri;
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
            View findViewById = view.findViewById(R.id.mask_view);
            this.maskView = findViewById;
            View findViewById2 = view.findViewById(R.id.iv_target_img);
            this.targetImageView = (ImageView) findViewById2;
            View findViewById3 = view.findViewById(R.id.iv_template_logo);
            this.logoView = (ImageView) findViewById3;
            View findViewById4 = view.findViewById(R.id.tv_template_desc);
            this.descView = (TextView) findViewById4;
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

    private static final void onItemClick(TemplateAdapter templateAdapter, TemplateInfo templateInfo, View view) {
        OnTemplateClickListener onTemplateClickListener = templateAdapter.listener;
        // With no listener set, clicks are ignored.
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
        // Keeps the default single view type, so every holder comes from onCreateViewHolder as a
        // TemplateViewHolder.
        return super.getItemViewType(position);
    }

    /**
     * Despite its name, this binds the whole row. placeholderBitmap is fetched again on every
     * bind, so all rows share the loader's current bitmap.
     */
    public void handleItemViewClick(TemplateViewHolder templateViewHolder, int position) {
        Object obj = this.datas.get(position);
        TemplateInfo templateInfo = (TemplateInfo) obj;
        ThumbnailLoader thumbnailLoader = ThumbnailLoader.INSTANCE;
        this.placeholderBitmap = thumbnailLoader.getBitmap();
        Uri uri = this.targetUri;
        // If either value is null, the target image is left as it was, so a recycled holder keeps
        // its earlier bitmap.
        if (uri == null || this.placeholderBitmap == null) {
            AppLogger.INSTANCE.log("template target uri is null");
        } else {
            AppLogger.INSTANCE.log("template target uri is not null");
            ImageView targetImageView = templateViewHolder.getTargetImageView();
            Bitmap bitmap = this.placeholderBitmap;
            targetImageView.setImageBitmap(bitmap);
        }
        // Dims the thumbnail so the logo and description stand out.
        templateViewHolder.getMaskView().setAlpha(0.6f);
        templateViewHolder.getLogoView().setImageResource(templateInfo.getLogoResId());
        templateViewHolder.getDescView().setText(templateInfo.getDescription());
        // Replaced on every bind, so a click reports the template most recently bound to this
        // holder.
        templateViewHolder.itemView.setOnClickListener(view -> onItemClick(this, templateInfo, view));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates TemplateViewHolder instances.
        handleItemViewClick((TemplateViewHolder) holder, position);
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_item_layout, viewGroup, false);
        return new TemplateViewHolder(inflate);
    }

    public final void setOnTemplateClickListener(OnTemplateClickListener onTemplateClickListener) {
        this.listener = onTemplateClickListener;
    }
}
