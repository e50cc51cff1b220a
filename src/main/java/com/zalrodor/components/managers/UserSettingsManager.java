/*
 * Keeps one in-memory copy of the user's settings record and syncs it with the remote
 * /user_settings endpoint through Volley. createUserSettings and updateUserSettings first rebuild
 * the settings blob from local preferences, then POST or PUT it. getUserSettings fetches the
 * stored record and writes its blob back into the preferences. The static userSettingsModel is the
 * shared state: a positive id sends create on to update, a missing id makes update fetch first,
 * and every successful response replaces it with the server's copy. On a 401, each call swaps the
 * current Facebook token for a new API token and repeats itself, at most twice.
 */
package com.zalrodor.components.managers;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.zalrodor.components.models.AuthenticationModel;
import com.zalrodor.components.models.UserSettingsBlobModel;
import com.zalrodor.components.models.UserSettingsModel;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A single eager instance. The three network methods are synchronized only while they build and
 * queue a request; the Volley callbacks run after the method has returned, outside that lock.
 */
public class UserSettingsManager {
	private static final Logger logger = LoggerFactory.getLogger(UserSettingsManager.class);
	/**
	 * Created at class load and never replaced, so getInstance only locks on it and returns it.
	 */
	private static volatile UserSettingsManager _usm = new UserSettingsManager();
	/**
	 * Static and shared by every request callback. It is null until a snapshot, a fetch or
	 * getUserSettingsModel creates it, and a fetch that finds no record sets it back to null. A
	 * positive id means it came from a server response.
	 */
	private static UserSettingsModel userSettingsModel;
	private Gson gson = new Gson();
	/**
	 * Set only while userSettingsBlobModelToSharedPreferences is writing the server's values into
	 * preferences; other code reads it through isUserSettingsUpdating.
	 */
	private boolean userSettingsUpdating = false;

	public static UserSettingsManager getInstance() {
		synchronized (_usm)
		{
			return _usm;
		}
	}

	/**
	 * Serializes only the blob with Gson, not the id, user or modified fields. It is called from
	 * getBody, so it reads whatever the static model holds when Volley asks for the body, not what
	 * it held when the request was queued.
	 */
	private String getUserSettingsBlob() {
		return gson.toJson(userSettingsModel.getUserSettingsBlobModel());
	}

