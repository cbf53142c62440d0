package com.zentetix.framework;

/**
 * Marks the activities that host the app's package components (navigation roots and BaseAppActivity).
 */
public interface PackageComponents {
}
