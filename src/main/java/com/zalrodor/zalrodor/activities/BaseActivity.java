/*
 * Shared base screen for the app's activities. It fixes the UI to portrait and wraps the context
 * with the chosen language. On each resume it records itself in the static currentActivity, checks
 * location permission and GPS, and on the menu and splash screens starts the country check. That
 * check geocodes the device location through the device Geocoder, then GeoFenceManager, then an
 * OpenStreet lookup, and passes the result to verifyCountry, which may block the user. It also
 * drives the now-playing bar and the smart radio preview from the master thread's timer ticks. It
 * switches between online, limited and offline states with a two-second ping loop, and handles
 * sneak-peek expiry, rating dialogs and app-usage analytics. The static fields are shared by every
 * subclass instance, so whichever activity resumed last owns them.
 */
package com.zalrodor.zalrodor.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.facebook.AccessToken;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrodor.components.controls.AreYouStillThere;
import com.zalrodor.components.managers.AudioTrackManager;
import com.zalrodor.components.managers.AuthenticationManager;
import com.zalrodor.components.managers.ConnectionIntegrityManager;
import com.zalrodor.components.managers.CountryManager;
import com.zalrodor.components.managers.DetailsManager;
import com.zalrodor.components.managers.GeoFenceManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.MasterThreadManager;
import com.zalrodor.components.managers.RecommenderEngineManager;
import com.zalrodor.components.managers.SavedPlaylistManager;
import com.zalrodor.components.managers.SneakPeekManager;
import com.zalrodor.components.models.ActionAnalyticsModel;
import com.zalrodor.components.models.AuthenticationModel;
import com.zalrodor.components.models.CountryModel;
import com.zalrodor.components.models.DetailsModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.components.util.LocaleContextWrapper;
import com.zalrodor.components.util.Utils;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.constants.PartnerConfig;
import com.zalrodor.zalrodor.services.NotificationAlarmReceiver;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Partner application specific base activity containing the relevant general
 * get/set methods for adding handling needed for the rending correct and needed
 * parts of the UI
 *
 */
