/*
 * A small screen where the user toggles likes in four categories for one track: performance,
 * arrangement, melody and words. The track guid comes from the intent's "guid" extra, or from the
 * playback manager's current track when that extra is missing. Both onCreate and onResume ask
 * LikeStatusManager for the track's status, and every callback redraws the hearts from the shared
 * LikeStatusModel. A heart click posts the opposite of the stored status, reports a like or unlike
 * to two analytics managers and marks likeChanged. Closing through onClickClose shows one of
 * fifteen like messages if anything changed.
 */
package com.zalrodor.zalrodor.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.LikeStatusManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.models.ActionAnalyticsModel;
import com.zalrodor.components.models.LikeStatusModel;
import com.zalrodor.zalrodor.R;

import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LikeActivity extends BaseActivity implements View.OnClickListener, LikeStatusManager.LikeStatusPostRequestListener, LikeStatusManager.LikeStatusRetrieveResponseListener {
    private static final Logger logger = LoggerFactory.getLogger(LikeActivity.class.getSimpleName());
    private AQuery aq;
    /**
     * Intent extra key for the track guid. When it is absent the currently playing track is used.
     */
    public static final String KEY_GUID = "guid";
    /**
     * Used only to pick which like message createLikeToast shows.
     */
    Random random;
    /**
     * Set by every heart click and by every successful post. It is read only in onClickClose.
     */
    boolean likeChanged = false;
    /**
     * Filled in both onCreate and onResume, and used as the target of every post and analytics
     * event.
     */
    String trackGuid = "";

    @Override
    public void networkUnavailable() {
        // Marks the screen offline. A later successful post sets it back online.
        setNetworkStatus(false);
    }

    @Override
    public void onBackPressed() {
        // Back goes through onClickClose, so the like message appears on back as well. The View
        // argument is never read, so null is fine.
        onClickClose(null);
    }

    @Override
    public void onClick(View view) {
        // Each case flips the stored status: KEY_STATUS_UNLIKE becomes LIKE, and any other value
        // becomes UNLIKE. For example, a stored LIKE for performance posts UNLIKE and logs
        // "Unlike"/"Performance" with target ARTIST. Arrangement uses the song id and target, and
        // words are logged as "Lyrics".
        switch (view.getId()) {
            case R.id.heartPerformance:
                int status = Managers.getLikeStatusManager().getLikeStatusModel().getStatusByCategory(LikeStatusModel.KEY_PERFORMANCE_ID) == LikeStatusModel.KEY_STATUS_UNLIKE ? LikeStatusModel.KEY_STATUS_LIKE : LikeStatusModel.KEY_STATUS_UNLIKE;
                // Passing this as the listener means onLikeStatusRequestSuccess or
                // onLikeStatusRequestFailure follows this post.
                Managers.getLikeStatusManager().postLikeStatus(trackGuid, LikeStatusModel.KEY_PERFORMANCE_ID, status, false, this);
                if (status != LikeStatusModel.KEY_STATUS_LIKE) {
                    Managers.getAnalyticsManager().trackEvent("Unlike", "Performance", trackGuid);
                    Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(ActionAnalyticsModel.ACTION_UNLIKE, ActionAnalyticsModel.TARGET_ARTIST, trackGuid), 0);
                } else {
                    Managers.getAnalyticsManager().trackEvent("Like", "Performance", trackGuid);
                    Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(ActionAnalyticsModel.ACTION_LIKE, ActionAnalyticsModel.TARGET_ARTIST, trackGuid), 0);
                }
                break;
            case R.id.heartArrangement:
                status = Managers.getLikeStatusManager().getLikeStatusModel().getStatusByCategory(LikeStatusModel.KEY_SONG_ID) == LikeStatusModel.KEY_STATUS_UNLIKE ? LikeStatusModel.KEY_STATUS_LIKE : LikeStatusModel.KEY_STATUS_UNLIKE;
                Managers.getLikeStatusManager().postLikeStatus(trackGuid, LikeStatusModel.KEY_SONG_ID, status, false, this);
                if (status == LikeStatusModel.KEY_STATUS_LIKE) {
                    Managers.getAnalyticsManager().trackEvent("Like", "Arrangement", trackGuid);
                    Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(ActionAnalyticsModel.ACTION_LIKE, ActionAnalyticsModel.TARGET_SONG, trackGuid), 0);
                } else {
                    Managers.getAnalyticsManager().trackEvent("Unlike", "Arrangement", trackGuid);
                    Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(ActionAnalyticsModel.ACTION_UNLIKE, ActionAnalyticsModel.TARGET_SONG, trackGuid), 0);
                }
                break;
            case R.id.heartMelody:
                status = Managers.getLikeStatusManager().getLikeStatusModel().getStatusByCategory(LikeStatusModel.KEY_MELODY_ID) == LikeStatusModel.KEY_STATUS_UNLIKE ? LikeStatusModel.KEY_STATUS_LIKE : LikeStatusModel.KEY_STATUS_UNLIKE;
                Managers.getLikeStatusManager().postLikeStatus(trackGuid, LikeStatusModel.KEY_MELODY_ID, status, false, this);
                if (status != LikeStatusModel.KEY_STATUS_LIKE) {
                    Managers.getAnalyticsManager().trackEvent("Unlike", "Melody", trackGuid);
                    Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(ActionAnalyticsModel.ACTION_UNLIKE, ActionAnalyticsModel.TARGET_MELODY, trackGuid), 0);
                } else {
                    Managers.getAnalyticsManager().trackEvent("Like", "Melody", trackGuid);
                    Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(ActionAnalyticsModel.ACTION_LIKE, ActionAnalyticsModel.TARGET_MELODY, trackGuid), 0);
                }
                break;
            case R.id.heartWords:
                status = Managers.getLikeStatusManager().getLikeStatusModel().getStatusByCategory(LikeStatusModel.KEY_WORDS_ID) == LikeStatusModel.KEY_STATUS_UNLIKE ? LikeStatusModel.KEY_STATUS_LIKE : LikeStatusModel.KEY_STATUS_UNLIKE;
                Managers.getLikeStatusManager().postLikeStatus(trackGuid, LikeStatusModel.KEY_WORDS_ID, status, false, this);
                if (status != LikeStatusModel.KEY_STATUS_LIKE) {
                    Managers.getAnalyticsManager().trackEvent("Unlike", "Lyrics", trackGuid);
                    Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(ActionAnalyticsModel.ACTION_UNLIKE, ActionAnalyticsModel.TARGET_LYRICS, trackGuid), 0);
                } else {
                    Managers.getAnalyticsManager().trackEvent("Like", "Lyrics", trackGuid);
                    Managers.getActionAnalyticsManager().postAnalytics(new ActionAnalyticsModel(ActionAnalyticsModel.ACTION_LIKE, ActionAnalyticsModel.TARGET_LYRICS, trackGuid), 0);
                }
                break;
        }
        // Runs after any click sent here. The hearts are redrawn from the model now, and again
        // when the post's callback arrives.
        likeChanged = true;
        refreshHeartViews();
    }

    public void onClickClose(View v) {
        // The message is shown only when a heart was clicked or a post succeeded during this
        // visit.
        if (likeChanged)
            createLikeToast();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like);
        aq = new AQuery(this);
        // Created once per activity and reused for every pick in createLikeToast.
        random = new Random();

        // Load the passed parameters.
        Bundle extras = getIntent().getExtras();
        // Either get the guid from the calling intent, or if it wasn't provided
        // attempt to get the current guid from the playback manager.
        trackGuid = (extras == null || extras.getString(KEY_GUID) == null) ? Managers.getPlaybackManager().getCurrentTrackGuid() : extras.getString(KEY_GUID);

        // Start the retrieving of the like status.
        Managers.getLikeStatusManager().retrieveLikeStatus(trackGuid, null, 0);

        // Add click listeners
        findViewById(R.id.heartPerformance).setOnClickListener(this);
        // All four hearts share onClick, which tells them apart by view id.
        findViewById(R.id.heartArrangement).setOnClickListener(this);
        findViewById(R.id.heartMelody).setOnClickListener(this);
        findViewById(R.id.heartWords).setOnClickListener(this);


        /** Auto close the Like activity when clicking outside it. */
        setFinishOnTouchOutside(true);

    }

    @Override
    public void onLikeStatusRequestFailure() {
        // A failed post shows the failure text and redraws the hearts, but leaves likeChanged as
        // it was.
        displayToast(getString(R.string.LikeResponseFailed));
        refreshHeartViews();
    }

    @Override
    public void onLikeStatusRequestSuccess() {
        // A successful post also counts as a change, and it clears any offline state set by
        // networkUnavailable.
        likeChanged = true;
        refreshHeartViews();
        setNetworkStatus(true);
    }

    @Override
    public void onLikeStatusResponseFailure() {
        // A failed status fetch gets the same toast and redraw as a failed post.
        displayToast(getString(R.string.LikeResponseFailed));
        refreshHeartViews();
    }

    @Override
    public void onLikeStatusResponseSuccess() {
        refreshHeartViews();
    }

    @Override
    protected void onResume() {
        // onCreate has already fetched the status with no listener. This fetch also runs on every
        // return to the screen, and it passes this so the response callbacks redraw the hearts.
        // Without an extra, the guid is read again and may have moved to a newer current track.
        super.onResume();

        // Load the passed parameters.
        Bundle extras = getIntent().getExtras();
        // Either get the guid from the calling intent, or if it wasn't provided
        // attempt to get the current guid from the playback manager.
        trackGuid = (extras == null || extras.getString(KEY_GUID) == null) ? Managers.getPlaybackManager().getCurrentTrackGuid() : extras.getString(KEY_GUID);

        // Start the retrieving of the like status.
        Managers.getLikeStatusManager().retrieveLikeStatus(trackGuid, this, 0);

        Managers.getAnalyticsManager().trackScreen("Like Screen");
    }

    private void displayToast(String text) {
        // Builds a short custom toast, centered, from the like_toast layout. It serves both the
        // failure texts and the like messages.
        View toastRoot = getLayoutInflater().inflate(R.layout.like_toast, (ViewGroup) findViewById(R.id.toast_layout_root));
        TextView toastText = (TextView) toastRoot.findViewById(R.id.toastText);
        toastText.setText(text);
        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastRoot);
        toast.show();
    }

    private void createLikeToast() {
        String[] toastMessages = {
                getString(R.string.like_message_1),
                getString(R.string.like_message_2),
                getString(R.string.like_message_3),
                getString(R.string.like_message_4),
                getString(R.string.like_message_5),
                getString(R.string.like_message_6),
                getString(R.string.like_message_7),
                getString(R.string.like_message_8),
                getString(R.string.like_message_9),
                getString(R.string.like_message_10),
                getString(R.string.like_message_11),
                getString(R.string.like_message_12),
                getString(R.string.like_message_13),
                getString(R.string.like_message_14),
                getString(R.string.like_message_15)
        };
        // nextInt(15) gives 0 to 14, so every index is valid. A new message only needs to be added
        // to the array.
        displayToast(toastMessages[random.nextInt(toastMessages.length)]);
    }

    /**
     * A heart shows inactive art only when its status equals KEY_STATUS_UNLIKE. Any other value
     * shows active art, matching the test onClick uses, so a heart drawn inactive posts LIKE when
     * tapped.
     */
    private void refreshHeartViews() {
        if (Managers.getLikeStatusManager().getLikeStatusModel().getStatusByCategory(LikeStatusModel.KEY_PERFORMANCE_ID) == LikeStatusModel.KEY_STATUS_UNLIKE) {
            aq.id(R.id.heartPerformanceImage).image(R.drawable.heart_performance_inactive);
        } else {
            aq.id(R.id.heartPerformanceImage).image(R.drawable.heart_performance_active);
        }

        if (Managers.getLikeStatusManager().getLikeStatusModel().getStatusByCategory(LikeStatusModel.KEY_MELODY_ID) == LikeStatusModel.KEY_STATUS_UNLIKE) {
            aq.id(R.id.heartMelodyImage).image(R.drawable.heart_melody_inactive);
        } else {
            aq.id(R.id.heartMelodyImage).image(R.drawable.heart_melody_active);
        }

        if (Managers.getLikeStatusManager().getLikeStatusModel().getStatusByCategory(LikeStatusModel.KEY_WORDS_ID) == LikeStatusModel.KEY_STATUS_UNLIKE) {
            aq.id(R.id.heartWordsImage).image(R.drawable.heart_words_inactive);
        } else {
            aq.id(R.id.heartWordsImage).image(R.drawable.heart_words_active);
        }

        if (Managers.getLikeStatusManager().getLikeStatusModel().getStatusByCategory(LikeStatusModel.KEY_SONG_ID) == LikeStatusModel.KEY_STATUS_UNLIKE) {
            aq.id(R.id.heartArrangementImage).image(R.drawable.heart_arrangement_inactive);
        } else {
            aq.id(R.id.heartArrangementImage).image(R.drawable.heart_arrangement_active);
        }
    }

    @Override
    public void onSneakPeekExpired() {
        // Hands off to the base class handler with no extra work here.
        sneakPeekExpired();

    }
}
