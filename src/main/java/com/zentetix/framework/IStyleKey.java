package com.zentetix.framework;

/**
 * Marker of classes styled from settings keys.
 */
public interface IStyleKey {
}
