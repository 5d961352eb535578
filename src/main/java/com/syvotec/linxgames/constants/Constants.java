/*
 * Shared app-wide values: preference keys, page numbers, ad and rate-dialog settings, a username
 * pattern, REST endpoint URLs, crypto algorithm names and request parameter keys. The fields from
 * HOST onward are static but not final, so they can be reassigned at runtime.
 */
package com.syvotec.linxgames.constants;

public class Constants {
	public static final String LOG_TAG_BILLING = "billing_service";
	
	public static final String KEY_USER_REGISTRATION = "key_user_registration";
	public static final String KEY_USER_PROFILE_PIC_URI = "key_user_profile_pic_path";
	public static final String KEY_TRIVIA_CATEGORIES = "key_trivia_categories";
	
	// Key used to save the notification ID
	public static final String KEY_NOTIFICATION_ID = "notification_id";
	
	public static final int PAGE_HOME = 1;
	public static final int PAGE_RANKINGS = 2;
	public static final int PAGE_INVITE = 3;
	public static final int PAGE_SETTINGS = 4;
	
	public static final String[] FACEBOOK_READ_PERMISSIONS = {"public_profile", "user_friends", "email"};

	public static final int MAX_DEFAULT_WATCH_VIDEOS_COUNT_PER_USER = 3;
	public static final int TOTAL_UNITY_ADS_PER_DAY = 6;
	public static final String[] ADS_TEST_DEVICE_IDS = {"CAEDBBEFF75C85686295CC81E49FF122", "46779B84EB1DE014BD5BA8DF7EE1D564"};
	
	// For Rate this App
	public static final boolean ENABLE_RATE_THIS_APP_DIALOG = false;
	public static final int RATE_AFTER_INSTALL_DAYS_INTERVAL = 5; // days after install
	public static final int RATE_AFTER_LAUNCH_COUNT_INTERVAL = 15; // launch count after install
	public static final int EXIT_APP = 540;
	public static final int CANCEL = 541;
	
	// For Profile Picture
	public static final boolean SHOULD_CROP_PROFILE_PIC = true;
	public static final String USER_PROFILE_PIC_FILENAME = "user-profile-pic";
	/**
	 * Matched as a whole, a name starts with a letter and is followed by letters or digits with at
	 * most one underscore, so a_b1 matches while 1ab and a__b do not.
	 */
	public static final String USERNAME_REGEX = "(^[a-zA-Z][a-zA-Z0-9]*(_)?[a-zA-Z0-9]*)?";
	
	public static final String DOMAIN = "triviaapp.example";
	public static String HOST = "api." + DOMAIN;
	/**
	 * The system property linx.rest.url replaces the default base, and each endpoint appends a
	 * bare path to it, so an override needs its own trailing slash. All URLs are built once at
	 * class initialization in declaration order, so reassigning HOST or BASE_URL later leaves the
	 * endpoint strings unchanged.
	 */
	public static String BASE_URL = System.getProperty("linx.rest.url", "https://" + HOST + "/");
	public static String URL_ACCOUNTS = BASE_URL + "accounts";
	public static String URL_ACCOUNTS_FB = URL_ACCOUNTS + "/fb";
	public static String URL_SESSIONS = BASE_URL + "sessions";
	public static String URL_USERS = BASE_URL + "users";
	public static String URL_CONFIG = BASE_URL + "config";
	public static String URL_PURCHASES = BASE_URL + "purchases";
	public static String URL_CLAIM_PRIZE = BASE_URL + "payouts";
	
	/**
	 * Standard algorithm names as accepted by the Java cryptography lookup methods.
	 */
	public static String MAC_ALGONAME = "HmacSHA1";
	public static String DIGEST_ALGONAME = "SHA-1";
	public static String CIPHER_ALGONAME = "AES";
	public static int OUTPUT_KEY_LENGTH = 128;
	public static String KEY_SCRT = "scrt_key";
	public static String APP_AUTH_SIGN = "STUDIO";
	
	public static String KEY_FILE = "file";
	public static String KEY_MODE = "mode";
	public static String KEY_PCH = "key_prchse";
	public static String KEY_TAG = "tag";
	public static String KEY_METHOD = "method";
	public static String KEY_ERRMSG = "errMsg";
	public static String KEY_VOLLEYERR = "error";
	public static String KEY_SHOWDIALOG = "showDialog";
	public static String KEY_ACTION = "action";
	public static String KEY_REQUEST = "request";
	public static String KEY_OFFSET = "offset";
	public static String KEY_OFFSET_DATE = "offset_date_time_saved";
	
	public static String PARAM_URL = "url";
	public static String PARAM_METHOD = "method";
	public static String PARAM_MD5 = "contentMd5";
	public static String PARAM_TYPE = "contentType";
	public static String PARAM_BODY = "body";
	public static String PARAM_LISTENER = "listener";
	public static String PARAM_ERRLISTENER = "errorListener";
	
	/**
	 * Default request content type: a form-encoded body in UTF-8.
	 */
	public static String DEF_CONTENTTYPE = "application/x-www-form-urlencoded; charset=UTF-8";
}
