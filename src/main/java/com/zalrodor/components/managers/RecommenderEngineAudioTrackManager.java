/*
 * Starts and advances smart-radio playback backed by the recommender engine. startPlaylist asks
 * the recommender engine manager to load a station; on success it stores the station guid and
 * first track on the shared instance, switches the playback manager to this track manager, shows a
 * skips-left toast, starts playback, posts analytics and then notifies the caller. getNextTrack
 * does one of three things: it fetches the next engine track, replays the current track when
 * repeat is not off, or starts a station queued through the static playRadioNext fields of
 * AudioTrackManager. Every engine result arrives through anonymous listener callbacks, and the
 * playlist-id, previous-track and current-track entry points do nothing.
 */
package com.zalrodor.components.managers;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrodor.components.models.ActionAnalyticsModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.components.util.Utils;
import com.zalrodor.zalrodor.PartnerApplication;
import com.zalrodor.zalrodor.R;
import com.zalrodor.zalrodor.activities.BaseActivity;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages audio track data for a single smart radio/playlist start
 */
public class RecommenderEngineAudioTrackManager extends AudioTrackManager {

	private static final Logger logger = LoggerFactory.getLogger(RecommenderEngineAudioTrackManager.class);

	/**
	 * Empty until startPlaylist succeeds. It then holds the stationGuid given to that call.
	 */
	String playlistGuid = "";

	/**
	 * Shared instance created when the class loads. getInstance returns it, and startPlaylist's
	 * success callback writes playlistGuid and trackModel onto it rather than onto the instance
	 * the call was made on.
	 */
	private static volatile RecommenderEngineAudioTrackManager _reatm = new RecommenderEngineAudioTrackManager();

	/**
	 * Starts with no track model; one is set only when an engine load succeeds.
	 */
	public RecommenderEngineAudioTrackManager() {
		trackModel = null;

	}

 /**
  * Inflates R.layout.toast with the activity's toast_layout_root as parent, puts the text into
  * toastText, and shows it as a short toast centred on both axes. Only startPlaylist calls it, and
  * only when it has an activity.
  */
 public static void displayToastMessage(Activity activity, String toastMessage)
  {
    LayoutInflater inflater = activity.getLayoutInflater();
    View layout = inflater.inflate(R.layout.toast, (ViewGroup)activity.findViewById(R.id.toast_layout_root));
    
    TextView toastText = (TextView)layout.findViewById(R.id.toastText);
    toastText.setText(toastMessage);    
    Toast toast = new Toast(activity);
    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
    toast.setDuration(Toast.LENGTH_SHORT);
    toast.setView(layout);
    toast.show();
  }
	
	/**
	 * The lock is held only while the already-built instance is returned, so every caller gets the
	 * same object.
	 */
	public static RecommenderEngineAudioTrackManager getInstance() {

		// synchronize on the shared instance
		synchronized (_reatm) {

			return _reatm;

		}

	}
	/*
	 * Loading a playlist by ID is not implemented for the Recommender Engine.
	 */
	@Override
	public void loadPlaylist(final int playlistId, final String fromText, final AudioPlaylistLoadedListener playlistLoadedListener) {

	}

