/*
 * Builds the server addresses the app calls, either returning a fixed base URL or appending the
 * caller's values as query parameters in the order written. Arguments go into the string exactly
 * as passed. getCdnUrl also reads the CDN base from IPConstants and the user id from
 * MainApplication's resource descriptor, so both must be available before it is called.
 */
package com.zentetix.framework;

import com.zentetix.framework.utils.Debug;

import java.io.File;

public class UrlsFactory {
	/* Server configuration section */
	private static String SERVER_LOG_URL = "http://api.studio-one.example/v2/storelog.php";
	private static String BASE_SETTINGS_URL = "http://api.studio-one.example/v2/getsettings.php";
	private static String ZENTETIX_BASE_URL = "http://cms.studio-one.example";
	private static String FONTS_URL = "http://cms.studio-one.example/fonts_android.zip";
	private static String NEWS_BASE_LOCATION_URL = "http://api.studio-one.example/v2/getnews.php";
	private static String USER_ACTIONS_BASE_URL = "https://api.studio-one.example/v2/comments/";
	/**
	 * USER_ACTIONS_BASE_URL is declared above these two fields, which matters because static
	 * fields initialize in text order; moved below them, the prefix would still be null and each
	 * URL would begin with "null".
	 */
	private static String USER_GET_COMMENTS_URL = USER_ACTIONS_BASE_URL
			+ "getcomments.php";
	private static String USER_POST_COMMENTS_URL = USER_ACTIONS_BASE_URL
			+ "postcomment.php";
	private static String REGISTER_POINTS_URL = "https://api.studio-one.example/v2/registerpoints.php";
	private static String ROOMS_BASE_URL = "http://api.studio-one.example/v2/roombooking/";
	private static String TILES_URL = "https://api.studio-one.example/v2/gettileboard.php";
	private static String LOYALTY_MANAGER_URL = "http://api.studio-one.example/v2/loyalty/loyaltymanager.php";

	private static String ROOMS_RESERVE_URL = "https://reservations-partner.example/apibe/bookReservation.php"; 
	
	public static String getZentetixBaseUrl() {
		return ZENTETIX_BASE_URL;
	}
	
	public static String getTilesUrl(String user_id, String token, String ccode){
		return TILES_URL+"?userid="+user_id+"&token="+token+"&ccode="+ccode;
	}

	public static String getRoomBaseUrl() {
		return ROOMS_BASE_URL;
	}
	
	public static String getLoyaltyManagerUrl(){
		return LOYALTY_MANAGER_URL;
	}
	
	public static String getRoomReserveUrl(){
		return ROOMS_RESERVE_URL;
	}
	
	public static String getServerLog(){
		return SERVER_LOG_URL;
	}

	/**
	 * Builds a CDN image path with a width x height segment, filling in a missing dimension. A
	 * zero side takes the other side's value, and if both are zero the size becomes 1024x1024.
	 * Only the exact value 0 counts as missing, so negative sizes are passed through unchanged.
	 */
	public static String getCdnUrl(String image, int width_d, int height_d) {
		String width = "0";
		try {
			width = String.valueOf(width_d);
		} catch (Exception e) {

		}

		String height = "0";
		try {
			height = String.valueOf(height_d);
		} catch (Exception e) {

		}

		// Example: width_d 300 and height_d 0 give "300x300"; 0 and 0 skip both of these branches
		// and reach the 1024 default below.
		if (!width.equalsIgnoreCase("0") && height.equalsIgnoreCase("0")) {
			height = width;
		}

		if (width.equalsIgnoreCase("0") && !height.equalsIgnoreCase("0")) {
			width = height;
		}

		if (width.equalsIgnoreCase("0") && height.equalsIgnoreCase("0")) {
			width = height = "1024";
		}

		// Result shape is base_cdn + user id + "/" + size + "/" + image, so base_cdn must already
		// end where the user id should start.
		String cdnUrl = IPConstants.getKeySafely("base_cdn")
				+ MainApplication.getResourceDescriptor().getUser_id()
				+ File.separator + width + "x" + height + File.separator + image;
		Debug.log("# CDN URL : " + cdnUrl);
		return cdnUrl;
	}
	
	public static String getRegisterPoints(String token, String userid, String message, String actionid, String value){
		return REGISTER_POINTS_URL + "?token=" + token + "&userid=" + userid + "&message=" + message + "&action=" + actionid + "&value=" + value;
	}

	public static String getUserComments(String userid, String section,
			String instance, String contentid, String token, String limit) {

		String url = USER_GET_COMMENTS_URL + "?userid=" + userid + "&section="
				+ section + "&instance=" + instance + "&contentid=" + contentid
				+ "&token=" +token;

		// limit must not be null, because length() is called on it; an empty string leaves the
		// limit parameter out of the URL.
		if (limit.length() > 0) {
			url += "&limit=" + limit;
		}

		return url;
	}

	public static String getPostUserComments() {
		return USER_POST_COMMENTS_URL;
	}

	/**
	 * Uses the post-comment endpoint but adds task=get_recipient, so one script serves both the
	 * posting and the recipient lookup.
	 */
	public static String getUserRecipient(String user_id, String token,
			String section_id, String content_id, String unique_id) {
		return USER_POST_COMMENTS_URL + "?userid=" + user_id + "&section="
				+ section_id + "&task=get_recipient&token=" + token
				+ "&uniqid=" + unique_id + "&contentid=" + content_id;
	}

	public static String getNewsLocationUrl(String userid) {
		return NEWS_BASE_LOCATION_URL
				+ "?userid="
				+ userid
				+ "&location_id=4fd89b7901855&filter_type=locations";
	}

	/**
	 * platform and app_version are fixed in the query; only the user id, database timestamp,
	 * screen density and version code change per call.
	 */
	public static String getSettingsUpdateUrl(String userid, long timestamp,
			String density, String version_code) {

		String url = BASE_SETTINGS_URL + "?userid=" + userid + "&dbtimestamp="
				+ timestamp + "&platform=Android&app_version=3&density="
				+ density + "&version_code=" + version_code;
		return url;
	}

	public static String getFontsUrl() {
		return FONTS_URL;
	}

}