	/**
	 * Copies each stored preference into a new blob and attaches it to the shared model, which
	 * replaces any blob already there. The blob's menu mode and menu view mode fields both take
	 * getMenuMode.
	 */
	private void sharedPreferencesToUserSettingsBlobModel() {
		UserSettingsBlobModel model = new UserSettingsBlobModel();
		model.setAlarmHorizontalListPosition(Managers.getPreferencesManager().getAlarmClockMediaHorizontalListPosition());
		model.setAlarmIsActive(Managers.getPreferencesManager().getAlarmClockIsActive());
		model.setAlarmMediaContentId(Managers.getPreferencesManager().getAlarmClockMediaContentID());
		model.setAlarmMediaContentType(Managers.getPreferencesManager().getAlarmClockMediaContentType());
		model.setAlarmPlaylistCollection(Managers.getPreferencesManager().getAlarmClockPlaylistCollection());
		model.setAlarmSelectedTimeHour(Managers.getPreferencesManager().getAlarmClockSelectedTimeHour());
		model.setAlarmSelectedTimeMinute(Managers.getPreferencesManager().getAlarmClockSelectedTimeMinute());
		model.setAlarmSnooze(Managers.getPreferencesManager().getAlarmClockSnooze());
		model.setAlarmStationCollection(Managers.getPreferencesManager().getAlarmClockStationCollection());
		model.setAlarmTrackCollection(Managers.getPreferencesManager().getAlarmClockTrackCollection());
		model.setCPHomeOrder(Managers.getPreferencesManager().getCPHomeOrder());
		model.setCPMenuOrder(Managers.getPreferencesManager().getCPMenuOrder());
		model.setCPViewMode(Managers.getPreferencesManager().getCPMode());
		model.setDisplayLanguage(Managers.getPreferencesManager().getApplicationLanguage());
		model.setKenBurnsSetting(Managers.getPreferencesManager().getKenBurnsSetting());
		model.setMenuOrder(Managers.getPreferencesManager().getMenuOrder());
		model.setMenuViewMode(Managers.getPreferencesManager().getMenuMode());
		model.setMostPlayedMenuOrder(Managers.getPreferencesManager().getMostPlayedMenuOrder());
		model.setPassportModels(Managers.getPreferencesManager().getSavedPassports());
		model.setRecentMenuOrder(Managers.getPreferencesManager().getRecentMenuOrder());
		model.setSettingsOrder(Managers.getPreferencesManager().getSettingsOrder());
		model.setSettingsViewMode(Managers.getPreferencesManager().getSettingsMode());
		model.setSleepTimerSelectedIndex(Managers.getPreferencesManager().getSleepTimerSelectedIndex());
		model.setSneakPeekShownOnce(Managers.getPreferencesManager().getSneakPeekShownOnce());
		model.setMenuMode(Managers.getPreferencesManager().getMenuMode());
		model.setFirstLaunch(Managers.getPreferencesManager().isFirstLaunch());
		model.setSubscriptionShown(Managers.getPreferencesManager().getSubscriptionPageShownOnce());
		model.setRatingDialogShown(Managers.getPreferencesManager().getRatingDialogShown());
		model.setTotalListeningTime(Managers.getPreferencesManager().getTotalListeningTime());
		model.setRecentSearches(Managers.getPreferencesManager().getSearchRecentSearches());
		// The track count is set only when the list is non-null; otherwise the blob keeps that
		// field's default. The list is fetched twice.
		if(Managers.getOfflineModeManager().getDownloadedTracks("") != null) {
			model.setTotalDownloadedTracks(Managers.getOfflineModeManager().getDownloadedTracks("").size());
		}
		model.setResumeLastPlayed(Managers.getPreferencesManager().getResumeLastPlayed());
		model.setStreamingQuality(Managers.getPreferencesManager().getStreamingQuality());
		model.setDownloadQuality(Managers.getPreferencesManager().getDownloadQuality());

		// A model made here was not filled from a response, so its id and user are not server
		// values.
		if (userSettingsModel == null) {
			userSettingsModel = new UserSettingsModel();
		}
		userSettingsModel.setUserSettingsBlobModel(model);
	}

