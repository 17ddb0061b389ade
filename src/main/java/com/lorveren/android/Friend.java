/*
 * Holds one friend's id, name, birthday and rank, as set at construction.
 */
package com.lorveren.android;

public class Friend {

	public int rank;
	public String id;
	public String name;
	public String birthday;
	
	public Friend(String fbid, String name, String birthday, int rank) {
		id = fbid;
		this.name = name;
		this.birthday = birthday;
		this.rank = rank;
	}
	
}
