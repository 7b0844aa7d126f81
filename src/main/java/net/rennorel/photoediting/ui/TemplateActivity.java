/*
 * Shows the available templates in a two-column staggered grid and opens InputActivity with the
 * chosen template's type. The list is built once, when the class loads, into a static field that
 * every instance shares. It is passed to TemplateAdapter together with the launching intent's data
 * URI, and the adapter reports taps back through onTemplateClick. The activity listens on the
 * default EventBus from onCreate to onDestroy and closes itself when a TemplateCloseEvent is
 * posted.
 */
package net.rennorel.photoediting.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

import event.TemplateBitmapReadyEvent;
import event.TemplateCloseEvent;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import model.TemplateInfo;

import net.rennorel.photoediting.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import editor.template.TemplateType;

import util.ActivityLauncher;
import util.AppLogger;

public final class TemplateActivity extends AppCompatActivity implements TemplateAdapter.OnTemplateClickListener {

    public static final Companion2 Companion = new Companion2((DefaultConstructorMarker)null);
    /**
     * Built on first class load with PhotoApp's static instance, which is set in
     * PhotoApp.onCreate. createTemplates never reads that context, so the list does not depend on
     * it. The same list object serves every instance.
     */
    private static ArrayList templates = TemplateActivity.Companion2.getTemplates(Companion, PhotoApp.Companion.getInstance());
    private RecyclerView recyclerView;
    private TemplateAdapter adapter;
    /**
     * Data URI of the launching intent, or null; passed to the adapter unchanged.
     */
    private Uri launchUri;

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onMessageEvent(TemplateCloseEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        AppLogger.INSTANCE.log("event bus :: TemplateActivityCloseEvent");
        this.finish();
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onMessageEvent(TemplateBitmapReadyEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        AppLogger.INSTANCE.log("event bus :: TemplateBitmapReadyEvent");
    }

    @Override
    public void onTemplateClick(TemplateInfo templateInfo) {
        Intrinsics.checkNotNullParameter(templateInfo, "templateInfo");
        AppLogger.INSTANCE.log("onTemplateClick, template info is" + templateInfo);
        Intent intent = new Intent(this, InputActivity.class);
        // The type travels as its enum constant's name, so renaming a TemplateType constant
        // changes the value this extra carries.
        intent.putExtra("TEMPLATE_TYPE", templateInfo.getType().name());
        ActivityLauncher.INSTANCE.launch(this, intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Uses R.anim.activity_exit for this screen leaving and no enter animation for the screen
        // below; it applies to every finish, including the one triggered by TemplateCloseEvent.
        this.overridePendingTransition(0, R.anim.activity_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.INSTANCE.log("onCreate-TemplateActivity");
        // Paired with the unregister in onDestroy; without that call, the bus would keep the
        // destroyed activity reachable and keep delivering events to it.
        EventBus.getDefault().register(this);
        this.setContentView(R.layout.activity_template);
        Intent intent = this.getIntent();
        Uri data;
        if (intent != null) {
            data = intent.getData();
        } else {
            data = null;
        }

        this.launchUri = data;
        View view = this.findViewById(R.id.rv_template);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.rv_template)");
        this.recyclerView = (RecyclerView)view;
        // Two vertical spans.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE leaves gaps as they are; ScrollListener makes up for this by
        // invalidating span assignments on each scroll-state change.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        RecyclerView list = this.recyclerView;
        if (list == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mRecyclerView");
            list = null;
        }

        list.setLayoutManager(layoutManager);
        (this.adapter = new TemplateAdapter(templates, this.launchUri)).setOnTemplateClickListener(this);
        list = this.recyclerView;
        if (list == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mRecyclerView");
            list = null;
        }

        TemplateAdapter templateAdapter = this.adapter;
        if (templateAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
            templateAdapter = null;
        }

        list.setAdapter(templateAdapter);
        list = this.recyclerView;
        if (list == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mRecyclerView");
            list = null;
        }

        // ScrollListener gets the same layout manager object that is set on the list.
        list.addOnScrollListener(new ScrollListener(layoutManager));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.INSTANCE.log("onResume-TemplateActivity");
    }

    public static final class Companion2 {
        private final ArrayList createTemplates(Context context) {
            ArrayList templates = new ArrayList();
            // Eleven entries in display order, each pairing a TemplateType, a preview drawable and
            // a label shown to the user.
            templates.add(new TemplateInfo(TemplateType.TEMPLATE_WECHAT, R.drawable.template_wechat, "微信"));
            templates.add(new TemplateInfo(TemplateType.TEMPLATE_WEIBO, R.drawable.template_weibo, "新浪微博"));
            templates.add(new TemplateInfo(TemplateType.TEMPLATE_DY, R.drawable.template_dy, "抖音"));
            templates.add(new TemplateInfo(TemplateType.TEMPLATE_XHS, R.drawable.template_xhs, "小红书"));
            templates.add(new TemplateInfo(TemplateType.TEMPLATE_COPYRIGHT, R.drawable.template_copyright, "版权信息"));
            templates.add(new TemplateInfo(TemplateType.TEMPLATE_LOCATION, R.drawable.template_location, "位置"));
            templates.add(new TemplateInfo(TemplateType.TEMPLATE_EMAIL, R.drawable.template_email, "邮箱"));
            templates.add(new TemplateInfo(TemplateType.TEMPLATE_PHONE, R.drawable.template_phone, "电话号码"));
            templates.add(new TemplateInfo(TemplateType.TEMPLATE_CAMERA, R.drawable.template_camera, "摄影信息"));
            templates.add(new TemplateInfo(TemplateType.TEMPLATE_AT, R.drawable.template_at, "用户ID"));
            templates.add(new TemplateInfo(TemplateType.TEMPLATE_LINK, R.drawable.template_link, "网址"));
            return templates;
        }

        /**
         * Static entry point that takes the companion explicitly; the static templates field calls
         * it.
         */
        public static final ArrayList getTemplates(TemplateActivity.Companion2 companion, Context context) {
            return companion.createTemplates(context);
        }

        private Companion2() {
        }

        public Companion2(DefaultConstructorMarker marker) {
            this();
        }
    }
}
