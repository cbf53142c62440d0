/*
 * Defines string keys for empty-state and error cases, such as no data, no network, a user who is
 * logged out or disabled, no favorites, no events and no location data. Several are paired with
 * icon keys, and the interface has no behavior.
 */
package com.zentetix.framework;

public interface IErrorView {

    static final String NODATA = "nodata";
    static final String NONET = "nonet";
    static final String NOLOGGEDUSER = "nologgeduser";
    static final String NOTLOGGEDIN = "notloggedin";
    static final String NOTLOGGEDIN_IN4U = "notloggedin_in4u";

    /**
     * Each icon key here matches the message key of the same case above, e.g. NONET_ICON with
     * NONET.
     */
    static final String NODATA_ICON = "nodata_icon";
    static final String NONET_ICON = "nonet_icon";
    static final String NOT_LOGGEDIN_ICON = "not_loggedin_icon";

    static final String NOFAVORITE = "nofavorite";
    static final String NOFAVORITE_ICON = "nofavorite_icon";

    static final String DISABLEDUSER = "disableduser";
    static final String DISABLED_USER_ICON = "disabled_user_icon";

    static final String NOEVENTS = "noevents";
    static final String NOLOCATIONDATA = "nolocationdata";

}
