package com.zentetix.framework;

/**
 * The login screen under its earlier name, which the side menus and the beacon actions still test
 * for. It is the screen LoginViewActivityNew builds.
 */
public class LoginViewActivity extends LoginViewActivityNew {
}
