package net.rennorel.photoediting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import net.rennorel.photoediting.ui.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric as the launcher does: the manifest's launcher activity first, then
 * each activity that the current screen starts, printing every screen reached. With -Dagree=true
 * the privacy screen's Agree button is tapped. Run: mvn -q test -Dtest=StartApp [-Dagree=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            System.out.println("screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\""
                    + (activity.isFinishing() ? " (finished)" : ""));
            if (Boolean.getBoolean("agree") && activity instanceof PrivacyActivity) {
                activity.findViewById(R.id.btn_agree).performClick();
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
