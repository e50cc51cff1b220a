/*
 * Stand-in backend, the user's library under /my/: hearts, saved items, custom playlists with their songs,
 * custom tags and playlist-tag links, recent stations, custom playlists and tracks, history and most played.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import standin.backend.BackendServer.Call;
import standin.backend.BackendServer.Fail;
import standin.backend.Catalogue.Station;
import standin.backend.Catalogue.Track;
import standin.backend.UserState.CustomPlaylist;
import standin.backend.UserState.Entry;
import standin.backend.UserState.Heart;
import standin.backend.UserState.Named;
import standin.backend.UserState.Recent;
import standin.backend.UserState.TagLink;
import standin.backend.UserState.User;

final class LibraryApi {

	private static final int RECENT_LIMIT = 50;
	private static final int HISTORY_LIMIT = 1000;
	private static final int PLAYLIST_SONG_LIMIT = 100;
	private static final int SAVED_PAGE_SIZE = 100;

	private final Catalogue catalogue;
	private final UserState state;

	LibraryApi(BackendServer server) {
		this.catalogue = server.catalogue;
		this.state = server.state;
	}

	Object handle(Call c) {
		if (!"my".equals(c.segment(0)) || c.segments.length < 2) {
			return Call.NOT_FOUND;
		}
		String what = c.segment(1);
		if (what.equals("heart")) {
			return hearts(c);
		}
		if (what.equals("savedplaylist") && c.segments.length == 3) {
			return saved(c, c.segment(2));
		}
		if (what.equals("customplaylist")) {
			return playlists(c);
		}
		if (what.equals("customplaylistsong")) {
			return playlistSongs(c);
		}
		if (what.equals("customtag")) {
			return tags(c);
		}
		if (what.equals("customplaylisttag")) {
			return tagLinks(c);
		}
		if (what.equals("recentplaylist") || what.equals("recentcustomplaylist") || what.equals("recenttrack")) {
			return recents(c, what);
		}
		if (what.equals("history")) {
			return history(c);
		}
		return Call.NOT_FOUND;
	}

	private static int id(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			throw new Fail(404, "Not found.");
		}
	}

	/** [3,7,12] (raw or %-encoded) as ints. */
	private static List<Integer> idList(String raw) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String part : (raw == null ? "" : raw).replace("[", "").replace("]", "").split(",")) {
			if (!part.trim().isEmpty()) {
				ids.add(id(part));
			}
		}
		return ids;
	}

	private Track track(String guid) {
		Track t = catalogue.track(guid);
		if (t == null) {
			throw new Fail(404, "No such song.");
		}
		return t;
	}

	/** The listing fields of a track with snake-case names (saved and liked lists). */
	private JsonObject trackItem(Track t) {
		JsonObject song = catalogue.song(t);
		JsonObject o = Json.obj("name_en", t.nameEn, "name_ar", t.nameAr, "guid", t.guid,
				"albumCoverURL", song.get("albumCoverURL"), "albumNameEn", song.get("albumNameEn"),
				"albumNameAr", song.get("albumNameAr"), "albumGuid", song.get("albumGuid"));
		o.add("artists", song.get("artists"));
		return o;
	}

	// ---- hearts ----

	private JsonObject heartJson(User u, Heart h, boolean full) {
		JsonObject o = full ? trackItem(catalogue.track(h.guid)) : new JsonObject();
		o.addProperty("id", h.id);
		o.addProperty("heart_category", h.category);
		o.addProperty("heart_status", 1);
		o.addProperty("guid", h.guid);
		o.addProperty("is_private", h.isPrivate);
		o.addProperty("user", u.id);
		return o;
	}

	private Object hearts(Call c) {
		User u = c.user;
		if (c.segments.length == 2 && c.method.equals("GET")) {
			Track only = c.query("guid") == null ? null : track(c.query("guid"));
			boolean full = only == null && "true".equals(c.query("full"));
			JsonArray arr = new JsonArray();
			for (Heart h : u.hearts) {
				if (only == null || h.guid.equals(only.guid)) {
					arr.add(heartJson(u, h, full));
				}
			}
			return arr;
		}
		if (c.segments.length == 2 && AccountApi.post(c)) {
			Track t = track(c.query("guid") != null ? c.query("guid") : c.param("guid"));
			int category = c.requiredInt("heart_category");
			if (category < 1 || category > 4) {
				throw new Fail(400, "heart_category must be 1 to 4.");
			}
			Heart found = null;
			for (Heart h : u.hearts) {
				found = h.guid.equals(t.guid) && h.category == category ? h : found;
			}
			if ("0".equals(c.param("heart_status"))) {
				if (found != null) {
					u.hearts.remove(found);
				}
				return found == null ? Json.obj("id", 0) : heartJson(u, found, false);
			}
			if (found == null) {
				found = new Heart();
				found.id = state.nextId();
				found.guid = t.guid;
				found.category = category;
				u.hearts.add(found);
				c.status = 201;
			}
			found.isPrivate = c.flag("is_private", false);
			return heartJson(u, found, false);
		}
		if (c.segments.length == 3 && c.method.equals("DELETE")) {
			int heartId = id(c.segment(2));
			for (Iterator<Heart> it = u.hearts.iterator(); it.hasNext(); ) {
				if (it.next().id == heartId) {
					it.remove();
					return null;
				}
			}
			throw new Fail(404, "Not found.");
		}
		return Call.NOT_FOUND;
	}

	// ---- saved items ----

	/** The catalogue's own spelling of a guid of this saved type, or a 400 when it names nothing. */
	private String savedGuid(String type, String guid) {
		Object item = type.equals("tracks") || type.equals("rec_eng_stations") ? catalogue.track(guid)
				: type.equals("albums") ? catalogue.album(guid) : type.equals("performers") ? catalogue.artist(guid)
				: catalogue.stationByGuid(guid);
		if (item == null) {
			throw new Fail(400, "Unknown guid for " + type + ": " + guid);
		}
		return item instanceof Track ? ((Track) item).guid : item instanceof Catalogue.Album ? ((Catalogue.Album) item).guid
				: item instanceof Catalogue.Artist ? ((Catalogue.Artist) item).guid : ((Station) item).guid;
	}

	private Object saved(Call c, String type) {
		if (!type.equals("tracks") && !type.equals("albums") && !type.equals("performers") && !type.equals("stations")
				&& !type.equals("rec_eng_stations")) {
			return Call.NOT_FOUND;
		}
		Set<String> set = c.user.saved(type);
		if (AccountApi.post(c)) {
			List<String> guids = new ArrayList<String>();
			for (String g : MusicApi.guids(c)) {
				guids.add(savedGuid(type, g));
			}
			set.addAll(guids);
			c.status = 201;
			return Json.obj("saved", guids.size());
		}
		if (c.method.equals("DELETE")) {
			if (!set.remove(savedGuid(type, c.query("guid") == null ? "" : c.query("guid")))) {
				throw new Fail(404, "Not saved.");
			}
			return null;
		}
		if (!c.method.equals("GET")) {
			return AccountApi.notAllowed();
		}
		String lang = c.query("lang");
		JsonArray list = new JsonArray();
		for (String g : set) {
			if (type.equals("tracks")) {
				list.add("true".equals(c.query("full")) ? Json.obj("song", catalogue.song(catalogue.track(g)))
						: trackItem(catalogue.track(g)));
			} else if (type.equals("rec_eng_stations")) {
				JsonObject o = trackItem(catalogue.track(g));
				o.addProperty("group", "savedRecommenderEngineStation");
				list.add(o);
			} else if (type.equals("albums")) {
				Catalogue.Album a = catalogue.album(g);
				JsonObject o = Json.obj("name_en", a.nameEn, "name_ar", a.nameAr, "albumCoverURL", catalogue.image("album", g),
						"guid", g, "group", "savedAlbum");
				o.add("artists", catalogue.artistsJson(a.artists));
				list.add(o);
			} else if (type.equals("performers")) {
				Catalogue.Artist a = catalogue.artist(g);
				list.add(Json.obj("name_en", a.nameEn, "name_ar", a.nameAr, "performerImageURL", catalogue.image("artist", g),
						"guid", g, "group", "savedPerformer"));
			} else {
				Station s = catalogue.stationByGuid(g);
				list.add(Json.obj("name", Catalogue.arabic(lang) ? s.nameAr : s.nameEn, "name_en", s.nameEn, "name_ar", s.nameAr,
						"stationCoverURL", catalogue.image("station", "" + s.id), "guid", s.guid, "group", "savedStation",
						"id", s.id, "is_skippable", s.isSkippable));
			}
		}
		JsonObject o = new JsonObject();
		if (type.equals("tracks")) {
			// Pages of SAVED_PAGE_SIZE from page 0, oldest first (the app reverses the list).
			int page = c.query("page") == null ? 0 : Math.max(0, id(c.query("page")));
			int pages = Math.max(1, (list.size() + SAVED_PAGE_SIZE - 1) / SAVED_PAGE_SIZE);
			JsonArray part = new JsonArray();
			for (int i = page * SAVED_PAGE_SIZE; i < Math.min(list.size(), (page + 1) * SAVED_PAGE_SIZE); i++) {
				part.add(list.get(i));
			}
			list = part;
			o.addProperty("current_page", page);
			o.addProperty("total_pages", pages);
		}
		o.add("saved_list", list);
		return o;
	}

	// ---- custom playlists ----

	private CustomPlaylist playlist(User u, int playlistId) {
		CustomPlaylist p = u.playlists.get(playlistId);
		if (p == null) {
			throw new Fail(404, "No such playlist.");
		}
		return p;
	}

	private static List<Entry> ordered(CustomPlaylist p) {
		List<Entry> list = new ArrayList<Entry>(p.entries);
		Collections.sort(list, new Comparator<Entry>() {
			@Override
			public int compare(Entry x, Entry y) {
				return x.order != y.order ? x.order - y.order : x.id - y.id;
			}
		});
		return list;
	}

	/** Up to four different album covers of the playlist's songs, in song order. */
	private JsonArray covers(CustomPlaylist p) {
		Set<String> covers = new LinkedHashSet<String>();
		for (Entry e : ordered(p)) {
			if (covers.size() < 4) {
				covers.add(catalogue.cover(catalogue.track(e.guid)));
			}
		}
		return Json.arr(covers);
	}

	private JsonObject playlistJson(User u, CustomPlaylist p, boolean full) {
		JsonArray tags = new JsonArray();
		for (TagLink l : u.tagLinks.values()) {
			if (l.playlist == p.id) {
				tags.add(full ? Json.obj("name", u.tags.get(l.tag).name, "id", l.tag, "user", u.id) : Json.value(l.tag));
			}
		}
		JsonArray songs = new JsonArray();
		for (Entry e : ordered(p)) {
			songs.add(full ? catalogue.song(catalogue.track(e.guid)) : Json.value(e.guid));
		}
		JsonObject o = Json.obj("id", p.id, "name", p.name, "is_private", p.isPrivate, "user", u.id, "order", p.order,
				"modified", UserState.date(p.modified), "song_count", p.entries.size());
		o.add("covers", covers(p));
		o.add("tags", tags);
		o.add("songs", songs);
		return o;
	}

	/** Takes name, is_private, order and tags (ids of the user's tags) from the body; links replace old ones. */
	private void editPlaylist(Call c, CustomPlaylist p) {
		p.name = c.required("name");
		p.isPrivate = c.flag("is_private", p.isPrivate);
		String order = c.param("order");
		if (order != null) {
			p.order = c.requiredInt("order");
		}
		JsonElement tags = c.jsonField("tags");
		if (tags == null && c.form.containsKey("tags")) {
			tags = Catalogue.GSON.fromJson(c.form.get("tags"), JsonElement.class);
		}
		if (tags != null && tags.isJsonArray()) {
			List<Integer> ids = new ArrayList<Integer>();
			for (JsonElement t : tags.getAsJsonArray()) {
				if (!c.user.tags.containsKey(t.getAsInt())) {
					throw new Fail(400, "No such tag: " + t);
				}
				ids.add(t.getAsInt());
			}
			for (Iterator<TagLink> it = c.user.tagLinks.values().iterator(); it.hasNext(); ) {
				if (it.next().playlist == p.id) {
					it.remove();
				}
			}
			for (int tag : ids) {
				link(c.user, p.id, tag, 0);
			}
		}
		p.modified = System.currentTimeMillis();
	}

	private Object playlists(Call c) {
		User u = c.user;
		int n = c.segments.length;
		boolean full = "true".equals(c.query("full"));
		if (n == 2 && c.method.equals("GET")) {
			Set<Integer> only = c.query("tag") == null || c.query("tag").isEmpty() ? null : playlistsTagged(u, c.query("tag"));
			List<CustomPlaylist> list = new ArrayList<CustomPlaylist>(u.playlists.values());
			Collections.sort(list, new Comparator<CustomPlaylist>() {
				@Override
				public int compare(CustomPlaylist x, CustomPlaylist y) {
					return x.order != y.order ? x.order - y.order : x.id - y.id;
				}
			});
			JsonArray arr = new JsonArray();
			for (CustomPlaylist p : list) {
				if (only == null || only.contains(p.id)) {
					arr.add(playlistJson(u, p, full));
				}
			}
			return arr;
		}
		if (n == 2 && AccountApi.post(c)) {
			CustomPlaylist p = new CustomPlaylist();
			p.id = state.nextId();
			p.order = u.playlists.size();
			editPlaylist(c, p);
			u.playlists.put(p.id, p);
			c.status = 201;
			return Json.obj("id", p.id);
		}
		if (n == 3 && c.segment(2).equals("order") && c.method.equals("GET")) {
			List<Integer> ids = idList(c.query("customplaylist_ids"));
			JsonArray arr = new JsonArray();
			for (int i = 0; i < ids.size(); i++) {
				CustomPlaylist p = playlist(u, ids.get(i));
				p.order = i;
				arr.add(Json.obj("id", p.id, "order", p.order));
			}
			return arr;
		}
		if (n != 3) {
			return Call.NOT_FOUND;
		}
		CustomPlaylist p = playlist(u, id(c.segment(2)));
		if (c.method.equals("GET")) {
			return playlistJson(u, p, full);
		}
		if (c.method.equals("PUT")) {
			editPlaylist(c, p);
			return Json.obj("id", p.id);
		}
		if (c.method.equals("DELETE")) {
			u.playlists.remove(p.id);
			for (Iterator<TagLink> it = u.tagLinks.values().iterator(); it.hasNext(); ) {
				if (it.next().playlist == p.id) {
					it.remove();
				}
			}
			remove(u.recentPlaylists, "" + p.id);
			u.playCounts.remove("custom:" + p.id);
			return null;
		}
		return AccountApi.notAllowed();
	}

	/**
	 * Ids of the playlists linked to the user's tag of that name. The JDK server cuts a request line at a raw
	 * space, so a multi-word name arrives as its first word: that matches a tag whose first word it is.
	 */
	private static Set<Integer> playlistsTagged(User u, String name) {
		Set<Integer> tagIds = new LinkedHashSet<Integer>();
		for (Named t : u.tags.values()) {
			if (t.name.equalsIgnoreCase(name.trim())) {
				tagIds.add(t.id);
			}
		}
		if (tagIds.isEmpty()) {
			for (Named t : u.tags.values()) {
				if (t.name.toLowerCase(Locale.ROOT).startsWith(name.trim().toLowerCase(Locale.ROOT) + " ")) {
					tagIds.add(t.id);
				}
			}
		}
		Set<Integer> ids = new LinkedHashSet<Integer>();
		for (TagLink l : u.tagLinks.values()) {
			if (tagIds.contains(l.tag)) {
				ids.add(l.playlist);
			}
		}
		return ids;
	}

	private Object playlistSongs(Call c) {
		User u = c.user;
		int n = c.segments.length;
		if (n == 2 && c.method.equals("GET")) {
			CustomPlaylist p = playlist(u, id(c.query("playlist_id") == null ? "" : c.query("playlist_id")));
			boolean full = "true".equals(c.query("full"));
			JsonArray arr = new JsonArray();
			for (Entry e : ordered(p)) {
				JsonObject o = Json.obj("id", e.id, "custom_playlist", p.id, "order", e.order);
				if (full) {
					o.add("song", catalogue.song(catalogue.track(e.guid)));
				} else {
					o.addProperty("songguid", e.guid);
				}
				arr.add(o);
			}
			return arr;
		}
		if (n == 2 && AccountApi.post(c)) {
			Track t = track(c.query("guid") != null ? c.query("guid") : c.param("guid"));
			CustomPlaylist p = playlist(u, c.requiredInt("custom_playlist"));
			int last = -1;
			for (Entry e : p.entries) {
				if (e.guid.equals(t.guid)) {
					throw new Fail(403, "This song is already in the playlist.");
				}
				last = Math.max(last, e.order);
			}
			if (p.entries.size() >= PLAYLIST_SONG_LIMIT) {
				throw new Fail(403, "This playlist is full.");
			}
			Entry e = new Entry();
			e.id = state.nextId();
			e.guid = t.guid;
			e.order = last + 1;
			p.entries.add(e);
			p.modified = System.currentTimeMillis();
			c.status = 201;
			return Json.obj("id", e.id);
		}
		if (n == 3 && c.segment(2).equals("order") && c.method.equals("GET")) {
			List<Integer> ids = idList(c.query("customplaylistsong_ids"));
			JsonArray arr = new JsonArray();
			for (int i = 0; i < ids.size(); i++) {
				Entry e = (Entry) entry(u, ids.get(i))[1];
				e.order = i;
				arr.add(Json.obj("id", e.id, "order", e.order));
			}
			return arr;
		}
		if (n == 3 && c.method.equals("DELETE")) {
			Object[] found = entry(u, id(c.segment(2)));
			CustomPlaylist p = (CustomPlaylist) found[0];
			p.entries.remove(found[1]);
			p.modified = System.currentTimeMillis();
			return null;
		}
		return Call.NOT_FOUND;
	}

	/** {playlist, entry} for one of the user's playlist entries. */
	private static Object[] entry(User u, int entryId) {
		for (CustomPlaylist p : u.playlists.values()) {
			for (Entry e : p.entries) {
				if (e.id == entryId) {
					return new Object[] {p, e};
				}
			}
		}
		throw new Fail(404, "No such playlist song.");
	}

	// ---- custom tags and links ----

	private Named tag(User u, String name) {
		for (Named t : u.tags.values()) {
			if (t.name.equalsIgnoreCase(name.trim())) {
				return t;
			}
		}
		Named t = new Named();
		t.id = state.nextId();
		t.name = name.trim();
		u.tags.put(t.id, t);
		return t;
	}

	private TagLink link(User u, int playlistId, int tagId, int order) {
		for (TagLink l : u.tagLinks.values()) {
			if (l.playlist == playlistId && l.tag == tagId) {
				return l;
			}
		}
		TagLink l = new TagLink();
		l.id = state.nextId();
		l.playlist = playlistId;
		l.tag = tagId;
		l.order = order;
		u.tagLinks.put(l.id, l);
		return l;
	}

	/** Tag names from a JSON body's "tags" or a form field "tags" holding a JSON array. */
	private static List<String> tagNames(Call c) {
		JsonElement e = c.jsonField("tags");
		if (e == null && c.form.containsKey("tags")) {
			e = Catalogue.GSON.fromJson(c.form.get("tags"), JsonElement.class);
		}
		if (e == null || !e.isJsonArray()) {
			throw new Fail(400, "Missing field: tags.");
		}
		List<String> names = new ArrayList<String>();
		for (JsonElement t : e.getAsJsonArray()) {
			if (!t.getAsString().trim().isEmpty()) {
				names.add(t.getAsString());
			}
		}
		return names;
	}

	private Object tags(Call c) {
		User u = c.user;
		int n = c.segments.length;
		if (n == 2 && c.method.equals("GET")) {
			JsonArray arr = new JsonArray();
			for (Named t : u.tags.values()) {
				arr.add(Json.obj("id", t.id, "name", t.name, "user", u.id));
			}
			return arr;
		}
		if (n == 2 && AccountApi.post(c)) {
			c.status = 201;
			return Json.obj("id", tag(u, c.required("tagName")).id);
		}
		if (n == 3 && c.segment(2).equals("multiple") && AccountApi.post(c)) {
			JsonArray ids = new JsonArray();
			for (String name : tagNames(c)) {
				ids.add(tag(u, name).id);
			}
			c.status = 201;
			JsonObject o = new JsonObject();
			o.add("ids", ids);
			return o;
		}
		if (n != 3) {
			return Call.NOT_FOUND;
		}
		Named t = u.tags.get(id(c.segment(2)));
		if (t == null) {
			throw new Fail(404, "No such tag.");
		}
		if (c.method.equals("GET")) {
			return Json.obj("id", t.id, "name", t.name, "user", u.id);
		}
		if (c.method.equals("PUT")) {
			t.name = c.required("name");
			return Json.obj("id", t.id);
		}
		if (c.method.equals("DELETE")) {
			u.tags.remove(t.id);
			for (Iterator<TagLink> it = u.tagLinks.values().iterator(); it.hasNext(); ) {
				if (it.next().tag == t.id) {
					it.remove();
				}
			}
			return null;
		}
		return AccountApi.notAllowed();
	}

	private static JsonObject linkJson(TagLink l) {
		return Json.obj("id", l.id, "custom_playlist", l.playlist, "custom_tag", l.tag, "order", l.order);
	}

	private Object tagLinks(Call c) {
		User u = c.user;
		int n = c.segments.length;
		if (n == 2 && c.method.equals("GET")) {
			JsonArray arr = new JsonArray();
			for (TagLink l : u.tagLinks.values()) {
				arr.add(linkJson(l));
			}
			return arr;
		}
		if (n == 2 && AccountApi.post(c)) {
			CustomPlaylist p = playlist(u, c.requiredInt("custom_playlist"));
			Named t = u.tags.get(c.requiredInt("custom_tag"));
			if (t == null) {
				throw new Fail(404, "No such tag.");
			}
			String order = c.param("order");
			c.status = 201;
			return Json.obj("id", link(u, p.id, t.id, order == null ? 0 : c.requiredInt("order")).id);
		}
		if (n == 3 && c.segment(2).equals("multiple") && AccountApi.post(c)) {
			CustomPlaylist p = playlist(u, c.requiredInt("playlist"));
			JsonArray ids = new JsonArray();
			for (String name : tagNames(c)) {
				ids.add(link(u, p.id, tag(u, name).id, 0).id);
			}
			c.status = 201;
			JsonObject o = new JsonObject();
			o.add("ids", ids);
			return o;
		}
		if (n != 3) {
			return Call.NOT_FOUND;
		}
		TagLink l = u.tagLinks.get(id(c.segment(2)));
		if (l == null) {
			throw new Fail(404, "No such link.");
		}
		if (c.method.equals("GET")) {
			return linkJson(l);
		}
		if (c.method.equals("PUT")) {
			l.playlist = playlist(u, c.requiredInt("custom_playlist")).id;
			if (!u.tags.containsKey(c.requiredInt("custom_tag"))) {
				throw new Fail(404, "No such tag.");
			}
			l.tag = c.requiredInt("custom_tag");
			l.order = c.param("order") == null ? l.order : c.requiredInt("order");
			return Json.obj("id", l.id);
		}
		if (c.method.equals("DELETE")) {
			u.tagLinks.remove(l.id);
			return null;
		}
		return AccountApi.notAllowed();
	}

	// ---- recents, history, most played ----

	/** Moves the item to the head of the list (keeping its entry id), or adds it there. */
	private Recent toTop(List<Recent> list, String key, boolean isPrivate) {
		Recent r = remove(list, key);
		if (r == null) {
			r = new Recent();
			r.id = state.nextId();
			r.key = key;
		}
		r.isPrivate = isPrivate;
		r.time = System.currentTimeMillis();
		list.add(0, r);
		while (list.size() > RECENT_LIMIT) {
			list.remove(list.size() - 1);
		}
		return r;
	}

	private static Recent remove(List<Recent> list, String key) {
		for (Iterator<Recent> it = list.iterator(); it.hasNext(); ) {
			Recent r = it.next();
			if (r.key.equals(key)) {
				it.remove();
				return r;
			}
		}
		return null;
	}

	private JsonObject recentJson(User u, String what, Recent r, String lang) {
		if (what.equals("recenttrack")) {
			return Json.obj("songguid", r.key, "id", r.id, "is_private", r.isPrivate, "user", u.id);
		}
		if (what.equals("recentplaylist")) {
			Station s = catalogue.station(Integer.parseInt(r.key));
			return Json.obj("playlist", s.id, "id", r.id, "is_private", r.isPrivate, "user", u.id,
					"name", Catalogue.arabic(lang) ? s.nameAr : s.nameEn, "coverImage", catalogue.image("station", "" + s.id),
					"modified", UserState.date(r.time), "duration", catalogue.stationSeconds(s));
		}
		CustomPlaylist p = u.playlists.get(Integer.parseInt(r.key));
		JsonObject o = Json.obj("custom_playlist", p.id, "id", r.id, "is_private", r.isPrivate, "user", u.id,
				"name", p.name, "song_count", p.entries.size(), "modified", UserState.date(r.time));
		o.add("covers", covers(p));
		return o;
	}

	private Object recents(Call c, String what) {
		User u = c.user;
		List<Recent> list = what.equals("recenttrack") ? u.recentTracks
				: what.equals("recentplaylist") ? u.recentStations : u.recentPlaylists;
		if (c.segments.length == 2 && c.method.equals("GET")) {
			JsonArray arr = new JsonArray();
			for (Recent r : list) {
				arr.add(recentJson(u, what, r, c.query("lang")));
			}
			return arr;
		}
		if (c.segments.length == 3 && c.method.equals("GET")) {
			for (Recent r : list) {
				if (r.id == id(c.segment(2))) {
					return recentJson(u, what, r, c.query("lang"));
				}
			}
			throw new Fail(404, "Not found.");
		}
		if (c.segments.length != 2 || !AccountApi.post(c)) {
			return Call.NOT_FOUND;
		}
		boolean isPrivate = c.flag("is_private", false);
		Recent r;
		if (what.equals("recenttrack")) {
			// A play the app reports (after 30 s of a track): recent list, play count and history.
			Track t = track(c.query("guid") != null ? c.query("guid") : c.param("guid"));
			r = toTop(list, t.guid, isPrivate);
			u.countPlay("track", t.guid);
			Recent h = new Recent();
			h.id = state.nextId();
			h.key = t.guid;
			h.time = r.time;
			u.history.add(0, h);
			while (u.history.size() > HISTORY_LIMIT) {
				u.history.remove(u.history.size() - 1);
			}
		} else if (what.equals("recentplaylist")) {
			int stationId = c.requiredInt("playlist");
			if (catalogue.station(stationId) == null) {
				throw new Fail(404, "No such station.");
			}
			r = toTop(list, "" + stationId, isPrivate);
			u.countPlay("station", "" + stationId);
		} else {
			CustomPlaylist p = playlist(u, c.requiredInt("custom_playlist"));
			r = toTop(list, "" + p.id, isPrivate);
			u.countPlay("custom", "" + p.id);
		}
		c.status = 201;
		return Json.obj("id", r.id);
	}

	private Object history(Call c) {
		User u = c.user;
		if (c.segments.length == 2 && c.method.equals("GET")) {
			int page = Math.max(1, c.query("page") == null ? 1 : id(c.query("page")));
			int size = Math.max(1, c.query("page_size") == null ? 20 : id(c.query("page_size")));
			JsonArray records = new JsonArray();
			for (int i = (page - 1) * size; i < Math.min(u.history.size(), page * size); i++) {
				Recent h = u.history.get(i);
				records.add(Json.obj("created", UserState.date(h.time), "guid", h.key));
			}
			String link = catalogue.base + BackendServer.API + "/my/history/?page_size=" + size + "&page=";
			JsonObject o = Json.obj("count", u.history.size(), "links",
					Json.obj("next", page * size < u.history.size() ? link + (page + 1) : null,
							"previous", page > 1 ? link + (page - 1) : null));
			o.add("records", records);
			return o;
		}
		if (c.segments.length != 4 || !"mostplayed".equals(c.segment(2)) || !c.method.equals("GET")) {
			return Call.NOT_FOUND;
		}
		String kind = c.segment(3).equals("track") ? "track" : c.segment(3).equals("playlist") ? "station"
				: c.segment(3).equals("customplaylist") ? "custom" : null;
		if (kind == null) {
			return Call.NOT_FOUND;
		}
		final Map<String, Integer> counts = u.playCounts;
		List<String> keys = new ArrayList<String>();
		for (String key : counts.keySet()) {
			if (key.startsWith(kind + ":")) {
				keys.add(key);
			}
		}
		Collections.sort(keys, new Comparator<String>() {
			@Override
			public int compare(String x, String y) {
				int d = counts.get(y) - counts.get(x);
				return d != 0 ? d : x.compareTo(y);
			}
		});
		int top = c.query("top") == null ? 10 : id(c.query("top"));
		JsonArray arr = new JsonArray();
		for (String key : keys.subList(0, Math.min(top, keys.size()))) {
			String item = key.substring(kind.length() + 1);
			int count = counts.get(key);
			if (kind.equals("track")) {
				arr.add(Json.obj("count", count, "guid", item));
			} else if (kind.equals("station")) {
				Station s = catalogue.station(Integer.parseInt(item));
				arr.add(Json.obj("playlist_id", s.id, "count", count, "playlist_name", Catalogue.arabic(c.query("lang")) ? s.nameAr : s.nameEn,
						"coverImage", catalogue.image("station", item), "modified", s.modified, "duration", catalogue.stationSeconds(s)));
			} else {
				CustomPlaylist p = u.playlists.get(Integer.parseInt(item));
				JsonObject o = Json.obj("id", p.id, "count", count, "custom_playlist_name", p.name,
						"song_count", p.entries.size(), "modified", UserState.date(p.modified));
				o.add("covers", covers(p));
				arr.add(o);
			}
		}
		return arr;
	}
}
