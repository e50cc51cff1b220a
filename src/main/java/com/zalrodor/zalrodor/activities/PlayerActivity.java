package com.zalrodor.zalrodor.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.zalrodor.components.managers.AudioTrackManager;
import com.zalrodor.components.managers.Managers;
import com.zalrodor.components.managers.PlaybackServiceManager;
import com.zalrodor.components.util.Utils;
import com.zalrodor.zalrodor.R;

/**
 * The full-screen player: station, track and artist of what is playing, its position on a seek
 * bar, and the previous, next and repeat buttons, with the play/pause and track options buttons
 * handled by BaseActivity (onPausePlayClicked, onTrackOptionsClicked). BaseActivity's master
 * thread tick calls updatePlayer, as it updates the now-playing bar, so the screen follows the
 * track as it changes.
 */
public class PlayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        ((SeekBar) findViewById(R.id.playerSeekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Managers.getAreYouStillThereManager().userInteractionReceived();
                Managers.getPlaybackManager().seekToPosition(seekBar.getProgress());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        updatePlayer();
    }

    void updatePlayer() {
        PlaybackServiceManager player = Managers.getPlaybackManager();
        viewQuery.id(R.id.playerPlaylistName).text(player.getCurrentPlaylistName());
        viewQuery.id(R.id.playerTrackTitle).text(player.getCurrentTrackTitle());
        viewQuery.id(R.id.playerTrackArtist).text(player.getCurrentArtistName());
        viewQuery.id(R.id.nowPlayingPlayPauseButton).image(player.isPlaying()
                ? R.drawable.av_pause_dark : R.drawable.av_play_dark);
        viewQuery.id(R.id.playerSeekBar).getProgressBar().setMax(player.getPlaybackDuration());
        viewQuery.id(R.id.playerSeekBar).getProgressBar().setProgress(player.getPlaybackPosition());
        viewQuery.id(R.id.playerPosition).text(Utils.getInstance().getTimeString(player.getPlaybackPosition()));
        viewQuery.id(R.id.playerDuration).text(Utils.getInstance().getTimeString(player.getPlaybackDuration()));
        viewQuery.id(R.id.playerRepeatButton).image(player.getRepeat() ? R.drawable.repeat_active : R.drawable.repeat_inactive);
        // Only a custom list goes back, as with the headset's previous key (RemoteControlReceiver).
        viewQuery.id(R.id.playerPreviousButton).visibility(player.getAudioTrackManagerType() == AudioTrackManager.KEY_CUSTOM_PLAYLIST_TRACK_MANAGER ? View.VISIBLE : View.GONE);
    }

    public void onPreviousClicked(View v) {
        Managers.getAreYouStillThereManager().userInteractionReceived();
        Managers.getPlaybackManager().previous();
    }

    public void onNextClicked(View v) {
        Managers.getAreYouStillThereManager().userInteractionReceived();
        Managers.getPlaybackManager().next();
    }

    public void onRepeatClicked(View v) {
        Managers.getAreYouStillThereManager().userInteractionReceived();
        Managers.getPlaybackManager().setRepeat(!Managers.getPlaybackManager().getRepeat());
        updatePlayer();
    }
}
