package com.zentetix.framework;

/**
 * Booking login chosen by LoginRouter when the app has an Edilab login controller. The code has
 * no Edilab request of its own, so it is the booking login In4YouLoginActivity builds.
 */
public class EdilabLoginActivity extends In4YouLoginActivity {
}
