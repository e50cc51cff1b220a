/*
 * Stand-in backend: small helpers to build the Gson objects it answers with.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class Json {

	private Json() {
	}

	/** An object from key, value pairs; values may be strings, numbers, booleans, Gson elements or null. */
	static JsonObject obj(Object... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			o.add((String) pairs[i], value(pairs[i + 1]));
		}
		return o;
	}

	static JsonElement value(Object v) {
		if (v == null) {
			return JsonNull.INSTANCE;
		}
		if (v instanceof JsonElement) {
			return (JsonElement) v;
		}
		if (v instanceof Number) {
			return new JsonPrimitive((Number) v);
		}
		if (v instanceof Boolean) {
			return new JsonPrimitive((Boolean) v);
		}
		return new JsonPrimitive(v.toString());
	}

	static JsonArray arr(Iterable<?> values) {
		JsonArray a = new JsonArray();
		for (Object v : values) {
			a.add(value(v));
		}
		return a;
	}
}
