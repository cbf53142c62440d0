package com.zentetix.framework;

/**
 * The password recovery screen under the name the beacon actions test for. It is the screen
 * GetFitPasswordRecoverActivity builds from its controller_args.
 */
public class PasswordRecoverActivity extends GetFitPasswordRecoverActivity {
}
