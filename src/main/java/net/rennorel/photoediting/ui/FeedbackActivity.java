/*
 * Shows the feedback screen, with a QR code image from the layout, the title "意见反馈" (Feedback) and
 * an Up button that closes the screen.
 */
package net.rennorel.photoediting.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;

import net.rennorel.photoediting.R;

public final class FeedbackActivity extends AppCompatActivity {

    private ImageView qrCodeView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_feedback);
        // Looked up after setContentView, since the view exists only once the layout is inflated.
        View qrCode = findViewById(R.id.iv_qr_code);
        Intrinsics.checkNotNullExpressionValue(qrCode, "findViewById(R.id.iv_qr_code)");
        this.qrCodeView = (ImageView) qrCode;
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, and then the Up
        // button is skipped.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("意见反馈");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        // The Up button. Finishing returns to the previous screen.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
