package com.caldanor.fragment;

/**
 * One row of the activity table: a friend with the date and the type (N, U or B) of the change.
 */
public class ActivityDataProvider extends Webfriendssetter {

	String date, type;

	public ActivityDataProvider(String name, String id, String picurl, String date, String type) {
		super(name, id, picurl);
		this.date = date;
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public String getType() {
		return type;
	}
}
