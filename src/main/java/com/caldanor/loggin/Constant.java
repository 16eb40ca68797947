package com.caldanor.loggin;

/**
 * The int constants are the activityType values passed to WebSession.initialize, and
 * notifyActivity casts its fragment according to them.
 */
public class Constant {
	public static boolean backpress = false;

	/** The social site's address, read once: the system property site.url, else the real site. */
	public static final String SITE = System.getProperty("site.url", "https://m.facebook.com");
	
	public static final int WEB_LOGGIN = 0;
	public static final int FRIENDS = 1;
	public static final int CHECKFRIENDS = 2;
	
}
