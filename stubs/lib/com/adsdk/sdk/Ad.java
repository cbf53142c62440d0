// Stand-in for Ad of the adsdk ad library (com.adsdk.sdk), not the library: written from this app's
// calls because no registry serves it.
package com.adsdk.sdk;

/**
 * An ad handed to AdListener callbacks. The stand-in shows no third-party ads, so it carries
 * nothing.
 */
public interface Ad {
}
