/*
 * Shows the About screen. onCreate inflates the layout, enables the Up button and sets the title,
 * then binds views and click handlers. initViews looks up the five clickable rows and the version
 * label, and writes the installed version name into the label. setClickListeners must run after
 * initViews, because each field is checked like a Kotlin lateinit and an unset one throws
 * UninitializedPropertyAccessException. The rows open the privacy policy or the filing-record site
 * in WebActivity, open the feedback or new-feature screens, or show a system share chooser.
 */
package net.rennorel.photoediting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;

import net.rennorel.photoediting.R;

public final class AboutActivity extends AppCompatActivity {

    private LinearLayout llFeedback;

    private LinearLayout llNew;

    private LinearLayout llBeian;

    private TextView tvVersion;

    private LinearLayout llShare;

    private LinearLayout llPrivacy;

    private final void initViews() {
        View privacy = findViewById(R.id.ll_privacy);
        Intrinsics.checkNotNullExpressionValue(privacy, "findViewById(R.id.ll_privacy)");
        llPrivacy = (LinearLayout) privacy;
        View feedback = findViewById(R.id.ll_feedback);
        Intrinsics.checkNotNullExpressionValue(feedback, "findViewById(R.id.ll_feedback)");
        llFeedback = (LinearLayout) feedback;
        View share = findViewById(R.id.ll_app_share);
        Intrinsics.checkNotNullExpressionValue(share, "findViewById(R.id.ll_app_share)");
        llShare = (LinearLayout) share;
        View newFeature = findViewById(R.id.ll_new_function);
        Intrinsics.checkNotNullExpressionValue(newFeature, "findViewById(R.id.ll_new_function)");
        llNew = (LinearLayout) newFeature;
        View beian = findViewById(R.id.ll_beian);
        Intrinsics.checkNotNullExpressionValue(beian, "findViewById(R.id.ll_beian)");
        llBeian = (LinearLayout) beian;
        View version = findViewById(R.id.tv_app_version);
        Intrinsics.checkNotNullExpressionValue(version, "findViewById(R.id.tv_app_version)");
        tvVersion = (TextView) version;
        // Any failure to read the package info, such as a NameNotFoundException, is only printed,
        // and the label keeps the text from the layout.
        try {
            TextView textView = tvVersion;
            // Always false here, since the field was assigned just above. The branch keeps the
            // lateinit check.
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_version");
                textView = null;
            }
            // A versionName of "2.1.0" is shown as "v2.1.0".
            textView.setText("v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final void setClickListeners() {
        LinearLayout linearLayout = llPrivacy;
        // Stays null only when llBeian is unset, and in that case the throw happens before view is
        // dereferenced.
        View view = null;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ll_privacy");
            linearLayout = null;
        }
        // Captured so each listener can hand the activity to the static handlers, which check it
        // as this$0.
        final AboutActivity aboutActivity = this;
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                AboutActivity.openPrivacyPolicy(aboutActivity, view2);
            }
        });
        LinearLayout linearLayout2 = this.llFeedback;
        if (linearLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ll_feedback");
            linearLayout2 = null;
        }
        linearLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                AboutActivity.openFeedback(aboutActivity, view2);
            }
        });
        LinearLayout linearLayout3 = this.llShare;
        if (linearLayout3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ll_share");
            linearLayout3 = null;
        }
        linearLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                AboutActivity.onShareClick(view2);
            }
        });
        LinearLayout linearLayout4 = this.llNew;
        if (linearLayout4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ll_new");
            linearLayout4 = null;
        }
        linearLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                AboutActivity.openNewFeature(aboutActivity, view2);
            }
        });
        LinearLayout linearLayout5 = this.llBeian;
        if (linearLayout5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ll_beian");
        } else {
            view = linearLayout5;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                AboutActivity.openBeian(aboutActivity, view2);
            }
        });
    }

    /**
     * Opens a bundled HTML asset in WebActivity. The three extras give the page address, the
     * screen title and the type URL_LOCAL, which sets it apart from the URL_REMOTE page opened by
     * openBeian.
     */
    private static final void openPrivacyPolicy(AboutActivity aboutActivity, View view) {
        Intrinsics.checkNotNullParameter(aboutActivity, "this$0");
        Intent intent = new Intent(aboutActivity, WebActivity.class);
        intent.putExtra("WEB_PAGE_URL", "file:///android_asset/privacy_zh.html");
        intent.putExtra("WEB_PAGE_TITLE", "用户隐私政策");
        intent.putExtra("WEB_PAGE_TYPE", "URL_LOCAL");
        aboutActivity.startActivity(intent);
    }

    private static final void openFeedback(AboutActivity aboutActivity, View view) {
        Intrinsics.checkNotNullParameter(aboutActivity, "this$0");
        aboutActivity.startActivity(new Intent(aboutActivity, FeedbackActivity.class));
    }

    /**
     * Needs no activity argument, because it takes the context from the clicked view. It sends the
     * app name as plain text through a chooser titled "分享" (Share), so the user picks the target
     * app.
     */
    private static final void onShareClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, view.getContext().getString(R.string.app_name));
        view.getContext().startActivity(Intent.createChooser(intent, "分享"));
    }

    private static final void openNewFeature(AboutActivity aboutActivity, View view) {
        Intrinsics.checkNotNullParameter(aboutActivity, "this$0");
        aboutActivity.startActivity(new Intent(aboutActivity, NewFeatureActivity.class));
    }

    /**
     * Uses the same WebActivity extras as the privacy page, but with a remote https address and
     * the type URL_REMOTE.
     */
    private static final void openBeian(AboutActivity aboutActivity, View view) {
        Intrinsics.checkNotNullParameter(aboutActivity, "this$0");
        Intent intent = new Intent(aboutActivity, WebActivity.class);
        intent.putExtra("WEB_PAGE_URL", "https://beian.miit.gov.cn");
        intent.putExtra("WEB_PAGE_TYPE", "URL_REMOTE");
        intent.putExtra("WEB_PAGE_TITLE", "ICP/IP地址/域名信息备案管理系统");
        aboutActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before initViews, since every findViewById there is checked
        // non-null.
        setContentView(R.layout.activity_about);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("关于");
        initViews();
        setClickListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        // The action bar Up button closes this screen rather than navigating to a parent.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
