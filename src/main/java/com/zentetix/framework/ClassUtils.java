package com.zentetix.framework;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Class names of the framework's screens. Not to be confused with
 * com.zentetix.framework.utils.ClassUtils (push sections and detail screens).
 */
public final class ClassUtils {

    /**
     * Package of the framework's classes, with the trailing dot.
     */
    public static final String BASEPACKAGENAME = "com.zentetix.framework.";

    private ClassUtils() {
    }

    /**
     * Fully qualified name of a framework class given by its simple name, e.g. "ComponentContainer"
     * gives "com.zentetix.framework.ComponentContainer".
     */
    public static String getActivityPath(String className) {
        return BASEPACKAGENAME + className;
    }

    /**
     * The Intent that opens a controller row (a SettingsManager/SQLiteHelper controller map), with
     * every value of the row as an extra. Built by NavigationFactory.createIntent.
     *
     * @throws ClassNotFoundException when there is no row or its android_controller names no
     *                                class
     */
    public static Intent getController(ConcurrentHashMap<String, String> controller, Activity activity) throws ClassNotFoundException {
        Intent intent = NavigationFactory.getInstance().createIntent(activity, controller);
        if (intent == null || intent.getComponent() == null) {
            throw new ClassNotFoundException("No activity for controller "
                    + (controller != null ? controller.get("android_controller") : null));
        }
        return intent;
    }
}
