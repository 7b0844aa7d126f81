/*
 * Lists 30 bundled fonts in a RecyclerView, with each row showing a preview in its typeface and
 * the font's display name, and reports the clicked Typeface to a listener. FontProvider turns the
 * static fontItems table into two parallel lists, typefaces loaded from the app assets and display
 * names, and the one-argument constructor passes both on. A click updates selectedIndex and
 * rebinds the old and new rows. onBindViewHolder gives only the selected row a highlight
 * background, and clearSelection removes the highlight from every row.
 */
package net.rennorel.photoediting.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.FontItem;

import net.rennorel.photoediting.R;

public final class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
    /**
     * Each entry pairs a display name with a file name under the assets font folder. The order
     * here fixes the order of both provider lists, and so the order of the rows.
     */
    private static final List<FontItem> fontItems = Arrays.asList(new FontItem[]{new FontItem("Allura", "font_allura_regular.ttf"), new FontItem("Anton", "font_anton_regular.ttf"), new FontItem("Audiowide", "font_audiowide_regular.ttf"), new FontItem("BlackOpsOne", "font_black_ops_one_regular.ttf"), new FontItem("Caveat", "font_caveat_regular.ttf"), new FontItem("Cinzel", "font_cinzel_variable_font_wght.ttf"), new FontItem("Courgette", "font_courgette_regular.ttf"), new FontItem("Dancing", "font_dancing_script_variable_vont_wght.ttf"), new FontItem("Ephesis", "font_ephesis_regular.ttf"), new FontItem("Gloria", "font_gloria_hallelujah_regular.ttf"), new FontItem("GreatVibes", "font_great_vibes_regular.ttf"), new FontItem("IndieFlower", "font_indie_flower_regular.ttf"), new FontItem("JosefinSans", "font_josefin_sans_italic_variable_font_wght.ttf"), new FontItem("Lobster", "font_lobster_regular.ttf"), new FontItem("Marker", "font_permanent_marker_regular.ttf"), new FontItem("Molle", "font_molle_italic.ttf"), new FontItem("Monoton", "font_monoton_regular.ttf"), new FontItem("MrDafoe", "font_mr_dafoe_regular.ttf"), new FontItem("Nixie", "font_nixie_one_regular.ttf"), new FontItem("NothingYCD", "font_nothing_you_could_do_regular.ttf"), new FontItem("NovaSquare", "font_nova_square_regular.ttf"), new FontItem("Orbitron", "font_orbitron_variable_font_wght.ttf"), new FontItem("Pacifico", "font_pacifico_regular.ttf"), new FontItem("Pixelify", "font_pixelify_sans_regular.ttf"), new FontItem("PoiretOne", "font_poiret_one_regular.ttf"), new FontItem("RockSalt", "font_rock_salt_regular.ttf"), new FontItem("Shadows", "font_shadows_into_light_regular.ttf"), new FontItem("Satisfy", "font_satisfy_regular.ttf"), new FontItem("VinaSans", "font_vina_sans_regular.ttf"), new FontItem("VT323", "font_vt323_regular.ttf")});
    public static final FontProvider companion = new FontProvider();
    private Context context;
    /**
     * fontNames and fonts are parallel, so entry i of each describes row i. The item count comes
     * from fonts, so fontNames must be at least as long.
     */
    private final List fontNames;
    private final List fonts;
    private LayoutInflater inflater;
    private OnFontOptionsClickListener listener;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedIndex = -1;

    public FontAdapter(Context context) {
        // All 30 typefaces are loaded from assets during construction, before the adapter binds
        // any row.
        this(context, companion.loadTypefaces(context), companion.loadFontNames(context));
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Elements of fonts must be Typeface and elements of fontNames must be CharSequence, since
     * binding and clicks cast them.
     */
    public FontAdapter(Context context, List fonts, List fontNames) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.fonts = fonts;
        this.fontNames = fontNames;
    }

    public interface OnFontOptionsClickListener {
        void onFontSelected(Typeface typeface);
    }

    public final class FontViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView optionView;
        private final RelativeLayout rootView;

        public FontViewHolder(View view) {
            super(view);
            this.rootView = view.findViewById(R.id.rl_font_root_view);
            this.optionView = view.findViewById(R.id.font_options_item_view);
            this.nameView = view.findViewById(R.id.font_name);
            view.setOnClickListener(clicked -> handleItemClick(FontAdapter.this, this, clicked));
        }

        // Moves the highlight to the clicked item and reports its typeface.
        private static void handleItemClick(FontAdapter fontAdapter, FontViewHolder fontViewHolder, View view) {
            // Notifying the old row first rebinds it without the highlight, and the new row then
            // rebinds with it. Moving from row 2 to row 7, for example, rebinds only those two
            // rows.
            fontAdapter.notifyItemChanged(fontAdapter.selectedIndex);
            fontAdapter.selectedIndex = fontViewHolder.getLayoutPosition();
            fontAdapter.notifyItemChanged(fontAdapter.selectedIndex);
            OnFontOptionsClickListener fontListener = fontAdapter.listener;
            // A listener must be set before the first click, because it is called here without a
            // null check.
            fontListener.onFontSelected((Typeface) fontAdapter.fonts.get(fontViewHolder.getAdapterPosition()));
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final RelativeLayout getRootView() {
            return this.rootView;
        }

        public final TextView getOptionView() {
            return this.optionView;
        }
    }

    public static final class FontProvider {
        private FontProvider() {
        }

        public final List loadTypefaces(Context context) {
            ArrayList arrayList = new ArrayList();
            for (FontItem fileName : FontAdapter.fontItems) {
                // Each path is "font/" plus the file name; the second item, for example, loads
                // font/font_anton_regular.ttf.
                arrayList.add(Typeface.createFromAsset(context.getAssets(), "font/" + fileName.getFileName()));
            }
            return arrayList;
        }

        public final List loadFontNames(Context context) {
            ArrayList arrayList = new ArrayList();
            for (FontItem name : FontAdapter.fontItems) {
                arrayList.add(name.getName());
            }
            return arrayList;
        }
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FontViewHolder(this.inflater.inflate(R.layout.font_options_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(FontViewHolder fontViewHolder, int position) {
        fontViewHolder.getOptionView().setTypeface((Typeface) this.fonts.get(position));
        fontViewHolder.getNameView().setText((CharSequence) this.fontNames.get(position));
        RelativeLayout rootView = fontViewHolder.getRootView();
        // Unselected rows get null, which removes any highlight a recycled holder still carries
        // from its previous position.
        Drawable drawable = null;
        if (this.selectedIndex == position) {
            drawable = this.context.getResources().getDrawable(R.drawable.font_item_bg);
        }
        rootView.setBackground(drawable);
    }

    public final void clearSelection() {
        // -1 matches no position, so after the full rebind no row has a background.
        this.selectedIndex = -1;
        notifyDataSetChanged();
    }

    public final void setOnFontOptionsClickListener(OnFontOptionsClickListener onFontOptionsClickListener) {
        this.listener = onFontOptionsClickListener;
    }

    @Override
    public int getItemCount() {
        return this.fonts.size();
    }
}
