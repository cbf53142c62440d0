/*
 * Lists the destinations Logger can route to; only BEACON exists.
 */
package com.zentetix.framework.logger;

public enum Channel {

    BEACON;

}