	/**
	 * Loads the given playlist on the Recommender Engine and starts playback.
	 */
	public void startPlaylist(final Activity activity, final String fromText, final String stationGuid,
	      final RecommenderEngineAudioTrackLoadedListener recommenderEngineAudioTrackLoadedListener) {

		// activity may be null; getNextTrack's queued-station path passes null, and then no
		// overlay is animated and the toast falls back to the application context. A non-null
		// activity must be a BaseActivity, because it is cast.
		if (activity != null){
		((BaseActivity)activity).animateLoadingScreen(activity.findViewById(R.id.flyToastOverlay), (TextView)activity.findViewById(R.id.txtToastLabel), View.VISIBLE, 1.0f, 200, "");
		}
		// get Recommender Engine manager and load playlist
		Managers.getRecommenderEngineManager().loadPlaylist(stationGuid, new RecommenderEngineManager.LoadPlaylistResponseListener() {

			/**
			 * Track loaded
			 */
			@Override
			public void onLoadPlaylistResponseListenerSuccess(TrackModel trackModel, int trackSkipsLeft) {
				// The loading overlay is hidden first, so it is gone before the toast and playback
				// start.
				if (activity != null){
				((BaseActivity)activity).animateLoadingScreen(activity.findViewById(R.id.flyToastOverlay), (TextView)activity.findViewById(R.id.txtToastLabel), View.GONE, 0.0f, 200, "");
				}
				
				// keep track of playlist GUID
				_reatm.playlistGuid = stationGuid;

				// keep track of new track model
				_reatm.trackModel = trackModel;

				// The guid and track model are stored on the shared instance before the playback
				// manager is switched to the recommender-engine key and told to start.
				Managers.getPlaybackManager().setAudioTrackManager(AudioTrackManager.KEY_RECOMMENDER_ENGINE_TRACK_MANAGER);
				AudioTrackManager.setFromText(fromText);
				// The shown playing text is always the smart radio label.
				AudioTrackManager.setPlayingText(PartnerApplication.getContext().getString(R.string.smart_radio));
				
				// post message to user
                String messageFirst = "";
                String messageSecond = "";
                String toastMessage = "";

                // The word order depends on the language. For example, with trackSkipsLeft 5 the
                // Arabic branch builds "station_loaded skips_left 5" and the other branch builds
                // "station_loaded 5 skips_left", each using the localized strings.
                if (Utils.getInstance().isArabicLanguage(Managers.getPreferencesManager().getApplicationLanguage())){
                    messageFirst = PartnerApplication.getContext().getString(R.string.station_loaded);
                    messageFirst += " ";
                    messageFirst += PartnerApplication.getContext().getString(R.string.skips_left);
                    messageFirst += " ";
                    messageSecond = String.valueOf(trackSkipsLeft);
                }else{
                    messageFirst = PartnerApplication.getContext().getString(R.string.station_loaded);
                    messageFirst += " ";
                    messageSecond = String.valueOf(trackSkipsLeft);
                    messageSecond += " ";
                    messageSecond += PartnerApplication.getContext().getString(R.string.skips_left);
                }
				toastMessage = messageFirst+messageSecond;
				// With an activity, the custom centred toast is used; without one, a plain toast
				// on the application context is used.
				if (activity != null){
					displayToastMessage(activity, toastMessage);
				}else{
					Toast.makeText(PartnerApplication.getContext(), toastMessage, Toast.LENGTH_SHORT).show();	
				}

				// startAndNotify play back
				Managers.getPlaybackManager().startAndNotify();

				// start playback
				Managers.getPlaybackManager().play();

				// update notification
				Managers.getPlaybackManager().updateNotification();

				// track play
				Managers.getAnalyticsManager().trackEvent("Player", "Track Played",
				      Managers.getPlaybackManager().getCurrentArtistTrackEn() + " (" + Managers.getPlaybackManager().getCurrentPlaylistEn() + ")");

				// track action start station
				Managers.getActionAnalyticsManager().postAnalytics(
				      new ActionAnalyticsModel(ActionAnalyticsModel.ACTION_PLAY, ActionAnalyticsModel.TARGET_SONG,
				            Managers.getPlaybackManager().getCurrentArtistTrackEn() + " (" + Managers.getPlaybackManager().getCurrentPlaylistEn() + ")"),
				      0);

				// notify any listeners
				if (recommenderEngineAudioTrackLoadedListener != null) {

					// The caller is notified last, after playback has started and both analytics
					// events have been sent, with the same track model and skip count the engine
					// returned.
					recommenderEngineAudioTrackLoadedListener.onRecommenderEngineAudioTrackLoadedSuccess(trackModel, trackSkipsLeft);

				}

			}

			/**
			 * Failure
			 */
			@Override
			public void onLoadPlaylistResponseListenerFailure(String message) {
				// Failure still hides the overlay that startPlaylist showed, so the loading screen
				// does not stay up.
				if (activity != null){
					((BaseActivity)activity).animateLoadingScreen(activity.findViewById(R.id.flyToastOverlay), (TextView)activity.findViewById(R.id.txtToastLabel), View.GONE, 0.0f, 200, "");
					}
				// notify failure
				logger.error(String.format("startPlaylist %s failure - message: %s", stationGuid, message));
				// Only these two server messages produce the station_doesnt_exist toast; any other
				// failure is only logged and passed on. message must not be null, since contains
				// is called on it.
				if ((message.contains("Not enough data to construct playlist")) 
						|| message.contains("Max listening threshold reached per day"))
				{
					Toast.makeText(PartnerApplication.getContext(), PartnerApplication.getContext().getString(R.string.station_doesnt_exist), Toast.LENGTH_SHORT).show();
			
				}
				// notify any listeners
				if (recommenderEngineAudioTrackLoadedListener != null) {

					// The caller hears of every failure, whether or not a toast was shown.
					recommenderEngineAudioTrackLoadedListener.onRecommenderEngineAudioTrackLoadedFailure(message);

				}

			}

			@Override
			public void networkUnavailable() {
				// The overlay is hidden and the activity's network status changes here. The start
				// listener is not notified.
				if (activity != null){
					((BaseActivity)activity).animateLoadingScreen(activity.findViewById(R.id.flyToastOverlay), (TextView)activity.findViewById(R.id.txtToastLabel), View.GONE, 0.0f, 200, "");
					((BaseActivity)activity).setNetworkStatus(false);
				}
				
			}

			// When the sneak peek expires, the overlay is hidden and handling passes to the
			// activity; the start listener is not called.
			@Override
			public void onSneakPeekExpired() {
				if(activity != null){
					((BaseActivity)activity).animateLoadingScreen(activity.findViewById(R.id.flyToastOverlay), (TextView)activity.findViewById(R.id.txtToastLabel), View.GONE, 0.0f, 200, "");
					((BaseActivity)activity).sneakPeekExpired();
				}
			}

			// The list form of success carries no single track and is ignored on this path.
			@Override
			public void onLoadPlaylistResponseListenerSuccess(ArrayList<TrackModel> nextTracks) {
			}
		}, 0);

	}

