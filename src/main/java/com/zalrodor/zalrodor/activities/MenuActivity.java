/*
 * Hosts the main menu screen: on creation it mounts either a simple or a grid menu fragment
 * according to the stored menu mode, starts a welcome playlist when nothing is playing, and sends
 * device data to the server. Each resume restores and, when needed, cross-fades the time-of-day
 * background. Unless offline mode is on, each resume also fetches a server notification and shows
 * it in a dialog. Server calls go through the shared Managers singletons and answer through
 * listener callbacks, which call back into this activity to update network status or to report an
 * expired sneak peek. The back button opens an exit dialog instead of closing the screen.
 */
package com.zalrodor.zalrodor.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalrodor.components.managers.BrowseAudioTrackManager;
import com.zalrodor.components.managers.ForYouManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.NotificationManager;
import com.zalrodor.components.managers.RecentTrackManager;
import com.zalrodor.components.managers.SneakPeekManager;
import com.zalrodor.components.models.MobileDataModel;
import com.zalrodor.components.models.RecentTrackModel;
import com.zalrodor.components.models.TimeOfDayModel;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.constants.PartnerConfig;
import com.zalrodor.zalrodor.fragments.BaseFragment;
import com.zalrodor.zalrodor.fragments.MenuGridFragment;
import com.zalrodor.zalrodor.fragments.MenuSimpleFragment;

