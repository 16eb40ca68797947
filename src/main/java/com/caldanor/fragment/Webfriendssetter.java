package com.caldanor.fragment;

/**
 * One friend of the lists: name, uid and picture address.
 */
public class Webfriendssetter {

	String name, id, picurl;

	public Webfriendssetter(String name, String id, String picurl) {
		this.name = name;
		this.id = id;
		this.picurl = picurl;
	}

	public String getName() {
		return name;
	}

	public String getPicurl() {
		return picurl;
	}
}