	/*
	 * Get next track on Recommender Engine
	 */
	@Override
	public void getNextTrack(final boolean shouldShowSkipsLeft, final AudioTrackLoadedListener audioTrackLoadedListener) {

		// no radio station queued next, so continue the current playlist
		if (AudioTrackManager.playRadioNext == false) {

			// get next of playlist
			if (repeatType == AudioTrackManager.KEY_REPEAT_OFF) {
				// The engine is asked only when repeat is off. Any other repeat type takes the
				// else branch, which seeks the current track to zero and plays it again without
				// calling the engine.
				Managers.getRecommenderEngineManager().getPlaylistNextTrack(shouldShowSkipsLeft, new RecommenderEngineManager.NextTrackResponseListener() {

					// Mirrors startPlaylist's success order: store the model, optionally toast,
					// start and play, update the notification, send analytics, then notify the
					// listener. It does not change playlistGuid or the playback manager's track
					// manager.
					@Override
					public void onLoadPlaylistResponseListenerSuccess(TrackModel nextTrackModel, int trackSkipsLeft) {

						// keep track of model
						_reatm.trackModel = nextTrackModel;

						// show message for skips left?
						if (shouldShowSkipsLeft == true) {

							// post message to user
                            String messageFirst = "";
                            String messageSecond = "";
                            String toastMessage = "";
                            // The Arabic branch puts the label first, so it shows "skips_left 3",
                            // while the other branch shows "3 skips_left" for trackSkipsLeft 3.
                            if (Utils.getInstance().isArabicLanguage(Managers.getPreferencesManager().getApplicationLanguage())){
                                messageFirst = PartnerApplication.getContext().getString(R.string.skips_left);
                                messageFirst += " ";
                                messageSecond = String.valueOf(trackSkipsLeft);
                            }else{
                                messageFirst = String.valueOf(trackSkipsLeft);
                                messageFirst += " ";
                                messageSecond = PartnerApplication.getContext().getString(R.string.skips_left);
                            }
                            toastMessage = messageFirst+messageSecond;
							
							// No activity is available here, so the toast is always the plain
							// application-context one.
							Toast.makeText(PartnerApplication.getContext(),toastMessage, Toast.LENGTH_SHORT).show();

						}

						// startAndNotify playback
						Managers.getPlaybackManager().startAndNotify();

						// start playback
						Managers.getPlaybackManager().play();

						// update notification
						Managers.getPlaybackManager().updateNotification();

						// track play
						Managers.getAnalyticsManager().trackEvent("Player", "Track Played",
						      Managers.getPlaybackManager().getCurrentArtistTrackEn() + " (" + Managers.getPlaybackManager().getCurrentPlaylistEn() + ")");

						// track action
						Managers.getActionAnalyticsManager().postAnalytics(
						      new ActionAnalyticsModel(ActionAnalyticsModel.ACTION_PLAY, ActionAnalyticsModel.TARGET_SONG,
						            Managers.getPlaybackManager().getCurrentArtistTrackEn() + " (" + Managers.getPlaybackManager().getCurrentPlaylistEn() + ")"),
						      0);

						// notify any listeners
						if (audioTrackLoadedListener != null) {

							audioTrackLoadedListener.onAudioTrackLoadedSuccess(nextTrackModel);

						}

					}

					// The log uses this instance's playlistGuid, which startPlaylist sets only on
					// the shared instance.
					@Override
					public void onNextTrackResponseListenerFailure(String message) {

						// notify failure
						logger.error(String.format("playNextTrack %s failure - message: %s", playlistGuid, message));

						// show message for skips left?
						if (shouldShowSkipsLeft == true) {
                            // On failure the skip toast reports zero skips, ordered the same way
                            // as on success, for example "0 skips_left" outside Arabic.
                            String messageFirst = "";
                            String messageSecond = "";
                            String toastMessage = "";
                            if (Utils.getInstance().isArabicLanguage(Managers.getPreferencesManager().getApplicationLanguage())){
                                messageFirst = PartnerApplication.getContext().getString(R.string.skips_left);
                                messageFirst += " ";
                                messageSecond = String.valueOf(0);
                            }else{
                                messageFirst = String.valueOf(0);
                                messageFirst += " ";
                                messageSecond = PartnerApplication.getContext().getString(R.string.skips_left);
                            }
                            toastMessage = messageFirst+messageSecond;
							// post message to user
							Toast.makeText(PartnerApplication.getContext(), toastMessage, Toast.LENGTH_SHORT).show();

						}

						// notify any listeners
						if (audioTrackLoadedListener != null) {

							audioTrackLoadedListener.onAudioTrackLoadedFailure(message);

						}

					}

					// Network loss and sneak-peek expiry are forwarded to the caller's listener,
					// when one was given, with no toast or overlay.
					@Override
					public void networkUnavailable() {
						if (audioTrackLoadedListener != null) {
							audioTrackLoadedListener.networkUnavailable();
						}

					}

					@Override
					public void onSneakPeekExpired() {
						if (audioTrackLoadedListener != null) {
							audioTrackLoadedListener.onSneakPeekExpired();
						}
					}
				}, 0);

			}

			// repeat track here since not calling Recommender Engine
			else {

				// reset time
				Managers.getPlaybackManager().seekToPosition(0);

				// start playback
				Managers.getPlaybackManager().play();

			}

		}

		// a radio station is queued to play next, so start it
		else {

			// keep track for call to Recommender Engine
			String playRadioNextGuid = AudioTrackManager.playRadioNextGuid;
			// Both values are copied before setPlayRadioNext clears the shared fields; reading
			// them afterwards would hand startPlaylist the cleared values.
			String playRadioNextSource = AudioTrackManager.playRadioNextSource;

			// play radio next, so set flag back to off
			AudioTrackManager.setPlayRadioNext(false, "", "");

			// startPlaylist playlist (returning station from "play radio next")
			Managers.getRecommenderEngineAudioTrackManager().startPlaylist(null, playRadioNextSource, playRadioNextGuid,
			      new RecommenderEngineAudioTrackLoadedListener() {

				      // The queued station's success and failure are not passed to
				      // audioTrackLoadedListener; only network loss and sneak-peek expiry reach
				      // it. startPlaylist itself still toasts, starts playback and logs.
				      @Override
				      public void onRecommenderEngineAudioTrackLoadedSuccess(TrackModel trackModel, int trackSkipsLeft) {

				      }

				      @Override
				      public void onRecommenderEngineAudioTrackLoadedFailure(String message) {

				      }

				      @Override
				      public void networkUnavailable() {
					      if (audioTrackLoadedListener != null) {
						      audioTrackLoadedListener.networkUnavailable();
					      }

				      }

				      @Override
				      public void onSneakPeekExpired() {
					      if (audioTrackLoadedListener != null) {
						      audioTrackLoadedListener.onSneakPeekExpired();
					      }
				      }
			      });

		}
	}

	/**
	 * Returns this instance's guid, which startPlaylist's success callback fills in only on the
	 * shared instance.
	 */
	public String getPlaylistGuid() {

		return playlistGuid;

	}

	/*
	 * Get previous track not implemented for Recommender Engine
	 */

	@Override
	public void getPreviousTrack(AudioTrackLoadedListener audioTrackLoadedListener) {

		// not implemented, do nothing

	}

	/*
	 * Get current track not implemented for Recommender Engine.
	 */
	@Override
	public void getCurrentTrack(String trackId, AudioTrackLoadedListener audioTrackLoadedListener) {

		// not implemented, do nothing

	}

}
