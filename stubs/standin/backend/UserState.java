/*
 * Stand-in backend: the per-user records the app's backend keeps (users and tokens, trial, purchases, settings,
 * device data, radio, likes, saved items, custom playlists and tags, recents, history, family), all in memory.
 */
package standin.backend;

import com.google.gson.JsonElement;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class UserState {

	static final class User {
		final int id;
		final String facebookId;
		String name;
		String email;
		long trialStart;
		String trialCountry;
		JsonElement settings;
		long settingsModified;
		JsonElement mobileData;
		Integer stationId;
		int stationPosition;
		final Map<Integer, Integer> skipsUsed = new HashMap<Integer, Integer>();
		String skipsDay = "";
		final List<String> radioQueue = new ArrayList<String>();
		int radioPosition;
		int radioSkipsUsed;
		String radioDay = "";
		final List<Heart> hearts = new ArrayList<Heart>();
		final Map<String, LinkedHashSet<String>> saved = new HashMap<String, LinkedHashSet<String>>();
		final Map<Integer, CustomPlaylist> playlists = new LinkedHashMap<Integer, CustomPlaylist>();
		final Map<Integer, Named> tags = new LinkedHashMap<Integer, Named>();
		final Map<Integer, TagLink> tagLinks = new LinkedHashMap<Integer, TagLink>();
		final List<Recent> recentStations = new ArrayList<Recent>();
		final List<Recent> recentPlaylists = new ArrayList<Recent>();
		final List<Recent> recentTracks = new ArrayList<Recent>();
		final Map<String, Integer> playCounts = new HashMap<String, Integer>();
		final List<Recent> history = new ArrayList<Recent>();
		final List<String> familyMembers = new ArrayList<String>();

		User(int id, String facebookId) {
			this.id = id;
			this.facebookId = facebookId;
		}

		LinkedHashSet<String> saved(String type) {
			LinkedHashSet<String> set = saved.get(type);
			if (set == null) {
				set = new LinkedHashSet<String>();
				saved.put(type, set);
			}
			return set;
		}

		/** Counts a play of kind ("track", "station", "custom") and key. */
		void countPlay(String kind, String key) {
			Integer n = playCounts.get(kind + ":" + key);
			playCounts.put(kind + ":" + key, n == null ? 1 : n + 1);
		}

		int plays(String kind, String key) {
			Integer n = playCounts.get(kind + ":" + key);
			return n == null ? 0 : n;
		}
	}

	static final class Heart {
		int id;
		String guid;
		int category;
		boolean isPrivate;
	}

	static final class CustomPlaylist {
		int id;
		String name;
		boolean isPrivate;
		int order;
		long modified;
		final List<Entry> entries = new ArrayList<Entry>();
	}

	static final class Entry {
		int id;
		String guid;
		int order;
	}

	static final class Named {
		int id;
		String name;
	}

	static final class TagLink {
		int id;
		int playlist;
		int tag;
		int order;
	}

	/** One item of a recent list or the history: an entry id, the item's key, its privacy and time. */
	static final class Recent {
		int id;
		String key;
		boolean isPrivate;
		long time;
	}

	static final class Purchase {
		String sku;
		String token;
		String orderId;
		String payload;
	}

	private final SecureRandom random = new SecureRandom();
	final Map<String, User> byFacebookId = new LinkedHashMap<String, User>();
	private final Map<String, User> byAccess = new HashMap<String, User>();
	private final Map<String, User> byRefresh = new HashMap<String, User>();
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
	private int nextUserId;
	private int nextId;

	synchronized void clear() {
		byFacebookId.clear();
		byAccess.clear();
		byRefresh.clear();
		purchases.clear();
		// Ids go on increasing: like a real server's, they are never handed out twice.
	}

	/** A fresh id for any record (hearts, playlists, entries, tags, links, recents); increasing. */
	int nextId() {
		return ++nextId;
	}

	User user(String facebookId) {
		User u = byFacebookId.get(facebookId);
		if (u == null) {
			u = new User(++nextUserId, facebookId);
			byFacebookId.put(facebookId, u);
		}
		return u;
	}

	User byAccessToken(String token) {
		return byAccess.get(token);
	}

	/** Issues a new access/refresh pair for the user: {access, refresh}. */
	String[] issueTokens(User u) {
		String access = new BigInteger(130, random).toString(32);
		String refresh = new BigInteger(130, random).toString(32);
		byAccess.put(access, u);
		byRefresh.put(refresh, u);
		return new String[] {access, refresh};
	}

	/** Spends a refresh token: returns its user, or null when unknown. */
	User takeRefreshToken(String token) {
		return token == null ? null : byRefresh.remove(token);
	}

	/** The family head (a user) whose family lists this Facebook id, or null. */
	User familyHeadOf(String facebookId) {
		for (User u : byFacebookId.values()) {
			if (u.familyMembers.contains(facebookId)) {
				return u;
			}
		}
		return null;
	}

	static String date(long millis) {
		return format("yyyy-MM-dd'T'HH:mm:ss'Z'", millis);
	}

	static String format(String pattern, long millis) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(millis));
	}

	/** Today in UTC, for the daily skip budgets. */
	static String today() {
		return format("yyyy-MM-dd", System.currentTimeMillis());
	}
}