@SuppressLint("Registered")
public class BaseActivity extends FragmentActivity
		implements ComponentCallbacks2, SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Constants and general private fields.
	 */
	private final static int REQUEST_FINE_LOCATION = 0;
	private final static Logger logger = LoggerFactory.getLogger(BaseActivity.class.getSimpleName());
	/**
	 * Flip flag for LimConnTimerTask: each tick shows one of two limited-connectivity messages and
	 * inverts this value, so the text alternates.
	 */
	private boolean limConnTextStatus;
	/**
	 * Last activity that passed through onResume. It is static, so all subclasses share it.
	 * Background callbacks and long-lived listeners use it to reach whichever screen is in front
	 * now, not the one that created them.
	 */
	protected static Activity currentActivity;
	/**
	 * AQuery helper bound to one activity's views. It is created in onCreate. Several methods
	 * rebind it whenever its context is no longer currentActivity, because callbacks created by
	 * this instance can still run after another screen has taken over.
	 */
	protected AQuery viewQuery;

	/**
	 * Y position of the preview when only its title bar shows. It is computed in
	 * initSmartRadioPreview and shared statically across screens. It stays 0 until first computed,
	 * which updateNowPlayingInfo uses as its "not yet initialised" test.
	 */
	static float smartRadioPreviewCollapsedY;
	/**
	 * Y position of the preview when fully open. State checks compare the view's current Y against
	 * this with a tolerance under 1 pixel, because Y is a float.
	 */
	static float smartRadioPreviewExpandedY;
	/**
	 * True while the preview is meant to stay collapsed. While it is true, initSmartRadioPreview
	 * collapses the preview and skips the recommender request. The title-bar tap clears it before
	 * reloading.
	 */
	static boolean smartRadioPreviewCollapsed;
	/**
	 * Kept as a field so it stays reachable after the location callback that builds it has
	 * returned.
	 */
	AlertDialog mockLocationDialog;
	/**
	 * Built once per activity and reused by displayGPSSettingsDialog on every check, so repeated
	 * calls and the refresh button update one dialog instead of stacking new ones.
	 */
	Dialog gpsSettingsDialog;
	Dialog copyrightBlockDialog;
	/**
	 * One loading-message countdown shared by all screens. animateLoadingScreen cancels the
	 * previous one before starting another, so old timers do not keep rewriting a label.
	 */
	private static CountDownTimer loadingCountDownTimer;
	/**
	 * True when no ping loop is running. startNetworkConnectionCheck starts a loop only from this
	 * state. The runnable reschedules itself only while this is false, so setting it true ends the
	 * loop after the run that is already queued.
	 */
	static boolean networkCheckStopped = true;
	/**
	 * Set once a session's usage time has been posted. onStart reads it to begin a new measurement
	 * instead of extending the reported one.
	 */
	private static boolean appUsageSent;
	/**
	 * Wall-clock millis when the current usage session began. The value 0 means no session has
	 * started yet in this process.
	 */
	private static long appUsageStartTime;

	// Opens the system location settings
	final Intent locationSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

	// Threads needed to check connection and limited connectivity
	private Handler limConnTextHandler = new Handler();
	/**
	 * Replaced with a fresh instance each time limited connectivity starts, because a
	 * java.util.TimerTask that has been cancelled or scheduled once cannot be scheduled again.
	 */
	private LimConnTimerTask limConnTask = new LimConnTimerTask(limConnTextHandler);

	/**
	 * Tells whether the limited connectivity layout is currently shown.
	 */
	boolean limitedConnectivityShown = false;

	/**
	 * Needed for setting the application language
	 */
	@Override
	protected void attachBaseContext(Context base) {
		// The below is needed for setting the language properly
		super.attachBaseContext(LocaleContextWrapper.wrap(base, Managers.getLanguageManager().getApplicationLocale(base)));
	}

	/**
	 * Stops location updates and preference change listening
	 */
	@Override
	protected void onPause() {
		// Paired with onResume: location updates and the preference listener are started there and
		// stopped here, so only the foreground screen receives them.
		super.onPause();

		// Disables listening to location updates
		SmartLocation.with(PartnerApplication.getContext()).location().stop();

		// Disable listener for preference changes
		SharedPreferences settings = getSharedPreferences(Managers.getPreferencesManager().getPreferencesKey(), Context.MODE_PRIVATE);
		// Unregistering with the same preferences name used in onResume means each resume/pause
		// cycle adds and removes this activity exactly once.
		settings.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Override for the creation of the android activity, adds generic handling
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before any lifecycle method that uses it. onResume compares its context with
		// this activity and expects it to be non-null.
		viewQuery = new AQuery(this);

		// Fix so we're not able to rotate the layout
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Start measuring the app usage time of a new session
		if (appUsageStartTime == 0L || appUsageSent) {
			// A new session starts when none has started yet (start time 0) or the previous one
			// was already posted by onTrimMemory. Moving between screens inside one visible
			// session keeps the earlier start time, so the measured span covers the whole session.
			appUsageStartTime = Calendar.getInstance().getTimeInMillis();
			appUsageSent = false;
		}
	}

	/**
	 * Override for the resuming of the android activity, see the related
	 * methods instead.
	 */
	@Override
	protected void onResume() {

		// Set before anything else so the later steps in this method, and callbacks running soon
		// after, see this screen as the front one.
		currentActivity = this;
		// This instance's helper may have been rebound to another activity by callbacks it created
		// while this screen was in the background. This puts it back on this screen's views.
		if (!viewQuery.getContext().equals(currentActivity)) {
			viewQuery = new AQuery(currentActivity);
		}
		super.onResume();

		// Resuming counts as user activity, so the idle timer behind the "are you still there"
		// overlay restarts.
		Managers.getAreYouStillThereManager().userInteractionReceived();

		if (android.os.Build.VERSION.SDK_INT >= 21) { // If API is 21 or higher,
														// add this line
			this.getWindow().setEnterTransition(null);
		}

		// Disable transition animations except for the player and track options
		if (!(this instanceof PlayerActivity) && !(this instanceof TrackOptionsActivity)) {
			// Zero enter and exit animations make screen changes instant. The player and
			// track-options screens keep their own transitions, such as the slide_up used when
			// opening the player.
			overridePendingTransition(0, 0);
		}

		// Used so that the MainContainerLayout is not displayed before proper
		// content has been loaded into it
		if (viewQuery.id(R.id.frmMainContainer) != null) {
			// The main container stays hidden until a subclass reveals it through
			// animateLoadingScreen, which sets it visible again before and after the fade.
			viewQuery.id(R.id.frmMainContainer).visibility(View.GONE);
		}

		// Check needed permissions and display dialog if disabled, then look
		// for location of user
		if (Build.VERSION.SDK_INT > 21) {
			// On API levels above 21 a runtime request is made only when the permission is
			// missing. Its answer arrives in onRequestPermissionsResult, which then shows the GPS
			// dialog. If the permission is already held, no request is made and no GPS dialog is
			// shown from here.
			loadPermissions(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_FINE_LOCATION);
		} else {
			// API 21 and lower (note the strict comparison above) have no runtime prompt, so only
			// the location-services check runs.
			displayGPSSettingsDialog();
		}

		// OFFLINE FEATURE - only start if we do have an internet connection
        if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
            //Start looking for users approximate location
            startLocationListener(); // async
        }


		// Updates the nowplaying information
		showNowPlayingBar();

		// Specific code for displaying the detected language
		if (viewQuery.id(R.id.detectedLanguageLayout)
				.getView() != null) {
			// The language banner appears only while the app is on its first launch and before the
			// timed slide-out has marked it as shown.
			if (Managers.getPreferencesManager().isFirstLaunch()
					&& Managers.getPreferencesManager().isDetectedLanguageShown() == false) {
                viewQuery.id(R.id.detectedLanguageLayout).visibility(View.VISIBLE);
                viewQuery.id(R.id.txtDetectedLanguage).text(
                        Managers.getLanguageManager().getSelectedLanguageString());
				String language = Managers.getLanguageManager().getApplicationLocale(this)
						.getLanguage().toLowerCase();
				// Arabic users get a hint about changing the accent instead of the general
				// change-language hint.
				if (language.equals("ar")) {
                    viewQuery.id(R.id.txtDetectedLanguageSettings).text(
                            getString(R.string.to_change_arabic_accent));
				} else {
                    viewQuery.id(R.id.txtDetectedLanguageSettings).text(
                            getString(R.string.to_change_language));
				}

                // Closing by hand only hides the banner. It does not set the shown flag, so the
                // banner can appear again on a later resume while the app is still on its first
                // launch.
                viewQuery.id(R.id.btnDetectedLanguageClose).getView().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        viewQuery.id(R.id.detectedLanguageLayout).visibility(View.GONE);
                    }
                });

				// Set the timer closure RIGHT below
				final View layout = viewQuery.id(R.id.detectedLanguageLayout).getView();
				// Six seconds after the banner appears, if it is still visible, it slides up by
				// its own height over 500 ms, is set GONE and is marked as shown so it does not
				// come back.
				layout.postDelayed(new Runnable() {
					public void run() {

						if (layout.getVisibility() == View.VISIBLE) {
							// Animate the view sliding out
							TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -layout.getHeight());
							animate.setDuration(500);

							layout.startAnimation(animate);

                            layout.setVisibility(View.GONE);
							Managers.getPreferencesManager().setDetectedLanguageShown(true);
						}
					}

				}, 6000);
			}

		}

		// Call the sync operation if the settings has been modified
		if (!Managers.getOfflineModeManager().isOfflineModeEnabled()
				&& !Managers.getPreferencesManager().isFirstLaunch()) {
			// Local modification time of the user settings, compared with the time on the model
			// received from the server.
			long userSettingsLastModified = Managers.getPreferencesManager().getUserSettingsLastModified();
			long userSettingsLastModifiedReceived = Managers.getUserSettingsManager().getUserSettingsModel()
					.getModifiedDate();
			// A pull is made only when the server copy is newer. For example, local 1000 and
			// received 2000 triggers createUserSettings(null, 0), while equal times do nothing.
			// The whole check is skipped offline and on first launch.
			if (userSettingsLastModified < userSettingsLastModifiedReceived) {
				Managers.getUserSettingsManager().createUserSettings(null, 0);
			}
		}

		// Listener for the realtime preference management
		SharedPreferences settings = getSharedPreferences(Managers.getPreferencesManager().getPreferencesKey(), Context.MODE_PRIVATE);
		// Registered on each resume and removed in onPause, so only the visible screen pushes
		// settings changes to the server.
		settings.registerOnSharedPreferenceChangeListener(this);

		// Refresh the access token if needed
		refreshAccessTokenIfNeeded();

		//Give Rating Dialog
        if (this instanceof MenuActivity || this instanceof ForYouActivity) {
            // Only these two screens offer the rating prompt. showRatingDialog decides whether it
            // is actually due.
            showRatingDialog();
        }

        if (Managers.getOfflineModeManager().isOfflineModeEnabled()) {
            // Resuming while offline reapplies the offline UI: banners, stopping playback,
            // starting the ping loop and leaving screens not allowed offline.
            setNetworkStatus(false);
        }
	}
	
	/**
	 * Checks whether we have reached 2 hours since last time we pulled access token,
	 * if its over 2 hours, it would refresh it
	 * */
	public void refreshAccessTokenIfNeeded() {
		// Does nothing offline. Online, it refreshes only after more than two hours since the
		// stored refresh time, and only when the Facebook SDK holds a non-empty token. The outcome
		// is only logged.
		if (Managers.getOfflineModeManager().isOfflineModeEnabled()) return;

		long lastAccessTokenUpdateDate = Managers.getPreferencesManager().getOAuthRefreshTokenTime();
		// (1000 * 60) * 120 = 7,200,000 ms, which fits in an int. With a stored time T, a call at
		// T + 7,200,000 does nothing and a call at T + 7,200,001 refreshes.
		if (System.currentTimeMillis() > (lastAccessTokenUpdateDate + ((1000 * 60) * 120)) ) { //2 hours in mili.
			
			//Execute token update
			if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                // The current Facebook token is exchanged through AuthenticationManager for the
                // app's own access token. Success and failure are both only logged here.
                Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                    @Override
                    public void OnAuthenticationFailure(String errorMessage) {
                        logger.error("refreshToken: failed to refresh - "+errorMessage);
                        return;
                    }

                    @Override
                    public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
                        logger.error("refreshToken: refreshed");
                    }
				});
			} else {
				logger.error("refreshToken: Access token is empty");
			}
		}
		
	}

	/**
	 * Shows the rating dialog once, after one hour of total listening time
	 */
	public void showRatingDialog() {
		// 3,600,000 ms is one hour of total listening. The shown flag is stored before the dialog
		// opens, so the prompt appears at most once even if the user leaves it without answering.
		if (!Managers.getOfflineModeManager().isOfflineModeEnabled()
				&& Managers.getPreferencesManager().getTotalListeningTime() > 3600000L
				&& !Managers.getPreferencesManager().getRatingDialogShown()) {
			Managers.getPreferencesManager().setRatingDialogShown(true);
			displayMainRatingDialog();
		}
	}

	/*
	 * * Called to displays appstore rating dialog
	 */
	private void displayAppStoreDialog() {
		// Second step of the rating flow, reached after "yes" on the main prompt. It reuses the
		// main_rating_dialog layout with store wording.
		final Dialog storeRatingDialog = new Dialog(this, R.style.FullscreenTransparentTheme);
		storeRatingDialog.setContentView(R.layout.main_rating_dialog);
		Button yesButton = (Button) storeRatingDialog.findViewById(R.id.yes_button);
		Button noButton = (Button) storeRatingDialog.findViewById(R.id.no_button);
		yesButton.setText(getString(R.string.ok));
		noButton.setText(getString(R.string.no));

		TextView dialogText = (TextView) storeRatingDialog.findViewById(R.id.dialog_text);
		dialogText.setText(getString(R.string.please_rate_us_in_the_play_store));

		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String appPackageName = getPackageName(); // getPackageName()
																// from Context
																// or Activity
																// object
				try {
					// The market scheme opens the installed store app. When no activity handles
					// it, ActivityNotFoundException falls back to the store's web page for the
					// same package name.
					startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
				}
				storeRatingDialog.dismiss();
			}
		});

		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				storeRatingDialog.dismiss();

			}
		});

		// Neither outside touches nor the back key close it, so the user must press one of the two
		// buttons.
		storeRatingDialog.setCanceledOnTouchOutside(false);
		storeRatingDialog.setCancelable(false);
		storeRatingDialog.show();

	}

	/**
	 * Called to ask the user to send us feedback
	 */
	private void displayFeedbackDialog() {
		// Reached after "no" on the main prompt. It reuses the same layout to ask for feedback
		// instead.
		final Dialog feedbackDialog = new Dialog(this, R.style.FullscreenTransparentTheme);
		feedbackDialog.setContentView(R.layout.main_rating_dialog);
		Button yesButton = (Button) feedbackDialog.findViewById(R.id.yes_button);
		Button noButton = (Button) feedbackDialog.findViewById(R.id.no_button);
		yesButton.setText(getString(R.string.ok));
		noButton.setText(getString(R.string.no));

		TextView dialogText = (TextView) feedbackDialog.findViewById(R.id.dialog_text);
		dialogText.setText(getString(R.string.please_give_use_some_feedback));

		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// ACTION_SENDTO with a mailto URI limits the chooser to email apps, and the
				// subject line is filled in ahead of time.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@feedback.example", null));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Music App User Feedback");
				startActivity(Intent.createChooser(emailIntent, getString(R.string.please_give_use_some_feedback)));
				feedbackDialog.dismiss();
			}
		});

		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				feedbackDialog.dismiss();

			}
		});

		feedbackDialog.setCanceledOnTouchOutside(false);
		feedbackDialog.setCancelable(false);
		feedbackDialog.show();

	}

	/*
	 * * Called to show the user the main rating dialog
	 */
	private void displayMainRatingDialog() {
		// First dialog of the rating flow. "Yes" leads to the store dialog and "no" to the
		// feedback dialog. Each button opens the next dialog before dismissing this one.
		final Dialog ratingDialog = new Dialog(this, R.style.FullscreenTransparentTheme);
		ratingDialog.setContentView(R.layout.main_rating_dialog);
		Button yesButton = (Button) ratingDialog.findViewById(R.id.yes_button);
		Button noButton = (Button) ratingDialog.findViewById(R.id.no_button);
		yesButton.setText(getString(R.string.yes));
		noButton.setText(getString(R.string.no));

		TextView dialogText = (TextView) ratingDialog.findViewById(R.id.dialog_text);
		dialogText.setText(getString(R.string.enjoying_zalrodor));

		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayAppStoreDialog();
				ratingDialog.dismiss();
			}
		});

		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				displayFeedbackDialog();
				ratingDialog.dismiss();

			}
		});

		ratingDialog.setCanceledOnTouchOutside(false);
		ratingDialog.setCancelable(false);
		ratingDialog.show();

	}

	/**
	 * The local preference manager has been updated, should only occur when
	 * preferences has been set locally on device. unregister and register.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Called for changes made on the device while a screen is registered. Offline changes are
		// not uploaded here. onResume later compares modification times.
		if (Managers.getOfflineModeManager().isOfflineModeEnabled())
			return;

		// Only keys in the settings-key list trigger an upload. While an upload is already
		// running, further changes do not start another.
		if (Managers.getPreferencesManager().getSettingsKeys().contains(key)) {
			if (!Managers.getUserSettingsManager().isUserSettingsUpdating())
				Managers.getUserSettingsManager().createUserSettings(null, 0);
		}
	}

	/**
	 * The system sends TRIM_MEMORY_UI_HIDDEN when all of the app's UI leaves the screen, which
	 * this treats as the end of a usage session.
	 */
	@Override
	public void onTrimMemory(int level) {
		// Report the app usage time once the UI has been hidden
		if (level == TRIM_MEMORY_UI_HIDDEN && !appUsageSent) {
			// Elapsed session time in ms. For example, a start at 10,000 and now 70,000 posts
			// "60000". Setting appUsageSent stops a second report and lets the next onStart begin
			// a new session.
			long usageTime = Calendar.getInstance().getTimeInMillis() - appUsageStartTime;
			ActionAnalyticsModel analyticsModel = new ActionAnalyticsModel(ActionAnalyticsModel.ACTION_TIMESPENT, ActionAnalyticsModel.TARGET_APP, String.valueOf(usageTime));
			Managers.getActionAnalyticsManager().postAnalytics(analyticsModel, 0);
			appUsageSent = true;
		}
	}

	/**
	 * Sets up the smart radio preview positions and loads the preview for the
	 * current track.
	 */
	private void initSmartRadioPreview(boolean startHidden) {
		// Runs only when the now-playing bar exists and is visible, because both preview positions
		// are measured against it.
		if (viewQuery.id(R.id.nowPlayingBar).getView() != null && viewQuery.id(R.id.nowPlayingBar).getView().getVisibility() == View.VISIBLE) {
			// A non-negative bar Y means the bar has been laid out. Collapsed sits 30dp above it
			// and expanded 195dp above it. For example, at density 2 with the bar at Y 1600,
			// collapsed is 1540 and expanded is 1210.
			if (viewQuery.id(R.id.nowPlayingBarPlayer).getView().getY() >= 0) {
				smartRadioPreviewCollapsedY = viewQuery.id(R.id.nowPlayingBarPlayer).getView().getY() - TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
				smartRadioPreviewExpandedY = viewQuery.id(R.id.nowPlayingBarPlayer).getView().getY() - TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 195, getResources().getDisplayMetrics());
			} else {
				// Fallback when the bar has no usable Y: positions come from screen height minus
				// the system status bar height. With height 1920, status bar 48 and density 2,
				// expanded is 1920 - 490 - 48 = 1382 and collapsed is 1920 - 160 - 48 = 1712.
				int statusBarHeight = getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android"));
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				smartRadioPreviewExpandedY = metrics.heightPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 245, getResources().getDisplayMetrics()) - statusBarHeight;
				smartRadioPreviewCollapsedY = metrics.heightPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()) - statusBarHeight;
			}

			// A preview is requested only for a real current track while the preview is not held
			// collapsed. Otherwise it is just moved to its collapsed spot.
			String guid = Managers.getPlaybackManager().getCurrentTrackGuid();
			if (guid != null && !guid.isEmpty() && !smartRadioPreviewCollapsed) {

                // The loading panel covers the preview until a response arrives. Both the success
                // and failure paths hide it again.
                viewQuery.id(R.id.smartRadioPreviewLoadingLayout).getView().setVisibility(View.VISIBLE);

				Managers.getRecommenderEngineManager().getPlaylistPreview(guid,
						new RecommenderEngineManager.PlaylistPreviewResponseListener() {

							@Override
							public void networkUnavailable() {
								setNetworkStatus(false);
							}

							@Override
							public void onPlaylistPreviewResponseListenerSuccess(TrackModel trackModel) {
								showSmartRadioPreviewNotAvailable(false);
								// The preview can only be filled once it has a measured height. If
								// it has none yet, filling waits for the next layout pass, and the
								// listener removes itself so it runs once.
								if (viewQuery.id(R.id.smartRadioPreviewLayout).getView() != null && (viewQuery
										.id(R.id.smartRadioPreviewLayout).getView().getHeight() > 0)) {
                                    viewQuery.id(R.id.smartRadioPreviewLoadingLayout).getView().setVisibility(View.GONE);
									initSmartRadioPreviewLayout(trackModel,guid);
								} else {
									final RelativeLayout layout = (RelativeLayout) findViewById(R.id.smartRadioPreviewLayout);
									layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

										@Override
										public void onGlobalLayout() {
											layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
											if (viewQuery.id(R.id.smartRadioPreviewLoadingLayout).getView() != null) {
                                                viewQuery.id(R.id.smartRadioPreviewLoadingLayout).getView()
														.setVisibility(View.GONE);
												initSmartRadioPreviewLayout(trackModel,guid);
											}
										}
									});
								}

								// On the title-bar tap path the flag is true, and toggling here
								// moves the preview from its collapsed Y to expanded after the
								// data arrives.
								if (startHidden) {
									toggleSmartRadioPreview();
								}
							}

							@Override
							public void onPlaylistPreviewResponseListenerFailure(String errorMessage) {
								logger.error(errorMessage);
                                if (viewQuery.id(R.id.smartRadioPreviewLoadingLayout).getView() != null) {
                                    viewQuery.id(R.id.smartRadioPreviewLoadingLayout).getView().setVisibility(View.GONE);
                                }
								// These two server messages mean no preview can be built, so the
								// not-available panel is shown. Any other failure just collapses
								// the preview.
								if (errorMessage.contains("Not enough data to construct playlist")
										|| errorMessage.contains("Max listening threshold reached per day")) {
									showSmartRadioPreviewNotAvailable(true);
								} else {
									collapseSmartRadioPreview();
								}

								if (startHidden) {
									toggleSmartRadioPreview();
								}
							}

							@Override
							public void onSneakPeekExpired() {
								sneakPeekExpired();
							}
						}, 0);

			} else {
				collapseSmartRadioPreview();
			}

			// Reinstalled on every call, replacing the earlier listener. A tap on an expanded
			// preview collapses it. A tap in any other state clears the collapsed flag and reloads
			// with a request, which expands once loaded.
			viewQuery.id(R.id.smartRadioPreviewTitleBar).getView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					float y = viewQuery.id(R.id.smartRadioPreviewLayout).getView().getY();
					if (Math.abs(y - smartRadioPreviewExpandedY) < 1.0) {
						toggleSmartRadioPreview();
					} else {
						smartRadioPreviewCollapsed = false;
						initSmartRadioPreview(true);
					}
					Managers.getAreYouStillThereManager().userInteractionReceived();
				}
			});

		}
	}

    /**
     * Fills the preview with the recommended track. guid is the current track the radio is seeded
     * from, while trackModel is the suggested track. Save and options act on the suggestion, and
     * both play buttons seed from guid.
     */
    private void initSmartRadioPreviewLayout(final TrackModel trackModel, final String guid) {
        viewQuery.id(R.id.smartRadioPreviewLayout).visibility(View.VISIBLE);
        viewQuery.id(R.id.smartRadioPreviewStartRadioLayout).visibility(View.VISIBLE);
        viewQuery.id(R.id.smartRadioPreviewPlayingNextLayout).visibility(View.GONE);

        viewQuery.id(R.id.smartRadioPreviewTrackImage).image(trackModel.getCoverImage());
        viewQuery.id(R.id.smartRadioPreviewTrackTitle).text(trackModel.getName());
        viewQuery.id(R.id.smartRadioPreviewArtistTitle).text(trackModel.getArtistName());
        // The save label is fetched from the server for the suggested track, so the Save/Saved
        // text matches its real state.
        updateSmartRadioPreviewSaveButton(trackModel.getGuid());

        viewQuery.id(R.id.smartRadioPreviewStartRadioButton).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queues the radio to start after the current track instead of cutting in. The
                // panel then switches to the playing-next view, whose countdown
                // updatePlayerProgress fills in.
                playSmartRadio(guid, false);
                viewQuery.id(R.id.smartRadioPreviewStartRadioLayout).visibility(View.GONE);
                viewQuery.id(R.id.smartRadioPreviewPlayingNextLayout).visibility(View.VISIBLE);
                Managers.getAreYouStillThereManager().userInteractionReceived();
            }
        });

        viewQuery.id(R.id.smartRadioPreviewSaveButton).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSmartRadioPreviewTrack(trackModel.getGuid());
            }
        });

        viewQuery.id(R.id.smartRadioPreviewOptionsButton).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same extras as onTrackOptionsClicked, plus name, artist and cover for the
                // suggested track, and with the station alarm option turned off.
                Intent myIntent = new Intent(BaseActivity.this, TrackOptionsActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Bundle b = new Bundle();

                b.putBoolean("displayAlarmTrack", true);
                b.putBoolean("displayAlarmStation", false);
                b.putString("ALBUM_GUID", trackModel.getAlbumGuid());
                b.putString("ARTIST_GUIDS", trackModel.getArtistsString());
                b.putString("guid", trackModel.getGuid());
                b.putString("artistName", trackModel.getArtistName());
                b.putString("trackName", trackModel.getName());
                b.putString("coverImageURL", trackModel.getCoverImage());
                myIntent.putExtras(b);

                startActivity(myIntent);

                Managers.getAreYouStillThereManager().userInteractionReceived();
            }
        });

        viewQuery.id(R.id.smartRadioPreviewPlayButton).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the radio at once, replacing the current playback.
                playSmartRadio(guid, true);
                Managers.getAreYouStillThereManager().userInteractionReceived();
            }
        });
    }

	/**
	 * Starts the smart radio for the given track right away, or queues it to
	 * play after the current track.
	 */
	private void playSmartRadio(String guid, boolean playNow) {
		// Immediate mode starts the recommender playlist now. Queued mode only sets the static
		// play-radio-next state, which updatePlayerProgress and initSmartRadioPreviewTitle read.
		if (playNow) {
			Managers.getRecommenderEngineAudioTrackManager().startPlaylist(this,
					Managers.getPlaybackManager().getCurrentTrackTitle(), guid,
					new AudioTrackManager.RecommenderEngineAudioTrackLoadedListener() {

						@Override
						public void networkUnavailable() {
							setNetworkStatus(false);
						}

						@Override
						public void onRecommenderEngineAudioTrackLoadedFailure(String errorMessage) {
							// Any reply, even a failure, means the server is reachable, so the
							// online state is reported for both results.
							setNetworkStatus(true);
							logger.error(errorMessage);
						}

						@Override
						public void onRecommenderEngineAudioTrackLoadedSuccess(TrackModel trackModel, int index) {
							setNetworkStatus(true);
						}

						@Override
						public void onSneakPeekExpired() {
							sneakPeekExpired();
						}
					});
		} else {
			AudioTrackManager.setPlayRadioNext(true, guid, Managers.getPlaybackManager().getCurrentTrackTitle());
		}
	}

	/**
	 * Picks the preview title from where the view sits. Offline shows offline text. Expanded shows
	 * either the queued-radio message or a personal line with the first name in place of the NAME
	 * placeholder. Collapsed shows the smart radio label with a track or source, or the assistant
	 * text. Between the two positions the title is cleared, which is why animations call this
	 * again when they end.
	 */
	final void initSmartRadioPreviewTitle() {
		String text = "";
		if (Managers.getOfflineModeManager().isOfflineModeEnabled()) {
			text = getString(R.string.offline);
		} else {
			if (Math.abs(viewQuery.id(R.id.smartRadioPreviewLayout).getView().getY() - smartRadioPreviewExpandedY) < 1.0) {
				if (AudioTrackManager.isPlayRadioNext()) {
					text = BaseActivity.currentActivity.getString(R.string.enjoy_my_suggestions);
				} else {
					String firstName = Managers.getPreferencesManager().getFacebookFirstName();
					if (firstName != null && !firstName.isEmpty()) {
						// With no stored first name the text stays empty instead of showing the
						// raw placeholder.
						text = BaseActivity.currentActivity.getString(R.string.you_might_like_this).replace("NAME", firstName);
					}
				}
			} else if (Math.abs(viewQuery.id(R.id.smartRadioPreviewLayout).getView()
					.getY() - smartRadioPreviewCollapsedY) < 1.0) {
				if (AudioTrackManager.isPlayRadioNext()) {
					text = BaseActivity.currentActivity.getString(R.string.smart_radio) + " - "
							+ Managers.getPlaybackManager().getCurrentTrackTitle();
				} else {
					// Unless the recommender manager is the active one, the collapsed bar shows
					// the assistant text. While it plays, the bar names the radio's source.
					if (Managers.getPlaybackManager().getAudioTrackManagerType() != AudioTrackManager.KEY_RECOMMENDER_ENGINE_TRACK_MANAGER) {
						text = BaseActivity.currentActivity.getString(R.string.your_personal_assistant);
					} else {
						text = BaseActivity.currentActivity.getString(R.string.smart_radio) + " - "
								+ Managers.getRecommenderEngineAudioTrackManager().getFromText();
					}
				}
			}
		}
		viewQuery.id(R.id.smartRadioPreviewTitle).text(text);
	}

	private void loadPermissions(String perm, int requestCode) {
		// Asks only when the permission is missing. The answer comes back through
		// onRequestPermissionsResult with the same request code.
		if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { perm }, requestCode);
		}
	}

	/**
	 * Method used to remove the status bar visibility Depending on whether the
	 * player is playing or not / or if the player is being used by a specific
	 * activity.
	 */
	private void setNowPlayingBarVisibility(boolean status) {
		// Besides showing or hiding the bar, this adds 80dp of bottom padding to the playlist
		// fragment on the custom playlist screen while the bar is shown, and removes it when
		// hidden.
		if (status == true) {
			// Fix for the playlist

			if (currentActivity instanceof CustomPlaylistActivity && viewQuery.id(R.id.playlist_fragment).getView() != null) {
				viewQuery.id(R.id.playlist_fragment).getView().setPadding(0, 0, 0, Utils.getInstance().dpToPx(80));
			}
			viewQuery.id(R.id.nowPlayingBar).getView().setVisibility(View.VISIBLE);
		} else {
			// Fix for the playlist
			if (currentActivity instanceof CustomPlaylistActivity && viewQuery.id(R.id.playlist_fragment).getView() != null) {
				viewQuery.id(R.id.playlist_fragment).getView().setPadding(0, 0, 0, 0);
			}
			viewQuery.id(R.id.nowPlayingBar).getView().setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the sneak peek remaining days banner, at most once per day.
	 */
	protected void showSneakPeek() {
		// No banner for subscription types 2 or 4, offline, or screens without the layout. Each
		// early exit still clears the first-launch flag so later checks see a normal launch.
		if (viewQuery.id(R.id.sneakPeekLayout).getView() == null
				|| Managers.getPreferencesManager().getSubscriptionType() == 2
				|| Managers.getPreferencesManager().getSubscriptionType() == 4
				|| Managers.getOfflineModeManager().isOfflineModeEnabled()) {
			viewQuery.id(R.id.sneakPeekLayout).visibility(View.GONE);
			if (Managers.getPreferencesManager().isFirstLaunch()) {
				Managers.getPreferencesManager().setFirstLaunch(false);
			}
			return;
		}

		// The last-shown date is stored as a yyyyMMdd string. If it does not parse, dialogDate
		// stays at now, the same-day test passes and nothing is shown.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Date dialogDate = new Date();
		try {
			dialogDate = format.parse(Managers.getPreferencesManager().getSneakPeekDialogDateLastShown());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar today = Calendar.getInstance();
		Calendar dialogDateInCalendar = Calendar.getInstance();
		today.setTime(new Date());
		dialogDateInCalendar.setTime(dialogDate);

		// Year plus day-of-year makes the banner appear at most once per calendar day on this
		// device.
		boolean sameDay = today.get(Calendar.YEAR) == dialogDateInCalendar.get(Calendar.YEAR)
				&& today.get(Calendar.DAY_OF_YEAR) == dialogDateInCalendar.get(Calendar.DAY_OF_YEAR);

		if (sameDay)
			return;

		Managers.getSneakPeekManager().getSneakPeakStatus(new SneakPeekManager.SneakPeakStatusResponseListener() {

			@Override
			public void networkUnavailable() {
				setNetworkStatus(false);
			}

			@Override
			public void onSneakPeakStatusResponseListenerSuccess(int secondsRemaining, int startingTime) {
				final int days = (int) Math.ceil(((secondsRemaining / 60.0) / 24));
				// NumberFormat formats the count with the device locale's digits and grouping.
				String txtDays = NumberFormat.getInstance().format(days);

				final View layout = viewQuery.id(R.id.sneakPeekLayout).getView();
				if (layout == null)
					return;

				// The shown date is written only after a successful status reply on a screen that
				// has the layout, so failures do not use up the day's showing.
				Managers.getPreferencesManager().setSneakPeekDialogDateLastShown(format.format(new Date()));

                viewQuery.id(R.id.txtDaysRemaining).text(txtDays);
				// A zero count on first launch shows no banner. It only clears the first-launch
				// flag.
				if (days == 0 && Managers.getPreferencesManager().isFirstLaunch()) {
					if (Managers.getPreferencesManager().isFirstLaunch()) {
						Managers.getPreferencesManager().setFirstLaunch(false);
					}
					return;
				}

				if (Managers.getPreferencesManager().isFirstLaunch()) {
					Managers.getPreferencesManager().setFirstLaunch(false);
				}

				viewQuery.id(R.id.sneakPeekLayout).visibility(View.VISIBLE);

				// Animate the view sliding in
				TranslateAnimation animate = new TranslateAnimation(-layout.getWidth(), 0, 0, 0);
				animate.setDuration(500);

				layout.startAnimation(animate);

                viewQuery.id(R.id.btnSneakPeekClose).getView().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
                        viewQuery.id(R.id.sneakPeekLayout).visibility(View.GONE);
					}
				});

				// Set the timer closure RIGHT below
				if (secondsRemaining > 0) {
					layout.postDelayed(new Runnable() {
						public void run() {

							if (layout.getVisibility() == View.VISIBLE) {
								// Animate the view sliding out
								TranslateAnimation animate = new TranslateAnimation(0, -layout.getWidth(), 0, 0);
								animate.setDuration(500);

								layout.startAnimation(animate);

                                layout.setVisibility(View.GONE);
							}
						}

					}, (long) (5 * 1000));
				}

				setNetworkStatus(true);
			}

			@Override
			public void onSneakPeakStatusResponseListenerFailure(int errorCode, String errorMessage) {
				// A failed status check clears first launch and shows the proceed button where the
				// layout has one, so the user is not left waiting.
				if (Managers.getPreferencesManager().isFirstLaunch()) {
					Managers.getPreferencesManager().setFirstLaunch(false);
				}

				if (viewQuery.id(R.id.sneak_peek_proceed_button).getView() != null) {
                    viewQuery.id(R.id.sneak_peek_proceed_button).getView().setVisibility(View.VISIBLE);
				}
			}
		}, 0);
	}

	/**
	 * Allows other activities to check (before they search / edit or manage data
	 * on Partner )
	 */
	public void checkSneakPeek() {

		// Paying subscription types 2 and 4 and offline use are not checked.
		if (Managers.getPreferencesManager().getSubscriptionType() == 2
				|| Managers.getPreferencesManager().getSubscriptionType() == 4) {
			return;
		}
		if (Managers.getOfflineModeManager().isOfflineModeEnabled())
			return;

		// A stored state of 0 expires at once without a network call. Otherwise the server
		// decides, and only a reply of zero or fewer seconds expires. Failures and lost
		// connectivity keep the current state.
		if (SneakPeekManager.getSneakPeekState() == 0) {
			sneakPeekExpired();
		} else {
			Managers.getSneakPeekManager().getSneakPeakStatus(new SneakPeekManager.SneakPeakStatusResponseListener() {

				@Override
				public void onSneakPeakStatusResponseListenerSuccess(int secondsRemaining, int startingTime) {
					// If the sneak-peek is expired, remove premium functions
					if (secondsRemaining <= 0) {
						sneakPeekExpired();
					}
				}

				@Override
				public void onSneakPeakStatusResponseListenerFailure(int errorCode, String errorMessage) {
					// we do nothing and keep the previous state
				}

				@Override
				public void networkUnavailable() {
				}
			}, 0);
		}
	}

	/**
	 * Nothing is blocked unless the API answers first. Without a connection the failure is only
	 * logged. A known code always blocks. "unknown" rechecks a stored code when there is one, and
	 * blocks with the unknownCountry extra only when there is none.
	 */
	public void blockCountry(final String countryCode) {
		Managers.getConnectionIntegrityManager().checkAPI(new ConnectionIntegrityManager.ConnectionIntegrityAPIResponseListener() {
			@Override
			public void onConnectionIntegrityAPIResponseSuccess(String data) {
				Intent myIntent;
				if (!countryCode.equals("unknown")) {
					//Country detected

					// stop the audio player service if blocked country
					Managers.getPlaybackManager().stop();

					// show the country block activity
					myIntent = new Intent(PartnerApplication.getContext(), CountryBlockActivity.class);
				}else {
					//no country detected, check if has country code, else wont stop from playing!

					if (!Managers.getPreferencesManager().getCountryCode().equals("")) {
						//we do have a stored country code, just check for it, wont kill player or block user until verified!
						verifyCountry(Managers.getPreferencesManager().getCountryCode());
						// Returning here skips the block screen, the playback stop and finish(),
						// so playback continues until verifyCountry rejects the stored code.
						return;
					}else {
						//we dont have a stored country code, and we could not find it, so
						//call country block
						Managers.getPlaybackManager().stop();
						// show the country block activity
						myIntent = new Intent(PartnerApplication.getContext(), CountryBlockActivity.class);
						myIntent.putExtra("unknownCountry", true);
					}

				}

				// NEW_TASK is needed because the intent targets the application context. CLEAR_TOP
				// removes screens above the block screen. Afterwards the blocked code and today's
				// UTC date go to analytics and this screen finishes.
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);

				// perform an analytics call
				Managers.getComplexAnalyticsManager().blockedUser(countryCode,
						Utils.getInstance().getTodayDateUTC(false), 0);

				// Finish the current main activity as well
				finish();
			}

			@Override
			public void onConnectionIntegrityAPIResponseFailure(String errorMessage) {
				logger.error("blockCountry: no internet to check for blocked/unblocked countries");
			}
		});
	}

	/**
     * Called when the sneak peek has expired
	 */
    public void sneakPeekExpired() {
		// Only the screens listed below redirect to the premium subscription screen, with an
		// "activity" extra naming where the user came from. Any other screen returns without doing
		// anything.
		Intent i = null;
		String activity = "";
		if (this instanceof BrowseActivity) {
			i = new Intent(this, PremiumSubscriptionActivity.class);
			activity = "browse";
			i.putExtra("activity", activity);
		} else if (this instanceof ForYouActivity) {
			i = new Intent(this, PremiumSubscriptionActivity.class);
			activity = "foryou";
			i.putExtra("activity", activity);
		} else if (this instanceof SearchActivity) {
			i = new Intent(this, PremiumSubscriptionActivity.class);
			activity = "search";
			i.putExtra("activity", activity);
		} else if (this instanceof CustomPlaylistActivity) {
			i = new Intent(this, PremiumSubscriptionActivity.class);

			activity = "home";
			if (this.getIntent().getExtras() != null && this.getIntent().getExtras().get("VIEW_ID") != null) {
				// VIEW_ID is read as a long and cast to int. Values not listed keep "home". For
				// example, VIEW_ID 34 sends "saved_stations" and 7 sends "home".
				int view = (int) (this.getIntent().getExtras().getLong("VIEW_ID"));

				if (view == 2) {
					activity = "customplaylist";
				} else if (view == 3) {
					activity = "mostplayed";
				} else if (view == 4) {
					activity = "liked";
				} else if (view == 5) {
					activity = "recent";
				} else if (view == 11) {
					activity = "history";
				} else if (view == 9) {
					activity = "tags";
				} else if (view == 6) {
					activity = "saved_tracks";
				} else if (view == 34) {
					activity = "saved_stations";
				} else if (view == 35) {
					activity = "saved_performers";
				} else if (view == 41) {
					activity = "saved_radio_stations";
				} else if (view == 36) {
					activity = "saved_albums";
				}
			}
			i.putExtra("activity", activity);
		} else if (this instanceof PassportActivity) {
			i = new Intent(this, PremiumSubscriptionActivity.class);
			activity = "passport";
			i.putExtra("activity", activity);
		} else {
			return;

		}

		// SINGLE_TOP reuses a subscription screen already on top. The sneakPeekExpired extra marks
		// the reason, and the current screen closes.
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("sneakPeekExpired", true);
		startActivity(i);
        finish();
	}

	/**
	 * Handles the result of the location permission request.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_FINE_LOCATION: {
				// A cancelled request delivers an empty result array, which is handled like a
				// denial: a long toast and the screen closes. A grant moves on to checking that
				// location services are switched on.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					displayGPSSettingsDialog();
				} else {
					String message = getString(R.string.ApplicationNeedsGPSError);
					Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
					toast.show();
					finish();
				}
			}
		}
	}

	/**
	 * Interaction resets the idle timer. REORDER_TO_FRONT brings an existing player screen forward
	 * instead of creating another. The playlist name, tag and id let it show the current context.
	 */
	public void onNowPlayingClicked(final View v) {
		Managers.getAreYouStillThereManager().userInteractionReceived();
		Intent i = new Intent(BaseActivity.this, PlayerActivity.class);
		int playlistId = Managers.getPlaybackManager().getCurrentPlaylistId();
		i.putExtra("PlayerActivity.PLAYLIST_NAME", Managers.getPlaybackManager().getCurrentPlaylistName());
		i.putExtra("PlayerActivity.TAG_NAME", Managers.getPlaybackManager().getCurrentTagName());
		i.putExtra("PlayerActivity.PLAYLIST_ID", playlistId);

		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(i);
		overridePendingTransition(R.anim.slide_up, R.anim.slide_up);

	}

	public void onNowPlayingSaveClicked(final View v) {

        // The saved state is read from the image tag, not the drawable. The save icon's id means
        // "not saved", so add; any other tag means delete. The tag and icon change only on
        // success, so a failed request leaves the button unchanged.
        if (viewQuery.id(R.id.nowPlayingSaveButton).getImageView().getTag().equals(R.drawable.save)) {
			final String[] guids = { Managers.getPlaybackManager().getCurrentTrackGuid() };
			Managers.getSavedPlaylistManager().addSavedPlaylistItems(SavedPlaylistManager.TYPE_TRACK, "savedTrack",
					guids, new SavedPlaylistManager.SavedPlaylistItemsPostListener() {

						@Override
                        public void networkUnavailable() {
                            setNetworkStatus(false);
                        }

						@Override
						public void onSavedPlaylistPostListenerSuccess() {
							LayoutInflater inflater = getLayoutInflater();
							View layout = inflater.inflate(R.layout.toast_saved,
									(ViewGroup) findViewById(R.id.toast_layout_root));

							Toast toast = new Toast(BaseActivity.this);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.setDuration(Toast.LENGTH_SHORT);
							toast.setView(layout);
							toast.show();

                            setNetworkStatus(true);

                            viewQuery.id(R.id.nowPlayingSaveButton).image(R.drawable.saved);
                            viewQuery.id(R.id.nowPlayingSaveButton).getImageView()
									.setTag(Integer.valueOf(R.drawable.saved));
						}

						@Override
						public void onSavedPlaylistPostListenerFailure(String errorMessage) {
							logger.error(errorMessage);
						}

						@Override
						public void onSneakPeekExpired() {
							sneakPeekExpired();
						}
					}, 0);
		} else {
			Managers.getSavedPlaylistManager().deleteSavedPlaylistItem(SavedPlaylistManager.TYPE_TRACK,
					Managers.getPlaybackManager().getCurrentTrackGuid(),
					"savedTrack", new SavedPlaylistManager.SavedPlaylistItemsPostListener() {

						@Override
                        public void networkUnavailable() {
                            setNetworkStatus(false);
                        }

						@Override
						public void onSavedPlaylistPostListenerSuccess() {
                            setNetworkStatus(true);

							LayoutInflater inflater = getLayoutInflater();
							View layout = inflater.inflate(R.layout.toast_deleted,
									(ViewGroup) findViewById(R.id.toast_layout_root));

							Toast toast = new Toast(BaseActivity.this);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.setDuration(Toast.LENGTH_SHORT);
							toast.setView(layout);
							toast.show();

                            viewQuery.id(R.id.nowPlayingSaveButton).image(R.drawable.save);
                            viewQuery.id(R.id.nowPlayingSaveButton).getImageView()
									.setTag(Integer.valueOf(R.drawable.save));
						}

						@Override
						public void onSavedPlaylistPostListenerFailure(String errorMessage) {
							logger.error(errorMessage);
						}

						@Override
						public void onSneakPeekExpired() {
							sneakPeekExpired();
						}
					}, 0);
		}
	}

	public void onPausePlayClicked(final View v) {

		// The icon shows the next action: after pausing it shows play, after playing it shows
		// pause. updatePlayerProgress corrects it on the next tick.
		Managers.getAreYouStillThereManager().userInteractionReceived();
		if (Managers.getPlaybackManager().isPlaying()) {
			Managers.getPlaybackManager().pause();

            viewQuery.id(R.id.nowPlayingPlayPauseButton).getImageView()
					.setImageResource(R.drawable.av_play_dark);
		} else {

			Managers.getPlaybackManager().play();

            viewQuery.id(R.id.nowPlayingPlayPauseButton).getImageView()
					.setImageResource(R.drawable.av_pause_dark);
		}

	}

	/**
	 * Opens the track options for the currently playing track
	 */
	public void onTrackOptionsClicked(View v) {
		// PLAYLIST_ID stays -1 unless a custom playlist or browse manager is active, in which case
		// that manager's playlist id is sent.
		Intent myIntent = new Intent(BaseActivity.this, TrackOptionsActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle b = new Bundle();

		// When clicked we need to get the audiotrack manager type
		int playlist = -1;
		if (Managers.getPlaybackManager().getAudioTrackManagerType() == AudioTrackManager.KEY_CUSTOM_PLAYLIST_TRACK_MANAGER) { // This
			// is
			// custom
			// Playlist
			// Type
			playlist = Managers.getCPAudioTrackManager().getPlaylistId();
		} else if (Managers.getPlaybackManager()
				.getAudioTrackManagerType() == AudioTrackManager.KEY_BROWSE_TRACK_MANAGER) { // This is art browser type
			playlist = Managers.getBrowseAudioTrackManager().getPlaylistId();
		} else {
			Managers.getPlaybackManager().getAudioTrackManagerType();
		}

		b.putInt("PLAYLIST_ID", playlist);
		b.putBoolean("displayAlarmTrack", true);
		b.putBoolean("displayAlarmStation", true);
		b.putString("ALBUM_GUID", Managers.getPlaybackManager().getCurrentAlbumGuid());
		b.putString("ARTIST_GUIDS", Managers.getPlaybackManager().getCurrentArtistGuids());
		b.putString("guid", Managers.getPlaybackManager().getCurrentTrackGuid());
		myIntent.putExtras(b);

		startActivity(myIntent);

		Managers.getAreYouStillThereManager().userInteractionReceived();
	}

	/**
	 * A method used to update the bar see JavaDocs for internals.
	 */
	public void showNowPlayingBar() {
		// Can be called on an instance whose helper points to an older screen, so it is rebound to
		// the front activity first.
		if (!viewQuery.getContext().equals(currentActivity)) {
			viewQuery = new AQuery(currentActivity);
		}

		// An empty track guid hides the bar and clears the loading flag even when no player
		// service exists yet.
		if (viewQuery.id(R.id.nowPlayingBar).getView() != null && Managers.getPlaybackManager().getCurrentTrackGuid().isEmpty()) {
			setNowPlayingBarVisibility(false);
            Managers.getPlaybackManager().setLoading(false);
		}

		// Without a bound player service or a bar in this layout there is nothing more to update.
		if (Managers.getPlaybackManager().mAudioPlayerSrv == null
				|| viewQuery.id(R.id.nowPlayingBar).getView() == null) {
			return;
		}

		if (!Managers.getPlaybackManager().getCurrentTrackGuid().equals("")) {
			// Check whether the now playing bar is currently hidden
			if ((viewQuery.id(R.id.nowPlayingBar).getView().getVisibility() == View.INVISIBLE
					|| viewQuery.id(R.id.nowPlayingBar).getView().getVisibility() == View.GONE)) {
				setNowPlayingBarVisibility(true);
			}
		} else if (viewQuery.id(R.id.nowPlayingBar).getView().getVisibility() == View.VISIBLE) {
			setNowPlayingBarVisibility(false);
		}

		// true asks the server for the saved state, and the timer ticks later pass false to avoid
		// repeated calls.
		updateNowPlayingInfo(true);

		// Starts Are You Still There (RESET IT!) **************************************************************************
		startAreYouStillThereCheck();

		// When a track is loaded and online, the preview starts collapsed. Setting the flag first
		// makes initSmartRadioPreview skip the recommender request until the user taps the title
		// bar.
		if (!Managers.getPlaybackManager().getCurrentTrackGuid().isEmpty()
				&& !Managers.getOfflineModeManager().isOfflineModeEnabled()) {
			// Set collapsed by default
			smartRadioPreviewCollapsed = true;
            viewQuery.id(R.id.smartRadioPreviewLayout).getView().setVisibility(View.VISIBLE);
			collapseSmartRadioPreview();
			if (viewQuery.id(R.id.smartRadioPreviewLayout).getView() != null && (viewQuery
					.id(R.id.smartRadioPreviewLayout).getView().getHeight() > 0)) {
				initSmartRadioPreview(false);
			} else {
				final RelativeLayout layout = (RelativeLayout) findViewById(R.id.smartRadioPreviewLayout);
				layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						initSmartRadioPreview(false);
					}
				});
			}
		}
	}

	/**
	 * Moves the preview straight to its collapsed Y, with no animation, and shows the up arrow.
	 * The int cast drops fractions, for example 1540.6 becomes 1540, which still sits inside the
	 * 1-pixel state tolerance. Unmeasured views are handled after layout, but the flag below is
	 * set at once.
	 */
	private void collapseSmartRadioPreview() {
		if (viewQuery.id(R.id.smartRadioPreviewLayout).getView() != null && viewQuery
				.id(R.id.smartRadioPreviewLayout).getView().getHeight() > 0) {
			// Set collapsed by default
            viewQuery.id(R.id.smartRadioPreviewLayout).visibility(View.VISIBLE);
            viewQuery.id(R.id.smartRadioPreviewLayout).getView().setY((int) smartRadioPreviewCollapsedY);
			initSmartRadioPreviewTitle();
            viewQuery.id(R.id.smartRadioPreviewCloseButton).image(R.drawable.up);
		} else {
			final RelativeLayout layout = (RelativeLayout) findViewById(R.id.smartRadioPreviewLayout);
			layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    viewQuery.id(R.id.smartRadioPreviewLayout).visibility(View.VISIBLE);
                    viewQuery.id(R.id.smartRadioPreviewLayout).getView().setY((int) smartRadioPreviewCollapsedY);
					initSmartRadioPreviewTitle();
                    viewQuery.id(R.id.smartRadioPreviewCloseButton).image(R.drawable.up);
				}
			});
		}
		smartRadioPreviewCollapsed = true;
	}

	/**
	 * Expands or collapses the smart radio preview, waiting for its layout
	 * first if it has not been measured yet.
	 */
	private void toggleSmartRadioPreview() {
		// A translation needs the real current Y, so toggling waits for layout when the view has
		// no height yet.
		if (viewQuery.id(R.id.smartRadioPreviewLayout).getView() != null && viewQuery
				.id(R.id.smartRadioPreviewLayout).getView().getHeight() > 0) {
			translateSmartRadioPreview();
		} else {
			final RelativeLayout layout = (RelativeLayout) findViewById(R.id.smartRadioPreviewLayout);
			layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					translateSmartRadioPreview();
				}
			});
		}
	}

	/**
	 * An expanded preview animates down and a collapsed one animates up. Any other Y, such as
	 * mid-animation or not yet placed, snaps to collapsed. The title is refreshed when the
	 * animation ends because it depends on the final position.
	 */
	private void translateSmartRadioPreview() {
		if (Math.abs(viewQuery.id(R.id.smartRadioPreviewLayout).getView().getY() - smartRadioPreviewExpandedY) < 1.0) {
			// Expanded, so collapse it
			smartRadioPreviewCollapsed = true;
			viewQuery.id(R.id.smartRadioPreviewLayout).getView().animate().y(smartRadioPreviewCollapsedY)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							initSmartRadioPreviewTitle();
						}
					});
			viewQuery.id(R.id.smartRadioPreviewCloseButton).image(R.drawable.up);
		} else if (Math.abs(viewQuery.id(R.id.smartRadioPreviewLayout).getView()
				.getY() - smartRadioPreviewCollapsedY) < 1.0) {
			// Collapsed, so expand it
			smartRadioPreviewCollapsed = false;
			viewQuery.id(R.id.smartRadioPreviewLayout).getView().animate().y(smartRadioPreviewExpandedY)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							initSmartRadioPreviewTitle();
						}
					});
			viewQuery.id(R.id.smartRadioPreviewCloseButton).image(R.drawable.down);
		} else {
			collapseSmartRadioPreview();
		}
	}

	private void showSmartRadioPreviewNotAvailable(boolean notAvailable) {
		// Clears the suggested track's image and texts before showing or hiding the not-available
		// panel, so no stale suggestion remains.
		viewQuery.id(R.id.smartRadioPreviewTrackImage).image(-1);
		viewQuery.id(R.id.smartRadioPreviewTrackTitle).text("");
		viewQuery.id(R.id.smartRadioPreviewArtistTitle).text("");
		if (viewQuery.id(R.id.smartRadioPreviewNotAvailableLayout).getView() != null) {
			if (notAvailable) {
				viewQuery.id(R.id.smartRadioPreviewNotAvailableLayout).getView().setVisibility(View.VISIBLE);
			} else {
				viewQuery.id(R.id.smartRadioPreviewNotAvailableLayout).getView().setVisibility(View.GONE);
			}
		}
	}

	/**
	 *
	 * Starts the check for "Are you there" master thread This method always
	 * RESET IT
	 */
	private void startAreYouStillThereCheck() {
		// Using Master Thread
		Managers.getAreYouStillThereManager().startMasterThread(new MasterThreadManager.MasterThreadListener() {
			/**
			 * Updates the player progress and checks for copyright block
			 */
			@Override
			public void onTimerUpdate() {

				currentActivity.runOnUiThread(new Runnable() {
					public void run() {

						if (!viewQuery.getContext().equals(currentActivity)) {
							viewQuery = new AQuery(currentActivity);
						}
						if (viewQuery.id(R.id.nowPlayingBar).getView() != null) {
							updatePlayerProgress();
						}
						if (currentActivity instanceof PlayerActivity) {
							((PlayerActivity) currentActivity).updatePlayer();
						}
						if (AudioTrackManager.isTrackCopyrightBlocked()) {
							showCopyrightBlockDialog();
						}
					}
				});

			}

			@Override
			public void onUserInteractionRecieved() {
				// Any interaction hides a visible "are you still there" overlay.
				currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						if (!viewQuery.getContext().equals(currentActivity)) {
							viewQuery = new AQuery(currentActivity);
						}

						AreYouStillThere areYouStillThere = (AreYouStillThere) viewQuery.id(R.id.areYouStillThere)
								.getView();
						if (areYouStillThere != null && areYouStillThere.getVisibility() == View.VISIBLE) {
							areYouStillThere.setVisibility(View.GONE);
						}
					}

				});

			}

			@Override
			public void onUserInteractionNotRecieved() {
				// After a period with no interaction, while music plays online, the overlay is
				// shown and playback pauses. Offline playback is not paused by this check.
				currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						if (!viewQuery.getContext().equals(currentActivity)) {
							viewQuery = new AQuery(currentActivity);
						}

						if (Managers.getPlaybackManager().isPlaying()
								&& !Managers.getOfflineModeManager().isOfflineModeEnabled()) {
							AreYouStillThere areYouStillThere = (AreYouStillThere) viewQuery.id(R.id.areYouStillThere)
									.getView();
							if (areYouStillThere != null && (areYouStillThere.getVisibility() == View.GONE
									|| areYouStillThere.getVisibility() == View.INVISIBLE)) {
								areYouStillThere.setVisibility(View.VISIBLE);
							}

							Managers.getPlaybackManager().pause();
						}
					}
				});

			}
		});
	}

	/**
	 * Fail over for the geocoder
	 */
	private void startFailoverGeocoderOpenStreet(final Location location) {
		// Last geocoding fallback. On success the returned string is verified as the country. On
		// failure a previously stored code is verified if one exists, otherwise the user is routed
		// through blockCountry("unknown"). An exception also blocks and closes this screen.
		try {
			final String lat = String.valueOf(location.getLatitude());
			final String lng = String.valueOf(location.getLongitude());
			Managers.getPreferencesManager().setGPSLatitude(String.valueOf(location.getLatitude()));
			Managers.getPreferencesManager().setGPSLongitude(String.valueOf(location.getLongitude()));

			Managers.getGeoFenceManager().getLocationInfoOpenStreet(lat, lng,
					new GeoFenceManager.LocationInfoOpenStreetPostRequestListener() {

						@Override
						public void networkUnavailable() {
							setNetworkStatus(false);
						}

						@Override
						public void onLocationInfoPostRequestSuccess(String countryName) {
							verifyCountry(countryName);

							setNetworkStatus(true);
						}

						@Override
						public void onLocationInfoPostRequestFailure(String errorMessage) {
							logger.error("An exception occurred while determining location.", errorMessage);
							if (Managers.getPreferencesManager().getCountryCode().equals("")) {
								// Check if we have stored it before.. else we'll block
								blockCountry("unknown");
								return;
							} else {
								verifyCountry(Managers.getPreferencesManager().getCountryCode());
							}
						}
					});
		} catch (Exception e) {
			logger.error("An exception occurred while determining location.", e);
			blockCountry("unknown");

			finish();
		}
	}

	/**
	 * Make API Call to check if which country this user based on his cords
	 *
	 * @param location
     */
    private void startFailoverGeocoder(final Location location) {
		// Second geocoding step, used after the device Geocoder fails. The coordinates are sent as
		// one "lat,lng" string, for example "51.5,-0.12". The first address's country code is
		// verified. An empty result, failure or exception moves on to the OpenStreet lookup.
		try {
			final String logStr = Double.toString(location.getLatitude()) + ","
					+ Double.toString(location.getLongitude());
			Managers.getPreferencesManager().setGPSLatitude(String.valueOf(location.getLatitude()));
			Managers.getPreferencesManager().setGPSLongitude(String.valueOf(location.getLongitude()));

			Managers.getGeoFenceManager().getLocationInfo(logStr,
					new GeoFenceManager.LocationInfoPostRequestListener() {

						@Override
						public void networkUnavailable() {
							setNetworkStatus(false);
						}

						@Override
						public void onLocationInfoPostRequestSuccess(List<Address> addresses) {
							if (addresses.size() > 0) {
								String countryCodeAndroid = addresses.get(0).getCountryCode();
								verifyCountry(countryCodeAndroid);
							} else {
								logger.error("Country Code not found...");
								startFailoverGeocoderOpenStreet(location);
							}

							setNetworkStatus(true);
						}

						@Override
						public void onLocationInfoPostRequestFailure(String errorMessage) {
							logger.error("Country Code not found...");
							startFailoverGeocoderOpenStreet(location);
						}
					});

		} catch (Exception e) {
			logger.error("An exception occurred while determining location.", e);
			logger.error("Country Code not found...");
			startFailoverGeocoderOpenStreet(location);
		}
	}

	/**
	 * Starts the location listener used to check whether the user's country
	 * is allowed.
	 * 
	 * Nowhere except in Splash + Menu Activity can the user start location
	 * listener
	 */
	private void startLocationListener() {

		// Only the menu and splash screens start the country check. Other screens return
		// immediately.
		if (!(this instanceof MenuActivity || this instanceof SplashActivity)) {
			return;
		}

		//Check to avoid Country Blocking API spam, test connection (wont call 'blockCountry(String c) if fails)
		Managers.getConnectionIntegrityManager().checkAPI(new ConnectionIntegrityManager.ConnectionIntegrityAPIResponseListener() {
			@Override
			public void onConnectionIntegrityAPIResponseSuccess(String result) {
				// Location updates start only after the API is reachable and fine location is
				// granted. If the API check fails while online, the whole method runs again after
				// 500 ms.
				if (ContextCompat.checkSelfPermission(BaseActivity.this,
						android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

					SmartLocation.with(PartnerApplication.getContext()).location()
							.start(new OnLocationUpdatedListener() {
								@Override
								public void onLocationUpdated(Location location) {
									try {
										Bundle bundle = location.getExtras();
										boolean isMockSettingsON = false;
										// The mock flag comes from the location's extras bundle.
										// The dialog's OK button closes the screen, but this
										// update is still geocoded below.
										if (bundle != null && bundle.getBoolean("mockLocation", false)) {
											isMockSettingsON = true;
										}

										if (isMockSettingsON) {
											//throw alert to inform user that hes using mock location
											AlertDialog.Builder builder;
											builder = new AlertDialog.Builder(BaseActivity.this);
											builder.setMessage(getString(R.string.ApplicationsNeedsMockLocationDisabled))
													.setNeutralButton(getString(R.string.ok), GPSMockSettingsEnabledListener)
													.setCancelable(false);

											mockLocationDialog = builder.create();
											mockLocationDialog.setCanceledOnTouchOutside(false);
											mockLocationDialog.show();
										}

										// Set Latitude / Longitude of user, might be needed later
										Managers.getPreferencesManager()
												.setGPSLatitude(String.valueOf(location.getLatitude()));
										Managers.getPreferencesManager()
												.setGPSLongitude(String.valueOf(location.getLongitude()));

										new AsyncTask() {
											@Override
											protected Object doInBackground(Object[] params) {
												// The device Geocoder does network I/O, so it runs
												// in doInBackground, and the result is handled in
												// onPostExecute on the UI thread.
												return geocodeLocation((Location[]) params);
											}

											@Override
											protected void onPostExecute(Object addresses) {
												handleAddresses((List<Address>) addresses);
											}

											/**
											 * Get a list of addresses near input coordinates.
											 *
											 * @param params Locations to get addresses.
											 * @return List of addresses
											 */
											protected List<Address> geocodeLocation(Location... params) {
												try {
													Geocoder geocoder = new Geocoder(BaseActivity.this, Locale.getDefault());
													// At most one address is requested. A timeout
													// message returns an empty list and any other
													// IOException returns null. handleAddresses sends
													// both to the next geocoding step.
													return geocoder.getFromLocation(params[0].getLatitude(),
															params[0].getLongitude(), 1);
												} catch (IOException e) {
													if (e.getMessage().equals("Timed out waiting for response from server")) {
														//timed out issue, return counter as if nearby result
														return new ArrayList<Address>();
													}
												}
												return null;
											}

											/**
											 * Verify the result of a geocode operation.
											 *
											 * @param addresses Result
											 */
											protected void handleAddresses(List<Address> addresses) {

												if (addresses != null && addresses.size() > 0) {
													String countryCodeAndroid = addresses.get(0).getCountryCode();
													verifyCountry(countryCodeAndroid);
												} else {
													logger.error("Country Code not found...");
													startFailoverGeocoder(location);
												}

											}
										}.execute(new Location[] { location });
									} catch (Exception e) {
										// Log that the geocoder failed and we try another one
										logger.error("An exception occurred while determining location.", e);
										startFailoverGeocoder(location);
									}
								}
							});
				}
			}

			@Override
			public void onConnectionIntegrityAPIResponseFailure(String errorMessage) {
				if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					startLocationListener();
				}
			}
		});
	}

    /**
     * The code is stored before the server answers, so the "unknown" paths in blockCountry and the
     * OpenStreet step can reuse it later.
     */
    private void verifyCountry(String countryCodeAndroid) {
        // Verify location against API
        Managers.getPreferencesManager().setCountryCode(countryCodeAndroid);

        Managers.getCountryManager().getCountry(countryCodeAndroid,
                new CountryManager.CountryResponseListener() {

                    @Override
                    public void networkUnavailable() {
                        setNetworkStatus(false);
                    }

                    @Override
                    public void onCountryResponseListenerSuccess(CountryModel countryModel) {
                        setNetworkStatus(true);
                        // The sneak-peek, free and premium permissions for the country are stored
                        // on every successful reply. Blocking then follows only if the country is
                        // marked blocked.
                        Managers.getPreferencesManager().setSneakPeekAllowed(countryModel.isAllowSneakPeek());
                        Managers.getPreferencesManager().setFreeAllowed(countryModel.isAllowFree());
                        Managers.getPreferencesManager().setPremiumAllowed(countryModel.isAllowPremium());
                        if (countryModel.isBlocked()) {
                            blockCountry(countryCodeAndroid);
                        }
                    }

                    @Override
                    public void onCountryResponseListenerFailure(String errorMessage) {
                        setNetworkStatus(true);
                        // On failure the user is blocked when no country model is cached or the
                        // cached one is blocked. Only a cached model that allows the country keeps
                        // access.
                        if ((Managers.getCountryManager().getCountryModel() != null
                                && Managers.getCountryManager().getCountryModel().isBlocked())
                                || Managers.getCountryManager().getCountryModel() == null) {
                            blockCountry(countryCodeAndroid);
                        }
                        logger.error(errorMessage);
                    }
                });

        // Schedule the daily notification alarm once
        if (!Managers.getPreferencesManager().isNotificationAlarmSet()) {
            // Set up once, based on a stored flag: a daily RTC_WAKEUP broadcast at 17:00:00 local
            // time today. If that time has already passed, AlarmManager fires the first one right
            // away.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 17);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            Intent alarmIntent = new Intent(BaseActivity.this, NotificationAlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(BaseActivity.this, 0, alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager am = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pendingIntent);

            Managers.getPreferencesManager().setNotificationAlarmSet(true);
        }
    }

	/**
	 * Appends a toast message on the current screen
	 */
	public void displayToastMessage(String message, boolean shouldTakeLongTime) {
		// The custom toast layout is inflated, given centered text and placed at screen center.
		// The flag selects LENGTH_LONG or LENGTH_SHORT.
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.toastText);
		text.setText(message);
		text.setGravity(Gravity.CENTER);

		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(shouldTakeLongTime == true ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * This will update the position and remaining time
	 * bar seek position and remaining time left
	 */
	private void updatePlayerProgress() {

		// / This will check if we're currently playing / and update the now
        // playing bar accordingly.
		boolean isPlaying = Managers.getPlaybackManager().isPlaying();
		// This is related to the button = if it updated anyway, if it didn't do
		// so the button will not be shown until it does
		boolean isDurationSet = Managers.getPlaybackManager().getPlaybackDuration() > 0;

		// Add support to update the Now Playing Bar relative to the ON /
		// BUFFERING / PAUSED STATE
		if (isPlaying && isDurationSet) {
            // Four states from playing and a positive duration. Playing with a duration shows an
            // enabled pause button. Not playing with no duration shows a disabled pause and keeps
            // the bar only while loading. Playing with no duration shows a disabled pause. Paused
            // shows an enabled play button.
            viewQuery.id(R.id.nowPlayingPlayPauseButton).getImageView()
					.setImageResource(R.drawable.av_pause_dark);
            viewQuery.id(R.id.nowPlayingPlayPauseButton).getImageView()
					.setEnabled(true);
			setNowPlayingBarVisibility(true);
		} else if (!isPlaying && !isDurationSet) {
            viewQuery.id(R.id.nowPlayingPlayPauseButton).getImageView()
					.setImageResource(R.drawable.av_pause_dark);
            viewQuery.id(R.id.nowPlayingPlayPauseButton).getImageView()
					.setEnabled(false);
			// Keep the bar visible while a track is loading
			if (Managers.getPlaybackManager().isLoading()) {
				setNowPlayingBarVisibility(true);
			}
		} else if (isPlaying && !isDurationSet) {
            viewQuery.id(R.id.nowPlayingPlayPauseButton).getImageView()
					.setImageResource(R.drawable.av_pause_dark);
            viewQuery.id(R.id.nowPlayingPlayPauseButton).getImageView()
					.setEnabled(false);
		} else { // This is for a paused state
            viewQuery.id(R.id.nowPlayingPlayPauseButton).getImageView()
					.setImageResource(R.drawable.av_play_dark);
            viewQuery.id(R.id.nowPlayingPlayPauseButton).getImageView()
					.setEnabled(true);
			setNowPlayingBarVisibility(true);
		}

		// Set bar to max duration
		int duration = Managers.getPlaybackManager().getPlaybackDuration();
        // The bar's max is set to the track duration and its progress to the position, so both use
        // the same units from the playback manager.
        viewQuery.id(R.id.positionBar).getProgressBar().setIndeterminate(false);
        viewQuery.id(R.id.positionBar).getProgressBar().setMax(duration);

		// Update bar to current position
		int position = Managers.getPlaybackManager().getPlaybackPosition();
        viewQuery.id(R.id.positionBar).getProgressBar().setProgress(position);

		// While the radio is queued, the playing-next countdown shows the time left in the current
		// track. For example, duration 200000 and position 150000 formats 50000.
		if (AudioTrackManager.isPlayRadioNext()) {
            viewQuery.id(R.id.smartRadioPreviewStartRadioLayout).visibility(View.GONE);
            viewQuery.id(R.id.smartRadioPreviewPlayingNextLayout).getView().setVisibility(View.VISIBLE);
            viewQuery.id(R.id.smartRadioPreviewPlayingNextTimer).text(
					Utils.getInstance().getTimeString(duration - position));
		}

		initSmartRadioPreviewTitle();

		// Update now playing bar
		updateNowPlayingInfo(false);
	}

	/**
	 * Updates the nowplaying information for the PersistentPlayer in ui fw.
	 * 
	 * @param callBackend
	 *            Whether the saved state of the track should be requested.
	 */
	private void updateNowPlayingInfo(boolean callBackend) {
		// Called on every timer tick, so exceptions are only logged instead of stopping the tick
		// loop.
		try {
			if (Managers.getPlaybackManager().getCurrentTrackGuid().isEmpty()) {
				setNowPlayingBarVisibility(false);
				return;
			}
			if (callBackend) {
				updateNowPlayingSaveButton();

			}

			// The texts and the preview are refreshed only when the shown title or artist differs
			// from the playback manager's, which marks a track change.
			if (viewQuery.id(R.id.nowPlayingTrackTitle).getText()
					.equals(Managers.getPlaybackManager().getCurrentTrackTitle())
					&& viewQuery.id(R.id.nowPlayingTrackArtist).getText()
							.equals(Managers.getPlaybackManager().getCurrentArtistName())) {
				// Do Nothing
			} else {
                // Selecting the TextViews is what lets long titles scroll as a marquee.
                viewQuery.id(R.id.nowPlayingTrackTitle).getTextView().setSelected(true);
                viewQuery.id(R.id.nowPlayingTrackArtist).getTextView()
						.setSelected(true);

                viewQuery.id(R.id.nowPlayingTrackTitle)
						.text(Managers.getPlaybackManager().getCurrentTrackTitle());
                viewQuery.id(R.id.nowPlayingTrackArtist)
						.text(Managers.getPlaybackManager().getCurrentArtistName());

				updateNowPlayingSaveButton();
				if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
					// Looks that PlayButton Bar was triggered before Track
					// Start
					// happened
					if (viewQuery.id(R.id.smartRadioPreviewLayout).getView() != null && (viewQuery
							.id(R.id.smartRadioPreviewLayout).getView().getHeight() > 0)) {
						initSmartRadioPreview(false);
					} else {
						final RelativeLayout layout = (RelativeLayout) findViewById(R.id.smartRadioPreviewLayout);
						layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								initSmartRadioPreview(false);
							}
						});
					}
				}

			}

			// An expanded Y of 0 or less means the preview positions were never computed, so
			// initialisation runs now, waiting for layout if needed.
			if (smartRadioPreviewExpandedY <= 0 && !Managers.getOfflineModeManager().isOfflineModeEnabled()) {
				// Looks that PlayButton Bar was triggered before Track Start
				// happened
				if (viewQuery.id(R.id.smartRadioPreviewLayout).getView() != null && (viewQuery
						.id(R.id.smartRadioPreviewLayout).getView().getHeight() > 0)) {
					initSmartRadioPreview(false);
				} else {
					final RelativeLayout layout = (RelativeLayout) findViewById(R.id.smartRadioPreviewLayout);
					layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							initSmartRadioPreview(false);
						}
					});
				}
				return;
			}
		} catch (Exception e) {
			logger.error("updateNowPlayingInfo:" + e.getMessage());
		}
	}

	private void saveSmartRadioPreviewTrack(final String guid) {
		// The saved state is read from the label text compared with the localized "save" string. A
		// match adds the track and anything else removes it. The label changes only on success.
		if (viewQuery.id(R.id.smartRadioPreviewSaveText).getText().toString().equals(getString(R.string.save))) {
			String[] guids = new String[] { guid };
			Managers.getSavedPlaylistManager().addSavedPlaylistItems(SavedPlaylistManager.TYPE_TRACK, "savedTrack",
					guids, new SavedPlaylistManager.SavedPlaylistItemsPostListener() {

						@Override
                        public void networkUnavailable() {
                            setNetworkStatus(false);
                        }

						@Override
						public void onSavedPlaylistPostListenerSuccess() {
							LayoutInflater inflater = getLayoutInflater();
							View layout = inflater.inflate(R.layout.toast_saved,
									(ViewGroup) findViewById(R.id.toast_layout_root));

							Toast toast = new Toast(BaseActivity.this);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.setDuration(Toast.LENGTH_SHORT);
							toast.setView(layout);
							toast.show();

                            setNetworkStatus(true);

                            viewQuery.id(R.id.smartRadioPreviewSaveImage).image(R.drawable.saved);
                            viewQuery.id(R.id.smartRadioPreviewSaveText).text(
									getString(R.string.saved));
						}

						@Override
						public void onSavedPlaylistPostListenerFailure(String errorMessage) {
							logger.error(errorMessage);
						}

						@Override
						public void onSneakPeekExpired() {
							sneakPeekExpired();
						}
					}, 0);
		} else {
			Managers.getSavedPlaylistManager().deleteSavedPlaylistItem(SavedPlaylistManager.TYPE_TRACK, guid,
					"savedTrack", new SavedPlaylistManager.SavedPlaylistItemsPostListener() {

						@Override
                        public void networkUnavailable() {
                            setNetworkStatus(false);
                        }

						@Override
						public void onSavedPlaylistPostListenerSuccess() {
                            setNetworkStatus(true);

							LayoutInflater inflater = getLayoutInflater();
							View layout = inflater.inflate(R.layout.toast_deleted,
									(ViewGroup) findViewById(R.id.toast_layout_root));

							Toast toast = new Toast(BaseActivity.this);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.setDuration(Toast.LENGTH_SHORT);
							toast.setView(layout);
							toast.show();

                            viewQuery.id(R.id.smartRadioPreviewSaveImage).image(R.drawable.save);
                            viewQuery.id(R.id.smartRadioPreviewSaveText).text(
									getString(R.string.save));
						}

						@Override
						public void onSavedPlaylistPostListenerFailure(String errorMessage) {
							logger.error(errorMessage);
						}

						@Override
						public void onSneakPeekExpired() {
							sneakPeekExpired();
						}
					}, 0);
		}
	}

	private void updateSmartRadioPreviewSaveButton(String guid) {
		// An empty guid makes no request. A failed request leaves the label as it is.
		if (!guid.isEmpty()) {
			Managers.getDetailsManager().getDetails(guid, null, null, null,
					new DetailsManager.DetailsResponseListener() {

						@Override
                        public void networkUnavailable() {
                            setNetworkStatus(false);
                        }

						@Override
						public void onDetailsResponseListenerSuccess(DetailsModel detailsModel) {
							if (detailsModel.isTrackSaved()) {
                                viewQuery.id(R.id.smartRadioPreviewSaveImage).image(R.drawable.saved);
                                viewQuery.id(R.id.smartRadioPreviewSaveText).text(
										getString(R.string.saved));
							} else {
                                viewQuery.id(R.id.smartRadioPreviewSaveImage).image(R.drawable.save);
                                viewQuery.id(R.id.smartRadioPreviewSaveText).text(
										getString(R.string.save));
							}
						}

						@Override
						public void onDetailsResponseListenerFailure(String errorMessage) {
						}

						@Override
						public void onSneakPeekExpired() {
							sneakPeekExpired();
						}
					}, 0);
		}
	}

	/**
	 * Toggles the save button to/from saved/save!
	 */
	public void updateNowPlayingSaveButton() {
		if (viewQuery.id(R.id.nowPlayingSaveButton).getImageView() != null) {
            // The button is disabled while the saved state is fetched, so a tap cannot act on an
            // old tag. It is enabled again only on success, and the tag is set to the drawable id
            // that onNowPlayingSaveClicked compares against.
            viewQuery.id(R.id.nowPlayingSaveButton).getImageView().setEnabled(false);
			if (!Managers.getPlaybackManager().getCurrentTrackGuid().isEmpty()) {
				Managers.getDetailsManager().getDetails(Managers.getPlaybackManager().getCurrentTrackGuid(),
						null, null, null, new DetailsManager.DetailsResponseListener() {

							@Override
                            public void networkUnavailable() {
                                setNetworkStatus(false);
                            }

							@Override
							public void onDetailsResponseListenerSuccess(DetailsModel detailsModel) {
								if (viewQuery.id(R.id.nowPlayingSaveButton).getImageView() != null) {
                                    viewQuery.id(R.id.nowPlayingSaveButton).getImageView()
											.setEnabled(true);
									int savedIcon;
									if (detailsModel.isTrackSaved()) {
										savedIcon = R.drawable.saved;
                                        viewQuery.id(R.id.nowPlayingSaveButton).image(savedIcon);
									} else {
										savedIcon = R.drawable.save;
                                        viewQuery.id(R.id.nowPlayingSaveButton).image(savedIcon);
									}
                                    viewQuery.id(R.id.nowPlayingSaveButton).getImageView()
											.setTag(savedIcon);
								}
							}

							@Override
							public void onDetailsResponseListenerFailure(String errorMessage) {
							}

							@Override
							public void onSneakPeekExpired() {
								sneakPeekExpired();
							}
						}, 0);
			}
		}

	}

	/**
	 * Generic method used here + others to set the current state of
	 * connectivity. If the network status is false, then we need to disable all
	 * audio tracks and fallback to offline our user interface / relative call
	 * any offline parts available.
	 * 
	 * @param status
	 */
	public void setNetworkStatus(boolean status) {

		// Online requires three things: the caller reports success, the system has a connected
		// network, and forced offline mode is off. Coming back from offline returns to the menu.
		// Otherwise, connected but failing means limited connectivity, and no network or forced
		// mode means unavailable.
		if (!viewQuery.getContext().equals(currentActivity)) {
			viewQuery = new AQuery(currentActivity);
		}
		// Check that we have a valid relation to the connectivity service
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// Poll for the connectivity status as we go along
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		boolean connected = (networkInfo != null && networkInfo.isConnected());

		if (connected && status == true && !Managers.getOfflineModeManager().isForcedOfflineModeEnabled()) { // We
																																// have
																																// internet

			if (Managers.getOfflineModeManager().isOfflineModeEnabled()) {
				// Lets pop a new activity - here, since the user was
				// disconnected
                viewQuery.id(R.id.networkUnavailable).visibility(View.GONE);

				// Leaving offline mode reopens the main menu with CLEAR_TOP, so offline-only
				// screens above it are removed.
				Managers.getOfflineModeManager().setOfflineModeEnabled(false);
				Intent mainMenu = new Intent(BaseActivity.this, MenuActivity.class);
				mainMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainMenu);
			} // else do nothing

			// Hide network unavailable field
            viewQuery.id(R.id.networkUnavailable).visibility(View.GONE);

			Managers.getOfflineModeManager().setOfflineModeEnabled(false);
			if (limitedConnectivityShown) {
				if (viewQuery.id(R.id.limitedConnectivityLayout).getView() != null) {
                    viewQuery.id(R.id.limitedConnectivityLayout).getView()
							.setVisibility(View.GONE);
				}
				// Cancelling stops the timer's repeats, and the flag lets the next limited episode
				// start a new task.
				limConnTask.handler.removeCallbacks(limConnTask);
				limConnTask.cancel();
				limitedConnectivityShown = false;
			}

		} else { // No or limited internet

			if (connected && !Managers.getOfflineModeManager().isForcedOfflineModeEnabled()) {

				// Limited connectivity
				if (viewQuery.id(R.id.limitedConnectivityLayout).getView() != null) {
                    viewQuery.id(R.id.limitedConnectivityLayout).getView()
							.setVisibility(View.VISIBLE);

					// Starts once per limited episode. A fresh task is needed because a cancelled
					// TimerTask cannot be rescheduled, and the text then alternates every 2000 ms
					// after a first delay of 2000 ms.
					if (!limitedConnectivityShown) {
						limConnTask.cancel();
						limConnTask = new LimConnTimerTask(limConnTextHandler);
						new Timer().scheduleAtFixedRate(limConnTask, 2 * 1000, 2 * 1000);

						limitedConnectivityShown = true;
					}
				}

			} else {
				viewQuery.id(R.id.networkUnavailable).visibility(View.VISIBLE);

			}

			// Playback is torn down only on the first switch into offline, not on later calls
			// while already offline.
			if (!Managers.getOfflineModeManager().isOfflineModeEnabled()) {
                terminateMediaPlayer();
			}

			// In forced offline mode no ping loop runs, so the app stays offline until the mode is
			// changed elsewhere.
			if (!Managers.getOfflineModeManager().isForcedOfflineModeEnabled()) {
				// Start the until the service starts refresh loop
				startNetworkConnectionCheck();
			}

			Managers.getOfflineModeManager().setOfflineModeEnabled(true);

			// Check is the current activity isn't allowed offline - go back to
			// main menu
			if (Managers.getOfflineModeManager().isActivityAllowedOffline(BaseActivity.this) == false) {
				Intent mainMenu = new Intent(BaseActivity.this, MenuActivity.class);
				mainMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainMenu);

				finish();
			}
		}
	}

	/**
	 * Displays the copyright block dialog and skips the blocked track
	 */
	private void showCopyrightBlockDialog() {

        // Not shown on the splash screen. An earlier dialog is closed first so only one is on
        // screen.
        if (currentActivity instanceof SplashActivity) return;

        if (copyrightBlockDialog != null) {
            copyrightBlockDialog.dismiss();
        }
		copyrightBlockDialog = new Dialog(currentActivity, R.style.FullscreenTransparentTheme);

		final TrackModel blockedTrack = AudioTrackManager.getBlockedTrack();
		// The blocked track is read, then the flag is cleared, so the next timer tick does not
		// show the dialog again.
		AudioTrackManager.setTrackCopyrightBlocked(false, null);
		// Manager type values 1, 2 and 3 each advance their own manager past the blocked track.
		// Type 2 advances only when its playlist has more than one track.
		if (Managers.getPlaybackManager().getAudioTrackManagerType() == 1) {
			Managers.getBrowseAudioTrackManager().getNextTrack(true, null);
        } else if (Managers.getPlaybackManager().getAudioTrackManagerType() == 2) {
            if (Managers.getCPAudioTrackManager().getPlaylistSize() > 1) {
                Managers.getCPAudioTrackManager().getNextTrack(true, null);
            }
		} else if (Managers.getPlaybackManager().getAudioTrackManagerType() == 3) {
			Managers.getRecommenderEngineAudioTrackManager().getNextTrack(true, null);
		}

		copyrightBlockDialog.setContentView(R.layout.copyright_block_dialog);
		ImageView closeButton = (ImageView) copyrightBlockDialog.findViewById(R.id.closeButton);
		final RelativeLayout copyRightLayout = (RelativeLayout) copyrightBlockDialog
				.findViewById(R.id.copyright_dialog_layout);

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				copyrightBlockDialog.dismiss();
			}
		});

		copyRightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				copyrightBlockDialog.dismiss();
			}
		});
		TextView trackTitle = (TextView) copyrightBlockDialog.findViewById(R.id.trackName);
		TextView artistName = (TextView) copyrightBlockDialog.findViewById(R.id.artistName);
		SimpleDraweeView coverImage = (SimpleDraweeView) copyrightBlockDialog.findViewById(R.id.coverImage);

		trackTitle.setText(blockedTrack.getName());
		artistName.setText(blockedTrack.getArtistName());
		coverImage.setImageURI(Uri.parse(blockedTrack.getCoverImage()));

		copyrightBlockDialog.setCanceledOnTouchOutside(true);
		copyrightBlockDialog.setCancelable(true);
		copyrightBlockDialog.show();

		final RelativeLayout layout = (RelativeLayout) copyrightBlockDialog
				.findViewById(R.id.copyright_dialog_body);

		// Animate the view sliding in
		TranslateAnimation animate = new TranslateAnimation(layout.getWidth() + copyRightLayout.getWidth(), 0, 0, 0);
		animate.setDuration(500);

		layout.startAnimation(animate);

		// Set the timer closure RIGHT below
		layout.postDelayed(new Runnable() {
			public void run() {
				// Animate the view sliding out
				TranslateAnimation animate = new TranslateAnimation(0,
						layout.getWidth() + copyRightLayout.getWidth(), 0, 0);
				animate.setDuration(500);
				animate.setFillAfter(true);
				animate.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation a) {
						// Calling this again to make sure nothing is missed
						copyrightBlockDialog.dismiss();
					}

					@Override
					public void onAnimationRepeat(Animation a) {
					}

					@Override
					public void onAnimationStart(Animation a) {
					}
				});

				layout.startAnimation(animate);
			}
		}, 7 * 1000);

	}

	/**
	 * Partner specific network check tasks for checking (using ping) if the
	 * user is now connected.
	 *
	 */
    class NetworkConnectionCheckTask extends AsyncTask {
		/**
		 * Ping the server and see if we're still alive.
		 *
		 */
		protected Boolean pingServer(Void... params) {
			// Runs in doInBackground, off the UI thread. Both timeouts bound how long one ping can
			// take.
			HttpURLConnection urlc = null;
			try {
				// Only an HTTP 200 from the ping endpoint counts as connected. The connect and read
				// timeouts are 2000 ms each, so a try cannot hang. Any IOException counts as not
				// connected.
				URL url = new URL(PartnerConfig.getInstance().getBaseURLv3() + "/ping");
				// Open a connection to the address.
				urlc = (HttpURLConnection) url.openConnection();
				urlc.setRequestProperty("User-Agent", "test");
				urlc.setRequestProperty("Connection", "close");
				urlc.setConnectTimeout(2000);
				urlc.setReadTimeout(2000);
				urlc.connect();
				if (urlc.getResponseCode() == 200) {
					return true;
				}
			} catch (IOException ex) {
				return false;
			} finally {
				if (urlc != null) {
					urlc.disconnect();
				}
			}
			return false;
		}

		/**
		 * Callback method for check the result of the method pingServer().
		 * 
		 * @param val
		 *            true if the ping was successful.
		 */
		protected void onPingResult(Boolean val) {
			// Runs on the UI thread. A successful ping stops the loop and rechecks status with the
			// system network state. A failed ping leaves the loop running.
			logger.error("networkconnected:" + val);

			if (val) {
				stopNetworkConnectionCheck();
                setNetworkStatus(true);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return pingServer((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onPingResult((Boolean) result);
		}
	}

	/**
	 * Handler and runnable that repeat the network check every 2 seconds
	 * until it is stopped.
	 */
	Handler networkCheckHandler = new Handler();

    /**
     * Each run starts one ping task and, while the loop is active, posts itself again 2 seconds
     * later. AsyncTask.execute runs tasks one after another, so slow pings queue up instead of
     * overlapping.
     */
    Runnable networkCheckRunnable = new Runnable() {
        public void run() {
            new NetworkConnectionCheckTask().execute(new Void[0]);
            if (!networkCheckStopped)
                networkCheckHandler.postDelayed(this, 2 * 1000);

        }
    };

	/**
	 * Starts a loop where and at the end we check whether we're still
	 * connected.
	 *
	 * This should only be started whenever we're experience some network
	 * instabilities
	 */
	private void startNetworkConnectionCheck() {
		// The static flag lets only one loop run across all screens, even though each activity has
		// its own handler.
		if (networkCheckStopped) {
			networkCheckStopped = false;
			networkCheckHandler.post(networkCheckRunnable);
		}
	}

	/**
	 * Stops network retries if we have a network again.
	 */
	private void stopNetworkConnectionCheck() {
		// Only the flag changes. A run already posted still starts one more ping, and after that
		// it does not reschedule.
		networkCheckStopped = true;
	}

	/**
	 * Terminates the media player immediately, this method must be called when
	 * we disconnect
	 *
	 * 
	 */
	private void terminateMediaPlayer() {
		// Clears the background services up
		Managers.getPlaybackManager().stop();
		// The notification is removed along with playback. Clearing the active manager's track
		// model and the loading flag lets showNowPlayingBar redraw the bar from the cleared state.
		Managers.getPlaybackManager().closeNotification();


		// Remove the background managers track model that is used to display something to the user
		if (Managers.getPlaybackManager().getAudioTrackManagerType() == AudioTrackManager.KEY_BROWSE_TRACK_MANAGER) {
			Managers.getBrowseAudioTrackManager().clearTrackModel();

		}else if (Managers.getPlaybackManager()
				.getAudioTrackManagerType() == AudioTrackManager.KEY_CUSTOM_PLAYLIST_TRACK_MANAGER) {
			Managers.getCPAudioTrackManager().clearTrackModel();

		}else if (Managers.getPlaybackManager()
				.getAudioTrackManagerType() == AudioTrackManager.KEY_RECOMMENDER_ENGINE_TRACK_MANAGER) {
			Managers.getRecommenderEngineAudioTrackManager().clearTrackModel();

		}
		// Clears the now playing ui
		Managers.getPlaybackManager().setLoading(false);

		showNowPlayingBar();

	}

	// Closes the activity when mock locations are enabled
	private DialogInterface.OnClickListener GPSMockSettingsEnabledListener = new DialogInterface.OnClickListener() {
		// The mock-location dialog has one button, and it closes the screen.
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
            finish();
        }
    };

	public void displayGPSSettingsDialog() {

		// The splash screen skips this check. Everywhere else a dialog is shown when no location
		// provider is on, and it is dismissed as soon as one is.
		if (this instanceof SplashActivity) return;

		LocationManager m_LocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		Settings.Secure.getString(this.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

		if (gpsSettingsDialog == null)
			gpsSettingsDialog = new Dialog(this, R.style.NoTitleTheme);

		// Check if location is offline, in this case prompt the dialog
        if (SmartLocation.with(this).location().state().isAnyProviderAvailable()) {
            // location enabled
            gpsSettingsDialog.dismiss(); // dismiss the dialog
            return;
        }

        gpsSettingsDialog.setContentView(R.layout.gps_dialog);

		Button yesButton = (Button) gpsSettingsDialog.findViewById(R.id.yes_button);
		Button noButton = (Button) gpsSettingsDialog.findViewById(R.id.no_button);
		ImageView refreshButton = (ImageView) gpsSettingsDialog.findViewById(R.id.refreshButton);

		yesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog stays open while the system settings are open. On return, the refresh
				// button runs the check again and dismisses it if a provider is now on.
				startActivity(locationSettingsIntent);
			}
		});

		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(BaseActivity.this, BaseActivity.this.getString(R.string.ApplicationNeedsGPSError),
						Toast.LENGTH_LONG).show();

				// Declining explains why location is needed and closes the screen.
				finish();
			}
		});

		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				displayGPSSettingsDialog();
			}
		});

		// Neither outside touches nor the back key close it, so the user must pick an action.
		gpsSettingsDialog.setCanceledOnTouchOutside(false);
		gpsSettingsDialog.setCancelable(false);
		gpsSettingsDialog.show();

	}

	/**
	 * Runs on a java.util.Timer thread, so each tick posts to the handler, which was created with
	 * the activity on the main thread, before touching views. Starting from false, the first tick
	 * shows the "you can still browse" text and sets the flag to true.
	 */
	private class LimConnTimerTask extends TimerTask {

		private Handler handler;

		public LimConnTimerTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {

			handler.post(new Runnable() {
				public void run() {
					if (limConnTextStatus) {
                        viewQuery.id(R.id.limitedConnectivityText).text(
								getString(R.string.limited_connectivity));
						limConnTextStatus = false;
					} else {
                        viewQuery.id(R.id.limitedConnectivityText).text(
								getString(R.string.you_can_still_browse));
						limConnTextStatus = true;
					}
				}
			});
		}
	}

	/**
	 * Opens or closes the given drawer, shifting the main view aside when
	 * opening.
	 */
	protected void toggleDrawer(DrawerLayout mDrawerLayout, int gravity) {
		// An open, visible drawer is closed. Otherwise the main view shifts by 80% of the content
		// width before opening, for example 864 px for a 1080 px width.
		if (mDrawerLayout.isDrawerOpen(gravity) && mDrawerLayout.getVisibility() == View.VISIBLE) {
			mDrawerLayout.closeDrawer(gravity);
		} else {

			// The shift is negative, toward the left, when the drawer opens from the right edge:
			// END in left-to-right layouts or START in right-to-left layouts.
			if ((gravity == Gravity.END
					&& getResources().getConfiguration().getLayoutDirection() != View.LAYOUT_DIRECTION_RTL)
					|| (gravity != Gravity.END
							&& getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)) {
				findViewById(R.id.mainView).setTranslationX(-(getWindow().findViewById(Window.ID_ANDROID_CONTENT).getWidth()*0.8f));
			} else {
				findViewById(R.id.mainView).setTranslationX(getWindow().findViewById(Window.ID_ANDROID_CONTENT).getWidth()*0.8f);
			}

			mDrawerLayout.openDrawer(gravity);
			mDrawerLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fades view in or out and sets the main container to the same final visibility. A null view
	 * is ignored. Showing also starts a 31-second countdown that updates the loading label once
	 * per second.
	 */
	public void animateLoadingScreen(final View view, TextView loadingLabel, final int visibility, float alpha,
			int duration, final String loadingSuffix) {
		if (view == null)
			return;

		boolean show = visibility == View.VISIBLE;

		if (show) {
			// Alpha starts at 0 so the fade begins from transparent. The label starts at the plain
			// loading text.
			view.setAlpha(0);
            viewQuery.id(loadingLabel).text(getString(R.string.loading));

			if (loadingCountDownTimer != null)
				loadingCountDownTimer.cancel();

			loadingCountDownTimer = new CountDownTimer(31000, 1000) {
				public void onTick(long millisUntilFinished) {
					if (view.getVisibility() == View.VISIBLE) {
						// Label by time remaining: above 20000 ms "loading", above 10000 ms "still
						// loading", then "longer than usual". That is about 11, 10 and 10 seconds.
						// Ticks only update the label while the view is visible.
						if (millisUntilFinished > 20000) {
                            viewQuery.id(loadingLabel).text(
									BaseActivity.this.getString(R.string.loading) + loadingSuffix);
						} else if (millisUntilFinished > 10000) {
                            viewQuery.id(loadingLabel).text(
									BaseActivity.this.getString(R.string.still_loading) + loadingSuffix);
						} else {
                            viewQuery.id(loadingLabel).text(
									BaseActivity.this.getString(R.string.longer_than_usual) + loadingSuffix);
						}

					}
				}

				public void onFinish() {
				}
			}.start();

		}

		// Both views are made visible before animating so a fade-out can be seen. The requested
		// visibility, such as GONE, is applied only when the animation ends.
		view.setVisibility(View.VISIBLE);
        viewQuery.id(R.id.frmMainContainer).visibility(View.VISIBLE);

		view.animate().setDuration(duration).alpha(show ? alpha : 0).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(visibility);
                viewQuery.id(R.id.frmMainContainer).visibility(visibility);
			}
		});
	}

}
