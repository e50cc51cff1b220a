/*
 * Stores app settings, one-time flags, login data, orders and small records in a single private
 * SharedPreferences file named by PREF_KEY, behind one object that is created eagerly and returned
 * by getInstance. Each accessor opens that file through the application context. A getter reads
 * one key with a fixed default; a setter writes one or more keys and commits synchronously. Public
 * methods other than getInstance, getPreferencesKey, getSettingsKeys and clearZalrodorTokens are
 * synchronized on the instance, and getInstance locks the same object, so calls through the
 * manager run one at a time; nested calls succeed because Java locks are reentrant. Lists are kept
 * as comma-joined strings: menu orders hold Long ids, while saved passports and ready partners
 * hold int ids, and saved passports are resolved back through the passport manager.
 */
package com.zalrodor.components.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.Time;

import com.zalrodor.components.models.AuthenticationModel;
import com.zalrodor.components.models.DisplayLanguage;
import com.zalrodor.components.models.PassportModel;
import com.zalrodor.zalrodor.PartnerApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-instance fields, so all state lives on disk in the preferences file and the
 * instance serves mainly as the lock for its synchronized methods.
 */
public class PreferencesManager {
    /**
     * Used only by getFacebookProfileImage, which logs each value it reads.
     */
    private static final Logger logger = LoggerFactory.getLogger(PreferencesManager.class);
    /**
     * Created once when the class initializes and never reassigned here, so getInstance always
     * returns this object; it is also the monitor that every synchronized method of the manager
     * locks.
     */
    private static volatile PreferencesManager sharedInstance = new PreferencesManager();
    /**
     * Name of the single preferences file; every read and write in this class opens the file under
     * this name, and getPreferencesKey exposes it so other code can open the same file.
     */
    private static String PREF_KEY = "PREF_KEY";

    /* ===== PREFERENCE KEYS ===== */
    private static String PLAYLIST = "PLAYLIST";
    /**
     * Each key constant's string value, not the field name, is what sits on disk; changing a
     * string makes any value saved under the old string unreachable, and the matching getter then
     * falls back to its default.
     */
    private static String USERNAME = "USERNAME";
    private static String PASSWORD = "PASSWORD";
    private static String LOGINMETHOD = "LOGINMETHOD";
    private static String FIRST_LAUNCH = "FIRST_LAUNCH";
    /**
     * Backs getSneakPeekShownOnce and setSneakPeekShownOnce; it is separate from
     * SNEAK_PEEK_ALLOWED and NEW_SNEAK_PEEK, which hold their own flags.
     */
    private static String SNEAK_PEAK_FULL_SHOWN = "SNEAK_PEAK_FULL_SHOWN";
    private static String SNEAK_PEEK_ALLOWED = "SNEAK_PEEK_ALLOWED";
    private static String NEW_SNEAK_PEEK = "NEW_SNEAK_PEEK";
    private static String USER_LANGUAGE_SELECTED = "USER_LANGUAGE_SELECTED";
    private static String RATING_DIALOG_SHOWN = "RATING_DIALOG_SHOWN";
    private static String SUBSCRIPTION_SHOWN = "SUBSCRIPTION_SHOWN";
    private static String DETECTED_LANGUAGE_SHOWN = "DETECTED_LANGUAGE_SHOWN";
    private static String SNEAK_PEEK_DIALOG_LAST_SHOWN = "SNEAK_PEEK_DIALOG_LAST_SHOWN";

    // Main Menu
    private static String MAIN_MENU_BACKGROUND_RESOURCE = "MAIN_MENU_BACKGROUND_RESOURCE";

    //CP Menu
    private static String CP_MODE = "CP_MODE";
    /**
     * Both CP order keys hold comma-joined Long ids, written by setCPMenuOrder and setCPHomeOrder
     * and parsed back by the matching getters.
     */
    private static String CP_MENU_ORDER = "CP_MENU_ORDER";
    private static String CP_HOME_ORDER = "CP_HOME_ORDER";

    //Language
    private static String LANGUAGE = "LANGUAGE";
    /**
     * Country code is kept as a plain string with an empty default; it is independent of LANGUAGE,
     * which holds a DisplayLanguage constant name.
     */
    private static String COUNTRY_CODE = "COUNTRY_CODE";

    // Menu
    private static String MENU_MODE = "MENU_MODE";
    /**
     * MENU_ORDER, MOST_PLAYED_MENU_ORDER and RECENT_MENU_ORDER use the same comma-joined Long id
     * format as the CP and settings orders.
     */
    private static String MENU_ORDER = "MENU_ORDER";
    private static String MOST_PLAYED_MENU_ORDER = "MOST_PLAYED_MENU_ORDER";
    private static String RECENT_MENU_ORDER = "RECENT_MENU_ORDER";
    /**
     * Boolean with a false default, read by isMenuDrawerOpen and written by setMenuDrawerOpen.
     */
    private static String MENU_DRAWER_OPEN = "MENU_DRAWER_OPEN";

    /**
     * Stored as a long; addToTotalListeningTime adds session values to it under the instance lock.
     */
    private static String TOTAL_LISTENING_TIME = "TOTAL_LISTENING_TIME";

    // OAuth Tokens
    private static String OAUTH_ACCESS_TOKEN = "OAUTH_ACCESS_TOKEN";
    private static String OAUTH_REFRESH_TOKEN = "OAUTH_REFRESH_TOKEN";
    /**
     * Holds the System.currentTimeMillis value captured in the same commit as each refresh-token
     * write, including writes of an empty token.
     */
    private static String OAUTH_REFRESH_TOKEN_TIME = "OAUTH_REFRESH_TOKEN_TIME";

    // Settings
    private static String SETTINGS_MODE = "SETTINGS_MODE";
    private static String SETTINGS_ORDER = "SETTINGS_ORDER";
    private static String KEN_BURNS_SETTING = "KEN_BURNS_SETTING";
    private static String OFFLINE_KEY = "OFFLINE_KEY";
    private static String STREAMING_QUALITY = "STREAMING_QUALITY";
    /**
     * getDownloadQuality falls back to 1 when this is unset, while STREAMING_QUALITY falls back to
     * AudioTrackManager.STREAMING_QUALITY_HIGH.
     */
    private static String DOWNLOAD_QUALITY = "DOWNLOAD_QUALITY";
    /**
     * Coordinates are kept as strings, so callers do any parsing; both getters return an empty
     * string when unset.
     */
    private static String GPS_LONGITUDE = "GPS_LONGITUDE";
    private static String GPS_LATITUDE = "GPS_LATITUDE";
    private static String PUBLIC_IP = "PUBLIC_IP";
    private static String FREE_ALLOWED = "FREE_ALLOWED";
    private static String PREMIUM_ALLOWED = "PREMIUM_ALLOWED";
    private static String DOWNLOAD_USING_CELLULAR = "DOWNLOAD_USING_CELLULAR";
    private static String RESUME_LAST_PLAYED = "RESUME_LAST_PLAYED";
    private static String USER_SETTINGS_MODIFIED = "USER_SETTINGS_MODIFIED";
    private static String NOTIFICATION_ALARM_SET = "NOTIFICATION_ALARM_SET";
    /**
     * A single long shared by all playlists, read by getPlaylistShowUpdatesTime with default 0,
     * unlike the per-playlist stamps built from prefixes.
     */
    private static String SHOW_UPDATE_TIME = "SHOW_UPDATE_TIME";

