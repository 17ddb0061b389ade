// Stand-in for the Facebook SDK 3.x OpenGraphAction: an Open Graph action to share, of a given type.
package com.facebook.model;

/**
 * The SDK's interface also has setters such as setMessage and setPlace.
 */
public interface OpenGraphAction extends GraphObject {
	void setType(String type);
}