import java.util.ArrayList;
import java.util.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuActivity extends BaseActivity {

    private static final Logger logger = LoggerFactory.getLogger(MenuActivity.class.getSimpleName());

    /**
     * Values compared against the stored menu mode in onCreate; only 0 selects the simple menu,
     * and any other stored value falls through to the grid menu.
     */
    public final static int KEY_MENU_SIMPLE = 0;
    public final static int KEY_MENU_GRID = 1;

    /**
     * AQuery helper bound to this activity, created in onCreate and used by setupBackgroundUI to
     * find and animate the background image view.
     */
    AQuery aq;

    private Timer timer;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.trace("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        aq = new AQuery(this);
        aq.hardwareAccelerated11();
        BaseFragment fragment;
        if (Managers.getPreferencesManager().getMenuMode() == KEY_MENU_SIMPLE) {
            fragment = new MenuSimpleFragment();
            ((MenuSimpleFragment) fragment).setNavBarControl(findViewById(R.id.navBar));
        }
        else {
            fragment = new MenuGridFragment();
            ((MenuGridFragment) fragment).setNavBarControl(findViewById(R.id.navBar));
        }
        // replace rather than add, so the menu container holds only this fragment; the nav bar is
        // handed to the fragment before the transaction commits.
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_fragment, fragment).commit();

        // These three run once per creation, not on every resume; initWelcomePlaylist and
        // collectMobileData each return early when offline mode is enabled.
        initWelcomePlaylist();
        showSneakPeek();
        collectMobileData();
    }

    /**
     * Gathers device data with this activity as context and posts it to the server keyed by the
     * IMEI read from the collected model; skipped entirely in offline mode.
     */
    private void collectMobileData(){
        if (Managers.getOfflineModeManager().isOfflineModeEnabled()){
            return;
        }

        MobileDataModel mobileDataModel = Managers.getMobileDataManager().collectMobileData(this);
        Managers.getMobileDataManager().updateMobileData(mobileDataModel.getImei(), mobileDataModel, null, 0);
    }

    private void initWelcomePlaylist() {
        // Acts only when the playback manager reports an empty current track GUID, so a track that
        // is already current is never replaced by the welcome playlist.
        if (Managers.getPlaybackManager().getCurrentTrackGuid().isEmpty()){

            if (Managers.getOfflineModeManager().isOfflineModeEnabled()){
                return;
            }

            // Asynchronous request; the result arrives in the listener below, which may run after
            // this method has returned.
            Managers.getRecentTrackManager().getRecentTracks(new RecentTrackManager.RecentTrackResponseListener() {
                @Override
                public void onSneakPeekExpired() {
                    sneakPeekExpired();
                }

                @Override
                public void onRecentTrackResponseListenerSuccess(ArrayList<RecentTrackModel> recentTrackModels) {
                    // An empty recent-track list starts the partner's welcome playlist, titled
                    // with the app name, but only while the sneak-peek state equals 1; a non-empty
                    // list leaves playback alone.
                    if (recentTrackModels.isEmpty()) {
                        String playlistTitle = getString(R.string.app_name);
                        if (SneakPeekManager.getSneakPeekState() == 1)
                            BrowseAudioTrackManager.playTrack(MenuActivity.this, PartnerConfig.getWelcomePlaylistId(), "", playlistTitle, true);
                    }
                }

                // The single-model and failure callbacks are required by the listener interface
                // but do nothing here.
                @Override
                public void onRecentTrackResponseListenerSuccess(RecentTrackModel recentTrackModel) {

                }

                @Override
                public void onRecentTrackResponseListenerFailure(String message) {

                }

                @Override
                public void networkUnavailable() {
                    setNetworkStatus(false);
                }
            }, 0);
        }
    }

    /**
     * Maps a period name, case-insensitively, to a background drawable and cross-fades to it.
     * Example: "Morning" lowers to "morning" and selects for_you_morning; if that id is already
     * the stored background nothing happens, otherwise the old image fades out and the new one
     * fades in. An unrecognized period leaves imageId at -1 and the method does nothing.
     */
    private void setupBackgroundUI(String period){
        int imageId = -1;
        switch (period.toLowerCase()) {
            case "dawn":
                imageId = R.drawable.for_you_dawn;
                break;

            case "morning":
                imageId = R.drawable.for_you_morning;
                break;

            case "noon":
                imageId = R.drawable.for_you_noon;
                break;

            case "afternoon":
                imageId = R.drawable.for_you_afternoon;
                break;

            case "evening":
                imageId = R.drawable.for_you_evening;
                break;

            case "night":
                imageId = R.drawable.for_you_night;
                break;
        }

        if (imageId != -1 && imageId!= Managers.getPreferencesManager().getMainMenuBackgroundResource())
        {
            // Reloads the currently stored image into the drawee before fading out, so the
            // fade-out animates the old background; skipped when no background has been stored yet
            // (-1).
            Uri draweeUri = new Uri.Builder()
                    .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                    .path(String.valueOf(Managers.getPreferencesManager().getMainMenuBackgroundResource()))
                    .build();
            SimpleDraweeView drawee = (SimpleDraweeView) findViewById(R.id.main_menu_bg);
            if (Managers.getPreferencesManager().getMainMenuBackgroundResource() != -1)
                drawee.setImageURI(draweeUri);

            Animation fadeOutAnimation = AnimationUtils.loadAnimation(MenuActivity.this, R.anim.main_menu_fade_out);
            aq.id(R.id.main_menu_bg).getImageView().startAnimation(fadeOutAnimation);

            final int finalNewBackgroundReasourceId = imageId;
            final MenuActivity activity = MenuActivity.this;
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // Swaps in the new drawable only after the fade-out completes, then fades it
                    // in and stores its id, so a later resume with the same period compares equal
                    // and does not animate again.
                    Uri draweeUri = new Uri.Builder()
                            .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                            .path(String.valueOf(finalNewBackgroundReasourceId))
                            .build();
                    SimpleDraweeView drawee = (SimpleDraweeView) findViewById(R.id.main_menu_bg);
                    drawee.setImageURI(draweeUri);

                    Animation fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.main_menu_fade_in);
                    aq.id(R.id.main_menu_bg).getImageView().startAnimation(fadeInAnimation);
                    Managers.getPreferencesManager().setMainMenuBackgroundResource(finalNewBackgroundReasourceId);
                }
            });
        }

    }

    /**
     * Runs on every resume: first shows the last stored background immediately, then resolves the
     * current period from the cached name or, when that is empty, from a server request, and hands
     * it to setupBackgroundUI.
     */
    private void setupTimeOfDayBackground(){
        if (Managers.getPreferencesManager().getMainMenuBackgroundResource() != -1)
        {
            Uri draweeUri = new Uri.Builder()
                    .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                    .path(String.valueOf(Managers.getPreferencesManager().getMainMenuBackgroundResource()))
                    .build();
            SimpleDraweeView drawee = (SimpleDraweeView) findViewById(R.id.main_menu_bg);
            drawee.setImageURI(draweeUri);
        }

        String timeOfDay = Managers.getForYouManager().getTimeOfDayName();
        // An empty cached name triggers an asynchronous fetch; the background changes only in the
        // success callback, so a failure leaves the restored image in place.
        if (timeOfDay.isEmpty()){
            Managers.getForYouManager().getTimeOfDayName(new ForYouManager.TimeOfDayPlaylistsResponseListener() {

                @Override
                public void onSneakPeekExpired() {
                    sneakPeekExpired();
                }

                @Override
                public void onTimeOfDayPlaylistsResponseListenerSuccess(TimeOfDayModel model) {
                    setupBackgroundUI(model.getPeriod());
                    setNetworkStatus(true);
                }

                @Override
                public void onTimeOfDayPlaylistsResponseListenerFailure(String message) {
                }

                @Override
                public void networkUnavailable() {
                    setNetworkStatus(false);
                }
            }, 0);


        }
        else {
            setupBackgroundUI(timeOfDay);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the activity directly; it shows a full-screen exit dialog, and every
        // button in it dismisses the dialog.
        final Dialog dialog = new Dialog(this, R.style.FullscreenTransparentTheme);
        dialog.setContentView(R.layout.exit_dialog);
        Button minimizeButton = (Button) dialog.findViewById(R.id.minimize_button);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        Button exitButton = (Button) dialog.findViewById(R.id.exit_button);
        minimizeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Minimize sends the user to the home screen and leaves playback running.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startActivity(startMain);
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                // Exit closes the playback notification and stops playback before going home; the
                // activity itself is not finished here.
                Managers.getPlaybackManager().closeNotification();
                Managers.getPlaybackManager().stop();
                startMain.addCategory(Intent.CATEGORY_HOME);
                startActivity(startMain);
                dialog.dismiss();
            }
        });

        // Tapping the dialog's background layout also dismisses it, alongside the cancel button
        // and touches outside.
        RelativeLayout exitDialogLayout = (RelativeLayout) dialog.findViewById(R.id.exit_dialog_layout);
        exitDialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Screen tracking and the background refresh run even in offline mode; only the
        // notification fetch below is skipped.
        Managers.getAnalyticsManager().trackScreen("Menu Screen");

        setupTimeOfDayBackground();
        if (Managers.getOfflineModeManager().isOfflineModeEnabled()){
            return;
        }

        // Asks the server for a notification message on each resume; on success a dialog shows it
        // and closes via its button, its background layout, or an outside touch.
        Managers.getNotificationManager().getNotification(new NotificationManager.NotificationResponseListener() {

            @Override
            public void onSneakPeekExpired() {
                sneakPeekExpired();
            }

            @Override
            public void onNotificationResponseListenerSuccess(String message) {
                final Dialog dialog = new Dialog(MenuActivity.this, R.style.FullscreenTransparentTheme);
                dialog.setContentView(R.layout.notification_dialog);

                TextView dialogText = (TextView) dialog.findViewById(R.id.dialog_text);
                dialogText.setText(message);

                Button dialogButton = (Button) dialog.findViewById(R.id.dialog_button);

                dialogButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                RelativeLayout notificationDialogLayout = (RelativeLayout) dialog.findViewById(R.id.notification_dialog_layout);
                notificationDialogLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                dialog.show();
            }

            @Override
            public void onNotificationResponseListenerFailure(String message) {
                // no need to show any error message to user

                logger.error("couldn't get notification from server.");
            }
        }, 0);
    }


}
