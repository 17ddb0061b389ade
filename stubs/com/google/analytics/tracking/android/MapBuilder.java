package com.google.analytics.tracking.android;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics v3 MapBuilder: builds the map of hit fields, nothing is sent.
 */
public class MapBuilder {

	private final Map<String, String> map = new HashMap<String, String>();

	public static MapBuilder createAppView() {
		return new MapBuilder().set("&t", "appview");
	}

	public MapBuilder set(String key, String value) {
		map.put(key, value);
		return this;
	}

	public MapBuilder setAll(Map<String, String> params) {
		map.putAll(params);
		return this;
	}

	/** Takes the utm_* campaign parameters of the url into the map. */
	public MapBuilder setCampaignParamsFromUrl(String url) {
		Uri uri = Uri.parse(url);
		for (String name : uri.getQueryParameterNames()) {
			// The library stores these under its own field keys, such as "&cs" for utm_source, not
			// under their utm_ names.
			if (name.startsWith("utm_")) map.put(name, uri.getQueryParameter(name));
		}
		return this;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
