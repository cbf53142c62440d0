package com.zentetix.framework;

/**
 * Marker of the view-components side of an app screen (see IAppView).
 */
public interface IViewComponents {
}
