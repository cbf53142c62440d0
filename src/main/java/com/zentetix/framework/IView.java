package com.zentetix.framework;

/**
 * Marker of classes that render app content (views and the tasks that fill them).
 */
public interface IView {
}
