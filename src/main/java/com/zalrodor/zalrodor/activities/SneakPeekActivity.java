/*
 * Shows a subscription page that, on each resume, asks the sneak peek manager for remaining and
 * total time and writes both as day counts into two prepared texts. The counts replace the figure
 * 30 inside localized strings. The proceed button is made visible once the lookup succeeds or
 * fails. Pressing proceed records that the page was shown, resumes playback when a current track
 * exists and closes the activity. Subscription types 2 and 4 skip the lookup, so this code leaves
 * their texts and button as the layout defines them.
 */
package com.zalrodor.zalrodor.activities;

import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.SneakPeekManager;
import com.zalrodor.components.models.DisplayLanguage;
import com.zalrodor.zalrodor.R;

import java.text.NumberFormat;
import java.util.Locale;

import org.slf4j.LoggerFactory;

/**
 * Subscription page activity.
 */
public class SneakPeekActivity extends BaseActivity {
    private final static org.slf4j.Logger logger = LoggerFactory.getLogger(SneakPeekActivity.class.getSimpleName());

    private boolean skippable = false;
    //Instance of AQuery
    private AQuery aq;

    private void setSneakPeekTime(){
        // Subscription types 2 and 4 skip the sneak peek status lookup
        if(!(Managers.getPreferencesManager().getSubscriptionType() == 2 || Managers.getPreferencesManager().getSubscriptionType() == 4)) {
            Managers.getSneakPeekManager().getSneakPeakStatus(new SneakPeekManager.SneakPeakStatusResponseListener() {
                @Override
                public void networkUnavailable() {
                    // This path only updates the network status; the proceed button is not shown
                    // here.
                    setNetworkStatus(false);
                }

                @Override
                public void onSneakPeakStatusResponseListenerSuccess(int remainingTime, int totalTime) {
                    int hours = 24;
                    // Times are treated as minutes and rounded up to whole days: 2000 minutes
                    // gives 2000/60/24 ≈ 1.39, so 2; the 60. literal forces floating-point
                    // division so ceil sees the fraction.
                    int totalTimeDays = (int) Math.ceil(totalTime/60./hours);
                    int remainingTimeDays = (int)Math.ceil(remainingTime/60./hours);

                    // The resource strings contain 30 in the UI locale's digits, and this
                    // formatted "30" is the substring replaced; if a string lacks it, replace
                    // leaves the text unchanged.
                    String defaultDays = NumberFormat.getInstance(getResources().getConfiguration().locale).format(30);
                    String remainingDaysString =getString(R.string.you_still_have_30_days);
                    String totalDaysStringCongrats = getString(R.string.congratulations_you_got_30_days);
                    // The replacement numbers use the default locale's formatting, not the
                    // configuration locale.
                    String expirationDays = NumberFormat.getInstance().format(remainingTimeDays);
                    // Despite its name this holds the total day count, which fills the
                    // congratulations text.
                    String remainingDaysDaysString = NumberFormat.getInstance().format(totalTimeDays);

                    if(Managers.getPreferencesManager().getApplicationLanguage() == DisplayLanguage.URDU || Managers.getPreferencesManager().getApplicationLanguage() == DisplayLanguage.PUNJABI ){
                        // For Urdu and Punjabi the figure to find is formatted with Arabic-locale
                        // digits instead.
                        defaultDays = NumberFormat.getInstance(new Locale("ar")).format(30);
                    }
                    aq.id(R.id.txtYouStillHave).text(remainingDaysString.replace(defaultDays, expirationDays));
                    aq.id(R.id.txtCongrats).text(totalDaysStringCongrats.replace(defaultDays, remainingDaysDaysString));
                    aq.id(R.id.sneak_peek_proceed_button).getView().setVisibility(View.VISIBLE);
                    aq.id(R.id.txtYouStillHave).getView().setVisibility(View.VISIBLE);
                    aq.id(R.id.txtCongrats).getView().setVisibility(View.VISIBLE);
                    setNetworkStatus(true);
                }

                @Override
                public void onSneakPeakStatusResponseListenerFailure(int errorCode, String description) {
                    // On failure only the button appears, so the user can proceed without the day
                    // texts.
                    aq.id(R.id.sneak_peek_proceed_button).getView().setVisibility(View.VISIBLE);
                }
            }, 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        aq = new AQuery(this);
        setContentView(R.layout.activity_sneak_peek);


        aq.id(R.id.sneak_peek_proceed_button).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Managers.getPreferencesManager().setSubscriptionPageShownOnce(true);
                // Playback resumes only when the playback manager has a non-empty current track
                // guid.
                if (!Managers.getPlaybackManager().getCurrentTrackGuid().isEmpty()){
                    Managers.getPlaybackManager().play();
                }

                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        Managers.getAnalyticsManager().trackScreen("Sneak Peek Screen");
        // Runs on every resume, so the day counts refresh whenever the page returns to the front.
        setSneakPeekTime();

        // Intent extra.
        if (getIntent().getExtras() != null && getIntent().getExtras().get("skippableSubscriptionPage") != null) {
            // The get() check confirms the key exists, so getBoolean reads a stored value rather
            // than falling back to its false default.
            this.skippable = getIntent().getExtras().getBoolean("skippableSubscriptionPage");
        }

    }
}