	/**
	 * Writes every blob field back into preferences. The caller must have set userSettingsModel
	 * and its blob; getUserSettings does this just before calling it. The downloaded-track count
	 * travels only outward and is not written back.
	 */
	private void userSettingsBlobModelToSharedPreferences() {
		userSettingsUpdating = true;
		Managers.getPreferencesManager().setAlarmClockMediaHorizontalListPosition(userSettingsModel.getUserSettingsBlobModel()
				.getAlarmHorizontalListPosition());
		Managers.getPreferencesManager().setAlarmClockIsActive(userSettingsModel.getUserSettingsBlobModel().getAlarmIsActive());
		Managers.getPreferencesManager().setAlarmClockMediaContentID(userSettingsModel.getUserSettingsBlobModel()
				.getAlarmMediaContentId());
		Managers.getPreferencesManager().setAlarmClockMediaContentType(userSettingsModel.getUserSettingsBlobModel()
				.getAlarmMediaContentType());
		Managers.getPreferencesManager().setAlarmClockPlaylistCollection(userSettingsModel.getUserSettingsBlobModel()
				.getAlarmPlaylistCollection());
		Managers.getPreferencesManager().setAlarmClockSelectedTimeHour(userSettingsModel.getUserSettingsBlobModel()
				.getAlarmSelectedTimeHour());
		Managers.getPreferencesManager().setAlarmClockSelectedTimeMinute(userSettingsModel.getUserSettingsBlobModel()
				.getAlarmSelectedTimeMinute());
		Managers.getPreferencesManager().setAlarmClockSnooze(userSettingsModel.getUserSettingsBlobModel().getAlarmSnooze());
		Managers.getPreferencesManager().setAlarmClockStationCollection(userSettingsModel.getUserSettingsBlobModel()
				.getAlarmStationCollection());
		Managers.getPreferencesManager().setAlarmClockTrackCollection(userSettingsModel.getUserSettingsBlobModel()
				.getAlarmTrackCollection());
		Managers.getPreferencesManager().setCPHomeOrder(userSettingsModel.getUserSettingsBlobModel().getCPHomeOrder());
		Managers.getPreferencesManager().setCPMenuOrder(userSettingsModel.getUserSettingsBlobModel().getCPMenuOrder());
		Managers.getPreferencesManager().setCPMode(userSettingsModel.getUserSettingsBlobModel().getCPViewMode());
		Managers.getPreferencesManager().setApplicationLanguage(userSettingsModel.getUserSettingsBlobModel().getDisplayLanguage());
		Managers.getPreferencesManager().setKenBurnsSetting(userSettingsModel.getUserSettingsBlobModel().getKenBurnsSetting());
		Managers.getPreferencesManager().setMenuOrder(userSettingsModel.getUserSettingsBlobModel().getMenuOrder());
		Managers.getPreferencesManager().setMenuMode(userSettingsModel.getUserSettingsBlobModel().getMenuViewMode());
		Managers.getPreferencesManager().setMostPlayedMenuOrder(userSettingsModel.getUserSettingsBlobModel().getMostPlayedMenuOrder());
		Managers.getPreferencesManager().setSavedPassports(userSettingsModel.getUserSettingsBlobModel().getPassportModels());
		Managers.getPreferencesManager().setRecentMenuOrder(userSettingsModel.getUserSettingsBlobModel().getRecentMenuOrder());
		Managers.getPreferencesManager().setSettingsOrder(userSettingsModel.getUserSettingsBlobModel().getSettingsOrder());
		Managers.getPreferencesManager().setSettingsMode(userSettingsModel.getUserSettingsBlobModel().getSettingsViewMode());
		Managers.getPreferencesManager().setSleepTimerSelectedIndex(userSettingsModel.getUserSettingsBlobModel()
				.getSleepTimerSelectedIndex());
		Managers.getPreferencesManager().setSneakPeekShownOnce(userSettingsModel.getUserSettingsBlobModel().isSneakPeekShownOnce());
		// Writes menu mode a second time, after the value taken from getMenuViewMode, so
		// getMenuMode's value is the one kept.
		Managers.getPreferencesManager().setMenuMode(userSettingsModel.getUserSettingsBlobModel().getMenuMode());
		Managers.getPreferencesManager().setFirstLaunch(userSettingsModel.getUserSettingsBlobModel().isFirstLaunch());
		Managers.getPreferencesManager().setSubscriptionPageShownOnce(userSettingsModel.getUserSettingsBlobModel().getSubscriptionShown());
		Managers.getPreferencesManager().setRatingDialogShown(userSettingsModel.getUserSettingsBlobModel().isRatingDialogShown());
		Managers.getPreferencesManager().setTotalListeningTime(userSettingsModel.getUserSettingsBlobModel().getTotalListeningTime());
		Managers.getPreferencesManager().setResumeLastPlayed(userSettingsModel.getUserSettingsBlobModel().getResumeLastPlayed());
		Managers.getPreferencesManager().setStreamingQuality(userSettingsModel.getUserSettingsBlobModel().getStreamingQuality());
		Managers.getPreferencesManager().setDownloadQuality(userSettingsModel.getUserSettingsBlobModel().getDownloadQuality());
		Managers.getPreferencesManager().setSearchRecentSearches(userSettingsModel.getUserSettingsBlobModel().getRecentSearches());
		userSettingsUpdating = false;
	}

