package com.zentetix.framework;

/**
 * Marker of the classes that receive or open push notifications.
 */
public interface IPush {
}
