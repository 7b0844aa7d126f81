/*
 * Shows a row of color swatches in a RecyclerView, marks one with a check icon and reports the
 * chosen color as an int to a registered listener. The colors come either from the shared palette,
 * which resolves the app's color resources against the given context, or from a list the caller
 * supplies. A click updates selectedIndex and asks the adapter to rebind the old and new rows, and
 * onBindViewHolder then draws each swatch and its check icon from that index. When the default
 * option is on, position 0 is drawn with a drawable instead of a flat color, but clicking it still
 * reports its list value.
 */
package net.rennorel.photoediting.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.rennorel.photoediting.R;

public final class ColorOptionsAdapter extends RecyclerView.Adapter<ColorOptionsAdapter.ColorViewHolder> {
    private OnColorOptionsClickListener clickListener;
    /**
     * Integer color values, one per item, indexed by adapter position; with the default option on,
     * entry 0 belongs to the default swatch.
     */
    private List colors;
    private Context context;
    /**
     * Starts true even with the list constructor, so position 0 of a caller's list is drawn as the
     * default drawable unless setShowDefaultOption(false) is called.
     */
    private boolean hasDefaultOption = true;
    private LayoutInflater inflater;
    public static final ColorPalette palette = new ColorPalette();
    /**
     * -1 means no item is checked, because no bound position ever equals it.
     */
    private int selectedIndex = -1;

    public ColorOptionsAdapter(Context context) {
        // The palette list is built with the default entry to match hasDefaultOption's initial
        // true value: 1 default plus 25 palette colors gives 26 items.
        this(context, palette.buildColorList(context, true));
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Elements must be Number values, since both binding and clicks cast each entry to Number.
     */
    public ColorOptionsAdapter(Context context, List colorPickerColors) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.colors = colorPickerColors;
    }

    public interface OnColorOptionsClickListener {
        void onColorSelected(int color);
    }

    public final class ColorViewHolder extends RecyclerView.ViewHolder {
        private final ImageView checkIcon;
        private final View colorView;

        public ColorViewHolder(View view) {
            super(view);
            this.colorView = view.findViewById(R.id.color_options_item_view);
            this.checkIcon = view.findViewById(R.id.iv_checked);
            view.setOnClickListener(clicked -> handleItemClick(ColorOptionsAdapter.this, this, clicked));
        }

        // Moves the check mark to the clicked item and reports its color.
        private static void handleItemClick(ColorOptionsAdapter colorOptionsAdapter, ColorViewHolder colorViewHolder, View view) {
            // Rebinding the old position first hides its check icon; on the very first click the
            // index is still -1.
            colorOptionsAdapter.notifyItemChanged(colorOptionsAdapter.selectedIndex);
            // Layout position is stored because onBindViewHolder compares it with the bound
            // position. For example, with row 3 checked, a click on row 5 rebinds rows 3 and 5,
            // hiding one check and showing the other.
            colorOptionsAdapter.selectedIndex = colorViewHolder.getLayoutPosition();
            colorOptionsAdapter.notifyItemChanged(colorOptionsAdapter.selectedIndex);
            OnColorOptionsClickListener listener = colorOptionsAdapter.clickListener;
            // A listener must be set before the first click, because it is called here without a
            // null check.
            listener.onColorSelected(((Number) colorOptionsAdapter.colors.get(colorViewHolder.getAdapterPosition())).intValue());
        }

        public final View getColorView() {
            return this.colorView;
        }

        public final ImageView getCheckIcon() {
            return this.checkIcon;
        }
    }

    public static final class ColorPalette {
        private ColorPalette() {
        }

