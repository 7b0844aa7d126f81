/*
 * Home screen that gets an image from a content picker or from the camera and passes its URI to an
 * editor screen by intent action. onCreate inflates the layout, binds the views and wires the two
 * buttons. It then prepares a cache-directory JPEG and its FileProvider URI. The camera button
 * hands that URI to the camera app, and the success callback forwards the same URI. Both result
 * paths go through launchEditor, which also attaches the JPEG's path; that path is saved in the
 * instance state, so a recreated activity reuses the file the camera may have written to.
 */
package net.rennorel.photoediting.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import net.rennorel.photoediting.R;

public final class MainActivity extends AppCompatActivity {

    /**
     * Holds no state; its public constructor only forwards to the private one.
     */
    public static final Companion2 Companion = new Companion2((DefaultConstructorMarker)null);
    private RelativeLayout rlSelectPhoto;
    private RelativeLayout rlTakePicture;
    private TextView tvCopyright;
    private final ActivityResultLauncher<Intent> galleryLauncher;
    /**
     * Content URI of photoFile, set in onCreate; the camera app writes its image here, and
     * onCameraResult forwards it.
     */
    private Uri photoUri;
    private final ActivityResultLauncher<Uri> cameraLauncher;
    /**
     * Cache file behind photoUri; its path goes into every editor intent and into the saved
     * instance state.
     */
    private File photoFile;

    public MainActivity() {
        // Both launchers are registered while the activity is constructed, because the Activity
        // Result API throws if registration happens after the activity has reached STARTED.
        ActivityResultLauncher<Intent> galleryResultLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onGalleryResult(this, result));
        Intrinsics.checkNotNullExpressionValue(galleryResultLauncher, "registerForActivityResul…}\n            }\n        }");
        this.galleryLauncher = galleryResultLauncher;
        // TakePicture returns only a Boolean, and the image lands in the URI passed to launch, so
        // the handler reads photoUri again.
        ActivityResultLauncher<Uri> cameraResultLauncher = this.registerForActivityResult(new ActivityResultContracts.TakePicture(), success -> onCameraResult(this, success));
        Intrinsics.checkNotNullExpressionValue(cameraResultLauncher, "registerForActivityResul…}\n            }\n        }");
        this.cameraLauncher = cameraResultLauncher;
    }

    private final void initViews() {
        View view = this.findViewById(R.id.rl_select_photo);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.rl_select_photo)");
        this.rlSelectPhoto = (RelativeLayout)view;
        view = this.findViewById(R.id.rl_take_picture);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.rl_take_picture)");
        this.rlTakePicture = (RelativeLayout)view;
        view = this.findViewById(R.id.tv_copyright);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.tv_copyright)");
        TextView copyright = (TextView)view;
        this.tvCopyright = copyright;
        if (copyright == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvCopyright");
            copyright = null;
        }

        // The font is loaded from the APK assets on each onCreate; if the asset is missing,
        // createFromAsset throws and onCreate fails.
        copyright.setTypeface(Typeface.createFromAsset(this.getAssets(), "font/font_gloria_hallelujah_regular.ttf"));
    }

    /**
     * Creates a new empty JPEG in the cache directory, or takes the saved one back when the
     * activity is recreated while the camera app writes to it, and exposes it through the
     * FileProvider authority. That authority must match the provider declared for this app. Any
     * IOException is rethrown unchecked, so onCreate fails with it.
     */
    private final void createPhotoFile(String savedPath) {
        try {
            // createTempFile inserts a random part between "wm_photo" and ".jpg", so each fresh
            // start makes a distinct file.
            File file = savedPath != null ? new File(savedPath) : File.createTempFile("wm_photo", ".jpg", this.getCacheDir());
            Uri uri = FileProvider.getUriForFile(this, "net.rennorel.photoediting.provider", file);
            Intrinsics.checkNotNullExpressionValue(uri, "getUriForFile(\n         …       this\n            )");
            this.photoUri = uri;
            Intrinsics.checkNotNullExpressionValue(file, "createTempFile(\"wm_photo…s\n            )\n        }");
            this.photoFile = file;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static final void onGalleryResult(MainActivity activity, ActivityResult result) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // A cancelled pick, or a result without a data URI, does nothing.
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            Uri selectedImageUri;
            if (data != null) {
                selectedImageUri = data.getData();
            } else {
                selectedImageUri = null;
            }

            if (selectedImageUri != null) {
                // A gallery pick still carries photoFile's path, because launchEditor always adds
                // it.
                activity.launchEditor(selectedImageUri, "action_from_gallery");
            }
        }

    }

    private final void setClickListeners() {
        RelativeLayout selectPhoto = this.rlSelectPhoto;
        if (selectPhoto == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rlSelectPhoto");
            selectPhoto = null;
        }

        // initViews must have run first; an unset layout field throws
        // UninitializedPropertyAccessException here.
        selectPhoto.setOnClickListener(it -> openGallery(this, it));
        RelativeLayout takePicture = this.rlTakePicture;
        if (takePicture == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rlTakePicture");
            takePicture = null;
        }

        takePicture.setOnClickListener(it -> openCamera(this, it));
    }

    private static final void openGallery(MainActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.galleryLauncher.launch(intent);
    }

    private static final void openCamera(MainActivity activity, View it) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        ActivityResultLauncher<Uri> launcher = activity.cameraLauncher;
        Uri uri = activity.photoUri;
        if (uri == null) {
            Intrinsics.throwUninitializedPropertyAccessException("photoUri");
            uri = null;
        }

        launcher.launch(uri);
    }

    /**
     * No component is named, so the activity whose intent filter matches the action and data URI
     * handles the intent; if none matches, startActivity throws ActivityNotFoundException.
     */
    private final void launchEditor(Uri imageUri, String action) {
        Intent intent = new Intent();
        intent.setData(imageUri);
        intent.setAction(action);
        File file = this.photoFile;
        if (file == null) {
            Intrinsics.throwUninitializedPropertyAccessException("photoFile");
            file = null;
        }

        intent.putExtra("photoFilePath", file.getPath());
        this.startActivity(intent);
    }

    private static final void onCameraResult(MainActivity activity, Boolean success) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullExpressionValue(success, "success");
        // success is false when the user backs out of the camera; nothing is started, and the
        // created file stays in the cache.
        if (success) {
            Uri uri = activity.photoUri;
            if (uri == null) {
                Intrinsics.throwUninitializedPropertyAccessException("photoUri");
                uri = null;
            }

            activity.launchEditor(uri, "action_from_camera");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        this.setTitle(this.getString(R.string.app_name));
        this.initViews();
        this.setClickListeners();
        // A non-null saved path means the activity is being recreated, so the same file and URI
        // are rebuilt instead of a new temp file.
        this.createPhotoFile(savedInstanceState != null ? savedInstanceState.getString("photoFilePath") : null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onCreate reads back.
        outState.putString("photoFilePath", this.photoFile.getPath());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        if (item.getItemId() == R.id.action_about) {
            // About is started, but the call still falls through to the superclass, whose result
            // is returned.
            this.startActivity(new Intent(this, AboutActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion2 {
        private Companion2() {
        }

        public Companion2(DefaultConstructorMarker marker) {
            this();
        }
    }
}
