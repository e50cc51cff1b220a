package com.zalrodor.zalrodor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalrodor.components.managers.Managers;
import com.zalrodor.zalrodor.R;

/**
 * Lets the user choose between the free and the premium offer, each shown only when the country
 * supports it (extras KEY_IS_COUNTRY_SUPPORT_FREE and KEY_IS_COUNTRY_SUPPORT_PREMIUM).
 */
public class SubscriptionOptionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_options);

        Bundle extras = getIntent().getExtras();
        boolean isFreeSupported = extras != null && extras.getBoolean("KEY_IS_COUNTRY_SUPPORT_FREE");
        boolean isPremiumSupported = extras != null && extras.getBoolean("KEY_IS_COUNTRY_SUPPORT_PREMIUM");

        View freeButton = findViewById(R.id.subscriptionOptionsFreeButton);
        freeButton.setVisibility(isFreeSupported ? View.VISIBLE : View.GONE);
        freeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 is the free user. The splash screen below signs in only once, so a new
                // one takes its place, finds the choice made and enters the app.
                Managers.getPreferencesManager().setSubscriptionType(1);
                startActivity(new Intent(SubscriptionOptionsActivity.this, SplashActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        });

        View premiumButton = findViewById(R.id.subscriptionOptionsPremiumButton);
        premiumButton.setVisibility(isPremiumSupported ? View.VISIBLE : View.GONE);
        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SubscriptionOptionsActivity.this, PremiumSubscriptionActivity.class));
            }
        });
    }
}
