// Stand-in for the Facebook SDK 3.x GraphObject: properties kept in a JSONObject. Factory makes one
// object class that serves every interface of this package (GraphUser, OpenGraphAction,
// OpenGraphObject); a GraphObject set as a property is kept as its JSONObject.
package com.facebook.model;

import org.json.JSONException;
import org.json.JSONObject;

public interface GraphObject {
	Object getProperty(String propertyName);

	void setProperty(String propertyName, Object propertyValue);

	JSONObject getInnerJSONObject();

	final class Factory {
		private Factory() {
		}

		public static <T extends GraphObject> T create(Class<T> graphObjectClass) {
			return create(new JSONObject(), graphObjectClass);
		}

		/**
		 * Only the interfaces Json implements can be made, and any other GraphObject interface
		 * fails the cast with ClassCastException, whereas the SDK's proxy serves any.
		 */
		public static <T extends GraphObject> T create(JSONObject json, Class<T> graphObjectClass) {
			return graphObjectClass.cast(new Json(json));
		}

		private static final class Json implements GraphUser, OpenGraphAction, OpenGraphObject {
			private final JSONObject json;

			Json(JSONObject json) {
				this.json = json;
			}

			@Override
			public Object getProperty(String propertyName) {
				return json.opt(propertyName);
			}

			@Override
			public void setProperty(String propertyName, Object propertyValue) {
				try {
					json.put(propertyName, propertyValue instanceof GraphObject ? ((GraphObject) propertyValue).getInnerJSONObject() : propertyValue);
				} catch (JSONException e) {
					throw new IllegalArgumentException(e);
				}
			}

			@Override
			public JSONObject getInnerJSONObject() {
				return json;
			}

			@Override
			public String getId() {
				return json.optString("id", null);
			}

			@Override
			public String getName() {
				return json.optString("name", null);
			}

			@Override
			public void setType(String type) {
				setProperty("type", type);
			}
		}
	}
}