	/**
	 * Creates the server record from the current preferences. reTryCount counts token refreshes:
	 * callers pass 0, and the method raises it on each repeat after a 401.
	 */
	public synchronized void createUserSettings(final UserSettingsPostRequestListener listener, int reTryCount) {
		logger.trace("createUserSettings");
		RequestQueue queue = RequestManager.getInstance().getRequestQueue();
		String url = PartnerConfig.getInstance().getBaseURLv3() + "/user_settings";

		// If a record id is already known, this becomes a PUT. For example, after a fetch that
		// stored id 7, this call sends a PUT to /user_settings/7 instead of a POST.
		if (userSettingsModel != null && userSettingsModel.getId() > 0) {
			updateUserSettings(listener, 0);
			return;
		}

		// Must run before queueing, because getBody reads the blob from the shared model.
		sharedPreferencesToUserSettingsBlobModel();
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						logger.info("UserSettings: createUserSettings");
						JSONObject result = new JSONObject(response);
						// A missing key throws JSONException, which leads to the failure callback
						// below.
						String lastModifiedString = result.getString("modified");
						// The Z is a quoted literal and no time zone is set, so the text is read
						// in the device's default time zone. The pattern has no fraction digits.
						String pattern = "yyyy-MM-dd'T'HH:mm:ss'Z'";
						SimpleDateFormat formatter = new SimpleDateFormat(pattern);

						// Stays 0 if parsing fails or gives a non-positive time.
						long lastModified = 0;
						try {
							long lModified = formatter.parse(lastModifiedString).getTime();
							if(lModified > 0) {
								lastModified = lModified;
							}
						} catch (ParseException e) {
							// A parse failure is only printed. The record is still stored, with
							// lastModified 0.
							e.printStackTrace();
						}

						// The user_settings field is read as a string, then parsed by Gson into
						// the blob.
						UserSettingsBlobModel userSettingsBlobModel =
							gson.fromJson(result.getString("user_settings"), UserSettingsBlobModel.class);
						// Replaces the shared model. Unlike the fetch path, the returned blob is
						// not written into preferences.
						userSettingsModel = new UserSettingsModel(result.getInt("id"), result.getInt("user"), lastModified,
							userSettingsBlobModel);
						if (listener != null) {
							listener.onUserSettingsPostRequestListenerSuccess();
						}
					} catch (JSONException e) {
						// A malformed body, or any missing id, user, modified or user_settings
						// key, ends here.
						Managers.getAnalyticsManager().trackException("Failed to parse response");
						logger.error("failed to parse response " + response.toString());
						if (listener != null) {
							listener.onUserSettingsPostRequestListenerFailure("Can't create user settings");
						}
						return;
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// With no connection, only networkUnavailable fires and status codes are not
					// examined.
					if (error instanceof NoConnectionError) {
						if (listener != null) {
							listener.networkUnavailable();
						}
					} else {
						// This is the message reported unless one of the cases below changes it or
						// returns.
						String errorMessage = error.toString();
						NetworkResponse networkResponse = error.networkResponse;
						if (networkResponse != null) {
							switch (networkResponse.statusCode) {
								// On a 403 the message becomes the body's detail field. If the
								// body is not JSON with that field, it stays "JSON exception". The
								// error is then logged and reported as a failure.
								case 403:
									errorMessage = "JSON exception";
									try {
										JSONObject jObj = new JSONObject(new String(networkResponse.data));
										errorMessage = jObj.getString("detail");
									} catch (JSONException ignored) {}
									break;
								case 401:
									// Sneak-peek expiry is detected by matching a substring in the
									// body, which is decoded with the default charset.
									if (new String(networkResponse.data).contains("Your sneak peek period has expired.")) {
										if (listener != null) {
											listener.onSneakPeekExpired();
											return;
										}
									} else {
										// Calls numbered 0 and 1 may refresh, so a call that
										// reaches 2 fails. For example, call 0 gets a 401,
										// refreshes and runs call 1; call 1 gets a 401, refreshes
										// and runs call 2; call 2's 401 falls through to the
										// failure callback with the Volley message.
										if (reTryCount < 2) {
											if (AccessToken.getCurrentAccessToken() != null &&
												!AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
												// Exchanges the Facebook token for a new API token
												// and repeats the whole call. The early return means
												// the listener hears only from the repeated call. If
												// the refresh fails, the error is logged and
												// reported to the listener as a failure.
												Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(
													AccessToken.getCurrentAccessToken().getToken(),
													new AuthenticationManager.AuthenticationCallback() {
														@Override
														public void OnAuthenticationSuccess(
															AuthenticationModel authenticationModel) {
															// Reruns the whole method, including the id check,
															// so a record id stored in the meantime turns this
															// into an update.
															createUserSettings(listener, reTryCount + 1);
														}

														@Override
														public void OnAuthenticationFailure(String errorMessage) {
															logger.error("refreshToken: failed to refresh - " + errorMessage);
															if (listener != null) {
																listener.onUserSettingsPostRequestListenerFailure(errorMessage);
															}
														}
													});
												return;
											} else {
												// With no Facebook token, nothing is refreshed and
												// the 401 is reported as a failure below.
												logger.error("refreshToken: Access token is empty");
											}
										}
									}
									break;
								// A 400 hands over to updateUserSettings with a fresh retry count.
								// When no id is known, that method first fetches the record with
								// getUserSettings.
								case 400:
									updateUserSettings(listener, 0);
									return;
							}
							// Reached for a 403, for a 401 that is not repeated, and for any other
							// status code.
							logger.error("Error code for create user settings : " +
								networkResponse.statusCode);
						}
						if (listener != null) {
							listener.onUserSettingsPostRequestListenerFailure(errorMessage);
						}
					}
				}
			}) {
			@Override
			public byte[] getBody() {
				JSONObject jsonObject = new JSONObject();
				try {
					// The blob goes in as a JSON string value, so the body holds JSON nested as an
					// escaped string.
					jsonObject.put("user_settings", getUserSettingsBlob());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return jsonObject.toString().getBytes();
			}

			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json");
				// Read when Volley builds the request, so a repeated call after a refresh carries
				// the token in force at that time.
				headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
				return headers;
			}

		};
		// Volley's retry policy covers timeouts on a single request. It is separate from
		// reTryCount, which counts token refreshes.
		postRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
		queue.add(postRequest);
	}

	/**
	 * Fetches the user's settings records and keeps only the first. On success it replaces the
	 * shared model and overwrites the matching preferences with the server's values. Only this
	 * path also saves the last-modified time in preferences.
	 */
	public synchronized void getUserSettings(final UserSettingsResponseListener listener, int reTryCount) {
		logger.trace("getUserSettings");
		RequestQueue queue = RequestManager.getInstance().getRequestQueue();
		String url = PartnerConfig.getInstance().getBaseURLv3() + "/user_settings";
		StringRequest getRequest = new StringRequest(Request.Method.GET, url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONArray array = new JSONArray(response);
						// An empty array sets the shared model to null and still reports success.
						// updateUserSettings relies on that null to report that no record exists.
						if (array.length() != 0) {
							JSONObject userSettingsJson = array.getJSONObject(0);

							String lastModifiedString = userSettingsJson.getString("modified");
							String pattern = "yyyy-MM-dd'T'HH:mm:ss'Z'";
							SimpleDateFormat formatter = new SimpleDateFormat(pattern);

							long lastModified = 0;
							try {
								long lModified = formatter.parse(lastModifiedString).getTime();
								if(lModified > 0) {
									lastModified = lModified;
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// Saved even when parsing failed, in which case the stored value is 0.
							Managers.getPreferencesManager().setUserSettingsLastModified(lastModified);
							UserSettingsBlobModel userSettingsBlobModel =
								gson.fromJson(userSettingsJson.getString("user_settings"), UserSettingsBlobModel.class);
							userSettingsModel = new UserSettingsModel(userSettingsJson.getInt("id"),
								userSettingsJson.getInt("user"), lastModified, userSettingsBlobModel);
							logger.info("UserSettings: getUserSettings, id=" + userSettingsModel.getId());
							// Local preference values are replaced by the server's, including any
							// changes that were never uploaded.
							userSettingsBlobModelToSharedPreferences();
						} else {
							userSettingsModel = null;
						}

						if (listener != null) {
							listener.onUserSettingsResponseListenerSuccess();
						}
					} catch (JSONException e) {
						Managers.getAnalyticsManager().trackException("Failed to parse response");
						logger.error("failed to parse response " + response.toString());
						if (listener != null) {
							listener.onUserSettingsResponseListenerFailure("Can't get user settings");
						}
						return;
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (error instanceof NoConnectionError) {
						if (listener != null) {
							listener.networkUnavailable();
						}
					} else {
						String errorMessage = error.toString();
						NetworkResponse networkResponse = error.networkResponse;
						if (networkResponse != null) {
							int responseStatusCode = networkResponse.statusCode;
							// Only a 401 gets special handling here; every other code is logged
							// and reported with the Volley message.
							if (responseStatusCode == 401) {
								if (new String(networkResponse.data).contains("Your sneak peek period has expired.")) {
									if (listener != null) {
										listener.onSneakPeekExpired();
										return;
									}
								} else {
									// Same limit as for create: calls numbered 0 and 1 may refresh
									// the token and repeat.
									if (reTryCount < 2) {
										if (AccessToken.getCurrentAccessToken() != null &&
											!AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
											Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(
												AccessToken.getCurrentAccessToken().getToken(),
												new AuthenticationManager.AuthenticationCallback() {
													@Override
													public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
														// The repeat runs the whole fetch again, with its
														// own success and failure callbacks on the same
														// listener.
														getUserSettings(listener, reTryCount + 1);
													}

													@Override
													public void OnAuthenticationFailure(String errorMessage) {
														logger.error("refreshToken: failed to refresh - " + errorMessage);
													}
												});
											return;
										} else {
											logger.error("refreshToken: Access token is empty");
										}
									}
								}
							}
							logger.error("Error code for get user settings : " +
								networkResponse.statusCode);
						}
						if (listener != null) {
							listener.onUserSettingsResponseListenerFailure(errorMessage);
						}
					}
				}
			}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/x-www-form-urlencoded");
				headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
				return headers;
			}
		};
		getRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
		queue.add(getRequest);
	}

	/**
	 * Creates an empty model on demand, so callers never get null. Once that model exists,
	 * createUserSettings sees a non-null model and its id decides whether to POST or PUT.
	 */
	public UserSettingsModel getUserSettingsModel() {
		if (userSettingsModel == null) {
			userSettingsModel = new UserSettingsModel();
		}
		return userSettingsModel;
	}

	/**
	 * True only while fetched values are being written into preferences.
	 */
	public boolean isUserSettingsUpdating() {
		return userSettingsUpdating;
	}

	/**
	 * Uploads the current preferences to the known record with a PUT. Without a known id, it
	 * fetches first and then calls itself again with a fresh retry count.
	 */
	public synchronized void updateUserSettings(final UserSettingsPostRequestListener listener, int reTryCount) {
		logger.trace("updateUserSettings");
		RequestQueue queue = RequestManager.getInstance().getRequestQueue();

		// If the fetch returns an empty array, the model stays null and the listener gets "Can't
		// update user settings". If it returns a record with id 7, the second call PUTs to
		// /user_settings/7. That fetch has already overwritten preferences with the server's
		// values, so the snapshot taken on the second call is built from them.
		if (userSettingsModel == null || userSettingsModel.getId() <= 0) {
			getUserSettings(new UserSettingsResponseListener() {
				@Override
				public void onUserSettingsResponseListenerSuccess() {
					if (userSettingsModel == null) {
						if (listener != null) {
							listener.onUserSettingsPostRequestListenerFailure("Can't update user settings");
						}
						return;
					}
					updateUserSettings(listener, 0);
				}

				@Override
				public void onUserSettingsResponseListenerFailure(String errorMessage) {
					listener.onUserSettingsPostRequestListenerFailure(errorMessage);
				}

				@Override
				public void onSneakPeekExpired() {
					listener.onSneakPeekExpired();
				}

				@Override
				public void networkUnavailable() {
					listener.networkUnavailable();
				}
			}, 0);
			return;
		}

		// The id is read now, when the request is built, and fixed into the URL.
		String url = PartnerConfig.getInstance().getBaseURLv3() + "/user_settings/" + userSettingsModel.getId();
		// Refreshes the shared blob from preferences so the PUT body reflects them.
		sharedPreferencesToUserSettingsBlobModel();
		StringRequest putRequest = new StringRequest(Request.Method.PUT, url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						logger.info("UserSettings: updateUserSettings");
						// A missing key or a malformed body throws JSONException and leads to the
						// failure callback.
						JSONObject result = new JSONObject(response);

						String lastModifiedString = result.getString("modified");
						// Update responses carry fractional seconds in "modified", so this pattern
						// differs from the one used for create and get. Digits beyond milliseconds
						// are dropped before parsing.
						lastModifiedString = lastModifiedString.replaceFirst("(\\.\\d{3})\\d+", "$1");
						String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
						SimpleDateFormat formatter = new SimpleDateFormat(pattern);

						// Stays 0 if parsing fails.
						long lastModified = 0;
						try {
							long lModified = formatter.parse(lastModifiedString).getTime();
							if(lModified > 0) {
								lastModified = lModified;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
						UserSettingsBlobModel userSettingsBlobModel =
							gson.fromJson(result.getString("user_settings"), UserSettingsBlobModel.class);
						// Replaces the shared model with the server's copy; preferences are left
						// as they are.
						userSettingsModel = new UserSettingsModel(result.getInt("id"), result.getInt("user"), lastModified,
							userSettingsBlobModel);
						if (listener != null) {
							listener.onUserSettingsPostRequestListenerSuccess();
						}
					} catch (JSONException e) {
						Managers.getAnalyticsManager().trackException("Failed to parse response");
						logger.error("failed to parse response " + response.toString());
						if (listener != null) {
							listener.onUserSettingsPostRequestListenerFailure("Can't update user settings");
						}
						return;
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (error instanceof NoConnectionError) {
						if (listener != null) {
							listener.networkUnavailable();
						}
					} else {
						String errorMessage = error.toString();
						NetworkResponse networkResponse = error.networkResponse;
						if (networkResponse != null) {
							// Only a 401 is handled specially; a 400 or 403 is reported with the
							// Volley message.
							if (networkResponse.statusCode == 401) {
								if (new String(networkResponse.data).contains("Your sneak peek period has expired.")) {
									if (listener != null) {
										listener.onSneakPeekExpired();
										return;
									}
								} else {
									// Calls numbered 0 and 1 may refresh; a repeat after refresh
									// keeps the current id path, since the model is only replaced
									// on success.
									if (reTryCount < 2) {
										if (AccessToken.getCurrentAccessToken() != null &&
											!AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
											Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(
												AccessToken.getCurrentAccessToken().getToken(),
												new AuthenticationManager.AuthenticationCallback() {
													@Override
													public void OnAuthenticationSuccess(AuthenticationModel authenticationModel) {
														// Reruns the whole update, including the id check
														// and a new snapshot of preferences.
														updateUserSettings(listener, reTryCount + 1);
													}

													@Override
													public void OnAuthenticationFailure(String errorMessage) {
														logger.error("refreshToken: failed to refresh - " + errorMessage);
														if (listener != null) {
															listener.onUserSettingsPostRequestListenerFailure(errorMessage);
														}
													}
												});
											return;
										} else {
											logger.error("refreshToken: Access token is empty");
										}
									}
								}
							}
							logger.error("Error code for update user settings : " +
								networkResponse.statusCode);
						}
						if (listener != null) {
							listener.onUserSettingsPostRequestListenerFailure(errorMessage);
						}
					}
				}
			}) {
			@Override
			public byte[] getBody() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("user_settings", getUserSettingsBlob());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return jsonObject.toString().getBytes();
			}

			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}

			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/x-www-form-urlencoded");
				headers.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
				return headers;
			}

		};
		putRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
		queue.add(putRequest);
	}

	/**
	 * Callbacks for getUserSettings. Success fires both when a record was loaded and when the
	 * server returned an empty array.
	 */
	public interface UserSettingsResponseListener {

		void onUserSettingsResponseListenerSuccess();

		void onUserSettingsResponseListenerFailure(String errorMessage);

		void onSneakPeekExpired();

		void networkUnavailable();

	}

	/**
	 * Callbacks for createUserSettings and updateUserSettings. Create can hand off to update when
	 * an id is known or on a 400, so a listener given to create may get its result from the update
	 * path.
	 */
	public interface UserSettingsPostRequestListener {

		void onUserSettingsPostRequestListenerSuccess();

		void onUserSettingsPostRequestListenerFailure(String errorMessage);

		void onSneakPeekExpired();

		void networkUnavailable();

	}

}
