package com.zentetix.framework;

/**
 * Marker of custom widgets.
 */
public interface IWidget {
}
