/*
 * Runs the launch screen. Each onResume either enters the app at once for an offline-mode user
 * with stored credentials, or checks for a required update, then probes the backend API and
 * Facebook in turn, requires location services and, when a Facebook session is stored, logs into
 * the backend. That login resolves access through chained asynchronous callbacks: store
 * subscription state, the backend premium record, family plans, country rules and sneak peek
 * periods. These end in enterApp, a subscription screen, a dialog or finish(). The Facebook button
 * feeds the same chain through callbackManager, which needs onActivityResult, and two Boolean
 * flags stop the integrity check and the backend login from re-entering.
 */
package com.zalrodor.zalrodor.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.zalrodor.components.inappbilling.Purchase;
import com.zalrodor.components.managers.AuthenticationManager;
import com.zalrodor.components.managers.ConnectionIntegrityManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.PassportManager;
import com.zalrodor.components.managers.PurchasesManager;
import com.zalrodor.components.managers.SneakPeekManager;
import com.zalrodor.components.managers.SubscriptionManager;
import com.zalrodor.components.managers.VersionManager;
import com.zalrodor.components.models.ActionAnalyticsModel;
import com.zalrodor.components.models.AuthenticationModel;
import com.zalrodor.components.models.PurchaseVerificationModel;
import com.zalrodor.components.util.Utils;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;

import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Splash screen that offers login via Facebook and routes the user into the app.
 */
public class SplashActivity extends BaseActivity {
    /**
     * Created in onCreate and used for every view lookup and visibility change here, so it exists
     * before onResume touches the layout.
     */
    AQuery aQuery;
    /**
     * Collects Facebook login results; the button's callback fires only after onActivityResult has
     * passed the result into this manager.
     */
    private CallbackManager callbackManager;
    /**
     * Read only when a login result arrives without an access token; while it is false, such a
     * result resets the stored login method to none.
     */
    private boolean pendingPublishReauthorization = false;
    /**
     * Kept as a field so the OK button can dismiss it and onDestroy can close it if it is still
     * open.
     */
    Dialog noConnectionDialog;

    private static final Logger logger = LoggerFactory
            .getLogger(SplashActivity.class.getSimpleName());

    private Boolean geoFenceChecked = false;


    /**
     * Set the first time dozzanFacebookLogin gets past its guard. This class never clears it, so
     * later calls on the same activity instance return at once, even after a failed backend login.
     */
    private Boolean dozzanFBLoginCalled = false;
    /**
     * True while a connection integrity check is under way. It is cleared only after both the API
     * and the Facebook checks succeed and tryLogin has run, so after either failure further calls
     * on this instance do nothing.
     */
    private Boolean connectionIntegrityCalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.trace("onCreate");
        super.onCreate(savedInstanceState);
        // Must come before the view lookups below, which search this layout.
        setContentView(R.layout.activity_splash);
        aQuery = new AQuery(this);
        aQuery.hardwareAccelerated11();

        // Created once per activity instance; onActivityResult forwards results into this same
        // manager.
        callbackManager = CallbackManager.Factory.create();

