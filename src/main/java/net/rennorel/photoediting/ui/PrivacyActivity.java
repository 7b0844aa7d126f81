/*
 * Privacy consent screen with tappable links in its text and agree and disagree buttons. Agreeing
 * queues the analytics SDK's full initialisation on a background executor, opens MainActivity,
 * stores the consent flag in Prefs and finishes. Disagreeing only finishes and leaves the flag
 * unset. initViews must run before setClickListeners, because the listeners attach to the views it
 * binds.
 */
package net.rennorel.photoediting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.umeng.commonsdk.UMConfigure;

import kotlin.jvm.internal.Intrinsics;

import net.rennorel.photoediting.R;

import task.BackgroundExecutor;
import util.AppLogger;
import util.ChannelProvider;
import util.Prefs;

public final class PrivacyActivity extends AppCompatActivity {

    private TextView privacyDesc;
    private TextView privacyTip;
    private TextView umengDesc;
    private TextView agreeBtn;
    private TextView disagreeBtn;

    private final void setClickListeners() {
        // A view field that is still unset makes this throw UninitializedPropertyAccessException
        // instead of attaching a listener.
        TextView agree = this.agreeBtn;
        if (agree == null) {
            Intrinsics.throwUninitializedPropertyAccessException("agreeBtn");
            agree = null;
        }

        agree.setOnClickListener(it -> onAgreeClick(this, it));
        TextView disagree = this.disagreeBtn;
        if (disagree == null) {
            Intrinsics.throwUninitializedPropertyAccessException("disagreeBtn");
            disagree = null;
        }

        disagree.setOnClickListener(it -> onDisagreeClick(this, it));
    }

    private static final void onAgreeClick(PrivacyActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // Handed to BackgroundExecutor, so UMConfigure.init runs on its thread, not the main
        // thread, and may still be running when MainActivity appears.
        BackgroundExecutor.execute(PrivacyActivity::initUmeng);
        activity.startActivity(new Intent(activity, MainActivity.class));
        // The flag is written after MainActivity is started but before this screen finishes.
        Prefs.INSTANCE.putBoolean(activity, "IS_AGREED_POLICY", true);
        activity.finish();
    }

    private static final void initUmeng() {
        // Logs the thread name, so the log shows which thread ran the initialisation.
        AppLogger.INSTANCE.log("current thread name is" + Thread.currentThread().getName());
        // Passes the Application from PhotoApp as the context rather than this screen, which
        // finishes right after the tap; the channel comes from ChannelProvider.
        UMConfigure.init(PhotoApp.Companion.getInstance(), "YOUR_UMENG_APP_KEY", ChannelProvider.INSTANCE.getChannel(), 1, "");
    }

    private static final void onDisagreeClick(PrivacyActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // Nothing is written to Prefs, so consent stays unrecorded.
        activity.finish();
    }

    private final void initViews() {
        View view = this.findViewById(R.id.btn_agree);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.btn_agree)");
        this.agreeBtn = (TextView)view;
        view = this.findViewById(R.id.btn_disagree);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.btn_disagree)");
        this.disagreeBtn = (TextView)view;
        view = this.findViewById(R.id.tv_privacy_desc);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.tv_privacy_desc)");
        TextView desc = (TextView)view;
        this.privacyDesc = desc;
        if (desc == null) {
            Intrinsics.throwUninitializedPropertyAccessException("privacyDesc");
            desc = null;
        }

        // All three text views share one LinkClickMovementMethod instance; the movement method is
        // what makes links in a TextView respond to taps.
        MovementMethod movementMethod = LinkClickMovementMethod.Companion.getSharedInstance();
        desc.setMovementMethod(movementMethod);
        view = this.findViewById(R.id.tv_privacy_tip);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.tv_privacy_tip)");
        TextView tip = (TextView)view;
        this.privacyTip = tip;
        if (tip == null) {
            Intrinsics.throwUninitializedPropertyAccessException("privacyTip");
            tip = null;
        }

        movementMethod = LinkClickMovementMethod.Companion.getSharedInstance();
        tip.setMovementMethod(movementMethod);
        view = this.findViewById(R.id.tv_umeng_desc);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.tv_umeng_desc)");
        TextView umeng = (TextView)view;
        this.umengDesc = umeng;
        if (umeng == null) {
            Intrinsics.throwUninitializedPropertyAccessException("umengDesc");
            umeng = null;
        }

        movementMethod = LinkClickMovementMethod.Companion.getSharedInstance();
        umeng.setMovementMethod(movementMethod);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_privacy);
        this.initViews();
        this.setClickListeners();
    }
}
