/*
 * Stand-in for the outside web services the app calls over HTTPS: the www.facebook.com reachability check,
 * api.ipify.org, Google's geocoding on maps.google.com, Nominatim's reverse lookup and graph.facebook.com
 * profile pictures. The host JVM maps those names to 127.0.0.1 (stubs/standin/hosts).
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Answers calls meant for outside web services by choosing on the Host header (port stripped), and
 * sends fixed or locally worked-out replies, with not-found for any other host or path.
 */
final class OutsideServices {

	private final BackendServer server;

	OutsideServices(BackendServer server) {
		this.server = server;
	}

	Object handle(BackendServer.Call c) throws IOException {
		String host = c.x.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
		if (host.equals("www.facebook.com")) {
			c.x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			c.sendBytes(200, "<!DOCTYPE html><html><body>facebook</body></html>".getBytes(StandardCharsets.UTF_8));
			return BackendServer.Call.SENT;
		}
		if (host.equals("api.ipify.org")) {
			String ip = c.x.getRemoteAddress().getAddress().getHostAddress();
			if ("json".equals(c.query("format"))) {
				return Json.obj("ip", ip);
			}
			c.x.getResponseHeaders().set("Content-Type", "text/plain");
			c.sendBytes(200, ip.getBytes(StandardCharsets.UTF_8));
			return BackendServer.Call.SENT;
		}
		// The real picture endpoint normally answers with a redirect to the image; this stub sends
		// the same stored PNG bytes straight back for every profile.
		if (host.equals("graph.facebook.com") && c.path.endsWith("/picture")) {
			c.x.getResponseHeaders().set("Content-Type", "image/png");
			c.sendBytes(200, server.media.png);
			return BackendServer.Call.SENT;
		}
		if (host.equals("maps.google.com") && c.path.equals("/maps/api/geocode/json")) {
			return google(c.query("address"));
		}
		if (host.equals("nominatim.openstreetmap.org") && c.path.equals("/reverse")) {
			return nominatim(c.query("lat"), c.query("lon"));
		}
		return BackendServer.Call.NOT_FOUND;
	}

	private Catalogue.Country locate(String lat, String lng, double[] point) {
		try {
			point[0] = Double.parseDouble(lat.trim());
			point[1] = Double.parseDouble(lng.trim());
		} catch (RuntimeException e) {
			return null;
		}
		return server.catalogue.locate(point[0], point[1]);
	}

	/** Geocoding of "lat,lng": one result whose only (so last) address component is the country. */
	private JsonObject google(String address) {
		String[] parts = address == null ? new String[0] : address.split(",");
		double[] point = new double[2];
		Catalogue.Country country = parts.length == 2 ? locate(parts[0], parts[1], point) : null;
		JsonArray results = new JsonArray();
		if (country != null) {
			JsonObject component = Json.obj("long_name", country.shortName, "short_name", country.iso2);
			component.add("types", Json.arr(java.util.Arrays.asList("country", "political")));
			JsonArray components = new JsonArray();
			components.add(component);
			JsonObject result = Json.obj("formatted_address", country.shortName,
					"geometry", Json.obj("location", Json.obj("lat", point[0], "lng", point[1])));
			result.add("address_components", components);
			results.add(result);
		}
		JsonObject o = new JsonObject();
		o.add("results", results);
		o.addProperty("status", country != null ? "OK" : "ZERO_RESULTS");
		return o;
	}

	private JsonObject nominatim(String lat, String lon) {
		double[] point = new double[2];
		Catalogue.Country country = lat == null || lon == null ? null : locate(lat, lon, point);
		if (country == null) {
			return Json.obj("error", "Unable to geocode");
		}
		return Json.obj("lat", lat, "lon", lon, "display_name", country.shortName,
				"address", Json.obj("country", country.shortName, "country_code", country.iso2.toLowerCase(Locale.ROOT)));
	}
}
