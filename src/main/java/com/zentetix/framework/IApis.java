/*
 * Collects the endpoint names and full service URLs the app requests, plus two image base URLs
 * built from stored settings. Most GET_ values are short names. The login, registration and form
 * entries are complete URLs ending in "?", so query parameters can be appended directly.
 */
package com.zentetix.framework;

/**
 *
 * All apis and baseurl are defined here
 */


public interface IApis {

    public static final String GET_NEWS = "getnews";
    public static final String GET_COURSES = "getcourses";
    public static final String GET_EVENTS = "getevents";
    public static final String GET_VIDEOS = "getvideos";
    public static final String GET_SETTINGS = "getsettings";
    public static final String GET_POI = "getpoi";
    public static final String GET_STAFFS = "getstaff";
    public static final String GET_CATEGORIES = "getcategories";
    public static final String GET_PRODUCTS = "getproducts";
    public static final String GET_SERVICES = "getservices";
    public static final String GET_LOCATIONS = "getlocations";
    public static final String GET_PHOTO_GALLERIES = "getgalleries";
    public static final String GET_VIDEO_GALLERIES = "getvideogalleries";
    public static final String GET_BIOGRAPHY = "getbiography";
    public static final String URL_LOGIN = "https://api.builder-host.example/auth/dologin.php?";
    public static final String URL_USER_EXISTS = "https://api.builder-host.example/auth/userexists.php?";
    public static final String URL_FB_LOGIN = "https://api.builder-host.example/auth/dofblogin.php?";
    public static final String FORM_API = "http://api.builder-host.example/getform.php?";
    public static final String INFORYOU_AUTH_URL = "authin4u";
    public static final String INFORYOU_LOGIN_URL = "https://api.builder-host.example/auth/doin4ulogin.php?";
    public static final String INFORYOU_LOGOUT_URL = "https://api.builder-host.example/auth/doin4ulogout.php?";
    public static final String REG_API = "https://api.builder-host.example/auth/doregister.php?";
    public static final String GET_VOUCHERS = "getuservouchers";
    /**
     * Unlike the other short names, this one carries a .php suffix and a trailing "?".
     */
    public static final String GET_BOOKING_PROVIDER = "bookingprovider.php?";
    public static final String GET_PLANNER = "getplanner";
    public static final String GET_ECOM_PRODUCTS = "getproductsext";
    public static final String GET_USER_BOOKINGS = "getuserbookings";
    public static final String GET_INFO_POINTS = "getinfopoint";
    public static final String GET_BOOKED_USERS = "getusersbyinstance";
    /**
     * Joins base_cdn and userid with no separator, so base_cdn must supply its own trailing slash
     * if one is needed. For example, "cdn/" and "42" give "cdn/42/640x480/". Because this field is
     * not a compile-time constant, it is evaluated once, when the interface initializes.
     */
    public static final String PAGER_URL = (IPConstants.getKeySafely("base_cdn") + IPConstants.getKeySafely(
            "userid") + "/640x480/");
    /**
     * Built the same way as PAGER_URL, with a "/155x0/" size segment.
     */
    public static final String GRID_URL = (IPConstants.getKeySafely("base_cdn") + IPConstants.getKeySafely("userid") +
            "/155x0/");
}
