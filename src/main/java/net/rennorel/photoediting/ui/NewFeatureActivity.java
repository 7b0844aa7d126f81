/*
 * Static screen that shows its layout under a fixed title and closes when the action bar's up
 * arrow is pressed.
 */
package net.rennorel.photoediting.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;

import net.rennorel.photoediting.R;

public final class NewFeatureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_new_feature);
        ActionBar actionBar = this.getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // shown only when an action bar exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        this.setTitle("新功能");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        if (item.getItemId() == android.R.id.home) {
            // Up just finishes, which returns to whichever screen started this one.
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
