package com.zentetix.framework.objectstore;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Persistent key/object store shared by every instance: each value is kept as Gson JSON in one
 * SharedPreferences file, so it survives the process. Read back, numbers are Double and nested
 * objects LinkedTreeMap. A missing key or a value that does not fit the class reads as null.
 */
public class ObjectStore {

	private static final String STORE_NAME = "object_store";

	private final SharedPreferences preferences;
	private final Gson gson = new Gson();

	public ObjectStore(Context context) {
		this.preferences = context.getApplicationContext().getSharedPreferences(STORE_NAME,
				Context.MODE_PRIVATE);
	}

	public boolean contains(String key) {
		return preferences.contains(key);
	}

	public void store(String key, Object value) {
		preferences.edit().putString(key, gson.toJson(value)).apply();
	}

	public void storeMap(String key, Map<String, ?> map) {
		store(key, map);
	}

	public void storeList(String key, List<?> list) {
		store(key, list);
	}

	public <T> T get(String key, Class<T> type) {
		String json = preferences.getString(key, null);
		if (json == null) {
			return null;
		}
		try {
			return gson.fromJson(json, type);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The stored map as a HashMap with keys of keyType and values of valueType.
	 */
	@SuppressWarnings("unchecked")
	public <K, V> Map<K, V> getMap(String key, Class<K> keyType, Class<V> valueType) {
		String json = preferences.getString(key, null);
		if (json == null) {
			return null;
		}
		try {
			return (Map<K, V>) gson.fromJson(json,
					TypeToken.getParameterized(HashMap.class, keyType, valueType).getType());
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void remove(String key) {
		preferences.edit().remove(key).apply();
	}
}