    // One-time Visual Cues
    private static String ORIENTATION_RIGHT_DOWNLOAD_SHOWN = "ORIENTATION_RIGHT_DOWNLOAD_SHOWN";
    /**
     * This key and the rest of the ORIENTATION_* group are one-way flags: their setters only ever
     * write true.
     */
    private static String ORIENTATION_RIGHT_SAVE_SHOWN = "ORIENTATION_RIGHT_SAVE_SHOWN";
    private static String ORIENTATION_HOLD_OPTIONS_SHOWN = "ORIENTATION_HOLD_OPTIONS_SHOWN";
    private static String ORIENTATION_HOLD_MOVE_SHOWN = "ORIENTATION_HOLD_MOVE_SHOWN";
    private static String ORIENTATION_LEFT_DELETE_SHOWN = "ORIENTATION_LEFT_DELETE_SHOWN";
    private static String ORIENTATION_LEFT_DELETE_RIGHT_DOWNLOAD_SHOWN = "ORIENTATION_LEFT_DELETE_RIGHT_DOWNLOAD_SHOWN";

    // Player First Launch
    private static String PLAYER_FIRST_LAUNCH = "PLAYER_FIRST_LAUNCH";

    // FB post
    private static String FBPOST = "FBPOST";

    // FB
    private static String FB_USER_ID = "FB_USER_ID";
    private static String FB_FIRST_NAME = "FB_FIRST_NAME";
    private static String FB_EMAIL = "FB_EMAIL";
    private static String FB_PROFILE_IMAGE = "FB_PROFILE_IMAGE";
    private static String ALLOW_FACEBOOK_POSTS = "ALLOW_FACEBOOK_POSTS";

    // Subscriptions
    private static String SUBSCRIBED_SKU = "SUBSCRIBED_SKU";
    /**
     * Integer type that reads -1 when unset.
     */
    private static String SUBSCRIPTION_TYPE = "SUBSCRIPTION_TYPE";
    /**
     * Index with -1 as the unset value; no range check is made on write.
     */
    private static String SLEEP_TIMER_SELECTED_INDEX = "SLEEP_TIMER_SELECTED_INDEX";
    /**
     * Comma-joined PassportModel ids, written by setSavedPassports and addSavedPassports and
     * resolved to models by getSavedPassports.
     */
    private static String SAVED_PASSPORTS = "SAVED_PASSPORTS";

    // Search
    private static String SEARCH_RECENT_SEARCHES = "SEARCH_RECENT_SEARCHES";

    /**
     * The three collection keys hold raw strings whose format is set entirely by callers; this
     * class neither parses nor validates them.
     */
    private static String ALARM_CLOCK_STATION_COLLECTION = "ALARM_CLOCK_STATION_COLLECTION";
    private static String ALARM_CLOCK_PLAYLIST_COLLECTION = "ALARM_CLOCK_PLAYLIST_COLLECTION";
    private static String ALARM_CLOCK_TRACK_COLLECTION = "ALARM_CLOCK_TRACK_COLLECTION";
    /**
     * The stored strings of these three keys begin with ALARM_ rather than ALARM_CLOCK_, so look
     * for them on disk by value, not by field name.
     */
    private static String ALARM_CLOCK_MEDIA_CONTENT_ID = "ALARM_MEDIA_CONTENT_ID";
    private static String ALARM_CLOCK_MEDIA_CONTENT_TYPE = "ALARM_MEDIA_CONTENT_TYPE";
    private static String ALARM_CLOCK_MEDIA_HORIZONTAL_LIST_POSITION = "ALARM_MEDIA_HORIZONTAL_LIST_POSITION";
    /**
     * Stored as an int, not a boolean, and reads -1 when unset, like the hour, minute and snooze
     * keys.
     */
    private static String ALARM_CLOCK_IS_ACTIVE = "ALARM_CLOCK_IS_ACTIVE";
    private static String ALARM_CLOCK_SELECTED_TIME_HOUR = "ALARM_CLOCK_SELECTED_TIME_HOUR";
    private static String ALARM_CLOCK_SELECTED_TIME_MINUTE = "ALARM_CLOCK_SELECTED_TIME_MINUTE";
    private static String ALARM_CLOCK_SNOOZE = "ALARM_CLOCK_SNOOZE";

    // Notifications
    private static String NOTIFICATION_LAST_MODIFIED = "NOTIFICATION_LAST_MODIFIED";
    /**
     * Backs getVolatileDisplayName and setVolatileDisplayName; it is committed to the file like
     * every other key, so it persists across restarts until overwritten or cleared.
     */
    private static String DISPLAY_NAME = "DISPLAY_NAME";


    /**
     * Takes the instance's monitor before returning, so a caller waits here while another thread
     * is inside any synchronized method of the manager.
     */
    public static PreferencesManager getInstance() {
        synchronized (sharedInstance) {
            return sharedInstance;
        }
    }

    public String getPreferencesKey() {
        return PREF_KEY;
    }

    /**
     * Builds a fresh list on each call, so callers may change it freely. It holds key names only,
     * not values, and leaves out the OAuth token keys, USERNAME, PASSWORD, the FB keys and the
     * per-playlist and per-user keys built from prefixes.
     */
    public ArrayList<String> getSettingsKeys() {
        ArrayList<String> arr = new ArrayList<String>();

        arr.add(SAVED_PASSPORTS);
        arr.add(LANGUAGE);
        arr.add(KEN_BURNS_SETTING);
        arr.add(MENU_MODE);
        arr.add(SETTINGS_MODE);
        arr.add(CP_MODE);
        arr.add(SETTINGS_ORDER);
        arr.add(MENU_ORDER);
        arr.add(CP_HOME_ORDER);
        arr.add(CP_MENU_ORDER);
        arr.add(MOST_PLAYED_MENU_ORDER);
        arr.add(RECENT_MENU_ORDER);
        arr.add(SLEEP_TIMER_SELECTED_INDEX);
        arr.add(ALARM_CLOCK_STATION_COLLECTION);
        arr.add(ALARM_CLOCK_PLAYLIST_COLLECTION);
        arr.add(ALARM_CLOCK_TRACK_COLLECTION);
        arr.add(ALARM_CLOCK_MEDIA_CONTENT_ID);
        arr.add(ALARM_CLOCK_MEDIA_CONTENT_TYPE);
        arr.add(ALARM_CLOCK_MEDIA_HORIZONTAL_LIST_POSITION);
        arr.add(ALARM_CLOCK_IS_ACTIVE);
        arr.add(ALARM_CLOCK_SELECTED_TIME_HOUR);
        arr.add(ALARM_CLOCK_SELECTED_TIME_MINUTE);
        arr.add(ALARM_CLOCK_SNOOZE);
        arr.add(SNEAK_PEAK_FULL_SHOWN);
        arr.add(MENU_MODE);
        arr.add(FIRST_LAUNCH);
        arr.add(SUBSCRIPTION_SHOWN);
        arr.add(RATING_DIALOG_SHOWN);
        arr.add(TOTAL_LISTENING_TIME);
        arr.add(RESUME_LAST_PLAYED);
        arr.add(STREAMING_QUALITY);
        arr.add(DOWNLOAD_QUALITY);
        arr.add(SEARCH_RECENT_SEARCHES);

        return arr;
    }

