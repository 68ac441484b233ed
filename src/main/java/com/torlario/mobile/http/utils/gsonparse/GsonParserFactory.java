package com.torlario.mobile.http.utils.gsonparse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * A {@link Parser.Factory} which uses Gson for JSON encoding/decoding.
 */
public final class GsonParserFactory extends Parser.Factory {
	/**
	 * Create an instance using a default {@link Gson} instance for conversion.
	 */
	public GsonParserFactory() {
		this.gson = new Gson();
	}

	/**
	 * Create an instance using {@code gson} for conversion.
	 */
	public GsonParserFactory(Gson gson) {
		this.gson = gson;
	}

	private final Gson gson;

	@Override
	public Object getObject(String json, java.lang.reflect.Type type) {
		try {
			// Any Gson failure is logged and turned into null, so callers cannot tell malformed
			// JSON from a JSON null.
			return gson.fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String getString(Object object) {
		try {
			// A serialization failure yields an empty string, not the null the base Factory
			// returns.
			return gson.toJson(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public HashMap<String, Object> getStringMap(Object object) {
		try {
			Type type = new TypeToken<HashMap<String, Object>>() {
			}.getType();
			// The argument is parsed through its toString(), so it must print as a JSON object; a
			// null argument throws inside the try and the caller gets an empty map.
			HashMap<String, Object> map = gson.fromJson(object.toString(), type);
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new HashMap<String, Object>();
	}

}
