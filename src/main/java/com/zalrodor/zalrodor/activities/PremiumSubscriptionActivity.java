/*
 * Presents a paywall page where the user picks a weekly, monthly or twelve-month plan in an
 * individual or family variant and buys it through the subscription manager. onCreate initialises
 * billing if needed. checkSubscriptionState then finds the SKU already owned, picks the matching
 * page and calls initSubscriptionUI, which wires the arrow selector and loads prices through
 * updateSubscriptionPlans. The shown page lives in selectedPage, the tapped plan in selectedSku
 * and the owned plan in subscribedSku, and these three fields drive the labels, the button states
 * and the purchase call. A tap on the start button passes selectedSku and subscribedSku to
 * startPurchase, which buys or switches the plan, registers the token through
 * completeSubscriptionPurchase and then restarts the app.
 */
package com.zalrodor.zalrodor.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.facebook.CallbackManager;
import com.zalrodor.components.inappbilling.Purchase;
import com.zalrodor.components.inappbilling.SkuDetails;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.PurchasesManager;
import com.zalrodor.components.managers.SubscriptionManager;
import com.zalrodor.components.models.ActionAnalyticsModel;
import com.zalrodor.zalrodor.R;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PremiumSubscriptionActivity extends BaseActivity {

    /**
     * Page keys held in selectedPage. The switch statements compare against these exact strings,
     * so a new page needs a case in refreshSelector, in both arrow handlers and in
     * updateSubscriptionPlans.
     */
    private static final String SUBSCRIPTION_WEEKLY_PAGE = "SUBSCRIPTION_WEEKLY";
    private static final String SUBSCRIPTION_MONTHLY_PAGE = "SUBSCRIPTION_MONTHLY";
    private static final String SUBSCRIPTION_TWELVE_MONTHS_PAGE = "SUBSCRIPTION_TWELVE_MONTHS";
    private static final Logger logger = LoggerFactory.getLogger(PremiumSubscriptionActivity.class.getSimpleName());
    /**
     * Created in onCreate and handed every activity result in onActivityResult, so it must exist
     * before any result arrives.
     */
    CallbackManager callbackManager;
    /**
     * SKU the user already owns, set in checkSubscriptionState; the empty string means none. It is
     * passed as oldSku to startPurchase, so a non-empty value turns a purchase into an upgrade or
     * downgrade. It also dims the plan button whose SKU matches it.
     */
    String subscribedSku = "";

    AQuery query;
    /**
     * Plan tapped on the current page. It stays null until the first clearSelection, which
     * refreshSelector runs before any plan button gets a listener. After that the empty string
     * means no plan is picked, and the start button checks for it.
     */
    String selectedSku = null;
    /**
     * Set in onCreate when the page was opened as skippable. onBackClicked then leaves to
     * SneakPeekActivity instead of going back.
     */
    boolean skippable = false;
    /**
     * Starts on the monthly page. initSubscriptionUI moves it to the page of the owned plan, and
     * the arrow buttons cycle it.
     */
    private String selectedPage = SUBSCRIPTION_MONTHLY_PAGE;
    /**
     * Members related to glowing effect
     */
    final AnimatorSet glowanimator = new AnimatorSet();

    /**
     * Asks the subscription manager which SKUs are active, then builds the plan UI. Both outcomes
     * dismiss the loading overlay. On failure the method also shows the message and leaves the
     * page via onBackPressed, so the plan UI is built only after a successful check.
     */
    private void checkSubscriptionState() {
        Managers.getSubscriptionManager().checkSubscriptionState(new SubscriptionManager.SubscriptionStateListener() {
            @Override
            public void OnSuccess(Map<String, Integer> states, Map<String, String> prices) {

                //Find the SKU subscribed to.
                Map.Entry<String, Integer> subscribedState = null;
                // A state of 1 marks the owned SKU. If several entries hold 1, the last one
                // visited in the map's iteration order wins. If none does, subscribedSku keeps its
                // current value.
                for (Map.Entry<String, Integer> entry : states.entrySet()) {
                    if (entry.getValue() == 1)
                        subscribedState = entry;
                }
                if (subscribedState != null) {
                    subscribedSku = subscribedState.getKey();
                }

                //Dismiss loading overlay
                animateLoadingScreen(query.id(R.id.flyLoadingOverlay).getView(),
                        query.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0.0f, 200, "");

                //Let's retrieve list of in app products
                initSubscriptionUI();
            }

            @Override
            public void OnFailure(String message) {
                //Checking the subscription state failed. Display a toast.
                displayToastMessage(message, false);
                //Dismiss loading overlay
                animateLoadingScreen(query.id(R.id.flyLoadingOverlay).getView(),
                        query.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0.0f, 200, "");
                // Closing the page here means the plan selector is never built without a known
                // subscription state.
                onBackPressed();
            }
        });
    }

    /**
     * Resets both plan buttons to the unselected look and empties selectedSku, so the start button
     * refuses to buy until a plan on the shown page is tapped again. It runs on every page change
     * through refreshSelector, which keeps a SKU picked on one page from being bought from
     * another.
     */
    private void clearSelection() {
        selectedSku = "";
        query.id(R.id.btnIndividualSubscription).getView().
                setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_corner_frame_gray));
        query.id(R.id.individualSubscriptionCheck).visibility(View.GONE);
        query.id(R.id.btnFamilySubscription).getView().
                setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_corner_frame_gray));
        query.id(R.id.familySubscriptionCheck).visibility(View.GONE);

        query.id(R.id.txtFamilyTitle).getTextView().setTextColor(ContextCompat.getColor(this, R.color.gray_inactive));
        query.id(R.id.txtFamilyPrice).getTextView().setTextColor(ContextCompat.getColor(this, R.color.gray_inactive));
        query.id(R.id.txtIndividualTitle).getTextView().setTextColor(ContextCompat.getColor(this, R.color.gray_inactive));
        query.id(R.id.txtIndividualPrice).getTextView().setTextColor(ContextCompat.getColor(this, R.color.gray_inactive));
        // Dropping the glow shows that no plan is chosen; stopButtonGlow only acts while the
        // animation runs.
        stopButtonGlow();
    }

    /**
     * Runs on every onResume and registers the listener that hides the gift overlay again; setting
     * a listener on the same view replaces the previous one.
     */
    private void initControls() {

        query.id(R.id.txtGotItButton).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                query.id(R.id.llyGiftOverlay).visibility(View.GONE);
            }
        });

    }

    private void initSelector() {
        // Labels and selection are reset for the starting page before the arrows can move it.
        refreshSelector();

        query.id(R.id.btnArrowBack).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow cycles weekly to twelve months to monthly and back to weekly.
                // After each move the labels are redrawn and prices reloaded for the new page.
                switch (selectedPage) {
                    case SUBSCRIPTION_WEEKLY_PAGE:
                        selectedPage = SUBSCRIPTION_TWELVE_MONTHS_PAGE;
                        break;
                    case SUBSCRIPTION_TWELVE_MONTHS_PAGE:
                        selectedPage = SUBSCRIPTION_MONTHLY_PAGE;
                        break;
                    case SUBSCRIPTION_MONTHLY_PAGE:
                        selectedPage = SUBSCRIPTION_WEEKLY_PAGE;
                        break;
                }
                refreshSelector();
                updateSubscriptionPlans();
            }
        });

        query.id(R.id.btnArrowForward).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The forward arrow walks the same ring the other way: monthly to twelve months to
                // weekly to monthly. For example, two taps from monthly land on weekly.
                switch (selectedPage) {
                    case SUBSCRIPTION_WEEKLY_PAGE:
                        selectedPage = SUBSCRIPTION_MONTHLY_PAGE;
                        break;
                    case SUBSCRIPTION_TWELVE_MONTHS_PAGE:
                        selectedPage = SUBSCRIPTION_WEEKLY_PAGE;
                        break;
                    case SUBSCRIPTION_MONTHLY_PAGE:
                        selectedPage = SUBSCRIPTION_TWELVE_MONTHS_PAGE;
                        break;
                }
                refreshSelector();
                updateSubscriptionPlans();
            }
        });

    }

    /**
     * Picks the page that shows the owned plan, so the user sees it dimmed there. If subscribedSku
     * matches none of the six known SKUs, as with the empty string, selectedPage keeps its current
     * value, which is the monthly page on first entry.
     */
    private void initSubscriptionUI() {

        if (subscribedSku == null || isMonthlySubscription()) {
            selectedPage = SUBSCRIPTION_MONTHLY_PAGE;
        } else if (isWeeklySubscription()) {

            selectedPage = SUBSCRIPTION_WEEKLY_PAGE;
        } else if (isTwelveMonthSubscription()) {
            selectedPage = SUBSCRIPTION_TWELVE_MONTHS_PAGE;
        }

        // initSelector resets labels and selection first. Only then does updateSubscriptionPlans
        // fetch prices and bind the plan buttons, so those listeners start from a cleared
        // selection.
        initSelector();
        updateSubscriptionPlans();
    }

    /**
     * Compares the full SKU string, so the individual and family variants count as the same
     * period. The weekly and twelve-month checks below follow the same rule with their own two
     * SKUs.
     */
    private boolean isMonthlySubscription() {
        return (subscribedSku.equals("com.zalrodor.individual_one_month5")
                || subscribedSku.equals("com.zalrodor.family_one_month5"));
    }

    private boolean isWeeklySubscription() {
        return (subscribedSku.equals("com.zalrodor.individual_one_week5")
                || subscribedSku.equals("com.zalrodor.family_one_week5"));
    }

    private boolean isTwelveMonthSubscription() {
        return (subscribedSku.equals("com.zalrodor.individual_one_year5")
                || subscribedSku.equals("com.zalrodor.family_one_year5"));
    }

    /**
     * Sets the title and trial labels for selectedPage. The weekly page offers one free month; the
     * monthly and twelve-month pages offer three. The selection is cleared first, so the labels
     * show the unselected wording that the two setSelected methods later overwrite.
     */
    private void refreshSelector() {

        // Clearing also stops the glow and empties selectedSku, so a plan chosen on the previous
        // page cannot be bought from this one.
        clearSelection();

        switch (selectedPage) {
            case SUBSCRIPTION_WEEKLY_PAGE:
                query.id(R.id.txtPageTitle).text(getText(R.string.weekly));
                query.id(R.id.txtChooseAPlan).text(R.string.choose_a_plan);
                query.id(R.id.txtStartFreeMonth).text(getText(R.string.start_one_free_month));
                query.id(R.id.txtStartFreeMonthIndividual).text(getText(R.string.start_one_free_month));
                query.id(R.id.txtStartFreeMonthFamily).text(getText(R.string.start_one_free_month));
                break;
            case SUBSCRIPTION_MONTHLY_PAGE:
                query.id(R.id.txtPageTitle).text(getText(R.string.monthly));
                query.id(R.id.txtChooseAPlan).text(R.string.choose_a_plan);
                query.id(R.id.txtStartFreeMonth).text(getText(R.string.start_three_free_months));
                query.id(R.id.txtStartFreeMonthIndividual).text(getText(R.string.start_three_free_months));
                query.id(R.id.txtStartFreeMonthFamily).text(getText(R.string.start_three_free_months));
                break;
            case SUBSCRIPTION_TWELVE_MONTHS_PAGE:
                query.id(R.id.txtPageTitle).text(getText(R.string.twelve_months));
                query.id(R.id.txtChooseAPlan).text(R.string.choose_a_plan);
                query.id(R.id.txtStartFreeMonth).text(getText(R.string.start_three_free_months));
                query.id(R.id.txtStartFreeMonthIndividual).text(getText(R.string.start_three_free_months));
                query.id(R.id.txtStartFreeMonthFamily).text(getText(R.string.start_three_free_months));
                break;
        }
    }

    /**
     * Schedules SplashActivity to start again and then ends the process, so the app relaunches
     * from its splash screen after a purchase is registered.
     */
    private void restartApp() {
        //Just restart the application
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class), 0);
        // The alarm manager holds the PendingIntent outside this process, which is what lets the
        // relaunch survive the exit below. An RTC alarm set two milliseconds ahead is due almost
        // at once.
        AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2, mPendingIntent);
        // Ends the whole process with status 2. System.exit does not return, so the pending alarm
        // is what brings the app back.
        System.exit(2);
    }

    /**
     * Highlights the family button, greys the individual one, and moves the trial offer into the
     * header with the cancel note below it. It does not set selectedSku: each click listener in
     * updateSubscriptionPlans assigns the SKU right after calling this.
     */
    private void setSelectedFamilySubscription() {

        //Actions
        query.id(R.id.btnIndividualSubscription).getView().
                setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_corner_frame_gray));
        query.id(R.id.individualSubscriptionCheck).visibility(View.GONE);

        query.id(R.id.txtIndividualTitle).getTextView().setTextColor(ContextCompat.getColor(this, R.color.gray_inactive));
        query.id(R.id.txtIndividualPrice).getTextView().setTextColor(ContextCompat.getColor(this, R.color.gray_inactive));

        query.id(R.id.btnFamilySubscription).getView().
                setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_corner_background_blue));
        query.id(R.id.familySubscriptionCheck).visibility(View.VISIBLE);

        query.id(R.id.txtFamilyTitle).getTextView().setTextColor(ContextCompat.getColor(this, R.color.white_font));
        query.id(R.id.txtFamilyPrice).getTextView().setTextColor(ContextCompat.getColor(this, R.color.white_font));

        // The trial text matches refreshSelector: one free month on the weekly page, three on the
        // others.
        if (selectedPage.equals(SUBSCRIPTION_WEEKLY_PAGE)) {
            query.id(R.id.txtChooseAPlan).text(getString(R.string.start_one_free_month));
        } else {
            query.id(R.id.txtChooseAPlan).text(getString(R.string.start_three_free_months));
        }
        // Before a selection this label held the trial offer. Once a plan is picked the offer
        // moves up to txtChooseAPlan and this label shows the cancel note.
        query.id(R.id.txtStartFreeMonth).text(R.string.cancel_anytime);
        // The glow marks the start button as ready to use; clearSelection removes it through
        // stopButtonGlow.
        startButtonGlow();
    }

    /**
     * Works like setSelectedFamilySubscription with the roles of the two buttons swapped.
     */
    private void setSelectedIndividualSubscription() {

        query.id(R.id.btnIndividualSubscription).getView().
                setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_corner_background_blue));
        query.id(R.id.individualSubscriptionCheck).visibility(View.VISIBLE);

        query.id(R.id.txtIndividualTitle).getTextView().setTextColor(ContextCompat.getColor(this, R.color.white_font));
        query.id(R.id.txtIndividualPrice).getTextView().setTextColor(ContextCompat.getColor(this, R.color.white_font));

        query.id(R.id.btnFamilySubscription).getView().
                setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_corner_frame_gray));
        query.id(R.id.familySubscriptionCheck).visibility(View.GONE);

        query.id(R.id.txtFamilyTitle).getTextView().setTextColor(ContextCompat.getColor(this, R.color.gray_inactive));
        query.id(R.id.txtFamilyPrice).getTextView().setTextColor(ContextCompat.getColor(this, R.color.gray_inactive));

        if (selectedPage.equals(SUBSCRIPTION_WEEKLY_PAGE)) {
            query.id(R.id.txtChooseAPlan).text(getString(R.string.start_one_free_month));
        } else {
            query.id(R.id.txtChooseAPlan).text(getString(R.string.start_three_free_months));
        }

        query.id(R.id.txtStartFreeMonth).text(R.string.cancel_anytime);

        startButtonGlow();

    }

    /**
     * Shows an image on the paywall. A fixed drawable is chosen from the activity intent extra;
     * when the extra is missing or unknown, the cover of the current playback is used instead.
     */
    private void setTrackImage() {

        query.id(R.id.trackImageLayout).visibility(View.VISIBLE);

        // Whenever the track image layout is shown, the upper store icon is hidden and the lower
        // one is shown.
        query.id(R.id.playStoreIconUpper).visibility(View.GONE);
        query.id(R.id.playStoreIconLower).visibility(View.VISIBLE);

        // -1 means no drawable was chosen. A missing extra and the default branch both leave it at
        // -1, which sends control to the cover-image fallback.
        int tempImage = -1;
        if (getIntent().getExtras() != null && getIntent().getExtras().get("activity") != null) {
            switch (getIntent().getExtras().getString("activity")) {

                case "browse":
                    tempImage = R.drawable.browse;
                    break;
                case "foryou":
                    tempImage = R.drawable.for_you;
                    break;

                case "search":
                    tempImage = R.drawable.search_icon;
                    break;

                case "home":
                    tempImage = R.drawable.home;
                    break;

                case "passport":
                    tempImage = R.drawable.passport;
                    break;

                case "customplaylist":
                    tempImage = R.drawable.my_playlists;
                    break;

                case "mostplayed":
                    tempImage = R.drawable.most_played;
                    break;

                case "liked":
                    tempImage = R.drawable.liked;
                    break;

                case "recent":
                    tempImage = R.drawable.recent;
                    break;

                case "history":
                    tempImage = R.drawable.listening_history;
                    break;

                case "saved_tracks":
                    tempImage = R.drawable.saved;
                    break;

                case "saved_stations":
                    tempImage = R.drawable.saved_station;
                    break;

                case "saved_performers":
                    tempImage = R.drawable.saved_performer;
                    break;

                case "saved_radio_stations":
                    tempImage = R.drawable.smart_radio;
                    break;

                case "saved_albums":
                    tempImage = R.drawable.saved_album;
                    break;

                case "tags":
                    tempImage = R.drawable.my_hashtags;
                    break;
                default:
                    tempImage = -1;
            }
        }

        // The cover image is used only if the playback manager has a non-empty one. Otherwise
        // trackImage keeps whatever the layout gave it.
        if (tempImage == -1) {
            //default condition
            //just get the image and place it
            if (Managers.getPlaybackManager().getCurrentCoverImage() != null &&
                    !Managers.getPlaybackManager().getCurrentCoverImage().equals("")) {

                query.id(R.id.trackImage).image(Managers.getPlaybackManager().getCurrentCoverImage());
            }
        } else {
            query.id(R.id.trackImage).image(tempImage);
        }
    }

    /**
     * Called only for skippable entries. The skip button posts an analytics event and then moves
     * on to SneakPeekActivity, the same target onBackClicked uses on a skippable page.
     */
    private void showSkipButton() {
        query.id(R.id.btnSkip).visibility(View.VISIBLE);
        query.id(R.id.btnSkip).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(17,
                        16, "Not Now Button Clicked"), 0);
                showSneakPeekPage();
            }
        });
    }

    /**
     * Opens SneakPeekActivity with skippableSubscriptionPage set, then finishes this page so it is
     * not left on the back stack.
     */
    private void showSneakPeekPage() {
        //Navigate to SneakPeekActivity
        Intent intent = new Intent(this, SneakPeekActivity.class);
        intent.putExtra("skippableSubscriptionPage", true);
        // FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the top of the task instead of
        // stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Builds a pulsing glow on the start button. rise fades alpha from 0.3 to 1 over 1.8 s, drop
     * then fades it back to 0.3, and the end listener restarts the set. One pulse therefore lasts
     * 3.6 s and repeats until stopButtonGlow removes the listener. The isRunning check keeps a
     * second tap on a plan from restarting the pulse midway.
     */
    private void startButtonGlow() {
        if (!glowanimator.isRunning()) {

            ImageView innerGlow = (ImageView) query.id(R.id.btnStartSubscriptionGlow).getView();
            ObjectAnimator drop = ObjectAnimator.ofFloat(innerGlow, "alpha", 1.0f, 0.3f);

            drop.setDuration(1800);

            ObjectAnimator rise = ObjectAnimator.ofFloat(innerGlow, "alpha", 0.3f, 1.0f);

            rise.setDuration(1800);

            // play(drop).after(rise) starts drop once rise has finished, so each pulse begins with
            // the fade-in.
            glowanimator.play(drop).after(rise);
            glowanimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Restarting from onAnimationEnd is what makes the loop. This is why
                    // stopButtonGlow must remove the listener before ending the set.
                    glowanimator.start();
                }
            });
            glowanimator.start();
        }
    }

    /**
     * Chooses the billing call from oldSku. Null or empty means a first purchase; a different SKU
     * means an upgrade or downgrade of the owned plan; the same SKU only shows a toast. Both
     * success paths store the subscription type and SKU in preferences before
     * completeSubscriptionPurchase registers the purchase token. Failures and cancellations are
     * only logged, leaving the page as it was.
     */
    private void startPurchase(final String newSku, final String oldSku) {
        if (oldSku != null && !oldSku.isEmpty()) {

            // Picking the owned SKU again ends here with a toast and no billing call.
            if (oldSku.equals(newSku)) {
                displayToastMessage("Purchased Before", false);
                return;
            }

            //Do upgrade / downgrade
            Managers.getSubscriptionManager().upgradeDowngradeSubscription(this, oldSku, newSku, new SubscriptionManager.SubscriptionPurchaseListener() {
                @Override
                public void OnSuccess(Purchase purchase) {
                    //Purchase completed successfully.
                    Managers.getPreferencesManager().setSubscriptionType(2);
                    Managers.getPreferencesManager().setSubscribedSKU(newSku);

                    // This activity is passed as the Activity argument, which
                    // completeSubscriptionPurchase casts back to PremiumSubscriptionActivity.
                    completeSubscriptionPurchase(purchase, newSku, oldSku, PremiumSubscriptionActivity.this);
                }

                @Override
                public void OnFailure(String message) {
                    //Purchase failed or canceled
                    logger.error(message);
                }
            });
        } else {
            //New subscription
            Managers.getSubscriptionManager().purchaseSubscription(this, newSku, new SubscriptionManager.SubscriptionPurchaseListener() {
                @Override
                public void OnSuccess(Purchase purchase) {
                    //Purchase completed successfully.
                    Managers.getPreferencesManager().setSubscriptionType(2);
                    Managers.getPreferencesManager().setSubscribedSKU(newSku);

                    completeSubscriptionPurchase(purchase, newSku, oldSku, PremiumSubscriptionActivity.this);
                }

                @Override
                public void OnFailure(String message) {
                    //Purchase failed or canceled
                    logger.error(message);
                }
            });
        }
    }

    /**
     * Acts only while the pulse runs. When nothing is animating, the glow keeps its current alpha.
     */
    private void stopButtonGlow() {
        if (glowanimator.isRunning()) {
            // Listeners are removed before end() because end() fires onAnimationEnd, and the
            // listener from startButtonGlow would start the pulse again.
            glowanimator.removeAllListeners();
            glowanimator.end();
            // The glow is hidden at alpha 0 instead of being left at whatever alpha the pulse had
            // reached.
            query.id(R.id.btnStartSubscriptionGlow).getView().setAlpha(0.0f);
        }
    }

    /**
     * Finishes a successful billing purchase. It reloads the SKU details, then registers the
     * purchase token with the purchase manager: as an upgrade or downgrade when oldSku is
     * non-empty, otherwise as a new purchase. A successful registration refreshes the plans and
     * restarts the app. Registration failures are logged, and a missing network is reported
     * through setNetworkStatus(false). activity must be a PremiumSubscriptionActivity, because the
     * success handlers cast it.
     */
    public void completeSubscriptionPurchase(final Purchase purchase, final String newSku, final String oldSku, final Activity activity) {
        // The SKU reported by the billing result. It is the key into the details map and the SKU
        // sent when registering a new purchase.
        String sku = purchase.getSku();
        Managers.getSubscriptionManager().getSKUDetails(new SubscriptionManager.SubscriptionSKUDetailsListener() {
            @Override
            public void OnSuccess(Map<String, SkuDetails> skuDetails) {
                SkuDetails details = skuDetails.get(sku);

                // Uses the same oldSku test as startPurchase, so the backend is told of a switch
                // exactly when billing ran one.
                if (oldSku != null && !oldSku.isEmpty()) {
                    //Register the upgrade / downgrade
                    Managers.getPurchaseManager().upgradeDowngradePurchase(newSku, oldSku, purchase.getToken(), new PurchasesManager.UpgradeDowngradePurchaseResponseListener() {
                        @Override
                        public void onUpgradeDowngradePurchaseResponseListenerSuccess(String message) {
                            logger.error(" ok " + message);
                            //Update Subscription plans
                            ((PremiumSubscriptionActivity) activity).updateSubscriptionPlans();
                            // Relaunches the app through SplashActivity once the backend has
                            // accepted the switch.
                            restartApp();
                            setNetworkStatus(true);
                        }

                        @Override
                        public void onUpgradeDowngradePurchaseResponseListenerFailure(String message) {
                            logger.error(" fail " + message);
                        }

                        @Override
                        public void networkUnavailable() {
                            setNetworkStatus(false);
                        }
                    }, 0);
                } else {
                    //User selected a subscription. So proceed according to that
                    Managers.getPurchaseManager().registerPurchase(purchase.getSku(), purchase.getToken(), new PurchasesManager.RegisterPurchaseResponseListener() {
                        @Override
                        public void onRegisterPurchaseResponseListenerrFailure(String message) {
                            logger.error(" fail " + message);
                        }

                        @Override
                        public void onRegisterPurchaseResponseListenerSuccess(String message) {
                            logger.error(" ok " + message);
                            //Update Subscription plans
                            ((PremiumSubscriptionActivity) activity).updateSubscriptionPlans();
                            // Same relaunch as the upgrade branch, here after the new purchase is
                            // registered.
                            restartApp();
                            setNetworkStatus(true);
                        }

                        @Override
                        public void networkUnavailable() {
                            setNetworkStatus(false);
                        }
                    }, 0);
                }
            }

            @Override
            public void OnFailure(String s) {
                Log.e("completeSubscription", s);
            }
        });
    }

    //
    // BaseActivity Implementation
    //

    @Override
    public void displayToastMessage(String message, boolean longTime) {
        // Builds the toast from the custom toast layout instead of the stock one and centres it on
        // screen. longTime picks LENGTH_LONG over LENGTH_SHORT.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.toastText);
        text.setText(message);

        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);

        if (longTime) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setView(layout);
        toast.show();
    }

    /**
     * The billing helper sees the result first, and only results it does not claim go to the
     * superclass. The Facebook CallbackManager receives every result in either case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!Managers.getSubscriptionManager().getmHelper().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("onActivityResult", "onActivityResult handled by IABUtil.");
        }
        //Handles Facebook callbacks
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Back action for the page's own back control. A skippable page forwards to SneakPeekActivity
     * and finishes; otherwise normal back navigation runs.
     */
    public void onBackClicked(View view) {
        if (skippable) {
            showSneakPeekPage();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Setup runs in this order: the layout, then AQuery and the Facebook callback manager, then
     * the intent extras, then billing. query must exist before any helper here touches a view,
     * because all of them go through it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.trace("onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_premium_subscription);
        query = new AQuery(this);
        query.hardwareAccelerated11();
        callbackManager = CallbackManager.Factory.create();

        if (getIntent().getExtras() != null) {
            // Only a true skippableSubscriptionPage extra shows the skip button, marks the page
            // skippable and pauses playback.
            if (getIntent().getExtras().get("skippableSubscriptionPage") != null &&
                    getIntent().getExtras().getBoolean("skippableSubscriptionPage")) {
                showSkipButton();
                skippable = true;
                //Pause playing
                Managers.getPlaybackManager().pause();
            }

            // The track image shows when either extra is present, even if
            // skippableSubscriptionPage is false. The history label shows only when the page is
            // not skippable, for example when only sneakPeekExpired is set.
            if (getIntent().getExtras().get("skippableSubscriptionPage") != null
                    || getIntent().getExtras().get("sneakPeekExpired") != null) {
                //Enable the history button when the page can't be skipped
                if (!skippable)
                    ((AQuery) query.id(R.id.txtHistory)).visibility(View.VISIBLE);
                setTrackImage();
            }
        }

        //Here we will check weather the subscription is initialized or not
        if (Managers.getSubscriptionManager().isSubscriptionIntialized()) {
            // Billing is already set up, so the state check runs at once without showing the
            // loading overlay.
            checkSubscriptionState();
        } else {
            // The overlay covers the page while billing initialises. checkSubscriptionState hides
            // it once the state is known, and the failure branch below hides it directly.
            animateLoadingScreen(query.id(R.id.flyLoadingOverlay).getView(),
                    query.id(R.id.txtLoadingLabel).getTextView(), View.VISIBLE, 1.0f, 200, "");

            // If initialisation fails, the page stays open with a toast but the plan UI is never
            // built, because initSubscriptionUI only runs from checkSubscriptionState.
            Managers.getSubscriptionManager().initSubscription(this,
                    new SubscriptionManager.SubscriptionInitListener() {
                        @Override
                        public void OnSuccess(String message) {
                            checkSubscriptionState();
                        }

                        @Override
                        public void OnFailure(String message) {
                            //Init of subscription manager failed. Display a toast.
                            displayToastMessage(message, false);
                            //Dismiss loading overlay
                            animateLoadingScreen(query.id(R.id.flyLoadingOverlay).getView(),
                                    query.id(R.id.txtLoadingLabel).getTextView(), View.GONE, 0.0f, 200, "");
                        }
                    });
        }
        //Analytics stuff
        Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(ActionAnalyticsModel.ACTION_OPENED,
                ActionAnalyticsModel.TARGET_SCREEN,
                this.getLocalClassName()), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen view is reported on every resume, not just on the first creation.
        Managers.getAnalyticsManager().trackScreen("Premium Subscription Screen");
        initControls();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Fetches SKU details and fills the two plan buttons for selectedPage. The owned plan's button
     * is dimmed to half alpha and made unclickable, prices are written, and each button gets a
     * listener that highlights it and stores its SKU in selectedSku. The family-member and start
     * button listeners are set again on every call. The map is read with fixed SKU keys, so both
     * SKUs of the shown page must be present in the fetched details. Failures are only logged,
     * leaving earlier prices and listeners in place.
     */
    public void updateSubscriptionPlans() {
        //Let's retrieve list of in app products
        Managers.getSubscriptionManager().getSKUDetails(new SubscriptionManager.SubscriptionSKUDetailsListener() {

            // Turns a store price string for a period of months into a per-month price followed by
            // the month and after-trial labels. The regex splits the string into a non-digit
            // prefix such as a currency sign, the number, and a trailing part that is dropped. A
            // string that does not match is returned with only its commas removed.
            private String getPrice(String price, int months){
                // Commas are stripped first so thousands separators do not split the number; for
                // example, 1,199.99 becomes 1199.99.
                String result = price.replace(",", "");

                Pattern priceExtractorPattern = Pattern.compile("([^0-9,]*)([0-9,]+\\.{0,1}\\d*)(.*)");

                //Now let's get the numeric part of the price in the sytem format
                Matcher amountMatch =  priceExtractorPattern.matcher(result);

                // Example with $59.99 and months 12: the prefix is $, 59.99 is rounded to 5999
                // cents, and dividing by 12 and truncating to an int gives 499. For $4.99 and
                // months 1, the amount stays at 499 cents.
                if(amountMatch.matches()){

                    //Convert to whole cents, as a float price is not exact (4.99 * 100 gives 498.99997)
                    float priceFloat = Math.round(Float.valueOf(amountMatch.group(2)) * 100);

                    //Divide
                    priceFloat = (int)(priceFloat/months);

                    // Converts back to currency units, so 499 becomes 4.99. The float is printed
                    // with String.valueOf, so a whole amount such as 500 cents appears as 5.0.
                    priceFloat = priceFloat/100;

                    // The prefix is kept and the trailing part is replaced, so $59.99 over 12
                    // months reads $4.99/ followed by the month and after-trial strings.
                    result = amountMatch.group(1) + String.valueOf(priceFloat) + "/" + getString(R.string.month) + " " + getString(R.string.after_trial_ends) ;
                }

                return result;
            }
            @Override
            public void OnSuccess(Map<String, SkuDetails> skuDetails) {

                // The monthly and twelve-month pages pass their prices through getPrice with 1 and
                // 12 months. The weekly page below shows the store price unchanged with a per-week
                // label.
                if (selectedPage.equals(SUBSCRIPTION_MONTHLY_PAGE)) {

                    // The owned SKU's button is dimmed and made unclickable. The other button is
                    // reset to full alpha and made clickable again, so a dimmed state left from
                    // another page does not linger.
                    if (subscribedSku.equals("com.zalrodor.individual_one_month5")) {
                        query.id(R.id.btnIndividualSubscription).getView().setAlpha(0.5f);
                        query.id(R.id.btnIndividualSubscription).getView().setClickable(false);
                    } else {
                        query.id(R.id.btnIndividualSubscription).getView().setAlpha(1.0f);
                        query.id(R.id.btnIndividualSubscription).getView().setClickable(true);
                    }

                    if (subscribedSku.equals("com.zalrodor.family_one_month5")) {
                        query.id(R.id.btnFamilySubscription).getView().setAlpha(0.5f);
                        query.id(R.id.btnFamilySubscription).getView().setClickable(false);
                    } else {
                        query.id(R.id.btnFamilySubscription).getView().setAlpha(1.0f);
                        query.id(R.id.btnFamilySubscription).getView().setClickable(true);
                    }

                    ((AQuery) query.id(R.id.txtIndividualPrice))
                            .text(getPrice(skuDetails.get("com.zalrodor.individual_one_month5").getPrice(), 1));

                    ((AQuery) query.id(R.id.txtFamilyPrice))
                            .text(getPrice(skuDetails.get("com.zalrodor.family_one_month5").getPrice(), 1));

                    // Each listener highlights its button, then stores the SKU the start button
                    // will buy. The next page change replaces these listeners.
                    query.id(R.id.btnIndividualSubscription).getView().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            //Actions
                            setSelectedIndividualSubscription();
                            selectedSku = "com.zalrodor.individual_one_month5";
                        }
                    });


                    query.id(R.id.btnFamilySubscription).getView().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            //Actions
                            setSelectedFamilySubscription();
                            selectedSku = "com.zalrodor.family_one_month5";
                        }
                    });
                } else if (selectedPage.equals(SUBSCRIPTION_WEEKLY_PAGE)) {

                    // Same dimming rule, applied to the two weekly SKUs.
                    if (subscribedSku.equals("com.zalrodor.individual_one_week5")) {
                        query.id(R.id.btnIndividualSubscription).getView().setAlpha(0.5f);
                        query.id(R.id.btnIndividualSubscription).getView().setClickable(false);
                    } else {
                        query.id(R.id.btnIndividualSubscription).getView().setAlpha(1.0f);
                        query.id(R.id.btnIndividualSubscription).getView().setClickable(true);
                    }

                    if (subscribedSku.equals("com.zalrodor.family_one_week5")) {
                        query.id(R.id.btnFamilySubscription).getView().setAlpha(0.5f);
                        query.id(R.id.btnFamilySubscription).getView().setClickable(false);
                    } else {
                        query.id(R.id.btnFamilySubscription).getView().setAlpha(1.0f);
                        query.id(R.id.btnFamilySubscription).getView().setClickable(true);
                    }

                    ((AQuery) query.id(R.id.txtIndividualPrice))
                            .text(skuDetails.get("com.zalrodor.individual_one_week5").getPrice() + "/" + getString(R.string.week) + " " + getString(R.string.after_trial_ends));

                    ((AQuery) query.id(R.id.txtFamilyPrice))
                            .text(skuDetails.get("com.zalrodor.family_one_week5").getPrice() + "/" + getString(R.string.week) + " " + getString(R.string.after_trial_ends));

                    query.id(R.id.btnIndividualSubscription).getView().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            //Actions
                            setSelectedIndividualSubscription();
                            selectedSku = "com.zalrodor.individual_one_week5";
                        }
                    });


                    query.id(R.id.btnFamilySubscription).getView().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            //Actions
                            setSelectedFamilySubscription();
                            selectedSku = "com.zalrodor.family_one_week5";

                        }
                    });

                } else if (selectedPage.equals(SUBSCRIPTION_TWELVE_MONTHS_PAGE)) {

                    // Same dimming rule for the twelve-month SKUs. Their prices are divided by 12
                    // in getPrice.
                    if (subscribedSku.equals("com.zalrodor.individual_one_year5")) {
                        query.id(R.id.btnIndividualSubscription).getView().setAlpha(0.5f);
                        query.id(R.id.btnIndividualSubscription).getView().setClickable(false);
                    } else {
                        query.id(R.id.btnIndividualSubscription).getView().setAlpha(1.0f);
                        query.id(R.id.btnIndividualSubscription).getView().setClickable(true);
                    }

                    if (subscribedSku.equals("com.zalrodor.family_one_year5")) {
                        query.id(R.id.btnFamilySubscription).getView().setAlpha(0.5f);
                        query.id(R.id.btnFamilySubscription).getView().setClickable(false);
                    } else {
                        query.id(R.id.btnFamilySubscription).getView().setAlpha(1.0f);
                        query.id(R.id.btnFamilySubscription).getView().setClickable(true);
                    }

                    ((AQuery) query.id(R.id.txtIndividualPrice))
                            .text(getPrice(skuDetails.get("com.zalrodor.individual_one_year5").getPrice(), 12));

                    ((AQuery) query.id(R.id.txtFamilyPrice))
                            .text(getPrice(skuDetails.get("com.zalrodor.family_one_year5").getPrice(), 12));

                    query.id(R.id.btnIndividualSubscription).getView().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            //Actions
                            setSelectedIndividualSubscription();
                            selectedSku = "com.zalrodor.individual_one_year5";
                        }
                    });

                    query.id(R.id.btnFamilySubscription).getView().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            //Actions
                            setSelectedFamilySubscription();
                            selectedSku = "com.zalrodor.family_one_year5";
                        }
                    });
                }

                //Register listeners
                query.id(R.id.btnExistingFamilySubscription).getView().setOnClickListener(new View.OnClickListener() {
                    // Opens PremiumSubscriptionFamilyMemberActivity on top of this page without
                    // finishing it.
                    @Override
                    public void onClick(View view) {
                        //Start PremiumSubscriptionFamilyMemberActivity
                        Intent existingFamilyMemberIntent = new Intent(PremiumSubscriptionActivity.this, PremiumSubscriptionFamilyMemberActivity.class);
                        startActivity(existingFamilyMemberIntent);
                    }
                });

                // Buys selectedSku with subscribedSku as the old plan. The empty check needs
                // selectedSku to be non-null, which holds because refreshSelector has already run
                // clearSelection by the time this listener exists.
                query.id(R.id.btnStartSubscription).getView().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // With no plan tapped since the last page change, the user gets the
                        // choose-a-plan text as a toast instead of a purchase.
                        if (!selectedSku.equals("")) {
                            //Run the in app purchase
                            Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(17,
                                    15,
                                    "Subscription Button Clicked"), 0);
                            startPurchase(selectedSku, subscribedSku);
                        } else {
                            //Some toast message here to say pick a plan
                            displayToastMessage(getString(R.string.choose_a_plan), false);
                        }
                    }
                });
            }

            @Override
            public void OnFailure(String message) {

                logger.error(message);
            }
        });
    }
}