    /**
     * Removes every key in the file, including per-playlist stamps and per-user token entries, so
     * each getter afterwards returns its default; for example isFirstLaunch returns true and
     * getUsername returns null.
     */
    public synchronized void clearPreferences() {
        Context context = PartnerApplication.getContext();
        // Mode 0 is Context.MODE_PRIVATE, the mode every accessor in this class uses.
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        // commit writes to disk before returning, so a getter called right after sees the cleared
        // state.
        editor.commit();
    }

    /**
     * Merges the given passports with those already saved and stores the union by id. The argument
     * list is modified, because the current saved passports are appended to it.
     */
    public synchronized void addSavedPassports(ArrayList<PassportModel> models) {
        ArrayList<PassportModel> currentSavedPassports = this.getSavedPassports();
        // Saved entries are added after the new ones, so in the map below an already-saved
        // passport replaces a new one with the same id.
        models.addAll(currentSavedPassports);

        // Keying by model id removes duplicates. For example, new ids [3,5] plus saved [5,7] make
        // the list [3,5,5,7] and the map {3,5,7}, so three ids are stored.
        HashMap<Integer, PassportModel> temp = new HashMap<>();
        for (PassportModel model : models) {
            temp.put(model.getModelId(), model);
        }

        // The order comes from HashMap iteration, not from the incoming or saved lists, so the
        // stored order need not match insertion order.
        ArrayList<PassportModel> toSave = new ArrayList<>(temp.values());
        ArrayList<Integer> modelsId = new ArrayList<>();

        for (PassportModel model : toSave) {
            modelsId.add(model.getModelId());
        }

        Context context = PartnerApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();
        // Only ids are persisted; getSavedPassports rebuilds the models through the passport
        // manager. TextUtils.join writes each Integer with toString.
        editor.putString(PreferencesManager.SAVED_PASSPORTS, TextUtils.join(",", modelsId));
        editor.commit();
    }

    /**
     * Removes at most the first passport with the given id and writes the rest back. The list
     * comes from getSavedPassports, which has already dropped ids that no longer resolve.
     */
    public synchronized void deleteSavedPassportByModelId(int modelId) {
        ArrayList<PassportModel> currentSavedPassports = this.getSavedPassports();
        for (int index = 0; index < currentSavedPassports.size(); ++index) {
            if (currentSavedPassports.get(index).getModelId() == modelId) {
                currentSavedPassports.remove(index);
                // Stopping after one removal also avoids the index shift that removing inside a
                // counting loop would cause for the next element.
                break;
            }
        }

        // Runs even when no id matched, which writes back the same ids.
        this.setSavedPassports(currentSavedPassports);
    }

    // Total Listening Time
    public synchronized long getTotalListeningTime() {
        Context context = PartnerApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, 0);

