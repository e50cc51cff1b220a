/*
 * Stand-in backend, music calls: station catalogue and radio (skips, select, current and next track), songs,
 * details, smart radio and discover weekly, search, and the "for you" lists.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import standin.backend.BackendServer.Call;
import standin.backend.BackendServer.Fail;
import standin.backend.Catalogue.Album;
import standin.backend.Catalogue.Artist;
import standin.backend.Catalogue.Station;
import standin.backend.Catalogue.Track;
import standin.backend.UserState.User;

final class MusicApi {

	private final Catalogue catalogue;
	private final UserState state;

	MusicApi(BackendServer server) {
		this.catalogue = server.catalogue;
		this.state = server.state;
	}

	Object handle(Call c) {
		String first = c.segment(0);
		String second = c.segment(1);
		int n = c.segments.length;
		boolean get = c.method.equals("GET");
		String lang = c.query("lang");
		if (first.equals("multiple_partners") && n == 1 && get) {
			return tags(partnerIds(c), lang);
		}
		if (first.equals("skips") && n == 2 && get) {
			return Json.obj("skips", Json.obj("remaining_skips", skipsLeft(c.user, station(second))));
		}
		if (first.equals("playlist") && n == 2 && AccountApi.post(c)) {
			return selectStation(c.user, station(second), lang);
		}
		if (first.equals("current_track") && n == 1 && get) {
			return stationTrack(c.user, false, false);
		}
		if (first.equals("next_track") && n == 1 && get) {
			return stationTrack(c.user, true, "true".equals(c.query("user_skip")));
		}
		if (first.equals("my") && "getsong".equals(second) && n == 2 && get) {
			Track t = catalogue.track(c.query("guid"));
			JsonArray arr = new JsonArray();
			if (t != null) {
				arr.add(catalogue.song(t));
			}
			return arr;
		}
		if (first.equals("my") && "getsongs".equals(second) && n == 2 && AccountApi.post(c)) {
			List<Track> found = new ArrayList<Track>();
			for (String g : guids(c)) {
				if (catalogue.track(g) != null) {
					found.add(catalogue.track(g));
				}
			}
			return Json.obj("songs", catalogue.songs(found));
		}
		if (first.equals("get_details") && n == 1 && get) {
			return details(c);
		}
		if (first.equals("recommenderengine") && n == 2 && get) {
			return recommender(c, second);
		}
		if (first.equals("search") && n == 2) {
			if (second.equals("v2") && get) {
				return search(c.query("query"));
			}
			if (second.equals("album") && AccountApi.post(c)) {
				return albums(guids(c));
			}
			if (second.equals("artist") && AccountApi.post(c)) {
				String mode = c.query("mode") == null ? "full" : c.query("mode");
				JsonArray arr = new JsonArray();
				for (String g : guids(c)) {
					Artist a = catalogue.artist(g);
					arr.add(a == null ? new JsonObject() : artistDetail(a, mode));
				}
				return Json.obj("artists", arr);
			}
		}
		if (first.equals("foryou") && n == 2 && get) {
			return forYou(c, second, lang);
		}
		return Call.NOT_FOUND;
	}

	/** The "guids" list of a JSON body (or a form field holding a JSON array). */
	static List<String> guids(Call c) {
		JsonElement e = c.jsonField("guids");
		if (e == null && c.form.containsKey("guids")) {
			e = Catalogue.GSON.fromJson(c.form.get("guids"), JsonElement.class);
		}
		if (e == null || !e.isJsonArray()) {
			throw new Fail(400, "Missing field: guids.");
		}
		List<String> list = new ArrayList<String>();
		for (JsonElement g : e.getAsJsonArray()) {
			if (!g.isJsonPrimitive()) {
				throw new Fail(400, "Missing guid in guids.");
			}
			list.add(g.getAsString());
		}
		return list;
	}

	/** partner_ids=[3,7] (raw or %-encoded); empty when absent. */
	static List<Integer> partnerIds(Call c) {
		List<Integer> ids = new ArrayList<Integer>();
		String raw = c.query("partner_ids");
		if (raw != null) {
			for (String part : raw.replace("[", "").replace("]", "").split(",")) {
				try {
					ids.add(Integer.parseInt(part.trim()));
				} catch (NumberFormatException e) {
					// not an id
				}
			}
		}
		return ids;
	}

	private Station station(String id) {
		Station s = null;
		try {
			s = catalogue.station(Integer.parseInt(id));
		} catch (NumberFormatException e) {
			// not a station id
		}
		if (s == null) {
			throw new Fail(404, "No such station.");
		}
		return s;
	}

	// ---- stations and radio ----

	private JsonObject tags(List<Integer> partnerIds, String lang) {
		JsonArray items = new JsonArray();
		for (Catalogue.Tag t : catalogue.data.tags) {
			JsonArray playlists = new JsonArray();
			for (int id : t.stations) {
				Station s = catalogue.station(id);
				if (catalogue.visible(s, partnerIds)) {
					playlists.add(catalogue.stationJson(s, lang));
				}
			}
			if (playlists.size() > 0) {
				JsonObject item = Json.obj("id", t.id, "tag", Catalogue.arabic(lang) ? t.nameAr : t.nameEn,
						"cover_image", catalogue.image("tag", "" + t.id));
				item.add("playlists", playlists);
				items.add(item);
			}
		}
		JsonObject tags = Json.obj("count", items.size());
		tags.add("items", items);
		return Json.obj("tags", tags);
	}

	/** A premium partner's station needs a paid plan or a running trial. */
	private void checkAccess(User u, Station s) {
		if (!catalogue.premium(s) || AccountApi.activePurchase(state, u) != null) {
			return;
		}
		if (u.trialStart != 0 && AccountApi.trialMinutesLeft(u) > 0) {
			return;
		}
		if (u.trialStart != 0) {
			throw new Fail(401, AccountApi.SNEAK_PEEK_EXPIRED);
		}
		throw new Fail(403, "This station is for premium members.");
	}

	private void newDay(User u) {
		if (!u.skipsDay.equals(UserState.today())) {
			u.skipsDay = UserState.today();
			u.skipsUsed.clear();
			u.radioSkipsUsed = 0;
		}
	}

	private int skipsLeft(User u, Station s) {
		if (s.isSkippable) {
			return Integer.MAX_VALUE;
		}
		newDay(u);
		Integer used = u.skipsUsed.get(s.id);
		return Math.max(0, BackendServer.intSetting("stationSkips", 6) - (used == null ? 0 : used));
	}

	private JsonObject selectStation(User u, Station s, String lang) {
		checkAccess(u, s);
		u.stationId = s.id;
		u.stationPosition = 0;
		JsonObject p = catalogue.stationJson(s, lang);
		p.addProperty("total_duration", Integer.toString(catalogue.stationSeconds(s)));
		p.add("songs", catalogue.songs(catalogue.stationTracks(s)));
		return Json.obj("playlist", p);
	}

	/** The track at the selected station's position; with advance, the next one (a user skip spends a skip). */
	private JsonObject stationTrack(User u, boolean advance, boolean userSkip) {
		if (u.stationId == null) {
			return Json.obj("song", Json.obj("message", "No station selected."));
		}
		Station s = catalogue.station(u.stationId);
		checkAccess(u, s);
		if (advance) {
			if (userSkip && !s.isSkippable) {
				if (skipsLeft(u, s) <= 0) {
					return Json.obj("song", Json.obj("message", "You have no skips left on this station today."));
				}
				Integer used = u.skipsUsed.get(s.id);
				u.skipsUsed.put(s.id, used == null ? 1 : used + 1);
			}
			u.stationPosition = (u.stationPosition + 1) % s.tracks.size();
		}
		return Json.obj("song", catalogue.song(catalogue.track(s.tracks.get(u.stationPosition))));
	}

	// ---- details ----

	private JsonObject details(Call c) {
		User u = c.user;
		Track t = catalogue.track(c.query("track_guid"));
		Album a = catalogue.album(c.query("album_guid"));
		Station s = c.query("station_guid") == null ? null : catalogue.stationByGuid(c.query("station_guid"));
		Artist p = catalogue.artist(c.query("performer_guid"));
		boolean liked = false;
		for (UserState.Heart h : u.hearts) {
			liked |= t != null && h.guid.equals(t.guid);
		}
		JsonArray albumPerformers = new JsonArray();
		if (a != null) {
			for (String g : a.artists) {
				JsonObject o = catalogue.artistJson(catalogue.artists.get(g));
				o.addProperty("saved", u.saved("performers").contains(g));
				albumPerformers.add(o);
			}
		}
		// The performer asked for, or the track's own performers: those of them the user saved.
		JsonArray savedPerformers = new JsonArray();
		for (String g : p != null ? Collections.singletonList(p.guid) : t != null ? t.artists : Collections.<String>emptyList()) {
			if (u.saved("performers").contains(g)) {
				savedPerformers.add(g);
			}
		}
		// Only the keys of the kinds asked for: the app enables a save button for each key present.
		JsonObject o = new JsonObject();
		if (c.query("track_guid") != null) {
			o.addProperty("track_liked", liked);
			o.addProperty("track_saved", t != null && u.saved("tracks").contains(t.guid));
			o.addProperty("smart_radio_saved", t != null && u.saved("rec_eng_stations").contains(t.guid));
		}
		if (c.query("album_guid") != null) {
			o.addProperty("album_saved", a != null && u.saved("albums").contains(a.guid));
			o.add("album_performers", albumPerformers);
		}
		if (c.query("station_guid") != null) {
			o.addProperty("station_saved", s != null && u.saved("stations").contains(s.guid));
		}
		if (c.query("performer_guid") != null || c.query("track_guid") != null) {
			o.add("saved_performers", savedPerformers);
		}
		return o;
	}

	// ---- smart radio, discover weekly ----

	/** Every playable track but the seeds, the ones sharing artists (then the album) with the seeds first. */
	private List<Track> related(final Set<String> seeds) {
		final Set<String> artists = new LinkedHashSet<String>();
		final Set<String> albums = new LinkedHashSet<String>();
		for (String g : seeds) {
			artists.addAll(catalogue.tracks.get(g).artists);
			albums.add(catalogue.tracks.get(g).album);
		}
		List<Track> list = new ArrayList<Track>();
		for (Track t : catalogue.tracks.values()) {
			if (!t.blocked && !seeds.contains(t.guid)) {
				list.add(t);
			}
		}
		Collections.sort(list, new Comparator<Track>() {
			@Override
			public int compare(Track x, Track y) {
				int d = score(y) - score(x);
				return d != 0 ? d : x.index - y.index;
			}

			private int score(Track t) {
				int k = albums.contains(t.album) ? 1 : 0;
				for (String g : t.artists) {
					k += artists.contains(g) ? 2 : 0;
				}
				return k;
			}
		});
		return list;
	}

	private Track seed(Call c) {
		Track t = catalogue.track(c.query("guid"));
		if (t == null || t.blocked) {
			throw new Fail(404, Json.obj("error", "Not enough data to construct playlist"));
		}
		return t;
	}

	private int radioSkipsLeft(User u) {
		newDay(u);
		return Math.max(0, BackendServer.intSetting("radioSkips", 6) - u.radioSkipsUsed);
	}

	private Object recommender(Call c, String what) {
		User u = c.user;
		if (what.equals("load_playlist")) {
			Track seed = seed(c);
			u.radioQueue.clear();
			u.radioQueue.add(seed.guid);
			for (Track t : related(Collections.singleton(seed.guid))) {
				u.radioQueue.add(t.guid);
			}
			u.radioPosition = 0;
			return Json.obj("playlist_mode", "single", "skips_left", radioSkipsLeft(u), "song", catalogue.song(seed));
		}
		if (what.equals("get_next_track")) {
			if (u.radioQueue.isEmpty()) {
				throw new Fail(400, Json.obj("error", "No smart radio is playing"));
			}
			if ("true".equals(c.query("skip"))) {
				if (radioSkipsLeft(u) <= 0) {
					throw new Fail(403, Json.obj("error", "No skips left today"));
				}
				u.radioSkipsUsed++;
			}
			u.radioPosition = (u.radioPosition + 1) % u.radioQueue.size();
			return Json.obj("skips_left", radioSkipsLeft(u),
					"song", catalogue.song(catalogue.track(u.radioQueue.get(u.radioPosition))));
		}
		if (what.equals("get_playlist_preview")) {
			return catalogue.song(related(Collections.singleton(seed(c).guid)).get(0));
		}
		if (what.equals("discoverweekly")) {
			String type = c.query("type");
			Set<String> from = new LinkedHashSet<String>();
			if ("liked".equals(type)) {
				for (UserState.Heart h : u.hearts) {
					from.add(h.guid);
				}
			} else if ("saved".equals(type)) {
				from.addAll(u.saved("tracks"));
			} else if ("most_played".equals(type)) {
				for (String key : u.playCounts.keySet()) {
					if (key.startsWith("track:")) {
						from.add(key.substring(6));
					}
				}
			} else {
				throw new Fail(400, "type must be liked, saved or most_played.");
			}
			JsonArray arr = new JsonArray();
			if (!from.isEmpty()) {
				for (Track t : related(from)) {
					if (arr.size() < 10) {
						arr.add(Json.obj("order", arr.size(), "song", catalogue.song(t)));
					}
				}
			}
			return arr;
		}
		return Call.NOT_FOUND;
	}

	// ---- search ----

	private static int score(String q, String en, String ar) {
		int best = 0;
		for (String name : new String[] {en, ar}) {
			String s = name.toLowerCase(Locale.ROOT);
			best = Math.max(best, s.equals(q) ? 3 : s.startsWith(q) ? 2 : s.contains(q) ? 1 : 0);
		}
		return best;
	}

	private String names(List<String> artistGuids) {
		StringBuilder sb = new StringBuilder();
		for (String g : artistGuids) {
			sb.append(sb.length() == 0 ? "" : ", ").append(catalogue.artists.get(g).nameEn);
		}
		return sb.toString();
	}

	private static JsonObject hit(String photo, String en, String ar, String guid, String details, int score) {
		JsonObject o = Json.obj("name", en, "name_ar", ar, "guid", guid, "details", details, "score", score);
		o.add("photo", Json.arr(Collections.singletonList(photo)));
		return o;
	}

	private static void addHit(List<JsonObject> hits, JsonObject hit) {
		if (hit.get("score").getAsInt() > 0) {
			hits.add(hit);
		}
	}

	private JsonObject search(String query) {
		String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
		if (q.isEmpty()) {
			return new JsonObject();
		}
		String[] names = {"songs", "albums", "performers_singers", "bands"};
		List<List<JsonObject>> hits = new ArrayList<List<JsonObject>>();
		for (int i = 0; i < names.length; i++) {
			hits.add(new ArrayList<JsonObject>());
		}
		for (Track t : catalogue.tracks.values()) {
			addHit(hits.get(0), hit(catalogue.cover(t), t.nameEn, t.nameAr, t.guid, names(t.artists), score(q, t.nameEn, t.nameAr)));
		}
		for (Album a : catalogue.albums.values()) {
			// An album's details are its track count (the app reads them as a number).
			addHit(hits.get(1), hit(catalogue.image("album", a.guid), a.nameEn, a.nameAr, a.guid, Integer.toString(a.tracks.size()),
					score(q, a.nameEn, a.nameAr)));
		}
		for (Artist a : catalogue.artists.values()) {
			addHit(hits.get(a.band ? 3 : 2), hit(catalogue.image("artist", a.guid), a.nameEn, a.nameAr, a.guid,
					a.country, score(q, a.nameEn, a.nameAr)));
		}
		JsonArray categories = new JsonArray();
		JsonObject top = null;
		for (int i = 0; i < names.length; i++) {
			List<JsonObject> list = hits.get(i);
			Collections.sort(list, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject x, JsonObject y) {
					return y.get("score").getAsInt() - x.get("score").getAsInt();
				}
			});
			if (!list.isEmpty() && (top == null || list.get(0).get("score").getAsInt() > top.getAsJsonObject("hit").get("score").getAsInt())) {
				top = Json.obj("category", names[i], "hit", list.get(0));
			}
			JsonObject category = Json.obj("category", names[i]);
			category.add("hits", Json.arr(list.subList(0, Math.min(10, list.size()))));
			categories.add(category);
		}
		if (top == null) {
			return new JsonObject();
		}
		for (List<JsonObject> list : hits) {
			for (JsonObject h : list) {
				h.remove("score");
			}
		}
		JsonObject results = Json.obj("top_result", top);
		results.add("categories", categories);
		return Json.obj("search_results", results);
	}

	/** POST /search/album: each known album, keyed by the guid exactly as asked. */
	private JsonObject albums(List<String> guids) {
		JsonArray arr = new JsonArray();
		for (String g : guids) {
			Album a = catalogue.album(g);
			if (a != null) {
				JsonObject o = Json.obj("guid", g, "name_en", a.nameEn, "name_ar", a.nameAr, "release_date", a.releaseDate);
				o.add("albumCoverURL", Json.arr(Collections.singletonList(catalogue.image("album", a.guid))));
				o.add("artists", catalogue.artistsJson(a.artists));
				o.add("tracks", catalogue.songs(a.tracks));
				arr.add(o);
			}
		}
		if (arr.size() == 0) {
			throw new Fail(404, "No such album.");
		}
		return Json.obj("albums", arr);
	}

	/** The artist page; mode picks the parts (main, owner, appears, singles, tracks, latest, sample or full). */
	private JsonObject artistDetail(Artist a, String mode) {
		boolean full = mode.equals("full");
		JsonObject o = Json.obj("name_en", a.nameEn, "name_ar", a.nameAr, "guid", a.guid);
		if (full || mode.equals("main")) {
			o.addProperty("photo", catalogue.image("artist", a.guid));
			o.addProperty("active_since", a.activeSince);
			o.addProperty("country", a.country);
			o.addProperty("city", a.city);
			o.add("types", a.types);
			o.add("genres", a.genres);
		}
		JsonArray owner = new JsonArray();
		JsonArray singles = new JsonArray();
		JsonArray appears = new JsonArray();
		List<Track> tracks = new ArrayList<Track>();
		Album latest = null;
		Album latestSingle = null;
		for (Album al : catalogue.albums.values()) {
			boolean owns = al.artists.contains(a.guid);
			boolean on = false;
			for (Track t : al.tracks) {
				if (t.artists.contains(a.guid)) {
					on = true;
					tracks.add(t);
				}
			}
			if (owns && al.single) {
				singles.add(catalogue.albumSummary(al));
				latestSingle = latestSingle == null || al.releaseDate.compareTo(latestSingle.releaseDate) > 0 ? al : latestSingle;
			} else if (owns) {
				owner.add(catalogue.albumSummary(al));
				latest = latest == null || al.releaseDate.compareTo(latest.releaseDate) > 0 ? al : latest;
			} else if (on) {
				appears.add(catalogue.albumSummary(al));
			}
		}
		if (full || mode.equals("owner")) {
			o.add("owner_albums", owner);
		}
		if (full || mode.equals("appears")) {
			o.add("appears_albums", appears);
		}
		if (full || mode.equals("singles")) {
			o.add("single_albums", singles);
		}
		if (full || mode.equals("tracks")) {
			o.add("tracks", catalogue.songs(tracks));
		}
		if ((full || mode.equals("latest")) && latest != null) {
			o.add("latest_owner", catalogue.albumSummary(latest));
		}
		if ((full || mode.equals("latest")) && (latestSingle != null || latest != null)) {
			o.add("latest_single_track", catalogue.song((latestSingle != null ? latestSingle : latest).tracks.get(0)));
		}
		if (full || mode.equals("sample")) {
			o.add("sample_songs", catalogue.songs(tracks.subList(0, Math.min(3, tracks.size()))));
		}
		return o;
	}

	// ---- for you ----

	/** dawn 4-5, morning 6-10, noon 11-13, afternoon 14-16, evening 17-19, night 20-3 (hour of the time asked). */
	static String period(String time) {
		int hour;
		try {
			hour = Integer.parseInt(time.split("-")[3]);
		} catch (RuntimeException e) {
			hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
		}
		return hour >= 4 && hour < 6 ? "dawn" : hour < 11 && hour >= 6 ? "morning" : hour >= 11 && hour < 14 ? "noon"
				: hour >= 14 && hour < 17 ? "afternoon" : hour >= 17 && hour < 20 ? "evening" : "night";
	}

	private Object forYou(Call c, String what, String lang) {
		List<Integer> partners = partnerIds(c);
		JsonArray playlists = new JsonArray();
		if (what.equals("timeofday")) {
			String period = period(c.query("time"));
			for (int id : catalogue.data.timeOfDay.get(period)) {
				Station s = catalogue.station(id);
				if (catalogue.visible(s, partners)) {
					playlists.add(catalogue.stationJson(s, lang));
				}
			}
			// No weather service stands in here, so the weather is always unknown (null).
			JsonObject o = Json.obj("period", period, "weather", null);
			o.add("playlists", playlists);
			return o;
		}
		if (what.equals("new")) {
			for (int id : catalogue.data.newAlbums) {
				if (catalogue.visible(catalogue.station(id), partners)) {
					playlists.add(catalogue.stationJson(catalogue.station(id), lang));
				}
			}
			List<Track> tracks = new ArrayList<Track>();
			for (String g : catalogue.data.newTracks) {
				tracks.add(catalogue.track(g));
			}
			JsonObject fresh = new JsonObject();
			fresh.add("albums", playlists);
			fresh.add("tracks", catalogue.songs(tracks));
			return Json.obj("new", fresh);
		}
		if (what.equals("exclusionlist")) {
			for (Station s : catalogue.stations.values()) {
				if (!partners.isEmpty() && s.partner != null && !partners.contains(s.partner)) {
					playlists.add(catalogue.stationJson(s, lang));
				}
			}
			JsonObject o = new JsonObject();
			o.add("playlists", playlists);
			return o;
		}
		return Call.NOT_FOUND;
	}
}
