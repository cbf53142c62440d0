package com.zentetix.framework;

/**
 * Marker of classes that read the v2 backend JSON.
 */
public interface IV2JSONKeys {
}