        // Zero until anything is stored; the unit is whatever callers pass to the setters.
        return preferences.getLong(TOTAL_LISTENING_TIME, 0);
    }

    /**
     * Overwrites the total outright, while addToTotalListeningTime accumulates.
     */
    public synchronized void setTotalListeningTime(long listenTime) {
        Context context = PartnerApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, 0);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(TOTAL_LISTENING_TIME, listenTime);
        editor.commit();
    }

    /**
     * The read through getTotalListeningTime and the write both happen under this instance's
     * reentrant monitor, so two adds made through the manager cannot interleave between read and
     * write. For example, stored 1200 plus a session of 300 commits 1500.
     */
    public synchronized void addToTotalListeningTime(long sessionTime) {
        Context context = PartnerApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, 0);

        // Long addition wraps past Long.MAX_VALUE without an error, and a negative session value
        // lowers the total.
        long totalListeningTime = this.getTotalListeningTime() + sessionTime;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(TOTAL_LISTENING_TIME, totalListeningTime);
        editor.commit();
    }

    /* =============== GETTERS =============== */

    // Get One-time Visual Cues
    public synchronized boolean getOrientationRightDownloadShown() {
        // The six orientation cue getters default to false and their setters only write true, so
        // once a cue is marked shown it stays shown until clearPreferences wipes the file.
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getBoolean(ORIENTATION_RIGHT_DOWNLOAD_SHOWN, false);
    }

    public synchronized boolean getOrientationRightSaveShown() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getBoolean(ORIENTATION_RIGHT_SAVE_SHOWN, false);
    }

    public synchronized boolean getOrientationHoldOptionsShown() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getBoolean(ORIENTATION_HOLD_OPTIONS_SHOWN, false);
    }

    public synchronized boolean getOrientationHoldMoveShown() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getBoolean(ORIENTATION_HOLD_MOVE_SHOWN, false);
    }

    public synchronized boolean getOrientationLeftDeleteShown() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getBoolean(ORIENTATION_LEFT_DELETE_SHOWN, false);
    }

    public synchronized boolean getOrientationLeftDeleteRightDownloadShown() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getBoolean(ORIENTATION_LEFT_DELETE_RIGHT_DOWNLOAD_SHOWN, false);
    }

    /**
     * Returns an empty string when no token is stored; clearing also writes an empty string, so
     * both cases look the same to callers.
     */
    public synchronized String getOAuthAccessToken() {
        Context context = PartnerApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, 0);
        return preferences.getString(OAUTH_ACCESS_TOKEN, "");
    }

    // Application Language
    public synchronized String getApplicationLanguageCode() {
        // Reads the stored constant name, falling back to ENGLISH, and then asks the language
        // manager for the matching code.
        Context context = PartnerApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, 0);
        // DisplayLanguage.valueOf throws IllegalArgumentException if the stored string matches no
        // enum constant, for example after a constant is renamed.
        DisplayLanguage language = DisplayLanguage.valueOf(preferences.getString(LANGUAGE, DisplayLanguage.ENGLISH.name()));

        // Get the language code
        return Managers.getLanguageManager().convertToApplicationLanguageCode(language);
    }

    /**
     * Same lookup as getApplicationLanguageCode, without the code conversion.
     */
    public synchronized DisplayLanguage getApplicationLanguage() {
        Context context = PartnerApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, 0);
        return DisplayLanguage.valueOf(preferences.getString(LANGUAGE, DisplayLanguage.ENGLISH.name()));
    }

    /**
     * Reads through the Context passed in rather than PartnerApplication's; the file name and
     * default are the same as in the no-argument version.
     */
    public synchronized DisplayLanguage getApplicationLanguage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, 0);
        return DisplayLanguage.valueOf(preferences.getString(LANGUAGE, DisplayLanguage.ENGLISH.name()));
    }

    /**
     * Empty string when unset; setCountryCode stores whatever string it is given.
     */
    public synchronized String getCountryCode() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getString(COUNTRY_CODE, "");
    }

    // Main Menu
    public synchronized int getMainMenuBackgroundResource() {
        // Returns -1 when no resource has been stored.
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getInt(MAIN_MENU_BACKGROUND_RESOURCE, -1);
    }

    // CP Menu
    public synchronized int getCPMode() {
        // Falls back to HomeViewManager.VIEW_CLASSIC, so an unset or cleared file reports that
        // mode.
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getInt(CP_MODE, HomeViewManager.VIEW_CLASSIC);
    }

    /**
     * Parses the comma-joined ids that setCPHomeOrder writes. When nothing is stored, "" splits
     * into one empty element, and the empty-string check returns an empty list for that case. A
     * stored order holding a single id gives a one-element list. A non-numeric
     * entry throws NumberFormatException.
     */
    public synchronized ArrayList<Long> getCPHomeOrder() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);

        ArrayList<Long> menuOrder = new ArrayList<Long>();

        String orderString = prefs.getString(CP_HOME_ORDER, "");

        String[] splitOrder = orderString.split(",");
        if (orderString.isEmpty())
            return menuOrder;

        for (String id : splitOrder) {
            menuOrder.add(Long.parseLong(id));
        }

        return menuOrder;
    }

    /**
     * Same parsing as getCPHomeOrder, but over CP_MENU_ORDER: "8,3" yields [8,3] and an unset key
     * yields an empty list.
     */
    public synchronized ArrayList<Long> getCPMenuOrder() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);

        ArrayList<Long> menuOrder = new ArrayList<Long>();

        String orderString = prefs.getString(CP_MENU_ORDER, "");

        String[] splitOrder = orderString.split(",");
        // Checked after split because "".split(",") yields one empty element, which Long.parseLong
        // would reject.
        if (orderString.isEmpty())
            return menuOrder;

        for (String id : splitOrder) {
            menuOrder.add(Long.parseLong(id));
        }

        return menuOrder;
    }

    // Playlist Modified Stamps
    public synchronized long getPlaylistModifiedDate(int playlistId) {
        // An unset playlist reports the current time, so a playlist never stamped appears modified
        // just now, and each call can return a different default.
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);

        // One key per playlist, built from a prefix and the id; for example id 42 reads
        // "playlistModId:42". These keys are not in getSettingsKeys.
        return prefs.getLong("playlistModId:" + String.valueOf(playlistId), System.currentTimeMillis());
    }

    /**
     * Defaults to 0, unlike getPlaylistModifiedDate, so when neither stamp is set the modified
     * value (now) is larger than the shown value (0).
     */
    public synchronized long getPlaylistModifiedDateShown(int playlistId) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);

        return prefs.getLong("playlistModShownId:" + String.valueOf(playlistId), 0);
    }

    public synchronized long getPlaylistShowUpdatesTime() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        // 0 when unset.
        return prefs.getLong(SHOW_UPDATE_TIME, 0);
    }

    // OAuth Tokens
    public synchronized String getOAuthRefreshToken() {
        // Empty string when unset, the same value the clearing path stores through
        // setOAuthRefreshToken("").
        Context context = PartnerApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, 0);
        return preferences.getString(OAUTH_REFRESH_TOKEN, "");
    }

    /**
     * Returns the current time when no token time was ever written, so an age computed from it
     * comes out near zero.
     */
    public synchronized long getOAuthRefreshTokenTime() {
        Context context = PartnerApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, 0);
        return preferences.getLong(OAUTH_REFRESH_TOKEN_TIME, System.currentTimeMillis());
    }

    /**
     * 0 when unset, the same default as getSettingsMode.
     */
    public synchronized int getMenuMode() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getInt(MENU_MODE, 0);
    }

    /**
     * Parses MENU_ORDER the same way as getCPHomeOrder: "4,1,7" gives [4,1,7], unset gives an
     * empty list, and a non-numeric entry throws NumberFormatException.
     */
    public synchronized ArrayList<Long> getMenuOrder() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);

        ArrayList<Long> menuOrder = new ArrayList<Long>();

        String orderString = prefs.getString(MENU_ORDER, "");

        String[] splitOrder = orderString.split(",");
        if (orderString.isEmpty())
            return menuOrder;

        for (String id : splitOrder) {
            menuOrder.add(Long.parseLong(id));
        }

        return menuOrder;
    }

    /**
     * Same parsing over MOST_PLAYED_MENU_ORDER, returning an empty list when the key is unset or
     * stored empty.
     */
    public synchronized ArrayList<Long> getMostPlayedMenuOrder() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);

        ArrayList<Long> menuOrder = new ArrayList<Long>();

        String orderString = prefs.getString(MOST_PLAYED_MENU_ORDER, "");

        String[] splitOrder = orderString.split(",");
        if (orderString.isEmpty())
            return menuOrder;

        for (String id : splitOrder) {
            menuOrder.add(Long.parseLong(id));
        }

        return menuOrder;
    }

    /**
     * Same parsing over RECENT_MENU_ORDER; an empty list written by setRecentMenuOrder reads back
     * as an empty list.
     */
    public synchronized ArrayList<Long> getRecentMenuOrder() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);

        ArrayList<Long> menuOrder = new ArrayList<Long>();

        String orderString = prefs.getString(RECENT_MENU_ORDER, "");

        String[] splitOrder = orderString.split(",");
        if (orderString.isEmpty())
            return menuOrder;

        for (String id : splitOrder) {
            menuOrder.add(Long.parseLong(id));
        }

        return menuOrder;
    }

    public synchronized int getSettingsMode() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getInt(SETTINGS_MODE, 0);
    }

    /**
     * Same parsing over SETTINGS_ORDER; each call returns a new list.
     */
    public synchronized ArrayList<Long> getSettingsOrder() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);

        ArrayList<Long> menuOrder = new ArrayList<Long>();

        String orderString = prefs.getString(SETTINGS_ORDER, "");

        String[] splitOrder = orderString.split(",");
        if (orderString.isEmpty())
            return menuOrder;

        for (String id : splitOrder) {
            menuOrder.add(Long.parseLong(id));
        }

        return menuOrder;
    }

    /**
     * Empty string when unset; the value comes back exactly as it was stored.
     */
    public synchronized String getOfflineKey() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);

        return prefs.getString(OFFLINE_KEY, "");
    }

    /**
     * The return type is a boxed Boolean, but getBoolean returns a primitive, so the result is
     * never null.
     */
    public synchronized Boolean getKenBurnsSetting() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);

        return prefs.getBoolean(KEN_BURNS_SETTING, false);
    }

    /**
     * Returns the combined "access:refresh" string that setUserOAuthToken stores for this
     * username, not a single token. After the clearing path it holds ":", and an unknown username
     * gives an empty string.
     */
    public synchronized String getUserOAuthToken(String username) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getString("username:" + username, "");
    }

    /**
     * Defaults to AudioTrackManager.STREAMING_QUALITY_HIGH; no range check is applied.
     */
    public synchronized int getStreamingQuality() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getInt(STREAMING_QUALITY, AudioTrackManager.STREAMING_QUALITY_HIGH);
    }

    /**
     * Defaults to 1 when unset.
     */
    public synchronized int getDownloadQuality() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getInt(DOWNLOAD_QUALITY, 1);
    }

    /**
     * Defaults to RecentTrackManager.RESUME_LAST_PLAYED_UNSET when nothing is stored.
     */
    public synchronized int getResumeLastPlayed() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getInt(RESUME_LAST_PLAYED, RecentTrackManager.RESUME_LAST_PLAYED_UNSET);
    }

    /**
     * Returns the exact string stored, or an empty string when unset, so check for empty before
     * parsing.
     */
    public synchronized String getGPSLongitude() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getString(GPS_LONGITUDE, "");
    }

    public synchronized String getGPSLatitude() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getString(GPS_LATITUDE, "");
    }

    public synchronized String getPublicIP() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getString(PUBLIC_IP, "");
    }

    /**
     * Reads false until setDownloadUsingCellular(true) is committed.
     */
    public synchronized Boolean isDownloadUsingCellular() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getBoolean(DOWNLOAD_USING_CELLULAR, false);
    }

    // Login Method
    public synchronized int getLoginMethod() {
        // Falls back to AuthenticationModel.LOGIN_METHOD_NONE.
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getInt(LOGINMETHOD, AuthenticationModel.LOGIN_METHOD_NONE);
    }

    // Subscription
    public synchronized String getSubscribedSKU() {
        // Empty string when no SKU is stored.
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getString(SUBSCRIBED_SKU, "");
    }

    /**
     * -1 when unset.
     */
    public synchronized int getSubscriptionType() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getInt(SUBSCRIPTION_TYPE, -1);
    }

    /**
     * -1 when no index has been stored.
     */
    public synchronized int getSleepTimerSelectedIndex() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getInt(SLEEP_TIMER_SELECTED_INDEX, -1);
    }

    /**
     * Resolves each stored id to a PassportModel through the passport manager, skips ids that
     * resolve to null, and rewrites the stored list when any were skipped. For example, stored
     * "4,9,12" with 9 unresolved yields models for 4 and 12 and rewrites the key to "4,12".
     */
    public synchronized ArrayList<PassportModel> getSavedPassports() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        String savedPassports = prefs.getString(SAVED_PASSPORTS, "");

        // StringTokenizer skips empty tokens, so an unset or empty value gives zero tokens and an
        // empty list with no rewrite; a non-numeric token makes Integer.parseInt throw
        // NumberFormatException.
        StringTokenizer st = new StringTokenizer(savedPassports, ",");
        // Counted before the loop uses up the tokens; comparing this count with the resolved count
        // is how unresolved ids are found.
        int tokenCount = st.countTokens();
        ArrayList<PassportModel> models = new ArrayList<>();

        while (st.hasMoreTokens()) {
            PassportModel model = Managers.getPassportManager().getPassportModelByModelId(Integer.parseInt(st.nextToken()));
            if (model != null) {
                models.add(model);
            }
        }

        // Drop stored ids whose passports no longer exist
        if (tokenCount != models.size()) {
            // setSavedPassports is synchronized on this same instance, and the reentrant monitor
            // lets this nested call go ahead.
            setSavedPassports(models);
        }

        return models;
    }

    /**
     * Returns the raw stored id string without resolving or pruning, so it may still list ids that
     * getSavedPassports would drop.
     */
    public synchronized String getSavedPassportsIDsString() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getString(SAVED_PASSPORTS, "");
    }

    /**
     * The alarm getters return -1 for unset ints and an empty string for unset strings.
     */
    public synchronized int getAlarmClockIsActive() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getInt(ALARM_CLOCK_IS_ACTIVE, -1);
    }

    public synchronized int getAlarmClockSelectedTimeHour() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getInt(ALARM_CLOCK_SELECTED_TIME_HOUR, -1);
    }

    public synchronized int getAlarmClockSelectedTimeMinute() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getInt(ALARM_CLOCK_SELECTED_TIME_MINUTE, -1);
    }

    public synchronized int getAlarmClockSnooze() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getInt(ALARM_CLOCK_SNOOZE, -1);
    }

    /**
     * Raw string as stored by setAlarmClockStationCollection; this class applies no format to it.
     */
    public synchronized String getAlarmClockStationCollection() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getString(ALARM_CLOCK_STATION_COLLECTION, "");
    }

    public synchronized String getAlarmClockPlaylistCollection() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getString(ALARM_CLOCK_PLAYLIST_COLLECTION, "");
    }

    public synchronized String getAlarmClockTrackCollection() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getString(ALARM_CLOCK_TRACK_COLLECTION, "");
    }

    /**
     * Content id and type are kept as strings, empty when unset.
     */
    public synchronized String getAlarmClockMediaContentID() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getString(ALARM_CLOCK_MEDIA_CONTENT_ID, "");
    }

    public synchronized String getAlarmClockMediaContentType() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getString(ALARM_CLOCK_MEDIA_CONTENT_TYPE, "");
    }

    /**
     * -1 when no position is stored.
     */
    public synchronized int getAlarmClockMediaHorizontalListPosition() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getInt(ALARM_CLOCK_MEDIA_HORIZONTAL_LIST_POSITION, -1);
    }

    /**
     * Reads SNEAK_PEAK_FULL_SHOWN and stays false until setSneakPeekShownOnce(true) commits.
     */
    public synchronized Boolean getSneakPeekShownOnce() {
        SharedPreferences preferences = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return preferences.getBoolean(SNEAK_PEAK_FULL_SHOWN, false);
    }

    public synchronized Boolean getNewSneakPeek() {
        SharedPreferences preferences = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return preferences.getBoolean(NEW_SNEAK_PEEK, false);
    }

    public synchronized Boolean getSubscriptionPageShownOnce() {
        SharedPreferences preferences = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return preferences.getBoolean(SUBSCRIPTION_SHOWN, false);
    }

    /**
     * False until setRatingDialogShown(true) commits.
     */
    public synchronized Boolean getRatingDialogShown() {
        SharedPreferences preferences = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return preferences.getBoolean(RATING_DIALOG_SHOWN, false);
    }

    /**
     * Returns a fixed fallback string when unset; a stored value is whatever string the setter was
     * given, and no parsing happens here.
     */
    public synchronized String getSneakPeekDialogDateLastShown() {
        SharedPreferences preferences = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return preferences.getString(SNEAK_PEEK_DIALOG_LAST_SHOWN, "19700101");
    }

    /**
     * Defaults to true, unlike most boolean getters here, so this reads true until set to false.
     */
    public synchronized Boolean getAllowFacebookPosts() {
        SharedPreferences preferences = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return preferences.getBoolean(ALLOW_FACEBOOK_POSTS, true);
    }

    /**
     * Defaults to true, so it keeps reporting a first launch until setPlayerFirstLaunch(false) is
     * committed.
     */
    public synchronized boolean isPlayerFirstLaunch() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getBoolean(PLAYER_FIRST_LAUNCH, true);
    }

    /**
     * Also true by default, so after clearPreferences the next check reports a first launch again.
     */
    public synchronized boolean isFirstLaunch() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getBoolean(FIRST_LAUNCH, true);
    }

    /**
     * False until setUserLanguageSelected(true) commits.
     */
    public synchronized boolean isUserLanguageSelected() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getBoolean(USER_LANGUAGE_SELECTED, false);
    }

    /**
     * Context overload reading the same key from the same file.
     */
    public synchronized boolean isUserLanguageSelected(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY, 0);
        return prefs.getBoolean(USER_LANGUAGE_SELECTED, false);
    }

    public synchronized boolean isDetectedLanguageShown() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getBoolean(DETECTED_LANGUAGE_SHOWN, false);
    }

    public synchronized boolean isMenuDrawerOpen() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getBoolean(MENU_DRAWER_OPEN, false);
    }

    /**
     * FREE_ALLOWED and PREMIUM_ALLOWED both default to false.
     */
    public synchronized Boolean isAllowFree() {
        SharedPreferences settings = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return settings.getBoolean(FREE_ALLOWED, false);
    }

    public synchronized Boolean isAllowPremium() {
        SharedPreferences settings = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return settings.getBoolean(PREMIUM_ALLOWED, false);
    }

    /**
     * False by default.
     */
    public synchronized Boolean isAllowSneakPeek() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getBoolean(SNEAK_PEEK_ALLOWED, false);
    }

    /**
     * -1 when no modification time is stored, which is below any non-negative stored value.
     */
    public synchronized long getUserSettingsLastModified() {
        SharedPreferences preferences = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return preferences.getLong(USER_SETTINGS_MODIFIED, -1);
    }

    /**
     * Returns null, not an empty list, when the key is unset or holds an empty string, so callers
     * must check for null. Otherwise each comma-separated entry is parsed as an int: "12,40" gives
     * [12,40].
     */
    public synchronized ArrayList<Integer> getReadyPartners() {
        Context context = PartnerApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, 0);
        String readyPartnersString = settings.getString(READY_PARTNERS, "");

        if (readyPartnersString == null || readyPartnersString.isEmpty()) {
            return null;
        }

        String[] partnerIds = readyPartnersString.split(",");
        ArrayList<Integer> readyPartnersList = new ArrayList<>();

        for (int i = 0; i < partnerIds.length; i++) {
            // A non-numeric entry throws NumberFormatException out of this method.
            readyPartnersList.add(Integer.parseInt(partnerIds[i]));
        }

        return readyPartnersList;
    }

    /**
     * Static fields are initialized when the class loads, before getInstance can return, so
     * declaring this after getReadyPartners does not change its value there.
     */
    private static String READY_PARTNERS = "READY_PARTNERS";

    /**
     * An empty list is stored as an empty string, which getReadyPartners reads back as null;
     * TextUtils.join writes each Integer with toString.
     */
    public synchronized void setReadyPartners(ArrayList<Integer> partners) {
        Context context = PartnerApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(READY_PARTNERS, TextUtils.join(",", partners));
        editor.commit();
    }

    /**
     * Empty string until setVolatileDisplayName is called.
     */
    public synchronized String getVolatileDisplayName() {
        Context context = PartnerApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, 0);
        return settings.getString(DISPLAY_NAME, "");
    }

    /**
     * -1 when unset.
     */
    public synchronized long getNotificationLastModified() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getLong(NOTIFICATION_LAST_MODIFIED, -1);
    }

    public synchronized String getFacebookUserId() {
        Context context = PartnerApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, 0);
        return settings.getString(FB_USER_ID, "");
    }

    public synchronized String getFacebookFirstName() {
        Context context = PartnerApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, 0);
        return settings.getString(FB_FIRST_NAME, "");
    }

    /**
     * Logs every read at info level, including an empty string when nothing is stored.
     */
    public synchronized String getFacebookProfileImage() {
        Context context = PartnerApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, 0);
        String ret = settings.getString(FB_PROFILE_IMAGE, "");
        logger.info("getFacebookProfileImage - Got image as: " + ret);
        return ret;
    }

    public synchronized boolean isNotificationAlarmSet() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getBoolean(NOTIFICATION_ALARM_SET, false);
    }

    /**
     * Defaults to null rather than an empty string, unlike most string getters here.
     */
    public synchronized String getPassword() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getString(PASSWORD, null);
    }

    /**
     * Returns null when unset; clearZalrodorTokens passes this value straight into a key name.
     */
    public synchronized String getUsername() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getString(USERNAME, null);
    }

    /**
     * Returns the raw stored string; its format is set by the callers of setSearchRecentSearches.
     */
    public synchronized String getSearchRecentSearches() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        return prefs.getString(SEARCH_RECENT_SEARCHES, "");
    }

    /**
     * Returns today's FB post count, or 0 when no day is stored or the stored day differs from
     * today. The day is Time.yearDay in the device's current time zone, the same field that
     * setFBPostCount writes.
     */
    public synchronized int getFBPostCount() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);

        try {
            // The day and count are stored under FBPOST plus a suffix, in the keys FBPOST_DATE and
            // FBPOST_COUNT; the bare FBPOST key is not written in this class.
            int fbDate = prefs.getInt(FBPOST + "_DATE", -1);

            // -1 means setFBPostCount has never run or the file was cleared.
            if (fbDate == -1) return 0;

            Time time = new Time(Time.getCurrentTimezone());
            time.setToNow();

            // For example, stored day 41 and today 42 returns 0, so the count starts over each day
            // without a separate reset write.
            if (fbDate != time.yearDay) return 0;

            return prefs.getInt(FBPOST + "_COUNT", 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /* =============== SETTERS =============== */
    public synchronized void setAlarmClockIsActive(int value) {
        // Alarm setters store values as given with no range check, so an hour of 25 or a negative
        // snooze is saved unchanged.
        Context context = PartnerApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(ALARM_CLOCK_IS_ACTIVE, value);
        editor.commit();
    }

    public synchronized void setAlarmClockSelectedTimeHour(int value) {
        Context context = PartnerApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(ALARM_CLOCK_SELECTED_TIME_HOUR, value);
        editor.commit();
    }

    public synchronized void setAlarmClockSelectedTimeMinute(int value) {
        Context context = PartnerApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(ALARM_CLOCK_SELECTED_TIME_MINUTE, value);
        editor.commit();
    }

    public synchronized void setAlarmClockSnooze(int value) {
        Context context = PartnerApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(ALARM_CLOCK_SNOOZE, value);
        editor.commit();
    }

    /**
     * Stored exactly as given, without parsing.
     */
    public synchronized void setAlarmClockStationCollection(String value) {
        Context context = PartnerApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(ALARM_CLOCK_STATION_COLLECTION, value);
        editor.commit();
    }

    public synchronized void setAlarmClockPlaylistCollection(String value) {
        Context context = PartnerApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(ALARM_CLOCK_PLAYLIST_COLLECTION, value);
        editor.commit();
    }

    public synchronized void setAlarmClockTrackCollection(String value) {
        Context context = PartnerApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(ALARM_CLOCK_TRACK_COLLECTION, value);
        editor.commit();
    }

    public synchronized void setAlarmClockMediaContentID(String value) {
        Context context = PartnerApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(ALARM_CLOCK_MEDIA_CONTENT_ID, value);
        editor.commit();
    }

    public synchronized void setAlarmClockMediaContentType(String value) {
        Context context = PartnerApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(ALARM_CLOCK_MEDIA_CONTENT_TYPE, value);
        editor.commit();
    }

    public synchronized void setAlarmClockMediaHorizontalListPosition(int value) {
        Context context = PartnerApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(ALARM_CLOCK_MEDIA_HORIZONTAL_LIST_POSITION, value);
        editor.commit();
    }

    // Set One-time Visual Cues
    public synchronized void setOrientationRightDownloadShown() {
        // Marks the cue as shown; no method here sets any ORIENTATION_* flag back to false.
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(ORIENTATION_RIGHT_DOWNLOAD_SHOWN, true);
        editor.commit();
    }

    public synchronized void setOrientationRightSaveShown() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(ORIENTATION_RIGHT_SAVE_SHOWN, true);
        editor.commit();
    }

    public synchronized void setOrientationHoldOptionsShown() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(ORIENTATION_HOLD_OPTIONS_SHOWN, true);
        editor.commit();
    }

    public synchronized void setOrientationHoldMoveShown() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(ORIENTATION_HOLD_MOVE_SHOWN, true);
        editor.commit();
    }

    public synchronized void setOrientationLeftDeleteShown() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(ORIENTATION_LEFT_DELETE_SHOWN, true);
        editor.commit();
    }

    public synchronized void setOrientationLeftDeleteRightDownloadShown() {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(ORIENTATION_LEFT_DELETE_RIGHT_DOWNLOAD_SHOWN, true);
        editor.commit();
    }

    /**
     * Takes an explicit value, so unlike the orientation setters it can set the flag back to true.
     */
    public synchronized void setPlayerFirstLaunch(boolean value) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(PLAYER_FIRST_LAUNCH, value);
        editor.commit();
    }

    /**
     * Writing true again makes isFirstLaunch report a first launch.
     */
    public synchronized void setFirstLaunch(boolean value) {
        Context context = PartnerApplication.getContext();
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(FIRST_LAUNCH, value);
        editor.commit();
    }

    public synchronized void setUserLanguageSelected(boolean value) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(USER_LANGUAGE_SELECTED, value);
        editor.commit();
    }

    public synchronized void setDetectedLanguageShown(boolean value) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(DETECTED_LANGUAGE_SHOWN, value);
        editor.commit();
    }

    /**
     * Writes the SNEAK_PEAK_FULL_SHOWN key that getSneakPeekShownOnce reads.
     */
    public synchronized void setSneakPeekShownOnce(boolean value) {
        SharedPreferences settings = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(SNEAK_PEAK_FULL_SHOWN, value);
        editor.commit();
    }
    public synchronized void setNewSneakPeek(boolean value) {
        SharedPreferences settings = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(NEW_SNEAK_PEEK, value);
        editor.commit();
    }

    public synchronized void setSubscriptionPageShownOnce(boolean value) {
        SharedPreferences settings = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(SUBSCRIPTION_SHOWN, value);
        editor.commit();
    }

    public synchronized void setRatingDialogShown(boolean value) {
        SharedPreferences settings = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(RATING_DIALOG_SHOWN, value);
        editor.commit();
    }

    /**
     * No format check; getSneakPeekDialogDateLastShown returns this string unchanged.
     */
    public synchronized void setSneakPeekDialogDateLastShown(String value) {
        SharedPreferences settings = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SNEAK_PEEK_DIALOG_LAST_SHOWN, value);
        editor.commit();
    }

    public synchronized void setAllowFacebookPosts(boolean value) {
        SharedPreferences settings = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(ALLOW_FACEBOOK_POSTS, value);
        editor.commit();
    }

    public synchronized void setMenuDrawerOpen(boolean value) {
        SharedPreferences preferences = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(MENU_DRAWER_OPEN, value);
        editor.commit();
    }

    /**
     * Each of these setters commits only its own key, so FREE_ALLOWED and PREMIUM_ALLOWED are
     * independent and may both be true or both false.
     */
    public synchronized void setFreeAllowed(boolean value) {
        SharedPreferences settings = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(FREE_ALLOWED, value);
        editor.commit();
    }

    public synchronized void setPremiumAllowed(boolean value) {
        SharedPreferences settings = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREMIUM_ALLOWED, value);
        editor.commit();
    }

    public synchronized void setSneakPeekAllowed(boolean value) {
        SharedPreferences settings = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(SNEAK_PEEK_ALLOWED, value);
        editor.commit();
    }

    /**
     * FB identity fields are written one key per call, each in its own commit, so a reader between
     * calls can see a mix of old and new values.
     */
    public synchronized void setFacebookUserId(String userId) {
        Context context = PartnerApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(FB_USER_ID, userId);
        editor.commit();
    }

    public synchronized void setFacebookFirstName(String firstName) {
        Context context = PartnerApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(FB_FIRST_NAME, firstName);
        editor.commit();
    }

    public synchronized void setFacebookProfileImage(String profileImage) {
        Context context = PartnerApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(FB_PROFILE_IMAGE, profileImage);
        editor.commit();
    }

    /**
     * Persisted like any other key; getVolatileDisplayName returns an empty string until this is
     * called.
     */
    public synchronized void setVolatileDisplayName(String displayName) {
        Context context = PartnerApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(DISPLAY_NAME, displayName);
        editor.commit();
    }

    // Application Language
    public synchronized void setApplicationLanguage(DisplayLanguage language) {
        Context context = PartnerApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = preferences.edit();
        // Stores the enum constant name, which getApplicationLanguage parses back with valueOf; a
        // null language throws NullPointerException before anything is written.
        editor.putString(LANGUAGE, language.name());
        editor.commit();
    }

    public synchronized void setCountryCode(String countryCode) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(COUNTRY_CODE, countryCode);
        editor.commit();
    }

    // Main Menu
    public synchronized void setMainMenuBackgroundResource(int resource) {
        // No check is made that the int is a valid resource; -1 is what the getter returns when
        // nothing was stored.
        Context context = PartnerApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(MAIN_MENU_BACKGROUND_RESOURCE, resource);
        editor.commit();
    }

    public synchronized void setCPMode(int mode) {
        Context context = PartnerApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(CP_MODE, mode);
        editor.commit();
    }

    // Playlist Modified Stamps
    public synchronized void setPlaylistModifiedDate(int playlistId, long timeStamp) {
        // Writes the per-playlist key made from "playlistModId:" and the id; for example id 42
        // with stamp 5000 stores 5000 under "playlistModId:42".
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong("playlistModId:" + String.valueOf(playlistId), timeStamp);
        editor.commit();
    }

    /**
     * Writes the matching "playlistModShownId:" key that getPlaylistModifiedDateShown reads.
     */
    public synchronized void setPlaylistModifiedDateShown(int playlistId, long timeStamp) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong("playlistModShownId:" + String.valueOf(playlistId), timeStamp);
        editor.commit();
    }

    public synchronized void setPlaylistShowUpdatesTime(long value) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong(SHOW_UPDATE_TIME, value);
        editor.commit();
    }

    // OAuth Tokens
    public synchronized void setOAuthAccessToken(String newToken) {
        // Passing an empty string is how the token-clearing method blanks the access token.
        Context context = PartnerApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(OAUTH_ACCESS_TOKEN, newToken);
        editor.commit();
    }

    /**
     * Also records the current time under OAUTH_REFRESH_TOKEN_TIME in the same commit, so the time
     * is updated with the token, even when the token is blanked.
     */
    public synchronized void setOAuthRefreshToken(String newToken) {
        Context context = PartnerApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(OAUTH_REFRESH_TOKEN, newToken);
        editor.putLong(OAUTH_REFRESH_TOKEN_TIME, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Not synchronized itself; it makes three separate synchronized calls, so another thread can
     * run between them and see the access token cleared while the refresh token is not yet
     * cleared.
     */
    public void clearZalrodorTokens() {
        setOAuthAccessToken("");
        setOAuthRefreshToken("");
        // Writes ":" (an empty access token, the separator and an empty refresh token) under the
        // per-user key, so getUserOAuthToken then returns ":" rather than an empty string.
        setUserOAuthToken(getUsername(), "", "");
    }

    public synchronized void setMenuMode(int mode) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(MENU_MODE, mode);
        editor.commit();
    }

    /**
     * Joins the ids with commas: [4,1,7] becomes "4,1,7", and an empty list becomes "", which
     * getMenuOrder reads back as an empty list.
     */
    public synchronized void setMenuOrder(ArrayList<Long> menuOrder) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        ArrayList<String> s = new ArrayList<String>();
        for (Long l : menuOrder) {
            // l.longValue() throws NullPointerException on a null element, before anything is
            // written.
            s.add(String.valueOf(l.longValue()));
        }
        editor.putString(MENU_ORDER, StringUtils.join(s, ","));
        editor.commit();
    }

    /**
     * Same encoding as setMenuOrder, stored under CP_MENU_ORDER.
     */
    public synchronized void setCPMenuOrder(ArrayList<Long> menuOrder) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        ArrayList<String> s = new ArrayList<String>();
        for (Long l : menuOrder) {
            s.add(String.valueOf(l.longValue()));
        }
        editor.putString(CP_MENU_ORDER, StringUtils.join(s, ","));
        editor.commit();
    }

    /**
     * Same encoding, stored under CP_HOME_ORDER and parsed by getCPHomeOrder.
     */
    public synchronized void setCPHomeOrder(ArrayList<Long> menuOrder) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        ArrayList<String> s = new ArrayList<String>();
        for (Long l : menuOrder) {
            s.add(String.valueOf(l.longValue()));
        }
        editor.putString(CP_HOME_ORDER, StringUtils.join(s, ","));
        editor.commit();
    }

    /**
     * Same encoding, stored under RECENT_MENU_ORDER.
     */
    public synchronized void setRecentMenuOrder(ArrayList<Long> menuOrder) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        ArrayList<String> s = new ArrayList<String>();
        for (Long l : menuOrder) {
            s.add(String.valueOf(l.longValue()));
        }
        editor.putString(RECENT_MENU_ORDER, StringUtils.join(s, ","));
        editor.commit();
    }

    /**
     * Same encoding, stored under MOST_PLAYED_MENU_ORDER.
     */
    public synchronized void setMostPlayedMenuOrder(ArrayList<Long> menuOrder) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        ArrayList<String> s = new ArrayList<String>();
        for (Long l : menuOrder) {
            s.add(String.valueOf(l.longValue()));
        }
        editor.putString(MOST_PLAYED_MENU_ORDER, StringUtils.join(s, ","));
        editor.commit();
    }

    public synchronized void setOfflineKey(String offlineKey) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(OFFLINE_KEY, offlineKey);
        editor.commit();
    }

    public synchronized void setKenBurnsSetting(boolean kenBurnsSetting) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(KEN_BURNS_SETTING, kenBurnsSetting);
        editor.commit();
    }

    /**
     * Stores one entry per username, under "username:" plus the name, holding the access and
     * refresh tokens joined by a colon. For example, tokens "a" and "b" for user "u" store "a:b"
     * under "username:u".
     */
    public synchronized void setUserOAuthToken(String username, String accessToken, String refreshToken) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("username:" + username, accessToken + ":" + refreshToken);
        editor.commit();
    }

    public synchronized void setStreamingQuality(int streamingQuality) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(STREAMING_QUALITY, streamingQuality);
        editor.commit();
    }

    public synchronized void setDownloadQuality(int downloadQuality) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(DOWNLOAD_QUALITY, downloadQuality);
        editor.commit();
    }

    public synchronized void setDownloadUsingCellular(boolean downloadUsingCellular) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(DOWNLOAD_USING_CELLULAR, downloadUsingCellular);
        editor.commit();
    }

    public synchronized void setResumeLastPlayed(int resumeLastPlayed) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(RESUME_LAST_PLAYED, resumeLastPlayed);
        editor.commit();
    }

    /**
     * Stored as the given string; getGPSLongitude returns it unchanged.
     */
    public synchronized void setGPSLongitude(String longitude) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(GPS_LONGITUDE, longitude);
        editor.commit();
    }

    public synchronized void setGPSLatitude(String latitude) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(GPS_LATITUDE, latitude);
        editor.commit();
    }

    public synchronized void setPublicIP(String publicIP) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PUBLIC_IP, publicIP);
        editor.commit();
    }

    public synchronized void setUserSettingsLastModified(long userSettingsLastModified) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong(USER_SETTINGS_MODIFIED, userSettingsLastModified);
        editor.commit();
    }

    public synchronized void setNotificationAlarmSet(boolean notificationAlarmSet) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(NOTIFICATION_ALARM_SET, notificationAlarmSet);
        editor.commit();
    }

    public synchronized void setNotificationLastModified(long notificationLastModified) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong(NOTIFICATION_LAST_MODIFIED, notificationLastModified);
        editor.commit();
    }

    public synchronized void setSettingsMode(int mode) {
        Context context = PartnerApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SETTINGS_MODE, mode);
        editor.commit();
    }

    /**
     * Same comma-joined Long encoding as the other order setters, stored under SETTINGS_ORDER.
     */
    public synchronized void setSettingsOrder(ArrayList<Long> menuOrder) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        ArrayList<String> s = new ArrayList<String>();
        for (Long l : menuOrder) {
            s.add(String.valueOf(l.longValue()));
        }
        editor.putString(SETTINGS_ORDER, StringUtils.join(s, ","));
        editor.commit();
    }

    /**
     * Stored as the given string; getPassword returns it unchanged, or null when never set.
     */
    public synchronized void setPassword(String password) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(PASSWORD, password);
        editor.commit();
    }

    /**
     * getUsername returns null until this is called.
     */
    public synchronized void setUsername(String username) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(USERNAME, username);
        editor.commit();
    }

    /**
     * getLoginMethod falls back to AuthenticationModel.LOGIN_METHOD_NONE when this has never been
     * called.
     */
    public synchronized void setLoginMethod(int value) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(LOGINMETHOD, value);
        editor.commit();
    }

    public synchronized void setSearchRecentSearches(String recentSearches) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(SEARCH_RECENT_SEARCHES, recentSearches);
        editor.commit();
    }

    /**
     * Stores the count and today's day of year in one commit, so getFBPostCount returns this count
     * only while the day of year is unchanged. For example, setting 3 on day 100 gives 3 when read
     * on day 100 and 0 when read on day 101.
     */
    public synchronized void setFBPostCount(int count) {
        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();

        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt(FBPOST + "_COUNT", count);
        // yearDay is the zero-based day of the year, matching the value getFBPostCount computes.
        editor.putInt(FBPOST + "_DATE", time.yearDay);
        editor.commit();
    }

    /**
     * Replaces the stored list with the ids of the given models in list order; unlike
     * addSavedPassports it neither merges nor removes duplicates. An empty list writes an empty
     * string, which getSavedPassports reads as no passports.
     */
    public synchronized void setSavedPassports(ArrayList<PassportModel> models) {
        ArrayList<Integer> modelsId = new ArrayList<>();

        for (PassportModel model : models) {
            modelsId.add(model.getModelId());
        }

        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(SAVED_PASSPORTS, TextUtils.join(",", modelsId));
        editor.commit();
    }

    public synchronized void setSubscribedSKU(String sku) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SUBSCRIBED_SKU, sku);
        editor.commit();
    }

    /**
     * getSubscriptionType returns -1 until this is called.
     */
    public synchronized void setSubscriptionType(int type) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SUBSCRIPTION_TYPE, type);
        editor.commit();
    }

    /**
     * No bounds check; -1 is the getter's unset value.
     */
    public synchronized void setSleepTimerSelectedIndex(int index) {
        SharedPreferences prefs = PartnerApplication.getContext().getSharedPreferences(PREF_KEY, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SLEEP_TIMER_SELECTED_INDEX, index);
        editor.commit();
    }

}
