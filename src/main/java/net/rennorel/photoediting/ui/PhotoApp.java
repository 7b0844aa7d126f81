/*
 * Application subclass that keeps a static reference to itself, set in onCreate, and runs the
 * analytics SDK's pre-initialisation at startup. Companion2.getInstance reads the same field.
 */
package net.rennorel.photoediting.ui;

import android.app.Application;

import com.umeng.commonsdk.UMConfigure;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PhotoApp extends Application {
    private static PhotoApp instance;
    public static final Companion2 Companion;
    private static final String TAG;

    public static final PhotoApp getInstance() {
        // Returns null until onCreate has run.
        return PhotoApp.instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // This is only the pre-initialisation; the full UMConfigure.init call is made in
        // PrivacyActivity after the user agrees.
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "HAUWEI");
    }

    static {
        Companion = new Companion2((DefaultConstructorMarker)null);
        TAG = PhotoApp.class.getSimpleName();
    }

    public static final class Companion2 {

        private Companion2() {
        }

        public Companion2(DefaultConstructorMarker marker) {
            this();
        }

        public final PhotoApp getInstance() {
            return PhotoApp.getInstance();
        }
    }
}
