/*
 * Fixed values shared through this interface: a redirect address, and one comma-separated scope
 * string joined at compile time.
 */
package com.belrevex.sdk.channel;

public interface Constants {

	public static final String REDIRECT_URL = "http://www.sina.com";
	public static final String SCOPE = 
		    "email,direct_messages_read,direct_messages_write,"
		    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
		    + "follow_app_official_microblog," + "invitation_write";
}
