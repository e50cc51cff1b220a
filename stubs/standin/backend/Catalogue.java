/*
 * Stand-in backend: its music catalogue, countries and notifications (read from data/ on the class path) and
 * the JSON shapes the app parses for songs, artists and stations.
 */
package standin.backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Catalogue {

	static final class Partner {
		int id;
		String name;
		boolean isPremium;
	}

	static final class Artist {
		String guid;
		String nameEn;
		String nameAr;
		boolean band;
		String activeSince;
		String country;
		String city;
		JsonObject types;
		JsonObject genres;
	}

	static final class Album {
		String guid;
		String nameEn;
		String nameAr;
		String releaseDate;
		boolean single;
		List<String> artists;
		transient List<Track> tracks = new ArrayList<Track>();
	}

	static final class Track {
		String guid;
		String nameEn;
		String nameAr;
		String album;
		List<String> artists;
		boolean blocked;
		transient int index;
	}

	static final class Station {
		int id;
		String guid;
		String nameEn;
		String nameAr;
		Integer partner;
		boolean isSkippable;
		String modified;
		List<String> tracks;
	}

	static final class Tag {
		int id;
		String nameEn;
		String nameAr;
		List<Integer> stations;
	}

	static final class Data {
		int welcomeStation;
		List<Partner> partners;
		List<Artist> artists;
		List<Album> albums;
		List<Track> tracks;
		List<Station> stations;
		List<Tag> tags;
		Map<String, List<Integer>> timeOfDay;
		List<Integer> newAlbums;
		List<String> newTracks;
	}

	static final class Country {
		int id;
		String iso2;
		String iso3;
		String numcode;
		String shortName;
		String longName;
		String callingCode;
		String cctld;
		String unMember;
		int[] weekends;
		boolean blocked;
		boolean allowFree;
		boolean allowPremium;
		boolean allowSneakPeek;
		double[][] boxes;
	}

	static final class Countries {
		String fallback;
		List<Country> countries;
	}

	static final class Notice {
		String date;
		String text;
	}

	static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

	final String base;
	final Data data;
	final Countries countries;
	final Map<String, List<Notice>> notices;
	final Map<String, Artist> artists = new LinkedHashMap<String, Artist>();
	final Map<String, Album> albums = new LinkedHashMap<String, Album>();
	final Map<String, Track> tracks = new LinkedHashMap<String, Track>();
	final Map<Integer, Station> stations = new LinkedHashMap<Integer, Station>();
	final Map<Integer, Partner> partners = new LinkedHashMap<Integer, Partner>();

	@SuppressWarnings("unchecked")
	Catalogue(String base) {
		this.base = base;
		data = GSON.fromJson(read("catalogue.json"), Data.class);
		countries = GSON.fromJson(read("countries.json"), Countries.class);
		countries.fallback = GSON.fromJson(read("countries.json"), JsonObject.class).get("default").getAsString();
		notices = new LinkedHashMap<String, List<Notice>>();
		JsonObject n = GSON.fromJson(read("notifications.json"), JsonObject.class);
		for (String lang : new String[] {"en-us", "ar-eg"}) {
			List<Notice> list = new ArrayList<Notice>();
			for (JsonElement e : n.getAsJsonArray(lang)) {
				list.add(GSON.fromJson(e, Notice.class));
			}
			notices.put(lang, list);
		}
		for (Partner p : data.partners) {
			partners.put(p.id, p);
		}
		for (Artist a : data.artists) {
			artists.put(a.guid, a);
		}
		for (Album a : data.albums) {
			a.tracks = new ArrayList<Track>();
			albums.put(a.guid, a);
		}
		for (Track t : data.tracks) {
			t.index = tracks.size();
			tracks.put(t.guid, t);
			albums.get(t.album).tracks.add(t);
		}
		for (Station s : data.stations) {
			stations.put(s.id, s);
		}
	}

	private static String read(String name) {
		InputStream in = Catalogue.class.getResourceAsStream("/standin/backend/data/" + name);
		if (in == null) {
			throw new IllegalStateException("missing class path resource /standin/backend/data/" + name);
		}
		try {
			StringBuilder sb = new StringBuilder();
			InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8);
			char[] buf = new char[8192];
			for (int k; (k = r.read(buf)) > 0; ) {
				sb.append(buf, 0, k);
			}
			r.close();
			return sb.toString();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean arabic(String lang) {
		return lang != null && lang.toLowerCase(Locale.ROOT).startsWith("ar");
	}

	/** Case-insensitive lookups; null when unknown. */
	Track track(String guid) {
		return guid == null ? null : tracks.get(guid.trim().toUpperCase(Locale.ROOT));
	}

	Album album(String guid) {
		return guid == null ? null : albums.get(guid.trim().toUpperCase(Locale.ROOT));
	}

	Artist artist(String guid) {
		return guid == null ? null : artists.get(guid.trim().toUpperCase(Locale.ROOT));
	}

	Station station(int id) {
		return stations.get(id);
	}

	Station stationByGuid(String guid) {
		for (Station s : stations.values()) {
			if (s.guid.equalsIgnoreCase(guid)) {
				return s;
			}
		}
		return null;
	}

	boolean premium(Station s) {
		return s.partner != null && partners.containsKey(s.partner) && partners.get(s.partner).isPremium;
	}

	/** Stations shown for the chosen partners: theirs plus the general ones; every station when none are chosen. */
	boolean visible(Station s, List<Integer> partnerIds) {
		return partnerIds.isEmpty() || s.partner == null || partnerIds.contains(s.partner);
	}

	List<Track> stationTracks(Station s) {
		List<Track> list = new ArrayList<Track>();
		for (String g : s.tracks) {
			list.add(tracks.get(g));
		}
		return list;
	}

	String image(String kind, String id) {
		return base + "/img/" + kind + "/" + id + ".png";
	}

	String cover(Track t) {
		return image("album", t.album);
	}

	int trackSeconds() {
		return BackendServer.intSetting("audioSeconds", 4);
	}

	/** The artist object {nameEn, nameAr, guid}. */
	JsonObject artistJson(Artist a) {
		return Json.obj("nameEn", a.nameEn, "nameAr", a.nameAr, "guid", a.guid);
	}

	JsonArray artistsJson(List<String> guids) {
		JsonArray arr = new JsonArray();
		for (String g : guids) {
			arr.add(artistJson(artists.get(g)));
		}
		return arr;
	}

	/** The song superset every song parser of the app accepts; a blocked track has null audio URLs. */
	JsonObject song(Track t) {
		Album a = albums.get(t.album);
		JsonObject o = Json.obj("guid", t.guid, "nameEn", t.nameEn, "nameAr", t.nameAr,
				"albumGuid", a.guid, "albumNameEn", a.nameEn, "albumNameAr", a.nameAr, "albumCoverURL", cover(t),
				"streamingURL", t.blocked ? JsonNull.INSTANCE : new JsonPrimitive(base + "/media/" + t.guid + "/low.wav"),
				"songURL", t.blocked ? JsonNull.INSTANCE : new JsonPrimitive(base + "/media/" + t.guid + "/high.wav"),
				"overlayURL", base + "/img/overlay.png", "isAd", false);
		o.add("artists", artistsJson(t.artists));
		return o;
	}

	JsonArray songs(List<Track> list) {
		JsonArray arr = new JsonArray();
		for (Track t : list) {
			arr.add(song(t));
		}
		return arr;
	}

	/** The station summary {id, name, coverImage, is_skippable, guid, modified}. */
	JsonObject stationJson(Station s, String lang) {
		return Json.obj("id", s.id, "name", arabic(lang) ? s.nameAr : s.nameEn, "coverImage", image("station", "" + s.id),
				"is_skippable", s.isSkippable, "guid", s.guid, "modified", s.modified);
	}

	int stationSeconds(Station s) {
		return s.tracks.size() * trackSeconds();
	}

	/** An album summary as the artist page reads it. */
	JsonObject albumSummary(Album a) {
		JsonObject o = Json.obj("guid", a.guid, "name_en", a.nameEn, "name_ar", a.nameAr, "release_date", a.releaseDate,
				"physical_date", a.releaseDate, "albumCoverURL", image("album", a.guid));
		o.add("artists", artistsJson(a.artists));
		return o;
	}

	Country country(String code) {
		if (code == null || code.trim().isEmpty()) {
			code = countries.fallback;
		}
		for (Country c : countries.countries) {
			if (c.iso2.equalsIgnoreCase(code.trim())) {
				return c;
			}
		}
		Country c = new Country();
		c.id = 1000 + Math.abs(code.toUpperCase(Locale.ROOT).hashCode() % 1000);
		c.iso2 = code.trim().toUpperCase(Locale.ROOT);
		c.iso3 = c.iso2;
		c.numcode = "0";
		c.shortName = c.iso2;
		c.longName = c.iso2;
		c.callingCode = "";
		c.cctld = "." + c.iso2.toLowerCase(Locale.ROOT);
		c.unMember = "yes";
		c.weekends = new int[] {6, 7};
		c.allowFree = true;
		c.allowPremium = true;
		c.allowSneakPeek = true;
		return c;
	}

	/** The first country whose box holds the point, or null. */
	Country locate(double lat, double lng) {
		for (Country c : countries.countries) {
			for (double[] b : c.boxes) {
				if (lat >= b[0] && lat <= b[2] && lng >= b[1] && lng <= b[3]) {
					return c;
				}
			}
		}
		return null;
	}
}
