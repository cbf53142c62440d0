package com.zentetix.framework;

/**
 * Marker of the app-settings side of an app screen (see IAppView).
 */
public interface IAppSetting {
}
