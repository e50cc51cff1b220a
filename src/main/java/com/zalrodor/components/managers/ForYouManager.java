/*
 * Fetches the personalised "for you" content from the partner v3 API through the shared Volley
 * queue: an exclusion playlist list, new albums and tracks, the current time-of-day period, and
 * the time-of-day playlists with optional weather. It also has a local time-of-day name worked out
 * from PrayTime. Each request method builds its URL from the app language and, where needed, the
 * saved passports' partner ids, sends a bearer token from the authentication manager, parses the
 * JSON reply into models and reports through its own listener interface. In the error handlers, a
 * missing connection goes to networkUnavailable and a 401 containing the sneak-peek text goes to
 * onSneakPeekExpired. Any other 401 exchanges the current Facebook token and re-issues the same
 * call, and three of the four fetches also re-issue on 504, all capped by the counter argument.
 * Playlist parsing reads and writes per-playlist modified dates in preferences, so successive
 * fetches decide which playlists are flagged as updated.
 */
package com.zalrodor.components.managers;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.zalrodor.components.models.AuthenticationModel;
import com.zalrodor.components.models.ForYouNewModel;
import com.zalrodor.components.models.PassportModel;
import com.zalrodor.components.models.PlaylistModel;
import com.zalrodor.components.models.TimeOfDayModel;
import com.zalrodor.components.models.TrackModel;
import com.zalrodor.components.models.WeatherModel;
import com.zalrodor.components.util.PrayTime;
import com.zalrodor.components.util.Utils;
import com.zalrodor.zalrodor.constants.PartnerConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForYouManager {
  
  private static final Logger logger = LoggerFactory.getLogger(ForYouManager.class);
  
  /**
   * Single shared instance, created eagerly when the class loads and never reassigned in this
   * class, so getInstance always hands back this same object.
   */
  private static volatile ForYouManager _fym = new ForYouManager();
  
  // ===========================================================
  // Getters Setters
  // ===========================================================
  
  public static ForYouManager getInstance() {
    // The lock only wraps the read of the already built instance; no lazy creation happens here.
    synchronized (_fym) {
      return _fym;
    }
  }
  
  // ===========================================================
  // Methods
  // ===========================================================
  
  /**
   * Getting the exclusion list
   * 
   * @param p_listener
   *          Interface to be implemented by response interested-party
   * @param p_recallsCounter try authentication with such counter.
   */
  public synchronized void getExclusionPlaylists(final ExclusionPlaylistsResponseListener p_listener, int p_recallsCounter) {
    // The method only builds and enqueues the request; the listener is called later from Volley's
    // callbacks, outside this synchronized section.
    logger.trace("getExclusionPlaylists");
    
    RequestQueue queue = RequestManager.getInstance().getRequestQueue();
    
    // Partner ids come from every saved passport, in stored order; with no passports the list
    // stays empty and the URL carries "partner_ids=[]".
    ArrayList<String> partnerIds = new ArrayList<String>();
    ArrayList<PassportModel> savedPassports = Managers.getPreferencesManager().getSavedPassports();
    
    for (int i = 0; i < savedPassports.size(); i++) {
      partnerIds.add(String.valueOf(savedPassports.get(i).getPartnerId()));
    }
    
    // For example, language "en" and partners 3 and 7 give
    // ".../foryou/exclusionlist/?lang=en&partner_ids=[3,7]".
    String url = PartnerConfig.getInstance().getBaseURLv3() + "/foryou/exclusionlist/?lang=" + Managers.getPreferencesManager().getApplicationLanguageCode() + "&partner_ids=[" + TextUtils.join(",", partnerIds) + "]";
    
    StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        try {
          JSONObject json = new JSONObject(response);
          JSONArray playlists = json.getJSONArray("playlists");
          
          // Keyed by playlist id, so a duplicate id in the response replaces the earlier entry,
          // and the final list follows HashMap order rather than response order.
          Map<Integer, PlaylistModel> modelsMap = new HashMap<>();
          
          for (int i = 0; i < playlists.length(); i++) {
            JSONObject jsonObject = playlists.getJSONObject(i);
            String modifiedString = jsonObject.getString("modified");
            
            // Stays 0 when the date can't be parsed, so an unparseable date never counts as newer
            // than a stored one.
            long modified = 0;
            // The trailing 'Z' is matched as a literal letter, so the timestamp is read in the
            // device's default time zone rather than as UTC.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            try {
              long value = dateFormat.parse(modifiedString).getTime();
              // Negative epoch values, meaning dates before 1970, are clamped to 0 so stored dates
              // never go below zero.
              modified = value > 0 ? value : 0;
            } catch (ParseException e) {
              e.printStackTrace();
            }
            
            PlaylistModel result = new PlaylistModel();
            result.setCoverImage(jsonObject.getString("coverImage"));
            result.setId(jsonObject.getInt("id"));
            result.setName(jsonObject.getString("name"));
            result.setSkippable(jsonObject.getBoolean("is_skippable"));
            result.setModifiedDate(modified);
            
            // Both stored values are read before the new modified date is saved on the next line;
            // reversing that order would make lastModified equal modified and hide every update.
            long lastModified = Managers.getPreferencesManager().getPlaylistModifiedDate(result.getId());
            long dateModifiedShown = Managers.getPreferencesManager().getPlaylistModifiedDateShown(result.getId());
            Managers.getPreferencesManager().setPlaylistModifiedDate(result.getId(), modified);
            
            // A playlist is flagged when its server date moved forward, but never on first launch,
            // or when it was already flagged earlier today. Example: stored 1000, received 2000 →
            // flagged and today's epoch saved. A second fetch the same day has stored 2000 equal
            // to received 2000, but the shown date still equals today, so the flag holds. The next
            // day neither side holds and the flag drops.
            if ((lastModified < modified && !Managers.getPreferencesManager().isFirstLaunch()) || (Utils.getInstance().getTodaysEpoch() == dateModifiedShown)) {
              result.setUpdatedStatus(true);
              result.setDateModifiedShown(Utils.getInstance().getTodaysEpoch());
              Managers.getPreferencesManager().setPlaylistModifiedDateShown(result.getId(), Utils.getInstance().getTodaysEpoch());
            }
            
            modelsMap.put(result.getId(), result);
          }
          
          ArrayList<PlaylistModel> playlistModels = new ArrayList<PlaylistModel>(modelsMap.values());
          
          // A null listener is allowed; the response is then parsed and preferences are updated
          // with nobody notified.
          if (p_listener != null) {
            p_listener.onExclusionPlaylistsResponseListenerSuccess(playlistModels);
          }
        } catch (JSONException e) {
          // Any missing key or wrong type in the JSON lands here, after the preference writes for
          // earlier playlists have already happened.
          Managers.getAnalyticsManager().trackException("Failed to parse response");
          logger.error("failed to parse response " + response);
          if (p_listener != null) {
            p_listener.onExclusionPlaylistsResponseListenerFailure("Can't get exclusion list");
          }
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // A missing connection is reported separately and stops here, without a retry or the
        // generic failure callback.
        if (error instanceof NoConnectionError) {
          if (p_listener != null) {
            p_listener.networkUnavailable();
          }
          return;
        }
        
        // The generic failure message is the Volley error's string form; this handler does not add
        // the status code or body.
        String message = error.toString();
        
        if (error.networkResponse != null) {
          
          switch (error.networkResponse.statusCode) {
            case 401:
              String responseData = new String(error.networkResponse.data);
              // When the listener is null the return is skipped, so the code falls through to the
              // break and then to the null-guarded failure call, which also does nothing.
              if (responseData.contains("Your sneak peek period has expired.")) {
                if (p_listener != null) {
                  p_listener.onSneakPeekExpired();
                  return;
                }
              } else {
                // The counter caps re-issues. A call started with 0 can be followed by at most two
                // more, with counters 1 and 2. Once the counter reaches 2, a 401 goes to the
                // failure callback.
                if (p_recallsCounter < 2) {
                  // A token exchange is only tried when a non-empty Facebook access token exists;
                  // otherwise nothing is exchanged.
                  if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                      @Override
                      public void OnAuthenticationFailure(String message) {
                        logger.error("refreshToken: failed to refresh - " + message);
                        if (p_listener != null) {
                          p_listener.onExclusionPlaylistsResponseListenerFailure(message);
                        }
                      }
                      
                      @Override
                      public void OnAuthenticationSuccess(AuthenticationModel p_authenticationModel) {
                        // After a successful exchange the whole request is rebuilt, so its headers
                        // read the authentication model as it then stands.
                        getExclusionPlaylists(p_listener, p_recallsCounter + 1);
                      }
                    });
                    // Returning here keeps the failure callback from firing while the exchange is
                    // still pending; the exchange callbacks report the outcome instead.
                    return;
                  } else {
                    // With no usable token, this path logs and then falls through to the generic
                    // failure callback below.
                    logger.error("refreshToken: Access token is empty");
                  }
                }
              }
              break;
            case 504:
              // A gateway timeout is re-issued right away under the same counter cap; the third
              // 504 in a row is reported as a failure.
              if (p_recallsCounter < 2) {
                getExclusionPlaylists(p_listener, p_recallsCounter + 1);
                return;
              }
              break;
          }
        }
        
        // Reached by any other status code, by a response without networkResponse, and by 401 or
        // 504 once the counter cap is hit.
        if (p_listener != null) {
          p_listener.onExclusionPlaylistsResponseListenerFailure(message);
        }
      }
    }) {
      @Override
      public Map<String, String> getHeaders() {
        // Built when Volley asks for the headers, so the bearer token comes from the
        // authentication model at send time rather than at method call time.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Accept", "application/json");
        params.put("Content-Type", "application/x-www-form-urlencoded");
        params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
        return params;
      }
    };
    
    // Volley's own low-level retries come from the shared policy, on top of the counter-based
    // re-issues in the error handler.
    stringRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
    
    queue.add(stringRequest);
  }
  
  /**
   * Getting the new tracks and albums
   * 
   * @param p_listener
   *          Interface to be implemented by response interested-party
   * @param p_recallsCounter try authentication with such counter.
   */
  public synchronized void getNewTracksAlbums(final NewTracksAlbumsResponseListener p_listener, int p_recallsCounter) {
    
    // Same request, refresh and retry scheme as the exclusion fetch, but the reply holds two lists
    // and no modified-date tracking.
    logger.trace("getNewTracksAlbums");
    
    RequestQueue queue = RequestManager.getInstance().getRequestQueue();
    
    ArrayList<PassportModel> savedPassports = Managers.getPreferencesManager().getSavedPassports();
    ArrayList<String> partnerIds = new ArrayList<String>();
    
    for (int i = 0; i < savedPassports.size(); i++) {
      partnerIds.add(String.valueOf(savedPassports.get(i).getPartnerId()));
    }
    
    // The query starts with partner_ids and ends with lang, so ids 3 and 7 with "ar" give
    // ".../foryou/new?partner_ids=[3,7]&lang=ar".
    String url = PartnerConfig.getInstance().getBaseURLv3() + "/foryou/new?partner_ids=[" + TextUtils.join(",", partnerIds) + "]&lang=" + Managers.getPreferencesManager().getApplicationLanguageCode();
    
    StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        try {
          JSONObject json = new JSONObject(response);
          // Both arrays must be present under "new"; if either is missing the whole parse fails
          // and neither list is delivered.
          JSONObject newJsonObject = json.getJSONObject("new");
          
          JSONArray albumsJsonArray = newJsonObject.getJSONArray("albums");
          JSONArray tracksJsonArray = newJsonObject.getJSONArray("tracks");
          
          ArrayList<PlaylistModel> newPlaylistModels = new ArrayList<PlaylistModel>();
          ArrayList<TrackModel> newTrackModels = new ArrayList<TrackModel>();
          
          for (int i = 0; i < albumsJsonArray.length(); i++) {
            JSONObject jsonObject = albumsJsonArray.getJSONObject(i);
            
            // Album playlists carry no modified date or updated flag, and they leave the stored
            // playlist dates in preferences unchanged.
            PlaylistModel result = new PlaylistModel();
            result.setCoverImage(jsonObject.getString("coverImage"));
            result.setId(jsonObject.getInt("id"));
            result.setName(jsonObject.getString("name"));
            result.setSkippable(jsonObject.getBoolean("is_skippable"));
            
            newPlaylistModels.add(result);
          }
          
          for (int i = 0; i < tracksJsonArray.length(); i++) {
            JSONObject jsonObject = tracksJsonArray.getJSONObject(i);
            
            // Track names and album names are kept in both Arabic and English; the album cover URL
            // is stored as the track's cover image.
            TrackModel model = new TrackModel();
            model.setNameAr(jsonObject.getString("nameAr"));
            model.setNameEn(jsonObject.getString("nameEn"));
            model.setAlbumNameAr(jsonObject.getString("albumNameAr"));
            model.setAlbumNameEn(jsonObject.getString("albumNameEn"));
            model.setCoverImage(jsonObject.getString("albumCoverURL"));
            model.setGuid(jsonObject.getString("guid"));
            
            newTrackModels.add(model);
          }
          
          ForYouNewModel model = new ForYouNewModel(newPlaylistModels, newTrackModels);
          
          if (p_listener != null) {
            p_listener.onNewTracksAlbumsResponseListenerSuccess(model);
          }
        } catch (JSONException e) {
          Managers.getAnalyticsManager().trackException("Failed to parse response");
          logger.error("failed to parse response " + response);
          if (p_listener != null) {
            p_listener.onNewTracksAlbumsResponseListenerFailure("Can't get new tracks and albums");
          }
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        if (error instanceof NoConnectionError) {
          if (p_listener != null) {
            p_listener.networkUnavailable();
          }
          return;
        }
        
        NetworkResponse networkResponse = error.networkResponse;
        String message = error.toString();
        
        if (networkResponse != null) {
          // Unlike the other fetches, the failure message here includes the status code and raw
          // body, for example "500 " followed by the server's text.
          message = networkResponse.statusCode + " " + new String(networkResponse.data);
          
          switch (networkResponse.statusCode) {
            case 401:
              String responseData = new String(networkResponse.data);
              if (responseData.contains("Your sneak peek period has expired.")) {
                if (p_listener != null) {
                  p_listener.onSneakPeekExpired();
                  return;
                }
              } else {
                if (p_recallsCounter < 2) {
                  if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                      @Override
                      public void OnAuthenticationFailure(String message) {
                        logger.error("refreshToken: failed to refresh - " + message);
                        if (p_listener != null) {
                          p_listener.onNewTracksAlbumsResponseListenerFailure(message);
                        }
                      }
                      
                      @Override
                      public void OnAuthenticationSuccess(AuthenticationModel p_authenticationModel) {
                        getNewTracksAlbums(p_listener, p_recallsCounter + 1);
                      }
                    });
                    return;
                  } else {
                    // This fetch reports the failure directly and returns when no Facebook token
                    // is available, where the other fetches fall through to the generic failure
                    // call.
                    logger.error("refreshToken: Access token is empty");
                    if (p_listener != null) {
                      p_listener.onNewTracksAlbumsResponseListenerFailure(message);
                    }
                    return;
                  }
                }
              }
              break;
            // The 504 case has the same counter cap as the 401 refresh path, so the two kinds of
            // re-issue share one budget of two.
            case 504:
              if (p_recallsCounter < 2) {
                getNewTracksAlbums(p_listener, p_recallsCounter + 1);
                return;
              }
              break;
          }
        }
        
        if (p_listener != null) {
          p_listener.onNewTracksAlbumsResponseListenerFailure(message);
        }
      }
    }) {
      @Override
      public Map<String, String> getHeaders() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Accept", "application/json");
        params.put("Content-Type", "application/x-www-form-urlencoded");
        params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
        return params;
      }
    };
    
    stringRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
    
    queue.add(stringRequest);
  }
  
  /**
   * Get the time of the day name only
   */
  public String getTimeOfDayName() {
    // Computes the period locally and synchronously, with no network call, from today's prayer
    // times at the stored GPS position.
    PrayTime prayers = new PrayTime();
    
    prayers.setTimeFormat(prayers.Time24);
    prayers.setCalcMethod(prayers.Egypt);
    prayers.setAsrJuristic(prayers.Shafii);
    prayers.setAdjustHighLats(prayers.AngleBased);
    // All seven tune offsets are zero, so the computed times are used without any per-time
    // adjustment.
    int[] offsets = { 0, 0, 0, 0, 0, 0, 0 };
    prayers.tune(offsets);
    
    Date now = new Date();
    
    Calendar cal = Calendar.getInstance();
    cal.setTime(now);
    
    TimeZone currentTimeZone = TimeZone.getDefault();
    // Offset in effect at the current date.
    int rawOffset = currentTimeZone.getOffset(now.getTime());
    // Converts milliseconds to fractional hours. For example 19,800,000 ms → 19,800 s → 330 min →
    // 5.5 hours, and 10,800,000 ms gives 3.0.
    int secondsOffset = rawOffset / 1000;
    double hours = (double) (secondsOffset / 60) / 60;
    
    String latitude = Managers.getPreferencesManager().getGPSLatitude();
    String longitude = Managers.getPreferencesManager().getGPSLongitude();
    
    String timeOfDayName = "";
    
    SimpleDateFormat _24Hour = new SimpleDateFormat("HH:mm");
    
    // Without both stored coordinates the method returns an empty name. A stored value that isn't
    // a number makes Double.valueOf throw, and that is not caught here.
    if (!latitude.equals("") && !longitude.equals("")) {
      
      ArrayList<String> prayerTimes = prayers.getPrayerTimes(cal, Double.valueOf(latitude), Double.valueOf(longitude), hours);
      
      Date dawnTime = null;
      Date afternoonTime = null;
      Date eveningTime = null;
      Date nightTime = null;
      Date morningTime = null;
      Date noonTime = null;
      try {
        // The returned list is indexed by position: 0, 1, 2, 3, 5 and 6 are read as dawn, morning,
        // noon, afternoon, evening and night, and index 4 is never read.
        dawnTime = _24Hour.parse(prayerTimes.get(0));
        afternoonTime = _24Hour.parse(prayerTimes.get(3));
        eveningTime = _24Hour.parse(prayerTimes.get(5));
        nightTime = _24Hour.parse(prayerTimes.get(6));
        morningTime = _24Hour.parse(prayerTimes.get(1));
        noonTime = _24Hour.parse(prayerTimes.get(2));
        // Put now on the same date as the parsed times, so only the time of day is compared.
        now = _24Hour.parse(_24Hour.format(now));
        
        // The comparisons are strict and times are cut to whole minutes, so a boundary minute
        // matches no range. For example, with morning at 06:10 and the time now 06:10, neither
        // "dawn" nor "morning" holds, and the result is the empty name.
        if (now.after(dawnTime) && now.before(morningTime)) {
          timeOfDayName = "dawn";
        } else if (now.after(morningTime) && now.before(noonTime)) {
          timeOfDayName = "morning";
        } else if (now.after(noonTime) && now.before(afternoonTime)) {
          timeOfDayName = "noon";
        } else if (now.after(afternoonTime) && now.before(eveningTime)) {
          timeOfDayName = "afternoon";
        } else if (now.after(eveningTime) && now.before(nightTime)) {
          timeOfDayName = "evening";
        } else if (now.after(nightTime) && now.before(dawnTime)) {
          timeOfDayName = "night";
        } else {
          timeOfDayName = "";
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }
      
    }
    
    return timeOfDayName;
  }
  
  /**
   * Getting the current time of day period.
   * 
   * @param p_listener
   *          Interface to be implemented by response interested-party
   * @param p_recallsCounter try authentication with such counter.
   */
  public synchronized void getTimeOfDayName(final TimeOfDayPlaylistsResponseListener p_listener, int p_recallsCounter) {
    // Asks the server for the current period name only; success delivers a TimeOfDayModel with
    // just the period set and null playlists and weather.
    logger.trace("getTimeOfDayName");
    
    RequestQueue queue = RequestManager.getInstance().getRequestQueue();
    
    Calendar calendar = Calendar.getInstance();
    // An English locale keeps the formatted date in ASCII digits whatever the app language is, so
    // the server can read the time parameter.
    Locale locale = new Locale("en");
    TimeZone timeZone = calendar.getTimeZone();
    // Raw offset in whole hours, without daylight saving, and integer division drops any fraction:
    // 19,800,000 ms (+5:30) is sent as 5, and -18,000,000 ms as -5.
    String timeZoneOffset = String.valueOf(timeZone.getRawOffset() / 3_600_000);
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", locale);
    // Local wall-clock time, for example "2020-01-31-14-05-09" when formatted with this pattern.
    String currentDateTime = sdf.format(calendar.getTime());
    
    String url = PartnerConfig.getInstance().getBaseURLv3() + "/foryou/timeofday/?lang=" + Managers.getPreferencesManager().getApplicationLanguageCode() + "&time=" + currentDateTime;
    
    String latitude = Managers.getPreferencesManager().getGPSLatitude();
    String longitude = Managers.getPreferencesManager().getGPSLongitude();
    
    // Coordinates are added only when both are stored; otherwise the server gets only the time and
    // time zone.
    if (!latitude.equals("") && !longitude.equals("")) {
      url += "&long=" + longitude + "&lat=" + latitude;
    }
    
    url += "&timezone=" + timeZoneOffset;
    
    StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        try {
          JSONObject json = new JSONObject(response);
          String period = json.getString("period");
          
          // The playlist list and the weather are left null because this endpoint's reply is only
          // read for "period".
          TimeOfDayModel timeOfDayModel = new TimeOfDayModel(null, period, null);
          
          if (p_listener != null) {
            p_listener.onTimeOfDayPlaylistsResponseListenerSuccess(timeOfDayModel);
          }
          
        } catch (JSONException e) {
          Managers.getAnalyticsManager().trackException("Failed to parse response");
          logger.error("failed to parse response " + response);
          if (p_listener != null) {
            p_listener.onTimeOfDayPlaylistsResponseListenerFailure("Can't get time of day");
          }
        }
      }
      
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        if (error instanceof NoConnectionError) {
          if (p_listener != null) {
            p_listener.networkUnavailable();
          }
          return;
        }
        
        String message = error.toString();
        
        if (error.networkResponse != null) {
          // Only 401 gets special handling here; a 504 is not re-issued and goes straight to the
          // failure callback.
          switch (error.networkResponse.statusCode) {
            case 401:
              String responseData = new String(error.networkResponse.data);
              if (responseData.contains("Your sneak peek period has expired.")) {
                if (p_listener != null) {
                  p_listener.onSneakPeekExpired();
                  return;
                }
              } else {
                if (p_recallsCounter < 2) {
                  if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                      @Override
                      public void OnAuthenticationFailure(String message) {
                        logger.error("refreshToken: failed to refresh - " + message);
                        if (p_listener != null) {
                          p_listener.onTimeOfDayPlaylistsResponseListenerFailure(message);
                        }
                      }
                      
                      @Override
                      public void OnAuthenticationSuccess(AuthenticationModel p_authenticationModel) {
                        getTimeOfDayName(p_listener, p_recallsCounter + 1);
                      }
                    });
                    return;
                  } else {
                    logger.error("refreshToken: Access token is empty");
                  }
                }
              }
              break;
          }
        }
        
        if (p_listener != null) {
          p_listener.onTimeOfDayPlaylistsResponseListenerFailure(message);
        }
      }
    }) {
      @Override
      public Map<String, String> getHeaders() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Accept", "application/json");
        params.put("Content-Type", "application/x-www-form-urlencoded");
        params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
        return params;
      }
    };
    
    stringRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
    
    queue.add(stringRequest);
  }
  
  /**
   * Getting the active playlist using the current time of day.
   * 
   * @param p_listener
   *          Interface to be implemented by response interested-party
   * @param p_recallsCounter try authentication with such counter.
   */
  public synchronized void getTimeOfDayPlaylists(final TimeOfDayPlaylistsResponseListener p_listener, int p_recallsCounter) {
    // Same endpoint and query as the period-only fetch, plus the partner ids. The reply is parsed
    // fully into playlists, the period and optional weather.
    logger.trace("getTimeOfDayPlaylists");
    
    RequestQueue queue = RequestManager.getInstance().getRequestQueue();
    
    // getting the local time and appending it to the URL
    
    Calendar calendar = Calendar.getInstance();
    Locale locale = new Locale("en");
    TimeZone timeZone = calendar.getTimeZone();
    String timeZoneOffset = String.valueOf(timeZone.getRawOffset() / 3_600_000);
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", locale);
    String currentDateTime = sdf.format(calendar.getTime());
    
    // Parameter order: lang, time, then optional long and lat, then timezone, then partner_ids,
    // each added below.
    String url = PartnerConfig.getInstance().getBaseURLv3() + "/foryou/timeofday/?lang=" + Managers.getPreferencesManager().getApplicationLanguageCode() + "&time=" + currentDateTime;
    
    String latitude = Managers.getPreferencesManager().getGPSLatitude();
    String longitude = Managers.getPreferencesManager().getGPSLongitude();
    
    if (!latitude.equals("") && !longitude.equals("")) {
      url += "&long=" + longitude + "&lat=" + latitude;
    }
    
    url += "&timezone=" + timeZoneOffset;
    
    ArrayList<PassportModel> savedPassports = Managers.getPreferencesManager().getSavedPassports();
    ArrayList<String> partnerIds = new ArrayList<String>();
    
    for (int i = 0; i < savedPassports.size(); i++) {
      partnerIds.add(String.valueOf(savedPassports.get(i).getPartnerId()));
    }
    
    // The partner ids are added last, for example "&partner_ids=[3,7]", or "[]" with no saved
    // passports.
    url += "&partner_ids=[" + TextUtils.join(",", partnerIds) + "]";
    
    StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        try {
          JSONObject json = new JSONObject(response);
          
          WeatherModel weatherModel = null;
          JSONArray playlists = null;
          // A missing "weather" key makes get throw and fails the whole parse. A value that isn't
          // an object, such as JSON null, leaves weatherModel null.
          if (json.get("weather") instanceof JSONObject) {
            JSONObject weather = json.getJSONObject("weather");
            // getting the WeatherModel from the response
            weatherModel = new WeatherModel(weather.getString("description"), weather.getString("main"), weather.getString("icon"), weather.getInt("id"));
          }
          
          // getting the playlists
          playlists = json.getJSONArray("playlists");
          
          // "period" is read after "playlists", and both are required; missing either sends the
          // generic time-of-day failure.
          String period = json.getString("period");
          
          // creating a list of playlist models
          ArrayList<PlaylistModel> playlistModels = new ArrayList<PlaylistModel>();
          
          // Unlike the exclusion fetch, this keeps response order and duplicate ids in a plain
          // list, while applying the same modified-date and updated-flag rules.
          for (int i = 0; i < playlists.length(); i++) {
            JSONObject jsonObject = playlists.getJSONObject(i);
            String modifiedString = jsonObject.getString("modified");
            
            long modified = 0;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            try {
              long value = dateFormat.parse(modifiedString).getTime();
              modified = value > 0 ? value : 0;
            } catch (ParseException e) {
              e.printStackTrace();
            }
            
            PlaylistModel result = new PlaylistModel();
            result.setCoverImage(jsonObject.getString("coverImage"));
            result.setId(jsonObject.getInt("id"));
            result.setName(jsonObject.getString("name"));
            result.setSkippable(jsonObject.getBoolean("is_skippable"));
            result.setModifiedDate(modified);
            
            // Shares the stored modified dates with the exclusion fetch, so a playlist that comes
            // back from both endpoints is only seen as newer by whichever fetch reads it first.
            long lastModified = Managers.getPreferencesManager().getPlaylistModifiedDate(result.getId());
            long dateModifiedShown = Managers.getPreferencesManager().getPlaylistModifiedDateShown(result.getId());
            Managers.getPreferencesManager().setPlaylistModifiedDate(result.getId(), modified);
            
            if ((lastModified < modified && !Managers.getPreferencesManager().isFirstLaunch()) || (Utils.getInstance().getTodaysEpoch() == dateModifiedShown)) {
              result.setUpdatedStatus(true);
              result.setDateModifiedShown(Utils.getInstance().getTodaysEpoch());
              Managers.getPreferencesManager().setPlaylistModifiedDateShown(result.getId(), Utils.getInstance().getTodaysEpoch());
            }
            
            playlistModels.add(result);
          }
          
          // The weather may be null here, and the period is whatever string the server sent.
          TimeOfDayModel timeOfDayModel = new TimeOfDayModel(playlistModels, period, weatherModel);
          
          if (p_listener != null) {
            p_listener.onTimeOfDayPlaylistsResponseListenerSuccess(timeOfDayModel);
          }
          
        } catch (JSONException e) {
          Managers.getAnalyticsManager().trackException("Failed to parse response");
          logger.error("failed to parse response " + response);
          if (p_listener != null) {
            p_listener.onTimeOfDayPlaylistsResponseListenerFailure("Can't get time of day");
          }
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        if (error instanceof NoConnectionError) {
          if (p_listener != null) {
            p_listener.networkUnavailable();
          }
          return;
        }
        
        String message = error.toString();
        
        if (error.networkResponse != null) {
          
          switch (error.networkResponse.statusCode) {
            case 401:
              
              String responseData = new String(error.networkResponse.data);
              
              if (responseData.contains("Your sneak peek period has expired.")) {
                if (p_listener != null) {
                  p_listener.onSneakPeekExpired();
                  return;
                }
              } else {
                if (p_recallsCounter < 2) {
                  if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().getToken().isEmpty()) {
                    Managers.getAuthenticationManager().fbAccessTokenToZalrodorAccessToken(AccessToken.getCurrentAccessToken().getToken(), new AuthenticationManager.AuthenticationCallback() {
                      @Override
                      public void OnAuthenticationFailure(String message) {
                        logger.error("refreshToken: failed to refresh - " + message);
                        if (p_listener != null) {
                          p_listener.onTimeOfDayPlaylistsResponseListenerFailure(message);
                        }
                      }
                      
                      @Override
                      public void OnAuthenticationSuccess(AuthenticationModel p_authenticationModel) {
                        getTimeOfDayPlaylists(p_listener, p_recallsCounter + 1);
                      }
                    });
                    return;
                  } else {
                    logger.error("refreshToken: Access token is empty");
                  }
                }
              }
              break;
            // Same two-retry cap as the 401 path; the counter counts both kinds of re-issue
            // together.
            case 504:
              if (p_recallsCounter < 2) {
                getTimeOfDayPlaylists(p_listener, p_recallsCounter + 1);
                return;
              }
              break;
          }
        }
        
        if (p_listener != null) {
          p_listener.onTimeOfDayPlaylistsResponseListenerFailure(message);
        }
      }
    }) {
      @Override
      public Map<String, String> getHeaders() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Accept", "application/json");
        params.put("Content-Type", "application/x-www-form-urlencoded");
        params.put("Authorization", "Bearer " + Managers.getAuthenticationManager().getAuthenticationModel().getAccessToken());
        return params;
      }
    };
    
    stringRequest.setRetryPolicy(RequestManager.getInstance().getRetryPolicy());
    
    queue.add(stringRequest);
    
  }
  
  // ===========================================================
  // Inner and Anonymous Classes
  // ===========================================================
  
  public interface ExclusionPlaylistsResponseListener {
    /**
     * Called with the exclusion playlists in map order; failure gets either a fixed parse-error
     * text or the Volley error's string.
     */
    void onExclusionPlaylistsResponseListenerSuccess(ArrayList<PlaylistModel> p_playlistModels);
    
    void onExclusionPlaylistsResponseListenerFailure(String p_errorMessage);
    
    void onSneakPeekExpired();
    
    void networkUnavailable();
  }
  
  /**
   * Success delivers one model holding both the album playlists and the tracks; failure messages
   * may include the HTTP status and body.
   */
  public interface NewTracksAlbumsResponseListener {
    void onNewTracksAlbumsResponseListenerSuccess(ForYouNewModel p_forYouNewModel);
    
    void onNewTracksAlbumsResponseListenerFailure(String p_errorMessage);
    
    void onSneakPeekExpired();
    
    void networkUnavailable();
  }
  
  /**
   * Shared by the period-only and the playlist fetches. The period-only fetch delivers a model
   * with null playlists and weather, so callers must not assume those fields are set.
   */
  public interface TimeOfDayPlaylistsResponseListener {
    void onTimeOfDayPlaylistsResponseListenerSuccess(TimeOfDayModel p_timeOfDayModel);
    
    void onTimeOfDayPlaylistsResponseListenerFailure(String p_errorMessage);
    
    void onSneakPeekExpired();
    
    void networkUnavailable();
  }
  
}
