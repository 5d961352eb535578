/*
 * Key names for account and login values, such as user and FB ids, access and renewal keys,
 * expiry, emails and a first-login flag, plus a friends minimum of zero.
 */
package com.syvotec.linxgames.constants;

public class AccountConstants {
	public static final String USER_ID = "userid";
	public static final String FB_USER_ID = "id";
	public static final String ACCESS_KEY = "access_key";
	public static final String RENEWAL_KEY = "renewal_key";
	public static final String EXPIRES = "expiration";
	public static final String EMAIL = "email";
	public static final String FB_EMAIL = "fb_email";
	public static final String FIRST_TIME_LOGIN = "first_login";
	public static final int MIN_FRIENDS = 0;
}
