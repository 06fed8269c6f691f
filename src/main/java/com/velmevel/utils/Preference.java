/*
 * Wraps a private SharedPreferences file. Every write is committed at once, so a value can be read
 * as soon as the put returns, including through another Preference opened on the same name.
 */
package com.velmevel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads and writes one named SharedPreferences file. A missing string reads as "", a missing
 * boolean as false and a missing array as an empty one; an array keeps its order.
 */
public class Preference {
	private SharedPreferences pref;

	public Preference(Context context, String name) {
		pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return pref.getString(key, "");
	}

	public void putString(String key, String value) {
		pref.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return pref.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		pref.edit().putBoolean(key, value).commit();
	}

	public String[] getStringArray(String key) {
		try {
			// An array is kept as one JSON string under the key, so a value stored by putString
			// that is not a JSON array makes this throw IllegalStateException.
			JSONArray array = new JSONArray(pref.getString(key, "[]"));
			String[] values = new String[array.length()];
			for (int i = 0; i < values.length; i++) {
				values[i] = array.getString(i);
			}
			return values;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public void putStringArray(String key, String[] values) {
		JSONArray array = new JSONArray();
		for (String value : values) {
			array.put(value);
		}
		// For example, {"a", "b"} is stored as ["a","b"] and read back in that order.
		putString(key, array.toString());
	}
}
