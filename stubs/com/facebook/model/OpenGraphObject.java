// Stand-in for the Facebook SDK 3.x OpenGraphObject: an Open Graph object made to go with a post.
package com.facebook.model;

public interface OpenGraphObject extends GraphObject {
	final class Factory {
		private Factory() {
		}

		/**
		 * The SDK's createForPost also marks the object to be created along with the post.
		 */
		public static OpenGraphObject createForPost(String type) {
			OpenGraphObject object = GraphObject.Factory.create(OpenGraphObject.class);
			object.setProperty("type", type);
			return object;
		}
	}
}
