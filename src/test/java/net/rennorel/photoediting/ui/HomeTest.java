/*
 * Drives MainActivity under Robolectric. Each test clicks a home entry, takes the intent it
 * started from the shadow and feeds a result back with receiveResult. editorIntent then checks
 * that the follow-up intent carries the expected action and data Uri and a photoFilePath extra,
 * and that it resolves to PhotoEditActivity. The camera test also follows the capture through a
 * FileProvider Uri into the cache dir, including after a recreation while the camera is open.
 */
package net.rennorel.photoediting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import net.rennorel.photoediting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Home sends a picked or taken photo to the editor by action; a cancelled pick does nothing. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void openHome() throws Exception {
        // FileProvider keeps its roots in a static, and each test has a new data dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadow = shadowOf(activity);
    }

    private Intent editorIntent(String action, Uri data) {
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getData());
        assertNotNull(intent.getStringExtra("photoFilePath"));
        assertEquals("net.rennorel.photoediting.ui.PhotoEditActivity",
                activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return intent;
    }

    @Test
    public void galleryPickOpensEditorAndCancelDoesNothing() {
        activity.findViewById(R.id.rl_select_photo).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent());
        // Both a cancel and an OK result with no data Uri start nothing; only an OK that carries a
        // Uri opens the editor.
        assertNull(shadow.getNextStartedActivity());
        Uri photo = Uri.parse("content://gallery.example/photos/7");
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        editorIntent("action_from_gallery", photo);
    }

    @Test
    public void cameraPhotoGoesThroughCacheFileToEditor() {
        activity.findViewById(R.id.rl_take_picture).performClick();
        Intent capture = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target is a Uri from the app's FileProvider authority rather than a plain
        // file path.
        assertEquals("net.rennorel.photoediting.provider", output.getAuthority());
        shadow.receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        // The camera result carries no data, and the editor receives the Uri that was sent as
        // EXTRA_OUTPUT.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        Intent editor = editorIntent("action_from_camera", output);
        File file = new File(editor.getStringExtra("photoFilePath"));
        assertEquals(activity.getCacheDir(), file.getParentFile());
        // The file path names the Uri's last segment inside the cache dir, so a Uri ending in p
        // maps to cacheDir/p.
        assertEquals(output.getLastPathSegment(), file.getName());

        // Home is recreated (a rotation) while the camera app is open.
        activity.findViewById(R.id.rl_take_picture).performClick();
        capture = shadow.getNextStartedActivity();
        output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A new MainActivity receives this result and must still name the same output Uri, so the
        // pending capture Uri has to survive recreation.
        activity = controller.recreate().get();
        shadow = shadowOf(activity);
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        editorIntent("action_from_camera", output);
    }

    @Test
    public void menuOpensAbout() {
        // The About menu item starts AboutActivity.
        shadow.clickMenuItem(R.id.action_about);
        assertEquals(AboutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
