/*
 * Stand-in backend, account calls: sign-in and tokens, health, version, country, analytics, user settings,
 * device data, partners, the trial ("sneak peek"), purchases, friends and family, notifications, complex analytics.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.backend.BackendServer.Call;
import standin.backend.BackendServer.Fail;
import standin.backend.UserState.User;

final class AccountApi {

	static final String SNEAK_PEEK_EXPIRED = "Your sneak peek period has expired.";
	private static final String FB_TOKEN_PREFIX = "local-fb-token-";

	private final Catalogue catalogue;
	private final UserState state;

	AccountApi(BackendServer server) {
		this.catalogue = server.catalogue;
		this.state = server.state;
	}

	Object handle(Call c) {
		String first = c.segment(0);
		String second = c.segment(1);
		int n = c.segments.length;
		if (first.equals("rest-auth") && "facebook".equals(second) && n == 2) {
			return post(c) ? facebookSignIn(c) : notAllowed();
		}
		if (first.equals("ping") && n == 1) {
			return Json.obj("detail", "pong", "time", UserState.date(System.currentTimeMillis()));
		}
		if (first.equals("version") && n == 1) {
			return Json.obj("Version", Json.obj("Android", BackendServer.setting("minVersion", "0")));
		}
		if (first.equals("country") && n == 1) {
			return country(catalogue.country(c.query("country")));
		}
		if (first.equals("analytic") && n == 1) {
			c.requiredInt("action");
			c.requiredInt("target");
			c.status = 201;
			return Json.obj("detail", "recorded");
		}
		if (first.equals("user_settings")) {
			return userSettings(c);
		}
		if (first.equals("mobile_data") && n == 1) {
			if (!post(c)) {
				return notAllowed();
			}
			if (!c.json.isJsonObject()) {
				throw new Fail(400, "Expected a JSON object.");
			}
			c.user.mobileData = c.json;
			c.status = 201;
			return Json.obj("detail", "stored");
		}
		if (first.equals("partner") && "ready".equals(second) && n == 2) {
			JsonArray ready = new JsonArray();
			for (Catalogue.Partner p : catalogue.partners.values()) {
				ready.add(Json.obj("id", p.id, "is_premium", p.isPremium));
			}
			return Json.obj("ready_partners", ready);
		}
		if (first.equals("sneakpeek") && n == 1) {
			return c.method.equals("GET") ? sneakPeekStatus(c.user) : post(c) ? startSneakPeek(c) : notAllowed();
		}
		if (first.equals("purchases")) {
			return purchases(c, c.path.substring(c.path.indexOf("/purchases/") + 11));
		}
		if (first.equals("friends") && n == 1) {
			JsonArray friends = new JsonArray();
			for (JsonObject f : friendsOf(c.user.facebookId)) {
				String id = f.get("facebook_id").getAsString();
				f.addProperty("is_family", c.user.familyMembers.contains(id));
				friends.add(f);
			}
			return Json.obj("Facebook", Json.obj("friends", friends));
		}
		if (first.equals("family") && "members".equals(second)) {
			return family(c);
		}
		if (first.equals("notification") && n == 2) {
			return notification(second);
		}
		return Call.NOT_FOUND;
	}

	static boolean post(Call c) {
		return c.method.equals("POST");
	}

	static Object notAllowed() {
		throw new Fail(405, "Method not allowed.");
	}

	// ---- sign-in ----

	private Object facebookSignIn(Call c) {
		String token = c.param("access_token");
		// Unlike a real Facebook sign-in, which has Facebook check the access token, this one asks
		// no outside service: a token counts only when it is the fixed prefix followed by the id
		// of the local user or one of its friends in the class-path record, so the prefix followed
		// by "123" signs in as the person whose id is "123", and any other token gets the 400
		// below.
		String fbId = token != null && token.startsWith(FB_TOKEN_PREFIX) ? token.substring(FB_TOKEN_PREFIX.length()) : null;
		JsonObject person = fbId == null ? null : facebookPerson(fbId);
		if (person == null) {
			throw new Fail(400, Json.obj("non_field_errors", Json.arr(java.util.Collections.singletonList(
					"Incorrect value: not a Facebook token of the local user or a friend."))));
		}
		User u = state.user(fbId);
		u.name = person.get("name").getAsString();
		u.email = person.has("email") ? person.get("email").getAsString() : "";
		return tokens(u);
	}

	private JsonObject tokens(User u) {
		String[] pair = state.issueTokens(u);
		return Json.obj("access_token", pair[0], "refresh_token", pair[1], "token_type", "Bearer",
				"expires_in", 36000, "scope", "read write");
	}

	/** POST /o/token/ with the refresh grant. */
	Object token(Call c) {
		if (!post(c)) {
			return notAllowed();
		}
		if (!BackendServer.setting("clientId", "zalrodor-android").equals(c.param("client_id"))
				|| !BackendServer.setting("clientSecret", "local-standin-secret").equals(c.param("client_secret"))) {
			throw new Fail(401, Json.obj("error", "invalid_client"));
		}
		if (!"refresh_token".equals(c.param("grant_type"))) {
			throw new Fail(400, Json.obj("error", "unsupported_grant_type"));
		}
		User u = state.takeRefreshToken(c.param("refresh_token"));
		if (u == null) {
			throw new Fail(400, Json.obj("error", "invalid_grant"));
		}
		c.user = u;
		return tokens(u);
	}

	/** The local Facebook user's record (class path /standin/facebook-user.json). */
	private JsonObject facebookUser() {
		InputStream in = AccountApi.class.getResourceAsStream("/standin/facebook-user.json");
		if (in == null) {
			throw new Fail(500, "The local Facebook user (/standin/facebook-user.json) is not on the class path.");
		}
		try {
			InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8);
			JsonObject o = Catalogue.GSON.fromJson(r, JsonObject.class);
			r.close();
			return o;
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private List<JsonObject> friendRecords(JsonObject user) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		JsonElement f = user.get("friends");
		if (f != null && f.isJsonObject() && f.getAsJsonObject().has("data")) {
			f = f.getAsJsonObject().get("data");
		}
		if (f != null && f.isJsonArray()) {
			for (JsonElement e : f.getAsJsonArray()) {
				JsonObject o = e.getAsJsonObject();
				String id = (o.has("id") ? o.get("id") : o.get("facebook_id")).getAsString();
				list.add(Json.obj("id", id, "name", o.has("name") ? o.get("name").getAsString() : id,
						"relationship", o.has("relationship") ? o.get("relationship").getAsString() : ""));
			}
		}
		return list;
	}

	/** The local user or one of its friends, as {id, name[, email]}; null for anyone else. */
	private JsonObject facebookPerson(String fbId) {
		JsonObject local = facebookUser();
		if (local.get("id").getAsString().equals(fbId)) {
			return local;
		}
		for (JsonObject f : friendRecords(local)) {
			if (f.get("id").getAsString().equals(fbId)) {
				return f;
			}
		}
		return null;
	}

	/** The local user's friends; a friend's only friend here is the local user. */
	private List<JsonObject> friendsOf(String fbId) {
		JsonObject local = facebookUser();
		List<JsonObject> friends = new ArrayList<JsonObject>();
		if (local.get("id").getAsString().equals(fbId)) {
			for (JsonObject f : friendRecords(local)) {
				friends.add(Json.obj("facebook_id", f.get("id").getAsString(), "name", f.get("name").getAsString(),
						"relationship", f.get("relationship").getAsString()));
			}
		} else if (facebookPerson(fbId) != null) {
			friends.add(Json.obj("facebook_id", local.get("id").getAsString(), "name", local.get("name").getAsString(),
					"relationship", ""));
		}
		return friends;
	}

	// ---- country, settings ----

	static JsonObject country(Catalogue.Country k) {
		JsonObject o = Json.obj("id", k.id, "iso2", k.iso2, "short_name", k.shortName, "long_name", k.longName,
				"iso3", k.iso3, "numcode", k.numcode, "un_member", k.unMember, "calling_code", k.callingCode,
				"cctld", k.cctld, "blocked", k.blocked, "allow_premium", k.allowPremium, "allow_free", k.allowFree,
				"allow_sneak_peek", k.allowSneakPeek);
		JsonArray weekends = new JsonArray();
		for (int d : k.weekends) {
			weekends.add(d);
		}
		o.add("weekends", weekends);
		return o;
	}

	private Object userSettings(Call c) {
		User u = c.user;
		if (c.segments.length == 1 && c.method.equals("GET")) {
			JsonArray arr = new JsonArray();
			if (u.settings != null) {
				arr.add(settingsRecord(u, "yyyy-MM-dd'T'HH:mm:ss'Z'"));
			}
			return arr;
		}
		if (c.segments.length == 1 && post(c)) {
			if (u.settings != null) {
				throw new Fail(400, "Settings already exist for this user.");
			}
			storeSettings(c);
			c.status = 201;
			return settingsRecord(u, "yyyy-MM-dd'T'HH:mm:ss'Z'");
		}
		if (c.segments.length == 2 && c.method.equals("PUT")) {
			if (u.settings == null || !c.segment(1).equals(Integer.toString(u.id))) {
				throw new Fail(404, "Not found.");
			}
			storeSettings(c);
			return settingsRecord(u, "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'");
		}
		return Call.NOT_FOUND;
	}

	private static void storeSettings(Call c) {
		JsonElement blob = c.jsonField("user_settings");
		if (blob == null && c.form.containsKey("user_settings")) {
			blob = Json.value(c.form.get("user_settings"));
		}
		if (blob == null || blob.isJsonNull()) {
			throw new Fail(400, "Missing field: user_settings.");
		}
		c.user.settings = blob;
		c.user.settingsModified = System.currentTimeMillis();
	}

	private static JsonObject settingsRecord(User u, String datePattern) {
		// The settings record id is the user's id: one record per user.
		return Json.obj("id", u.id, "user", u.id, "modified", UserState.format(datePattern, u.settingsModified),
				"user_settings", u.settings);
	}

	// ---- trial, purchases, family ----

	static long trialMinutes() {
		return BackendServer.intSetting("trialDays", 7) * 24L * 60L;
	}

	static long trialMinutesLeft(User u) {
		long used = (System.currentTimeMillis() - u.trialStart) / 60000L;
		return Math.max(0, trialMinutes() - used);
	}

	private static Object sneakPeekStatus(User u) {
		if (u.trialStart == 0) {
			throw new Fail(400, "Not a sneak peek user.");
		}
		long left = trialMinutesLeft(u);
		return Json.obj("remaining_minutes", left, "total_minutes", trialMinutes(), "remaining_days", left / 1440,
				"start_date", UserState.date(u.trialStart), "country", u.trialCountry);
	}

	private Object startSneakPeek(Call c) {
		String code = c.x.getRequestHeaders().getFirst("country");
		if (code == null || code.trim().isEmpty()) {
			code = c.param("country");
		}
		Catalogue.Country country = catalogue.country(code);
		if (c.user.trialStart != 0) {
			throw new Fail(400, "Sneak peek period already started.");
		}
		if (country.blocked || !country.allowSneakPeek) {
			throw new Fail(400, "Sneak peek is not offered in " + country.shortName + ".");
		}
		c.user.trialStart = System.currentTimeMillis();
		c.user.trialCountry = country.iso2.toLowerCase(Locale.ROOT);
		c.status = 201;
		return Json.obj("detail", "Sneak peek period started.");
	}

	static boolean familySku(String sku) {
		return sku != null && sku.contains(".family_");
	}

	/** The store purchase that makes the user premium (its own or its family head's), or null. */
	static UserState.Purchase activePurchase(UserState state, User u) {
		UserState.Purchase own = state.purchases.get(u.facebookId);
		if (own != null) {
			return own;
		}
		User head = state.familyHeadOf(u.facebookId);
		UserState.Purchase family = head == null ? null : state.purchases.get(head.facebookId);
		return family != null && familySku(family.sku) ? family : null;
	}

	private Object purchases(Call c, String what) {
		User u = c.user;
		UserState.Purchase p = state.purchases.get(u.facebookId);
		if (what.equals("get_premium_status") && c.method.equals("GET")) {
			UserState.Purchase active = activePurchase(state, u);
			if (active == null) {
				return Json.obj("sku", "", "status", "Inactive", "family_head", false);
			}
			return Json.obj("sku", active.sku, "status", "Active", "family_head", active == p && familySku(p.sku));
		}
		if (!post(c)) {
			return Call.NOT_FOUND;
		}
		String sku;
		boolean ok;
		if (what.equals("google")) {
			sku = c.required("productId");
			ok = p != null && p.sku.equals(sku) && p.token != null && p.token.equals(c.required("purchaseToken"));
		} else if (what.equals("google/update_purchase")) {
			sku = c.required("product_id");
			ok = p != null && p.sku.equals(sku);
			if (ok) {
				p.orderId = c.required("order_id");
				p.payload = c.param("payload");
			}
		} else if (what.equals("google_upgrade")) {
			sku = c.required("new_productId");
			ok = p != null && p.sku.equals(c.required("old_productId")) && p.token != null
					&& p.token.equals(c.required("purchaseToken"));
			if (ok) {
				p.sku = sku;
			}
		} else {
			return Call.NOT_FOUND;
		}
		if (!sku.startsWith("com.zalrodor.individual_") && !familySku(sku)) {
			throw new Fail(404, Json.obj("message", "Can't find product"));
		}
		if (!ok) {
			// Only purchases on record (tests put them there) are accepted; there is no store to ask.
			throw new Fail(406, Json.obj("message", "Unacceptable purchase token"));
		}
		return Json.obj("message", "success");
	}

	private Object family(Call c) {
		User u = c.user;
		String third = c.segment(2);
		if (third == null && c.method.equals("GET")) {
			User head = state.familyHeadOf(u.facebookId);
			return familyJson(head == null ? u : head, head == null);
		}
		if (third == null && c.method.equals("PUT")) {
			String member = c.required("facebook_id");
			boolean friend = false;
			for (JsonObject f : friendsOf(u.facebookId)) {
				friend |= f.get("facebook_id").getAsString().equals(member);
			}
			UserState.Purchase plan = state.purchases.get(u.facebookId);
			if (!friend) {
				throw new Fail(400, "Only Facebook friends can join your family.");
			}
			if (plan == null || !familySku(plan.sku)) {
				throw new Fail(403, "A family plan is needed to add family members.");
			}
			if (u.familyMembers.contains(member)) {
				return Json.obj("detail", "Already a family member.");
			}
			if (state.familyHeadOf(member) != null) {
				throw new Fail(403, "This friend is already in a family.");
			}
			if (u.familyMembers.size() >= BackendServer.intSetting("familyLimit", 4)) {
				throw new Fail(403, "Your family is full.");
			}
			u.familyMembers.add(member);
			return Json.obj("detail", "Family member added.");
		}
		if ("remove_self".equals(third) && post(c)) {
			User head = state.familyHeadOf(u.facebookId);
			if (head != null) {
				head.familyMembers.remove(u.facebookId);
			}
			return null;
		}
		if (third != null && c.segments.length == 3 && c.method.equals("DELETE")) {
			if (!u.familyMembers.remove(third)) {
				throw new Fail(404, "Not a member of your family.");
			}
			return null;
		}
		return Call.NOT_FOUND;
	}

	private JsonObject familyJson(User head, boolean owner) {
		JsonArray members = new JsonArray();
		for (JsonObject f : friendsOf(head.facebookId)) {
			if (head.familyMembers.contains(f.get("facebook_id").getAsString())) {
				f.addProperty("is_family", true);
				members.add(f);
			}
		}
		String name = head.name == null ? "" : head.name;
		int space = name.indexOf(' ');
		JsonObject organizer = Json.obj("id", head.id, "is_superuser", false, "is_staff", false, "is_active", true,
				"username", head.facebookId, "first_name", space < 0 ? name : name.substring(0, space),
				"last_name", space < 0 ? "" : name.substring(space + 1), "email", head.email == null ? "" : head.email);
		JsonObject o = Json.obj("id", head.id, "limit", BackendServer.intSetting("familyLimit", 4), "owner", owner,
				"organizer", organizer);
		o.add("subordinate", members);
		return o;
	}

	// ---- notifications, analytics ----

	private Object notification(String lang) {
		List<Catalogue.Notice> list = catalogue.notices.get(lang.toLowerCase(Locale.ROOT));
		if (list == null) {
			return Call.NOT_FOUND;
		}
		String now = UserState.date(System.currentTimeMillis());
		Catalogue.Notice newest = null;
		for (Catalogue.Notice n : list) {
			if (n.date.compareTo(now) <= 0 && (newest == null || n.date.compareTo(newest.date) > 0)) {
				newest = n;
			}
		}
		return Json.obj("notification", newest == null ? Json.obj("text", "", "last_modified", "0")
				: Json.obj("text", newest.text, "last_modified", newest.date));
	}

	/** POST {complex analytics}/listening_rights, /blocked_user, /registered_user: checked and acknowledged. */
	Object complexAnalytics(Call c, String name) {
		if (!post(c)) {
			return notAllowed();
		}
		if (name.equals("listening_rights")) {
			c.required("username");
			c.required("track");
			c.requiredInt("listen_duration");
		} else if (name.equals("blocked_user")) {
			c.required("country_code");
		} else if (name.equals("registered_user")) {
			c.required("username");
		} else {
			return Call.NOT_FOUND;
		}
		c.status = 201;
		return Json.obj("detail", "recorded");
	}
}
