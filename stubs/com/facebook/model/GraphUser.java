// Stand-in for the Facebook SDK 3.x GraphUser: the signed-in account as Request.newMeRequest answers it.
package com.facebook.model;

/**
 * The SDK's GraphUser also has getters such as getFirstName and getBirthday.
 */
public interface GraphUser extends GraphObject {
	String getId();

	String getName();
}
