/*
 * Inflates the update-required layout and wires its one button to open this package's listing,
 * first through a market: link for an installed store app and, when no activity accepts that,
 * through the listing's web page.
 */
package com.zalrodor.zalrodor.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.zalrodor.zalrodor.R;

/**
 * Shown by the splash screen when the server requires a newer version. Its only way forward is
 * the app's store page.
 */
public class UpdateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_required);

        findViewById(R.id.updateRequiredButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getPackageName();
                // The listing id is taken from getPackageName, so the link follows whichever
                // package this build is installed under.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    // Reached only when no activity handles the market scheme; the same id then
                    // goes to the web page for a browser.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
    }
}