        /**
         * Returns a new list on each call, with every color resolved through ContextCompat at call
         * time. It has 26 entries when hasDefaultOption is true and 25 when false, in the order
         * the swatches appear.
         */
        public final List buildColorList(Context context, boolean hasDefaultOption) {
            ArrayList colors = new ArrayList();
            if (hasDefaultOption) {
                colors.add(Integer.valueOf(ContextCompat.getColor(context, R.color.circle_picker_default_color)));
            }
            colors.add(Integer.valueOf(ContextCompat.getColor(context, R.color.color_picker_1)));
            colors.add(Integer.valueOf(ContextCompat.getColor(context, R.color.color_picker_2)));
            colors.add(Integer.valueOf(ContextCompat.getColor(context, R.color.color_picker_3)));
            colors.add(Integer.valueOf(ContextCompat.getColor(context, R.color.color_picker_4)));
            colors.add(Integer.valueOf(ContextCompat.getColor(context, R.color.color_picker_5)));
            colors.add(Integer.valueOf(ContextCompat.getColor(context, R.color.color_picker_6)));
            colors.add(Integer.valueOf(ContextCompat.getColor(context, R.color.color_picker_7)));
            colors.add(Integer.valueOf(ContextCompat.getColor(context, R.color.color_picker_8)));
            colors.add(Integer.valueOf(ContextCompat.getColor(context, R.color.color_picker_9)));
            colors.add(Integer.valueOf(ContextCompat.getColor(context, R.color.color_picker_10)));
            colors.add(Integer.valueOf(ContextCompat.getColor(context, R.color.color_picker_11)));
            colors.add(Integer.valueOf(ContextCompat.getColor(context, R.color.color_picker_12)));
            colors.add(Integer.valueOf(ContextCompat.getColor(context, R.color.color_picker_13)));
            colors.add(Integer.valueOf(ContextCompat.getColor(context, R.color.color_picker_14)));
            colors.add(Integer.valueOf(ContextCompat.getColor(context, R.color.color_picker_15)));
            colors.add(Integer.valueOf(ContextCompat.getColor(context, R.color.color_picker_16)));
            colors.add(Integer.valueOf(ContextCompat.getColor(context, R.color.color_picker_17)));
            colors.add(Integer.valueOf(ContextCompat.getColor(context, R.color.color_picker_18)));
            colors.add(Integer.valueOf(ContextCompat.getColor(context, R.color.color_picker_19)));
            colors.add(Integer.valueOf(ContextCompat.getColor(context, R.color.color_picker_20)));
            colors.add(Integer.valueOf(ContextCompat.getColor(context, R.color.color_picker_21)));
            colors.add(Integer.valueOf(ContextCompat.getColor(context, R.color.color_picker_22)));
            colors.add(Integer.valueOf(ContextCompat.getColor(context, R.color.color_picker_23)));
            colors.add(Integer.valueOf(ContextCompat.getColor(context, R.color.color_picker_24)));
            colors.add(Integer.valueOf(ContextCompat.getColor(context, R.color.color_picker_25)));
            return colors;
        }
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ColorViewHolder(this.inflater.inflate(R.layout.color_options_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ColorViewHolder colorViewHolder, int position) {
        // Every row gets a flat color fill except position 0 while the default option is shown.
        if (!this.hasDefaultOption || position != 0) {
            colorViewHolder.getColorView().setBackgroundColor(((Number) this.colors.get(position)).intValue());
        } else {
            colorViewHolder.getColorView().setBackgroundResource(R.drawable.default_color_item);
        }
        // Setting the visibility on every bind clears the check mark left on a recycled holder.
        colorViewHolder.getCheckIcon().setVisibility(this.selectedIndex == position ? View.VISIBLE : View.GONE);
    }

    public final void setOnColorOptionsClickListener(OnColorOptionsClickListener onColorOptionsClickListener) {
        this.clickListener = onColorOptionsClickListener;
    }

    public final void setShowDefaultOption(boolean showDefault) {
        this.hasDefaultOption = showDefault;
        // Adding or removing the default entry shifts every palette color by one position, so an
        // old index would point at a different color. Resetting it to -1 and notifying the whole
        // data set clears all check icons.
        this.colors = palette.buildColorList(this.context, this.hasDefaultOption);
        this.selectedIndex = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.colors.size();
    }
}
