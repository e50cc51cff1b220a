/*
 * Shows a pre-subscription page that leads either to the sneak-peek page (Skip) or to the premium
 * subscription page. Intent extras drive it: skippableSubscriptionPage decides whether Skip or the
 * history text is shown and is passed on to the subscription page, activity picks the header icon,
 * and sneakPeekExpired keeps the page open even after it has been shown once.
 */
package com.zalrodor.zalrodor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.zalrodor.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreSubscriptionActivity extends BaseActivity {

    private static final Logger logger = LoggerFactory.getLogger(PreSubscriptionActivity.class.getSimpleName());

    private AQuery aq;
    /**
     * Stays false unless onResume reads a skippableSubscriptionPage extra; it also decides what
     * onBackClicked does.
     */
    private boolean skippable = false;


    private void closeIfNotNeeded() {
        // close if the page was already shown once, unless it was opened because the SneakPeek expired
        boolean sneakPeekExpired = (getIntent().getExtras() != null && getIntent().getExtras().get("sneakPeekExpired") != null) ? getIntent().getExtras().getBoolean("sneakPeekExpired") : false;
        if (Managers.getPreferencesManager().getSubscriptionPageShownOnce() && !sneakPeekExpired)
            finish();
    }

    private void launchSneakPeekPage() {
        // Starts the sneak-peek page without finishing this one, so this page stays on the back
        // stack.
        Intent sneakPeek = new Intent(PreSubscriptionActivity.this, SneakPeekActivity.class);
        startActivity(sneakPeek);
    }

    private void launchSubscriptionPage() {
        Intent premiumSubscription = new Intent(PreSubscriptionActivity.this, PremiumSubscriptionActivity.class);
        premiumSubscription.putExtra("skippableSubscriptionPage", skippable);
        startActivity(premiumSubscription);
    }

    private void setTrackImage() {
        int imageId = -1;
        // Maps the activity extra to a fixed icon. A missing or unrecognized value keeps -1 and
        // falls back to the current track cover, which is shown only when non-empty; for example,
        // "search" gives search_icon while "home" gives the cover.
        if (getIntent().getExtras() != null && getIntent().getExtras().get("activity") != null) {
            switch (getIntent().getExtras().getString("activity"))
            {
                case "passport":
                    imageId = R.drawable.passport;
                    break;

                case "foryou":
                    imageId = R.drawable.for_you;
                    break;

                case "browse":
                    imageId = R.drawable.browse;
                    break;

                case "customplaylist":
                    imageId = R.drawable.home;
                    break;

                case "search":
                    imageId = R.drawable.search_icon;
                    break;

                default:
                    break;
            }
        }

        if (imageId == -1) {
            if (Managers.getPlaybackManager().getCurrentCoverImage() != null && !Managers.getPlaybackManager().getCurrentCoverImage().equals(""))
                aq.id(R.id.trackImage).image(Managers.getPlaybackManager().getCurrentCoverImage());
        }
        else {
            aq.id(R.id.trackImage).image(imageId);
        }
    }

    public void onBackClicked(View view) {
        // When skippable, back leads to the sneak-peek page instead of leaving.
        if (skippable)
            launchSneakPeekPage();
        else
            onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aq = new AQuery(this);
        setContentView(R.layout.activity_pre_subscription);

        // The Skip button always opens the sneak-peek page; its visibility, set in onResume, is
        // what limits it to skippable pages.
        aq.id(R.id.btnSkip).getView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchSneakPeekPage();

            }
        });

        aq.id(R.id.btnStartSubscription).getView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchSubscriptionPage();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finish() does not return from onResume, so the tracking and UI setup below still run
        // before the activity closes.
        closeIfNotNeeded();

        Managers.getAnalyticsManager().trackScreen("Pre Subscription Screen");
        // Without any extras, skippable stays false, neither Skip nor the history text is made
        // visible, and no header image is set.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().get("skippableSubscriptionPage") != null) {
                skippable = getIntent().getExtras().getBoolean("skippableSubscriptionPage");
            }

            if (skippable) {
                aq.id(R.id.btnSkip).visibility(View.VISIBLE);
            }
            else
                aq.id(R.id.txtHistory).visibility(View.VISIBLE);

            setTrackImage();
        }
    }
}
