package com.zalrodor.zalrodor.activities;

import android.os.Bundle;

import com.zalrodor.components.managers.Managers;
import com.zalrodor.zalrodor.R;

/**
 * The full-screen player: station, track and artist of what is playing, with the play/pause and
 * track options buttons handled by BaseActivity (onPausePlayClicked, onTrackOptionsClicked).
 */
public class PlayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
    }

    @Override
    protected void onResume() {
        super.onResume();

        String playlistName = getIntent().getStringExtra("PlayerActivity.PLAYLIST_NAME");
        if (playlistName == null) {
            playlistName = Managers.getPlaybackManager().getCurrentPlaylistName();
        }
        viewQuery.id(R.id.playerPlaylistName).text(playlistName);
        viewQuery.id(R.id.playerTrackTitle).text(Managers.getPlaybackManager().getCurrentTrackTitle());
        viewQuery.id(R.id.playerTrackArtist).text(Managers.getPlaybackManager().getCurrentArtistName());
        viewQuery.id(R.id.nowPlayingPlayPauseButton).image(Managers.getPlaybackManager().isPlaying()
                ? R.drawable.av_pause_dark : R.drawable.av_play_dark);
    }
}
