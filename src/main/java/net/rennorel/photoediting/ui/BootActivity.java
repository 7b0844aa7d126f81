/*
 * Chooses the first real screen at launch. It installs the splash screen and reads the stored
 * policy consent. It then starts MainActivity if consent was given, or PrivacyActivity otherwise,
 * and finishes itself. Analytics setup is handed to a background executor only when consent was
 * given.
 */
package net.rennorel.photoediting.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import com.umeng.commonsdk.UMConfigure;

import task.BackgroundExecutor;

import util.AppLogger;
import util.ChannelProvider;
import util.Prefs;

public final class BootActivity extends AppCompatActivity {

    private boolean agreedPolicy;

    private final void checkPolicyAndNavigate() {
        // Defaults to false, so a first launch with no stored flag goes to the privacy screen.
        this.agreedPolicy = Prefs.INSTANCE.getBoolean(this, "IS_AGREED_POLICY", false);
        Intent intent = this.agreedPolicy ? new Intent(this, MainActivity.class) : new Intent(this, PrivacyActivity.class);
        if (this.agreedPolicy) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public final void run() {
                    BootActivity.initUmeng();
                }
            });
        }
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    // The analytics SDK is only set up once the user has accepted the privacy policy.
    private static final void initUmeng() {
        AppLogger.INSTANCE.log("BootActivity current thread name is" + Thread.currentThread().getName());
        UMConfigure.init(PhotoApp.Companion.getInstance(), "YOUR_UMENG_APP_KEY", ChannelProvider.INSTANCE.getChannel(), 1, "");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Called before super.onCreate, as the AndroidX splash screen library requires.
        SplashScreen.Companion.installSplashScreen(this);
        super.onCreate(bundle);
        checkPolicyAndNavigate();
    }
}
