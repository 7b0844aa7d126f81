/*
 * Lets the user pick an emoji from a five-column grid. The list is built once, when the class is
 * initialised, by converting every code point string in the photo_editor_emoji array resource into
 * emoji text. The adapter and view holders all read that one static list by position. A tap posts
 * the emoji at the holder's position and finishes the activity with the exit animation set in
 * finish().
 */
package net.rennorel.photoediting.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import events.EmojiClickedEvent;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import net.rennorel.photoediting.R;

import util.AppLogger;

/**
 * Grid picker that posts the tapped emoji as an EmojiClickedEvent and then closes.
 */
public final class EmojiActivity extends AppCompatActivity {
    public static final Companion Companion = new Companion(null);

    /**
     * Runs in the static initialiser, so PhotoApp's instance must already exist when this class is
     * first used. Entries that fail to parse stay in the list as "", which keeps indexes aligned
     * with the resource array.
     */
    private static ArrayList<String> emojis = Companion.loadEmojis(Companion, PhotoApp.Companion.getInstance());

    public static final ArrayList<String> getEmojis() {
        return emojis;
    }

    public final class EmojiAdapter extends RecyclerView.Adapter {

        public final class EmojiViewHolder extends RecyclerView.ViewHolder {

            private final TextView txtEmoji;

            public EmojiViewHolder(View view) {
                super(view);
                Intrinsics.checkNotNullParameter(view, "itemView");
                View viewFindViewById = view.findViewById(R.id.txtEmoji);
                Intrinsics.checkNotNullExpressionValue(viewFindViewById, "itemView.findViewById(R.id.txtEmoji)");
                this.txtEmoji = (TextView) viewFindViewById;
                final EmojiActivity emojiActivity = EmojiActivity.this;
                final EmojiViewHolder holder = this;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view2) {
                        EmojiActivity.EmojiAdapter.EmojiViewHolder.onItemClick(holder, emojiActivity, view2);
                    }
                });
            }

            // Publishes the picked emoji and closes the picker.
            private static final void onItemClick(EmojiViewHolder emojiViewHolder, EmojiActivity emojiActivity, View view) {
                Intrinsics.checkNotNullParameter(emojiViewHolder, "this$0");
                Intrinsics.checkNotNullParameter(emojiActivity, "this$1");
                EventBus publisher = EventBus.getDefault();
                // getLayoutPosition is the index into the static list, because the adapter binds
                // position i to element i.
                String emoji = EmojiActivity.getEmojis().get(emojiViewHolder.getLayoutPosition());
                Intrinsics.checkNotNullExpressionValue(emoji, "emojisList[layoutPosition]");
                publisher.post(new EmojiClickedEvent(emoji));
                emojiActivity.finish();
            }

            public final TextView getTextView() {
                return this.txtEmoji;
            }
        }

        @Override
        public int getItemCount() {
            return EmojiActivity.getEmojis().size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The adapter is declared with the raw ViewHolder type, so the holder is cast.
            // onCreateViewHolder only ever creates EmojiViewHolder.
            bindEmoji((EmojiViewHolder) viewHolder, position);
        }

        public void bindEmoji(EmojiViewHolder emojiViewHolder, int position) {
            Intrinsics.checkNotNullParameter(emojiViewHolder, "holder");
            emojiViewHolder.getTextView().setText(EmojiActivity.getEmojis().get(position));
        }

        @Override
        public EmojiViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            Intrinsics.checkNotNullParameter(viewGroup, "parent");
            View viewInflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_emoji, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(viewInflate, "view");
            return new EmojiViewHolder(viewInflate);
        }
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public static final ArrayList<String> loadEmojis(Companion companion, Context context) {
            return companion.readEmojisFromResources(context);
        }

        // Turns a code point written like "U+1F600" into the emoji text; invalid input gives "".
        private final String unicodeToEmoji(String emojiUnicode) {
            try {
                // "U+1F600" becomes "1F600" after the first two characters are dropped. That
                // parses as hex to 128512, and toChars returns two chars, a surrogate pair. Only
                // NumberFormatException is mapped to "".
                char[] chars = Character.toChars(Integer.parseInt(emojiUnicode.substring(2), 16));
                Intrinsics.checkNotNullExpressionValue(chars, "toChars(convertEmojiToInt)");
                return new String(chars);
            } catch (NumberFormatException unused) {
                return "";
            }
        }

        private final ArrayList<String> readEmojisFromResources(Context context) {
            ArrayList<String> arrayList = new ArrayList<>();
            // A null context fails here with a NullPointerException before the resource is read.
            Intrinsics.checkNotNull(context);
            String[] stringArray = context.getResources().getStringArray(R.array.photo_editor_emoji);
            Intrinsics.checkNotNullExpressionValue(stringArray, "context!!.resources.getS\u2026array.photo_editor_emoji)");
            for (String emojiUnicode : stringArray) {
                Intrinsics.checkNotNullExpressionValue(emojiUnicode, "emojiUnicode");
                arrayList.add(unicodeToEmoji(emojiUnicode));
            }
            return arrayList;
        }

        private Companion() {
        }
    }

    @Override
    public void finish() {
        super.finish();
        // 0 means no enter animation for the screen underneath, while emoji_exit animates this one
        // out. This applies to every close, including the one after a tap.
        overridePendingTransition(0, R.anim.emoji_exit);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppLogger.INSTANCE.log("onCreate-EmojiActivity");
        setContentView(R.layout.activity_emoji);
        View viewFindViewById = findViewById(R.id.rvEmoji);
        Intrinsics.checkNotNullExpressionValue(viewFindViewById, "findViewById(R.id.rvEmoji)");
        RecyclerView recyclerView = (RecyclerView) viewFindViewById;
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.setAdapter(new EmojiAdapter());
        recyclerView.setHasFixedSize(true);
        // The cache holds as many item views as there are emojis, so views scrolled off screen
        // stay bound rather than being rebound.
        recyclerView.setItemViewCacheSize(emojis.size());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.INSTANCE.log("onResume-EmojiActivity");
    }
}