        LoginButton loginButton = (LoginButton) aQuery.id(R.id.fbLoginButtonSplashScreen).getView();
        // Requests only email and public profile read access. enterApp later compares the granted
        // set with the permissions manager and sends the user to FBPermissionsActivity if anything
        // is missing.
        loginButton.setReadPermissions(Arrays.asList("email", "public_profile"));

        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken= loginResult.getAccessToken();
                // A token means the Facebook login went through. The method is recorded so that
                // tryLogin takes the Facebook path, the button is hidden, ready partners are
                // requested, and the same integrity check that onResume uses starts, which leads
                // to tryLogin and then the backend login.
                if(accessToken!=null) {
                    Managers.getPreferencesManager().setLoginMethod(AuthenticationModel.LOGIN_METHOD_FACEBOOK);
                    hideControls();
                    // This listener only stores the partner list or updates the network status;
                    // the login routing below does not depend on its answer.
                    Managers.getPassportManager().getReadyPartners(new PassportManager.ReadyPartnerResponseListener() {
                        @Override
                        public void onSneakPeekExpired() {
                            sneakPeekExpired();
                        }

                        @Override
                        public void networkUnavailable() {
                            setNetworkStatus(false);
                        }

                        @Override
                        public void onReadyPartnerResponseListenerSuccess(ArrayList<Integer> partners) {
                            Managers.getPreferencesManager().setReadyPartners(partners);
                            setNetworkStatus(true);
                        }

                        @Override
                        public void onReadyPartnerResponseListenerFailure(String response) {
                            logger.error("Ready partners request failed: {}", response);
                        }
                    }, 0);
                    // Starts after the partner request. If a check started by onResume is still
                    // running, the guard inside makes this call return without doing anything.
                    doConnectionsIntegrityCheck();
                } else {
                    if (!pendingPublishReauthorization)
                        Managers.getPreferencesManager().setLoginMethod(AuthenticationModel.LOGIN_METHOD_NONE);
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                // A Facebook SDK error closes the splash screen after a toast instead of offering
                // the button again.
                displayToastMessage(getString(R.string.facebook_cannot_login), true);
                finish();
            }
        });

        // Posts one screen-opened event per onCreate, with the local class name as the target.
        Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(ActionAnalyticsModel.ACTION_OPENED, ActionAnalyticsModel.TARGET_SCREEN, this.getLocalClassName()), 0);
    }




    /**
     * Checks the backend API first and Facebook second, and only when both answer does it run
     * tryLogin. It is called from onResume after the update check and from the login button's
     * success path; both can happen close together, so the flag check below lets only one run
     * proceed.
     */
    private void doConnectionsIntegrityCheck() {
        logger.info("Splash:doConnectionsIntegrityCheck() called");
        // Tests and sets the flag in one block, so a second caller sees it already set and
        // returns.
        synchronized (connectionIntegrityCalled) {
            if (connectionIntegrityCalled) {
                //should not be called twice
                return;
            }
            connectionIntegrityCalled = true;
        }

        Managers.getConnectionIntegrityManager().checkAPI(new ConnectionIntegrityManager.ConnectionIntegrityAPIResponseListener() {
            @Override
            public void onConnectionIntegrityAPIResponseSuccess(String response) {
                logger.info("Splash:doConnectionsIntegrityCheck() onConnectionIntegrityAPIResponseSuccess called");

                // Facebook is probed only after the API has answered. A Facebook failure always
                // shows the blocking dialog, while an API failure may not (see below).
                Managers.getConnectionIntegrityManager().checkFacebook(new ConnectionIntegrityManager.ConnectionIntegrityFacebookResponseListener() {
                    @Override
                    public void onConnectionIntegrityFacebookResponseSuccess(String response) {
                        logger.info("Splash:doConnectionsIntegrityCheck() onConnectionIntegrityFacebookResponseSuccess called");
                        tryLogin();
                        // Cleared after tryLogin returns, so a later onResume can run the whole
                        // check again.
                        connectionIntegrityCalled = false;
                    }

                    @Override
                    public void onConnectionIntegrityFacebookResponseFailure(String response) {
                        logger.info("Splash:doConnectionsIntegrityCheck() onConnectionIntegrityFacebookResponseFailure called");
                        // Leaves connectionIntegrityCalled set; the dialog's OK button then
                        // finishes the activity.
                        displayNoConnectionDialog(getString(R.string.NoConnectionToFacebook));
                    }
                });
            }

            @Override
            public void onConnectionIntegrityAPIResponseFailure(String response) {
                logger.info("Splash:doConnectionsIntegrityCheck() onConnectionIntegrityAPIResponseFailure called : " + response);

                // A stored refresh token means a session existed before, so the API failure only
                // changes the network status and the screen stays. An empty token means there is
                // no session, and the dialog ends the screen once dismissed.
                if (!Managers.getPreferencesManager().getOAuthRefreshToken().equals("")) {
                    setNetworkStatus(false);
                } else {
                    displayNoConnectionDialog(getString(R.string.NoConnectionToZalrodorServer));
                }
            }
        });
    }



    /**
     * Runs once the connections check passes. Location services must be on; otherwise a panel
     * offers settings, close or restart and the method stops. With location on, a stored Facebook
     * login method plus a current SDK token leads to the backend login, and every other state
     * shows the login button.
     */
    private void tryLogin() {
        logger.info("Splash:tryLogin() called");
        boolean gpsEnabled;
        // Asks SmartLocation whether the device's location services are enabled at all, not
        // whether a fix is available.
        gpsEnabled = SmartLocation.with(this).location().state().locationServicesEnabled();

        if(gpsEnabled){
            aQuery.id(R.id.appNeedsGPSLayout).visibility(View.GONE);
        } else {
            logger.info("Splash:tryLogin() gps is disabled");
            logger.error("Can't communicate with GPS");
            aQuery.id(R.id.appNeedsGPSLayout).visibility(View.VISIBLE);
            aQuery.id(R.id.goToSettingsButton).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens location settings through locationSettingsIntent. Coming back triggers
                    // onResume, which starts the update and connection checks over.
                    startActivity(locationSettingsIntent);
                }
            });

            aQuery.id(R.id.gpsDialogCloseButton).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            aQuery.id(R.id.refreshButton).getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the application context to schedule a fresh SplashActivity launch two
                    // milliseconds ahead through AlarmManager, then ends the whole process with
                    // System.exit. The app therefore restarts in a new process and runs the
                    // location check again from scratch.
                    Intent mStartActivity = new Intent(PartnerApplication.getContext(), SplashActivity.class);
                    int mPendingIntentId = 0;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(PartnerApplication.getContext(), mPendingIntentId, mStartActivity,
                            0);
                    AlarmManager mgr = (AlarmManager) PartnerApplication.getContext().getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2, mPendingIntent);
                    System.exit(2);
                }
            });
            // Stops with the panel shown; neither the login button nor the backend login appears
            // until location is enabled.
            return;
        }


        Managers.getPreferencesManager().getUsername();
        Managers.getPreferencesManager().getPassword();

        // Only a stored Facebook login method can skip the button. Any other method, including
        // none, falls to showControls.
        if(Managers.getPreferencesManager().getLoginMethod() == AuthenticationModel.LOGIN_METHOD_FACEBOOK)
        {
            AccessToken current = AccessToken.getCurrentAccessToken();
            // A current SDK token lets the backend login proceed with it; dozzanFacebookLogin
            // relies on this token not being null.
            if(current!=null) {
                logger.info("Splash:tryLogin() empty token");
                dozzanFacebookLogin();
            } else {
                logger.info("Splash:tryLogin() already token exists");
                // With no SDK token the stored session is logged out and the login button is
                // offered again.
                Managers.getAuthenticationManager().logout();
                showControls();
            }
        }
        else {
            showControls();
        }
    }



    /**
     * Exchanges the current Facebook token for a backend session. On success it sends a Graph
     * profile request and, without waiting for it, fetches user settings, posts registration
     * analytics and resolves access in startNextActivity. On failure the login button comes back.
     */
    private void dozzanFacebookLogin() {
        synchronized (dozzanFBLoginCalled) {
            if (dozzanFBLoginCalled) {
                //this cleans us from invoking the login twice
                return;

            }
            dozzanFBLoginCalled = true;
        }
        logger.info("Splash:dozzanFacebookLogin() already token exists");
        // Checks the login method again. tryLogin calls this only when it is Facebook; with any
        // other value the method ends without clearing the guard.
        if (Managers.getPreferencesManager().getLoginMethod() == AuthenticationModel.LOGIN_METHOD_FACEBOOK) {
            // tryLogin checked just before that the current token is not null, and this line
            // depends on that.
            String token = AccessToken.getCurrentAccessToken().getToken();
            Managers.getAuthenticationManager().fbLogin(token, new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void OnAuthenticationSuccess(AuthenticationModel result) {
                    logger.info("Splash:dozzanFacebookLogin() OnAuthenticationSuccess() called");
                    // The Graph callback runs later and only updates preferences and Crashlytics;
                    // nothing on the routing path below waits for it.
                    GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            String facebookUserId = Managers.getPreferencesManager().getFacebookUserId();
                            String profileName = Managers.getPreferencesManager().getFacebookProfileImage();
                            String optionalNickname = Managers.getPreferencesManager().getFacebookFirstName();

                            // A null object means the Graph call returned no profile, so the
                            // values read from preferences above are used for Crashlytics and the
                            // token pairing.
                            if (object != null) {
                                profileName = object.optString("name");

                                Managers.getPreferencesManager().setVolatileDisplayName(profileName);

                                optionalNickname = object.optString("first_name");

                                Managers.getPreferencesManager().setFacebookFirstName(optionalNickname);

                                // facebookUserId ends up holding the Graph "id" field. It serves as
                                // the Crashlytics user identifier and as the first argument to
                                // setUserOAuthToken.
                                facebookUserId = object.optString("id");
                                Managers.getPreferencesManager().setFacebookUserId(facebookUserId);


                                // The picture URL sits under picture.data.url because the request
                                // asks for the picture.type(large) field.
                                JSONObject pictureObject = object.optJSONObject("picture");
                                JSONObject pictureData = pictureObject.optJSONObject("data");
                                String newProfilePicUrl = pictureData.optString("url");

                                Managers.getPreferencesManager().setFacebookProfileImage(newProfilePicUrl);
                            }
                            // Falls back to the stored id and first name when the Graph object is
                            // null. With an id of 123 and a first name of X, the user name becomes
                            // 123-X.
                            Crashlytics.setUserIdentifier(facebookUserId);
                            Crashlytics.setUserName(facebookUserId+"-"+optionalNickname);

                            // Pairs the OAuth access and refresh tokens currently in preferences
                            // with the Facebook id through setUserOAuthToken.
                            String accessToken = Managers.getPreferencesManager().getOAuthAccessToken();
                            String refreshToken = Managers.getPreferencesManager().getOAuthRefreshToken();
                            Managers.getPreferencesManager().setUserOAuthToken(facebookUserId, accessToken, refreshToken);
                        }
                    });
                    Bundle parameters = new Bundle();
                    // Limits the Graph response to id, name, large picture and first name, which
                    // are exactly the fields the callback reads.
                    parameters.putString("fields", "id,name,picture.type(large),first_name");
                    request.setParameters(parameters);
                    // Runs in the background. The lines after it do not wait, so startNextActivity
                    // can begin before the profile data is saved.
                    request.executeAsync();
                    // Records Facebook as the login method again once the backend has accepted the
                    // token.
                    Managers.getPreferencesManager().setLoginMethod(AuthenticationModel.LOGIN_METHOD_FACEBOOK);
                    // Fetches user settings with no listener, so the result is not awaited here.
                    Managers.getUserSettingsManager().getUserSettings(null, 0);
                    postRegisteredUserAnalytics();
                    // Hands over to the subscription checks, which pick the next screen.
                    startNextActivity();
                }

                @Override
                public void OnAuthenticationFailure(String result) {
                    logger.info("Splash:dozzanFacebookLogin() OnAuthenticationFailure() called");
                    logger.error("facebook auth failed : " + result);
                    // A backend rejection brings back the login button, while the guard flag stays
                    // set.
                    showControls();
                }
            });
        }
    }

    /**
     * Decides access after login. It initialises the store subscription service, reads each SKU's
     * state and combines it with the backend premium record. With no store subscription, the
     * decision falls to family plans or sneak peek. A store subscription that the backend confirms
     * enters as premium. One that the backend rejects is re-sent and the screen closes. An
     * unverified store SKU asks the user to retry.
     */
    private void startNextActivity() {
        logger.info("Splash:startNextActivity() called");
        logger.info("Splash:startNextActivity() checking subscription");
                        // Inside the nested anonymous listeners, this means the listener, so the
                        // activity is captured here for initSneakPeek.
                        final Activity splash = this;
                        Managers.getSubscriptionManager().initSubscription(this, new SubscriptionManager.SubscriptionInitListener() {

                            @Override
                            public void OnSuccess(String requestId) {
                                logger.info("Splash:startNextActivity() subscription initialized");
                                // Each branch posts one analytics event with a fixed label, which
                                // traces the path a launch took.
                                Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(20, 5, "SPLASH:initSubscription Success"), 0);
                                Managers.getSubscriptionManager().checkSubscriptionState(new SubscriptionManager.SubscriptionStateListener() {
                                    @Override
                                    public void OnSuccess(Map<String, Integer> skuStates, Map<String, String> skuPrices) {
                                        Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(20, 5, "SPLASH:checkSubscription sucess"), 0);
                                        logger.info("Splash:startNextActivity() subscription state retrieved");

                                        // Both helpers return an empty string when no SKU has the
                                        // state they look for; with several matches, the map's
                                        // iteration order picks one.
                                        String subscribedSku = getUserSubscribedSKU(skuStates);
                                        String unverifiedSku = getUserUnverifiedSKU(skuStates);
                                        // An unverified SKU outranks everything and goes straight
                                        // to the retry dialog. Example: states {a:1, b:2} give
                                        // subscribed a and unverified b, so the dialog shows.
                                        if (unverifiedSku.isEmpty()) {
                                            if (subscribedSku.isEmpty()) {
                                                Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(20, 5, "SPLASH:google not subscribed"), 0);
                                                // With no store subscription, the backend's premium
                                                // record decides what happens.
                                                Managers.getPurchaseManager().getPremiumPurchaseStatus(new PurchasesManager.PremiumPurchaseStateResponseListener() {
                                                    @Override
                                                    public void networkUnavailable() {
                                                        setNetworkStatus(false);
                                                    }

                                                    @Override
                                                    public void onPremiumPurchaseStateResponseListenerSuccess(PurchaseVerificationModel purchaseVerificationModel) {
                                                        Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(20, 5, "SPLASH:facebook subscribed"), 0);
                                                        // The backend reports premium. A family plan SKU
                                                        // lets members in and rejects the family head; any
                                                        // other SKU goes to sneak peek.
                                                        if (Managers.getSubscriptionManager().isFamilyPlan(purchaseVerificationModel.getSku())) {
                                                            // A family head without a store subscription on this
                                                            // device is treated as a conflict, and the screen
                                                            // closes after a toast.
                                                            if (purchaseVerificationModel.isFamily_head()) {
                                                                Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(20, 5, "SPLASH:family plan head (conflict account)"), 0);
                                                                //conflict case
                                                                displayToastMessage(getString(R.string.facebook_premium_google_not_premium), true);
                                                                finish();
                                                            } else {
                                                                Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(20, 5, "SPLASH:family plan member"), 0);
                                                                logger.info("Splash:startNextActivity() subscription is a family plan");
                                                                // Type 4 is set only here, for family members, and
                                                                // is one of the types that enterApp can route to
                                                                // ForYou.
                                                                Managers.getPreferencesManager().setSubscriptionType(4);
                                                                enterApp();
                                                            }
                                                        } else {
                                                            Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(20, 5, "SPLASH:not family,starting sneak peek"), 0);
                                                            logger.info("Splash:startNextActivity() facebook says you are premium while google doesnot");
                                                            // A backend premium record that is not a family
                                                            // plan, without a store subscription, gets the sneak
                                                            // peek path from a retry count of zero.
                                                            initSneakPeek(splash, 0);
                                                        }
                                                        // Runs after the routing above, even when finish()
                                                        // has already been called.
                                                        setNetworkStatus(true);
                                                    }

                                                    @Override
                                                    public void onPremiumPurchaseStateResponseListenerFailure(PurchaseVerificationModel purchaseVerificationModel) {
                                                        Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(20, 5, "SPLASH:getPremiumPurchaseState failure facebook,starting sneak peek"), 0);
                                                        // A failed premium lookup also falls back to sneak
                                                        // peek with no retries used.
                                                        initSneakPeek(splash, 0);

                                                    }
                                                }, 0);
                                            } else {
                                                //user subscribed on google let's check with facebook info
                                                Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(20, 5, "SPLASH:user is subscribed as per google "), 0);
                                                // The store says subscribed, and the backend must
                                                // agree before premium access is granted.
                                                Managers.getPurchaseManager().getPremiumPurchaseStatus(new PurchasesManager.PremiumPurchaseStateResponseListener() {
                                                    @Override
                                                    public void networkUnavailable() {
                                                        setNetworkStatus(false);
                                                    }

                                                    @Override
                                                    public void onPremiumPurchaseStateResponseListenerSuccess(PurchaseVerificationModel purchase) {
                                                        //user is subscribed as per google and facebook
                                                        Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(20, 5, "SPLASH:getPremiumPurchaseState success google success"), 0);
                                                        logger.info("Splash:startNextActivity() user is subscribed as per google and facebook");
                                                        // Saves the SKU, syncs its order details with the
                                                        // backend in the background, sets type 2 and enters;
                                                        // enterApp does not wait for
                                                        // updateVerifiedPurchaseData.
                                                        Managers.getPreferencesManager().setSubscribedSKU(subscribedSku);
                                                        updateVerifiedPurchaseData(subscribedSku, 0);
                                                        Managers.getPreferencesManager().setSubscriptionType(2);
                                                        enterApp();
                                                        setNetworkStatus(true);
                                                    }

                                                    @Override
                                                    public void onPremiumPurchaseStateResponseListenerFailure(PurchaseVerificationModel purchase) {
                                                        Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(20, 5, "SPLASH:getPremiumPurchaseState failure google failure"), 0);
                                                        logger.info("Splash:startNextActivity() facebook can't verify premium");
                                                        displayToastMessage(getString(R.string.failed_to_verify_premium_membership));
                                                        // The backend does not confirm the purchase, so the
                                                        // store's purchase for that SKU is fetched and sent
                                                        // back through upgradeDowngradePurchase with the
                                                        // same SKU as both old and new.
                                                        Managers.getSubscriptionManager().getPurchaseDetails(subscribedSku, new SubscriptionManager.SubscriptionQueryInventoryListener() {
                                                            @Override
                                                            public void OnSuccess(final Purchase purchase) {
                                                                Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(20, 5, "SPLASH:getPurchaseDetails success"), 0);
                                                                logger.info("Splash:startNextActivity() got purchase details for that user");

                                                                Managers.getPurchaseManager().upgradeDowngradePurchase(purchase.getSku(), purchase.getSku(), purchase.getToken(), new PurchasesManager.UpgradeDowngradePurchaseResponseListener() {
                                                                    @Override
                                                                    public void networkUnavailable() {
                                                                        setNetworkStatus(false);
                                                                        // Every outcome of the re-send closes the screen, so
                                                                        // the user never enters the app from this path.
                                                                        finish();
                                                                    }

                                                                    @Override
                                                                    public void onUpgradeDowngradePurchaseResponseListenerSuccess(String response) {
                                                                        Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(20, 5, "SPLASH:upgradeDowngradePurchase success"), 0);
                                                                        logger.info("Splash:startNextActivity() upgrading/downgrading premium success");
                                                                        logger.info("re-added subsription details");
                                                                        setNetworkStatus(true);
                                                                        finish();
                                                                    }

                                                                    @Override
                                                                    public void onUpgradeDowngradePurchaseResponseListenerFailure(String response) {
                                                                        Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(20, 5, "SPLASH:upgradeDowngradePurchase failure"), 0);
                                                                        logger.info("Splash:startNextActivity() upgrading/downgrading premium failure");

                                                                        logger.error("can't re-add subsription details");
                                                                        finish();
                                                                    }
                                                                }, 0);
                                                            }


                                                            @Override
                                                            public void OnFailure(String errorMessage) {
                                                                // Only the event is posted. The toast was already
                                                                // shown, and no further step runs, so the screen
                                                                // stays as it is.
                                                                Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(20, 5, "SPLASH:getPurchaseDetails failure"), 0);
                                                            }

                                                        });
                                                    }
                                                }, 0);
                                            }
                                        } else {
                                            //if user premium on google but not facebook
                                            logger.info("Splash:startNextActivity() google says you are premium, while facebook does not");
                                            Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(20, 5, "SPLASH:google facebook conflict,retrying"), 0);
                                            // The dialog's yes button restarts the process so the
                                            // whole check runs again; no closes the screen.
                                            showRetrySubscriptionCheckDialog();
                                        }
                                    }

                                    @Override
                                    public void OnFailure(String errorMessage) {
                                        Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(20, 5, "SPLASH:checksubscriptionstate failure"), 0);
                                        logger.info("Splash:startNextActivity() checkSubscriptionState() failed");
                                        logger.error(errorMessage);
                                        // A failure to read subscription states closes the screen
                                        // after a toast.
                                        displayToastMessage(getString(R.string.failed_to_verify_premium_membership));
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void OnFailure(String errorMessage) {
                                Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(20, 5, "SPLASH:initsubscription failure"), 0);
                                logger.error(errorMessage);
                                logger.info("Splash:startNextActivity() can't communicate with google play store");
                                // Initialisation failed, so the store could not be reached and the
                                // screen closes after the message.
                                displayToastMessage("Can not commuincate with google play store, try to connect to Play Store using your store account", true);
                                finish();
                            }
                        });
    }

    /**
     * Handles sneak peek for users without a usable subscription. retryCount counts failed
     * attempts: a non-400 status error at zero, or a failed start at zero, gives one more round,
     * and a second failure ends the screen. Example: status error 500 at 0 starts a period; if
     * starting fails, this runs again with 1, and another 500 shows the unknown-error toast and
     * finishes.
     */
    private void initSneakPeek(Activity splash, final int retryCount) {

        boolean allowSneakPeek = false;

        // Without a country model and without a stored country code the country is unknown, so the
        // user is blocked and nothing else runs.
        if (Managers.getCountryManager().getCountryModel() == null && Managers.getPreferencesManager().getCountryCode().equals("")) {
            logger.info("Splash:startNextActivity() can't get country, blocking");
            blockCountry("unknown");
            return;
        }
        // A live country model wins and its flag is saved for later launches; without a model, the
        // saved flag decides.
        if (Managers.getCountryManager().getCountryModel() == null)
            allowSneakPeek = Managers.getPreferencesManager().isAllowSneakPeek();
        else {
            allowSneakPeek = Managers.getCountryManager().getCountryModel().isAllowSneakPeek();
            Managers.getPreferencesManager().setSneakPeekAllowed(allowSneakPeek);
        }

        if (allowSneakPeek) {
            Managers.getSneakPeekManager().getSneakPeakStatus(new SneakPeekManager.SneakPeakStatusResponseListener() {
                @Override
                public void networkUnavailable() {
                    setNetworkStatus(false);
                }

                @Override
                public void onSneakPeakStatusResponseListenerSuccess(int remainingTime, int displayTime) {
                    // Time left enters the app with type 3. Zero or less sets type -1 and opens
                    // MenuActivity without finishing this screen.
                    if (remainingTime > 0) {
                        logger.info("Splash:startNextActivity() sneak peek is more than zero minutes");
                        Managers.getPreferencesManager().setSubscriptionType(3);
                        enterApp();
                    } else {
                        //sneak peek is over
                        logger.info("Splash:startNextActivity() sneak peek is over");
                        Managers.getPreferencesManager().setSubscriptionType(-1);
                        Intent intent = new Intent(splash, MenuActivity.class);
                        startActivity(intent);
                    }

                    setNetworkStatus(true);
                }

                @Override
                public void onSneakPeakStatusResponseListenerFailure(int errorCode, String errorMessage) {
                    //we need to start a new period

                    switch (errorCode) {
                        // A 400 is split by exact message text. Not a sneak peek user starts a
                        // period, an unverified Facebook user ends the screen, and any other 400
                        // goes to the subscription options.
                        case 400:
                            // not a sneak peak user
                            if (errorMessage.contains("Not a sneak peek user.")) {
                                startSneakPeek(retryCount);

                            } else if (errorMessage.contains("Not a verfied Facebook user.")) {
                                //show toast message
                                logger.info("Splash:startNextActivity() you are not a verfied user");
                                displayToastMessage(getString(R.string.unverified_facebook_user), true);
                                finish();
                            } else {
                                logger.info("Splash:startNextActivity() safety net - launching subscription activity");
                                launchSubscriptionActivity(splash);
                            }
                            break;
                        default:
                            // Any other code ends the screen once a retry has been used; at zero
                            // it tries to start a period instead.
                            if (retryCount > 0) {
                                logger.info("Splash:startNextActivity() unknown error occured");
                                displayToastMessage(getString(R.string.an_unknown_error_has_occurred), true);
                                finish();
                            } else {
                                startSneakPeek(retryCount);
                            }
                            break;
                    }
                }
            }, 0);

        } else {
            logger.info("Splash:startNextActivity() no sneak peek allowed for this country, launching subscription activity");
            // The country forbids sneak peek, so only the subscription options remain.
            launchSubscriptionActivity(splash);
        }
    }

    /**
     * Picks free or premium by country support, read from the country model or, without one, from
     * preferences. Both allowed: the options screen opens unless the type is already 1, which
     * enters the app. Free only: type 1, then enter. Premium only: PremiumSubscriptionActivity
     * opens. Neither: returns without starting anything.
     */
    private void launchSubscriptionActivity(Activity splash) {
        logger.info("Splash:launchSubscriptionActivity() called");
        //check for country premium and free support
        boolean isFreeSupported;
        boolean isPremiumSupported;
        if (Managers.getCountryManager().getCountryModel() == null) {
            isFreeSupported = Managers.getPreferencesManager().isAllowFree();
            isPremiumSupported = Managers.getPreferencesManager().isAllowPremium();

        } else {
            isFreeSupported = Managers.getCountryManager().getCountryModel().isAllowFree();
            isPremiumSupported = Managers.getCountryManager().getCountryModel().isAllowPremium();
        }

        if (isFreeSupported && isPremiumSupported) {
            //if user already checked free or premium
            if (Managers.getPreferencesManager().getSubscriptionType() != 1) {
                logger.info("Splash:launchSubscriptionActivity() user has not decided yet showing free and premium options");
                Intent launchScreen = new Intent(splash, SubscriptionOptionsActivity.class);
                Bundle extras = new Bundle();
                // Both flags are true here because this branch runs only when the country supports
                // both options.
                extras.putBoolean("KEY_IS_COUNTRY_SUPPORT_FREE", true);
                extras.putBoolean("KEY_IS_COUNTRY_SUPPORT_PREMIUM", true);
                launchScreen.putExtras(extras);
                startActivity(launchScreen);
                return;
            } else {
                logger.info("Splash:launchSubscriptionActivity() user is free, launching app");
            }

        } else {
            if (isFreeSupported && !isPremiumSupported) {
                logger.info("Splash:launchSubscriptionActivity() country is free only");
                // A free-only country sets type 1 before the app is entered below.
                Managers.getPreferencesManager().setSubscriptionType(1);
            } else {
                if ((!isFreeSupported) && isPremiumSupported) {
                    logger.info("Splash:launchSubscriptionActivity() country is premium only");
                    Intent launchScreen = new Intent(this, PremiumSubscriptionActivity.class);
                    startActivity(launchScreen);
                    return;
                }
                // With neither option supported, nothing is started and the splash screen stays.
                return;
            }
        }
        enterApp();
    }


    /**
     * Asks the backend to start a sneak peek period for the country: the lowercased ISO2 code from
     * the country model, otherwise the stored code. Success marks the period as new and reads the
     * status again with the same retryCount. Failure at zero reads the status again with
     * retryCount 1, and any later failure ends the screen.
     */
    private void startSneakPeek(final int retryCount) {
        String countryCode;
        if (Managers.getCountryManager().getCountryModel() != null)
            countryCode = Managers.getCountryManager().getCountryModel().getIso2().toLowerCase();
        else
            countryCode = Managers.getPreferencesManager().getCountryCode();
        Managers.getSneakPeekManager().startSneakPeakMode(countryCode, new SneakPeekManager.SneakPeakStartResponseListener() {
            @Override
            public void networkUnavailable() {
                setNetworkStatus(false);
            }

            @Override
            public void onSneakPeakStartResponseListenerSuccess(String errorMessage) {
                // A new period: the first playback outside the welcome playlist offers the plans
                // once. Its status is then read again through initSneakPeek with the same retryCount.
                Managers.getPreferencesManager().setNewSneakPeek(true);
                initSneakPeek(SplashActivity.this, retryCount);
                logger.info("Splash:startNextActivity() you are not sneak peek user, starting a new session");
                setNetworkStatus(true);
            }

            @Override
            public void onSneakPeakStartResponseListenerFailure(String errorMessage) {
                if (retryCount > 0) {
                    logger.info("Splash:startNextActivity() failed to start sneak peek period");
                    displayToastMessage(getString(R.string.failed_to_start_sneak_peek), true);
                    finish();
                } else {
                    initSneakPeek(SplashActivity.this, retryCount + 1);
                }
            }
        }, 0);
    }

    /**
     * Routes to the final screen. Missing Facebook permissions open FBPermissionsActivity and
     * close this screen. Otherwise types 2, 3, 4, or sneak peek state 1, open ForYou when
     * passports are saved and offline mode is off, and Menu in every other case. A playlist id
     * from the launch intent is passed on, and the new screen clears the task.
     */
    private void enterApp() {
        logger.info("Splash:enterApp() called");
        AccessToken current = AccessToken.getCurrentAccessToken();
        // Needs a current Facebook token; the offline shortcut in onResume also reaches this line.
        Set<String> permissions = current.getPermissions();
        if (!Managers.getFBPermissionsManager().getMissingPermissions(permissions).isEmpty()) {
            logger.info("Splash:enterApp() missing FB permissions");
            Intent fbPermissionsIntent = new Intent(this, com.zalrodor.zalrodor.activities.FBPermissionsActivity.class);
            startActivity(fbPermissionsIntent);
            finish();
        } else {
            //if offline enabled refresh expiry date
            if (!Managers.getOfflineModeManager().isOfflineModeEnabled())
                Managers.getOfflineModeManager().refreshOfflineTracksExpiry();
            logger.info("Splash:enterApp() no FB permissions missing");
            Intent nextIntent;
            //FORYOU Entry
            if (Managers.getPreferencesManager().getSubscriptionType() == 2
                    || Managers.getPreferencesManager().getSubscriptionType() == 4
                    || Managers.getPreferencesManager().getSubscriptionType() == 3
                    || Managers.getSneakPeekManager().getSneakPeekState() == 1) {
                // Saved passports lead to ForYou only when online; in offline mode, Menu opens
                // even with passports.
                if ((Managers.getPreferencesManager().getSavedPassports().size() > 0) && (!Managers.getOfflineModeManager().isOfflineModeEnabled())) {
                    logger.info("Splash:enterApp() saved passport exists, showing ForYou");
                    nextIntent = new Intent(this.getBaseContext(), ForYouActivity.class);
                    nextIntent.putExtra("FIRST_ENTRY_BUNDLE_KEY", true);
                }
                //MenuActivity
                else {
                    logger.info("Splash:enterApp() no passport, showing Menu");
                    nextIntent = new Intent(this.getBaseContext(), MenuActivity.class);
                }
            }
            //MenuActivity
            else {
                logger.info("Splash:enterApp() no passport, showing Menu");
                nextIntent = new Intent(this.getBaseContext(), MenuActivity.class);
            }
            // A VIEW deep link containing station= wins over any playlistId extra; an id of -1 is
            // never forwarded.
            if(Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getDataString() != null && getIntent().getDataString().contains("station="))
            {
                int playlistId = getPlaylistIdIntent();
                if(playlistId!=-1)
                    nextIntent.putExtra("playlistId", playlistId);
            }
            else {
                //check if launched by intent
                if (getIntent().getIntExtra("playlistId", -1) != -1 ) {
                    int playlistId = getIntent().getIntExtra("playlistId", -1);
                    nextIntent.putExtra("playlistId", playlistId);
                }

            }

            // Clears existing activities so that back navigation does not return to the splash
            // screen.
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(nextIntent);
        }
    }

    /**
     * Reads the digits right after the last station= in the data URI, skipping its eight
     * characters. Example: ...?station=123&x=9 becomes 123&x=9; at the '&' it is cut to 123, the
     * loop stops because x passes the new length, and 123 is returned. With no digit after
     * station=, parseInt gets an empty string and throws NumberFormatException; without station=,
     * it returns -1.
     */
    private int getPlaylistIdIntent() {
            String intentUri = getIntent().getDataString();
            if(getIntent().getDataString().contains("station="))
            {
                String data = intentUri.substring(intentUri.lastIndexOf("station=") + 8);
                for (int x = 0; x < data.length(); x++) {
                    char c = data.charAt(x);
                    if (Character.isDigit(c) == false) {
                        data = data.substring(0, x);
                    }
                }
                return Integer.parseInt(data);
            }
        return -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Facebook SDK; without this, the login button's callback
        // in onCreate never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        // Every resume restarts the launch flow, including a return from location settings or the
        // permissions screen.
        super.onResume();

        logger.info("Splash:onResume() called");

        //show loading
        setLoading(true);
        // Shows the loading line and main view and hides the error view before any check starts.
        aQuery.id(R.id.splash_main).visibility(View.VISIBLE);
        aQuery.id(R.id.splash_error).visibility(View.GONE);

        // Offline mode, a stored refresh token and saved user settings (last-modified not -1) must
        // all hold to skip the network and enter at once.
        if (Managers.getOfflineModeManager().isOfflineModeEnabled() && !Managers.getPreferencesManager().getOAuthRefreshToken().equals("") && (Managers.getPreferencesManager().getUserSettingsLastModified() != -1L)) {
            enterApp();
        } else {
            Managers.getAnalyticsManager().trackScreen("Splash Screen");
            //check for app update
            Managers.getVersionManager().appNeedsUpdate(new VersionManager.AppNeedsUpdateResponseListener() {
                @Override
                public void onAppNeedsUpdateResponseListenerSuccess(boolean response) {
                    logger.info("Splash:onAppNeedsUpdateResponseListenerSuccess called");
                    // When an update is needed, UpdateActivity starts in a new task and this
                    // screen closes. Otherwise, or if the check itself fails, the connections
                    // check runs, so a failed update check never blocks launch.
                    if (response) {
                        logger.info("Splash:onAppNeedsUpdateResponseListenerSuccess app needs update");
                        Intent intent = new Intent(PartnerApplication.getContext(), UpdateActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        logger.info("Splash:onAppNeedsUpdateResponseListenerSuccess app does not need update");
                        doConnectionsIntegrityCheck();
                    }
                }

                @Override
                public void onAppNeedsUpdateResponseListenerFailure(String errorMessage) {
                    logger.error(errorMessage);
                    logger.info("Splash:onAppNeedsUpdateResponseListenerFailure failed");
                    doConnectionsIntegrityCheck();
                }
            });
        }
    }

    /**
     * Starts or stops the loading line. Hiding clears the animation and leaves the view INVISIBLE,
     * so it keeps its layout space.
     */
    private void setLoading(boolean loading) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.loading_line);
        if(loading){
            aQuery.id(R.id.loading_line).getView().setVisibility(View.VISIBLE);
            aQuery.id(R.id.loading_line).getView().startAnimation(anim);
        }else{
            aQuery.id(R.id.loading_line).getView().clearAnimation();
            aQuery.id(R.id.loading_line).getView().setVisibility(View.INVISIBLE);
        }
    }

    private void postRegisteredUserAnalytics() {
        // Reports the Facebook user id, today's UTC date for both date arguments, and the stored
        // GPS longitude and latitude.
        Managers.getComplexAnalyticsManager().registeredUser(AccessToken.getCurrentAccessToken().getUserId(),
                Utils.getInstance().getTodayDateUTC(false),
                Utils.getInstance().getTodayDateUTC(false),
                Managers.getPreferencesManager().getGPSLongitude(),
                Managers.getPreferencesManager().getGPSLatitude(),
                0);
    }

    /**
     * Swaps the login button for the main splash view while login goes on; INVISIBLE keeps the
     * button's space so the layout does not shift.
     */
    private void hideControls() {
        aQuery.id(R.id.fbLoginButtonSplashScreen).visibility(View.INVISIBLE);
        aQuery.id(R.id.splashMainView).visibility(View.VISIBLE);
        aQuery.id(R.id.betaText).visibility(View.VISIBLE);
    }

    /**
     * Stops loading, hides the main view and fades the login button in; every path that offers
     * another login try ends here.
     */
    private void showControls() {
        setLoading(false);
        aQuery.id(R.id.splashMainView).visibility(View.GONE);
        aQuery.id(R.id.betaText).visibility(View.GONE);
        aQuery.id(R.id.fbLoginButtonSplashScreen).animate(android.R.anim.fade_in).visibility(View.VISIBLE);
    }




    /**
     * Returns the first SKU whose state is 1, or an empty string. Callers test for emptiness, not
     * null.
     */
    private String getUserSubscribedSKU(Map<String, Integer> skuState) {
        for (Map.Entry<String, Integer> entry : skuState.entrySet()) {
            if (entry.getValue().intValue() == 1)
                return entry.getKey();
        }
        return "";
    }

    /**
     * Returns the first SKU whose state is 2, or an empty string, which startNextActivity reads as
     * nothing unverified.
     */
    private String getUserUnverifiedSKU(Map<String, Integer> skuState) {
        for (Map.Entry<String, Integer> entry : skuState.entrySet()) {
            if (entry.getValue().intValue() == 2)
                return entry.getKey();
        }
        return "";
    }



    /**
     * Syncs the store purchase's order id and developer payload with the backend. If the update
     * fails, the purchase is registered by token, and a successful registration reruns this with
     * retry+1. Since retry above 1 returns at once, at most rounds 0 and 1 do work. Store,
     * registration and network failures end without action.
     */
    private void updateVerifiedPurchaseData(final String purchasedSku, final int retry) {
        if (retry > 1)
            return;
        Managers.getSubscriptionManager().getPurchaseDetails(purchasedSku, new SubscriptionManager.SubscriptionQueryInventoryListener() {
            @Override
            public void OnSuccess(final Purchase purchase) {
                Managers.getPurchaseManager().updatePurchase(purchase.getSku(), purchase.getOrderId(), purchase.getDeveloperPayload(), new PurchasesManager.UpdatePurchaseResponseListener() {
                    @Override
                    public void onUpdatePurchaseResponseListenerSuccess(String response) {
                        logger.info("Splash:updatePurchase() updated order id");
                    }

                    @Override
                    public void onUpdatePurchaseResponseListenerFailure(String errorMessage) {
                        logger.info("Splash:updatePurchase() failed to update order id");
                        Managers.getPurchaseManager().registerPurchase(purchasedSku, purchase.getToken(), new PurchasesManager.RegisterPurchaseResponseListener() {
                            @Override
                            public void onRegisterPurchaseResponseListenerSuccess(String response) {
                                updateVerifiedPurchaseData(purchasedSku, retry + 1);
                            }

                            @Override
                            public void onRegisterPurchaseResponseListenerrFailure(String errorMessage) {

                            }

                            @Override
                            public void networkUnavailable() {

                            }
                        }, 0);
                    }

                    @Override
                    public void networkUnavailable() {

                    }
                }, 0);
            }

            @Override
            public void OnFailure(String errorMessage) {

            }
        });
    }

    /**
     * Shows a full-screen dialog that only its buttons can close. Yes restarts the process the
     * same way the location panel's refresh does; no shows a toast and finishes.
     */
    private void showRetrySubscriptionCheckDialog() {
        Dialog confirmDialog = new Dialog(this, R.style.FullscreenTransparentTheme);
        confirmDialog.setContentView(R.layout.retry_subscription_check_dialog);
        Button yesBtn = (Button) confirmDialog.findViewById(R.id.yes_button);
        Button noBtn = (Button) confirmDialog.findViewById(R.id.no_button);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //restart
                Intent mStartActivity = new Intent(SplashActivity.this, SplashActivity.class);
                int mPendingIntentId = 0;
                PendingIntent mPendingIntent = PendingIntent.getActivity(SplashActivity.this, mPendingIntentId, mStartActivity,
                        0);
                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2, mPendingIntent);
                System.exit(2);
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(SplashActivity.this, getString(R.string.google_premium_facebook_not_premium), Toast.LENGTH_LONG).show();
                finish();
            }
        });

        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setCancelable(false);
        confirmDialog.show();

    }

    /**
     * Finishes the activity whichever dialog button is pressed.
     */
    private DialogInterface.OnClickListener GPSMockSettingsEnabledListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };


    /**
     * Shows a non-cancelable full-screen dialog with the given text; its OK button dismisses it
     * and finishes. Each call replaces the field. If show() throws, a short toast with the same
     * text appears and the screen finishes instead.
     */
    public void displayNoConnectionDialog(String message) {
        noConnectionDialog = new Dialog(this, R.style.FullscreenTransparentTheme);
        noConnectionDialog.setContentView(R.layout.no_connection_dialog);

        Button okBtn = (Button) noConnectionDialog.findViewById(R.id.ok_button);

        TextView textView = (TextView)noConnectionDialog.findViewById(R.id.dialog_text);

        textView.setText(message);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noConnectionDialog.dismiss();
                finish();
            }
        });

        noConnectionDialog.setCanceledOnTouchOutside(false);
        noConnectionDialog.setCancelable(false);
        if (noConnectionDialog != null && !noConnectionDialog.isShowing()) {
            try {
                noConnectionDialog.show();
            } catch (Exception e) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Shows the message centred for a short duration, using the app's custom toast layout instead
     * of the default look.
     */
    public void displayToastMessage(String message) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        // set a message
        TextView text = (TextView) layout.findViewById(R.id.toastText);
        text.setText(message);

        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a no-connection dialog that is still open, so it closes together with the
        // activity.
        if (noConnectionDialog != null) {
            noConnectionDialog.dismiss();
        }
    }
}
