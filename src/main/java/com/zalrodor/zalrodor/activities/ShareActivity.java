/*
 * Offers song and station sharing from a dialog-style activity that closes when touched outside.
 * Each click handler first checks its coming-soon flag, and while that flag is set it only shows a
 * long toast. Otherwise the handler builds a meta link from the app language and the playback
 * manager's current playlist and track ids. It then passes the link either to postFBStatusMessage,
 * which targets the Facebook app or falls back to its web sharer, or, with added text, to
 * postShareMessage, which opens the system chooser.
 */
package com.zalrodor.zalrodor.activities;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.util.Utils;
import com.zalrodor.zalrodor.R;

import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * Activity to provide sharing options, for sharing songs and station with friends.
 */
public class ShareActivity extends BaseActivity {

    private final static org.slf4j.Logger logger = LoggerFactory.getLogger(ShareActivity.class.getSimpleName());

    /**
     *Instance of AQuery
     */
    private AQuery aq;

    /**
     * Both flags start true, so each share handler shows its coming-soon toast and builds no link.
     */
    boolean stationSharingComingSoon = true, songSharingComingSoon = true;

    /**
     * Share text through the Facebook app, or through the Facebook sharer page when the app is missing.
     *
     * @param share_text
     */
    private void postFBStatusMessage(String share_text) {
        boolean facebookAppFound = false;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, share_text);

        // Resolves every activity that accepts a plain-text send, then pins the intent to the
        // first whose package name starts with the Facebook app's package, so no chooser appears.
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(share, 0);
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                share.setPackage(info.activityInfo.packageName);
                facebookAppFound = true;
                break;
            }
        }
        // Without that app, the text is appended to the sharer URL as its u parameter and opened
        // as a view intent.
        if (!facebookAppFound) {
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + share_text;
            share = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
        }

        startActivity(share);
    }

    /**
     * Share text on social.
     *
     * @param share_text
     */
    private void postShareMessage(String share_text) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(Intent.EXTRA_TEXT, share_text);
        // createChooser makes the user pick an app each time rather than letting a default take
        // the share, with R.string.share_using as the title.
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_using)));
    }

    /**
     * Click listener for close button.
     *
     * @param view Instance of current view being interacted with.
     */
    public void onClickClose(View view) {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.trace("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        aq = new AQuery(this);

        // Allow the dialog pop up to be closed by touching outside its boundaries.
        this.setFinishOnTouchOutside(true);
    }

    /**
     * Handle for sharing song on facebook.
     *
     * @param view
     */
    public void onFbSongShareClicked(View view){
        if (songSharingComingSoon){
            String message = getString(R.string.sharing_song_coming_soon);
            boolean longDuration = true;
            displayToastMessage(message, longDuration);
        } else {
            // The path is meta, then "ar" when the app language counts as Arabic and "en"
            // otherwise, then playlist id and track id; for playlist 12 and track 34 in English it
            // ends in /meta/en/12/34.
            String shareMessage = "https://api.music.example/meta/" +
                    (Utils.getInstance().isArabicLanguage(Managers.getPreferencesManager().getApplicationLanguage()) ? "ar" : "en") +
                    "/" + Managers.getPlaybackManager().getCurrentPlaylistId() + "/" +
                    Managers.getPlaybackManager().getCurrentTrackId();

            postFBStatusMessage(shareMessage);
        }
    }

    /**
     * Handle for sharing station on facebook.
     *
     * @param view
     */
    public void onFbStationShareClicked(View view){
        if (stationSharingComingSoon){
            String message = getString(R.string.sharing_station_coming_soon);
            boolean longDuration = true;
            displayToastMessage(message, longDuration);
        } else{
            // Station links stop after the playlist id, so playlist 12 in Arabic ends in
            // /meta/ar/12.
            String shareMessage = "https://api.music.example/meta/" +
                    (Utils.getInstance().isArabicLanguage(Managers.getPreferencesManager().getApplicationLanguage()) ? "ar" : "en") + "/" +
                    Managers.getPlaybackManager().getCurrentPlaylistId();

            postFBStatusMessage(shareMessage);
        }
    }

    /**
     * Handle for sharing song on social platforms.
     *
     * @param view
     */
    public void onSongShareClicked(View view){
        if (songSharingComingSoon){
            String message = getString(R.string.sharing_song_coming_soon);
            boolean longDuration = true;
            displayToastMessage(message, longDuration);
        } else{
            String songLinkToShare = "https://api.music.example/meta/" +
                    (Utils.getInstance().isArabicLanguage(Managers.getPreferencesManager().getApplicationLanguage()) ? "ar" : "en") + "/" +
                    Managers.getPlaybackManager().getCurrentPlaylistId() + "/" +
                    Managers.getPlaybackManager().getCurrentTrackId();
            // Produces text such as "#NowPlaying Title by Artist from Album. " followed by the
            // link, all taken from the playback manager's current values.
            String shareText = "#NowPlaying " + Managers.getPlaybackManager().getCurrentTrackTitle() + " by " + Managers.getPlaybackManager().getCurrentArtistName() +" from "+ Managers.getPlaybackManager().getCurrentAlbumName() + ". " + songLinkToShare;
            postShareMessage(shareText);
        }
    }

    /**
     * Handle for sharing station on social platforms.
     *
     * @param view
     */
    public void onStationShareClicked(View view){
        if (stationSharingComingSoon){
            String message = getString(R.string.sharing_station_coming_soon);
            boolean longDuration = true;
            displayToastMessage(message, longDuration);
        } else{
            String stationLinkToShare = "https://api.music.example/meta/" +
                    (Utils.getInstance().isArabicLanguage(Managers.getPreferencesManager().getApplicationLanguage()) ? "ar" : "en") + "/" +
                    Managers.getPlaybackManager().getCurrentPlaylistId();
            // The station name is looked up among the partner's playlists by the current playlist
            // id.
            String playListName = Managers.getPartnerManager().getPartner().getPlaylistById(Managers.getPlaybackManager().getCurrentPlaylistId()).getName();
            String shareText = "#NowPlaying " + playListName + ". " + stationLinkToShare;

            postShareMessage(shareText);
        }
    }
}
