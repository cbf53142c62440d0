package com.zentetix.framework;

/**
 * The sign-up form under its newer name, which the beacon actions test for. It is the screen
 * RegistrationViewActivity builds.
 */
public class RegistrationViewActivityNew extends RegistrationViewActivity {
}
