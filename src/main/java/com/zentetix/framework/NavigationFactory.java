/*
 * Builds Intents for the app's controllers, which are rows of string pairs read through
 * SettingsManager, and caches them in static lists. Before opening a screen it asks
 * PermissionManager for the permissions that screen needs, then navigates. makeIntents loads every
 * controller and builds one Intent per row with createIntent, keeping only rows whose Intent could
 * be built, so positions in app_intents and controllers match afterwards. Each Intent carries
 * every controller entry as an extra, plus the whole controller encoded as JSON under
 * CONTROLLER_FOR_PERMISSIONS; getPermissionsFromObject reads that JSON back to decide whether the
 * location group is needed. The start and replace methods store their arguments in instance fields
 * and do the navigation inside the permission callback.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zentetix.framework.components.MIABaseComponentContainer;
import com.zentetix.framework.components.MIAClassFactory;
import com.zentetix.framework.permissions.Permission;
import com.zentetix.framework.permissions.PermissionManager;
import com.zentetix.framework.permissions.ResponseCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class NavigationFactory {
    public static String NAVIGATION_TYPE = "navigation_t";
    public static String NAVIGATION_TYPE_CONTROLLER = "navigation_t_ctr";
    /**
     * Extra key under which createIntent stores the JSON-encoded controller;
     * getPermissionsFromObject reads it back from an Intent.
     */
    public static String CONTROLLER_FOR_PERMISSIONS = "controller_for_permissions";
    private static NavigationFactory instance;
    /**
     * Static, so it is shared by every NavigationFactory object; makeIntents replaces it with a
     * new list rather than clearing it.
     */
    private static ArrayList<Intent> app_intents = new ArrayList<Intent>();
    /**
     * After makeIntents, holds only the controllers that produced an Intent, in the same order as
     * app_intents.
     */
    private static CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

    private Context context;
    private Activity activity;
    private FragmentActivity fragmentActivity;
    private Fragment fragment;
    private Service service;
    private Intent intent;
    private int containerId;
    private int resultCode;

    public static void setInstance(NavigationFactory instance) {
        NavigationFactory.instance = instance;
    }

    /**
     * Each construction overwrites the shared instance, so getInstance afterwards returns the most
     * recently created object.
     */
    public NavigationFactory() {
        instance = this;
    }

    public static NavigationFactory getInstance() {
        if (instance == null) {
            instance = new NavigationFactory();
        }
        return instance;
    }

    /**
     * An empty list triggers a rebuild, so when the database yields no usable controllers every
     * call reloads them.
     */
    public ArrayList<Intent> getAppIntents(Context context) {
        if (app_intents == null || app_intents.size() <= 0) {
            return makeIntents(context);
        }
        return app_intents;
    }

    public void prepare(Context context) {
        this.makeIntents(context);
    }

    /**
     * Position must be below the list size; with no buildable controllers the list stays empty and
     * get throws IndexOutOfBoundsException.
     */
    public Intent getIntent(Context context, int position) {
        if (app_intents == null || app_intents.size() == 0) {
            this.makeIntents(context);
        }
        return app_intents.get(position);
    }

    /**
     * An empty list makes prepare rebuild both lists, so the result is the filtered list whose
     * indexes match getIntent positions.
     */
    public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> getControllers(Context context) {
        if (controllers == null || controllers.size() == 0) {
            this.prepare(context);
        }
        return controllers;
    }

    /**
     * Example: rows A, B and C where B has no android_controller. B's Intent is null, so
     * app_intents becomes [A, C] and controllers becomes [A, C], and getIntent position 1 returns
     * C's Intent.
     */
    private ArrayList<Intent> makeIntents(Context context) {
        app_intents = new ArrayList<Intent>();
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> activeControllers = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
        // Unlike getIntentByName, this does not check for an existing SettingsManager first and
        // calls createInstance on every rebuild.
        SettingsManager.createInstance(context);
        controllers = SettingsManager.getInstance().getAllControllersFromDB();
        if (controllers != null && controllers.size() > 0) {
            for (ConcurrentHashMap<String, String> concurrentHashMap : controllers) {
                Intent intent = createIntent(context, concurrentHashMap);
                if (intent != null) {
                    app_intents.add(intent);
                    activeControllers.add(concurrentHashMap);
                }
            }
            // Replaced only when rows were loaded; a null or empty load leaves controllers exactly
            // as the database returned it.
            controllers = activeControllers;
        }
        return app_intents;
    }

    public ConcurrentHashMap<String, String> getTabBarControllerByIndex(int index) {
        ConcurrentHashMap<String, String> ret = null;
        // Reloads all controllers from the database unfiltered, leaving the cached list as is.
        // Returns null when index >= size.
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> allControllers = SettingsManager.getInstance().getAllControllersFromDB();
        if (allControllers != null && allControllers.size() > index) {
            ret = allControllers.get(index);
        }
        return ret;
    }

    /**
     * Returns null when no controller matches the name, since createIntent returns null for a null
     * controller.
     */
    public Intent getIntentByName(Context context, String activityName) {
        if (SettingsManager.getInstance() == null) {
            SettingsManager.createInstance(context);
        }
        ConcurrentHashMap<String, String> controller = SettingsManager.getInstance().getControllerByName(activityName);
        Intent intent = createIntent(context, controller);
        return intent;
    }

    /**
     * Same lookup as getIntentByName, but the controller is matched by its instance value instead.
     */
    public Intent getIntentByInstance(Context context, String instance) {
        if (SettingsManager.getInstance() == null) {
            SettingsManager.createInstance(context);
        }
        ConcurrentHashMap<String, String> controller = SettingsManager.getInstance().getControllerByInstance(instance);
        Intent intent = createIntent(context, controller);
        return intent;
    }

    /**
     * Returns null when the context or the controller is null, or when the android_controller
     * entry is missing or empty.
     */
    public Intent createIntent(Context context, ConcurrentHashMap<String, String> controller) {
        Intent ret = null;
        if (context != null && controller != null) {
            try {
                String activityName = controller.get("android_controller");
                ret = createIntentByActivityName(context, activityName);

                // Copy values
                for (Map.Entry<String, String> entry : controller.entrySet()) {
                    // Every entry is copied, android_controller included, so the target screen
                    // receives its whole configuration as extras.
                    Utils.copyBundleValue(entry.getKey(), entry.getValue(), ret);
                }
                // Stored last so that permission checks can later re-read the full controller from
                // the Intent alone.
                Utils.copyBundleValue(NavigationFactory.CONTROLLER_FOR_PERMISSIONS, JSONParser.getInstance().encode(controller), ret);
            } catch (Exception e ) {
                // An exception thrown while copying returns the Intent carrying only the extras
                // copied so far.
                e.printStackTrace();
            }
        } else {
            ret = null;
        }
        return ret;
    }

    /**
     * Resolves the class in order: first through MIAClassFactory, then by the name
     * ClassUtils.getActivityPath builds for Class.forName.
     */
    public Intent createIntentByActivityName(Context context, String activityName) {
        Intent ret = null;
        if (activityName != null && activityName.length() != 0) {
            Class<?> clazz = null;
            try {
                clazz = MIAClassFactory.getInstance().getActivityClass(activityName);

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (clazz == null) {
                try {
                    clazz = Class.forName(ClassUtils.getActivityPath(activityName));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // If neither lookup found a class, null is passed here; any exception the constructor
            // throws is caught and null is returned.
            try {
                ret = new Intent(context, clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ret = null;
        }
        return ret;
    }

    /**
     * Only component containers, whose configuration is encoded, and Intents, whose
     * CONTROLLER_FOR_PERMISSIONS extra is read, are inspected; any other object yields an empty
     * array.
     */
    public String[] getPermissionsFromObject(Object object) {
        String [] ret = new String[0];
        if (object instanceof  MIABaseComponentContainer) {
            MIABaseComponentContainer miaBaseComponentContainer = (MIABaseComponentContainer)object;
            String encoded = JSONParser.getInstance().encode(miaBaseComponentContainer.getConfiguration());
            ret = getPermissionsFromString(encoded);
        } else if (object instanceof Intent) {
            Intent intent = (Intent)object;
            Object controller_for_permissions = Utils.getBundleValue(intent, CONTROLLER_FOR_PERMISSIONS);
            // A missing extra becomes an empty string, which fails to parse as JSON, so the result
            // is an empty array.
            ret = getPermissionsFromString(controller_for_permissions != null ? controller_for_permissions.toString() : "");
        }
        return ret;
    }

    /**
     * Returns either an empty array or one holding only the location permission group.
     */
    public String[] getPermissionsFromString(String encodedController) {
        String[] permissionsNeededArray = null;
        ArrayList<String> permissionsNeeded = new ArrayList<String>();

        // For now only Location is special Permission
        boolean needsLocation = false;

        try {
            // When do we need Location?
            if (encodedController == null) {
                permissionsNeededArray =  new String[0];
                return permissionsNeededArray;
            }

            // A plain substring test on the whole text, so a match in a key or a value both count;
            // it runs before parsing, so it still holds if parsing fails.
            if (encodedController.contains("mia.location.lat")) {
                needsLocation = true;
            }
            if (encodedController.contains("mia.location.lng")) {
                needsLocation = true;
            }
            JSONObject jsonObject = new JSONObject(encodedController);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // When POI - has_distance flag to YES or 1 means we need Location
                if (key.equalsIgnoreCase("has_distance") && jsonObject.optString(key).equalsIgnoreCase("YES")) {
                    needsLocation = true;
                } else if (key.equalsIgnoreCase("has_distance") && jsonObject.optString(key).equalsIgnoreCase("1")) {
                    needsLocation = true;
                } else if (key.equalsIgnoreCase("android_controller")) {
                    // Location is also needed when the controller opens one of the four location
                    // activities, matched by simple class name without case.
                    if (jsonObject.optString("android_controller").equalsIgnoreCase(LocationsPOIsListActivity.class.getSimpleName())) {
                        needsLocation = true;
                    } else if (jsonObject.optString("android_controller").equalsIgnoreCase(LocationsListActivity.class.getSimpleName())) {
                        needsLocation = true;
                    } else if (jsonObject.optString("android_controller").equalsIgnoreCase(LocationsOnMapActivity.class.getSimpleName())) {
                        needsLocation = true;
                    } else if (jsonObject.optString("android_controller").equalsIgnoreCase(LocationsHomeActivity.class.getSimpleName())) {
                        needsLocation = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (needsLocation) {
                if (!permissionsNeeded.contains("android.permission-group.LOCATION")) {
                    permissionsNeeded.add("android.permission-group.LOCATION");
                }
            }
            // Copies the list into an array whose length matches its size, 0 or 1.
            permissionsNeededArray = new String[permissionsNeeded.size()];
            for (int i = 0; i < permissionsNeededArray.length; i++) {
                permissionsNeededArray[i] = permissionsNeeded.get(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            permissionsNeededArray = new String[0];
        }
        return permissionsNeededArray;
    }

    /**
     * Uses c as the host when it is an Activity; otherwise falls back to the activity field set by
     * an earlier call, which is null if none was made.
     */
    public void startActivityFromContextAfterPermissionRequests(final Context c, final Intent i) {
        context = c;
        intent = i;
        PermissionManager.getInstance().buildRequest(c instanceof Activity ? (Activity) c : activity, getPermissionsFromObject(intent), new ResponseCallback() {
            @Override
            public void onResponseReady(ArrayList<String> groupsRequested, ArrayList<Permission> granted, ArrayList<Permission> denied) {
                // Proceeds when anything was granted, when the granted and denied counts are equal
                // (for example 0 and 0 when nothing was asked), or when location was asked; with
                // location asked, granted 0 and denied 1, the activity still starts.
                if (granted.size() > 0 || granted.size() == denied.size() || groupsRequested.contains("android.permission-group.LOCATION")) {
                    c.startActivity(i);
                }
            }
        });
    }

    /**
     * Same permission gate as above; the launching activity may then be finished.
     */
    public void startActivityAfterPermissionRequests(final Activity a, final Intent i) {
        activity = a;
        intent = i;
        PermissionManager.getInstance().buildRequest(activity, getPermissionsFromObject(intent), new ResponseCallback() {
            @Override
            public void onResponseReady(ArrayList<String> groupsRequested, ArrayList<Permission> granted, ArrayList<Permission> denied) {
                if (granted.size() > 0 || granted.size() == denied.size() || groupsRequested.contains("android.permission-group.LOCATION")) {
                    // The four paired clauses in the condition reduce to requiring that the target
                    // is neither a login nor a child container, whatever isChildContainer returns
                    // for the current activity.
                    a.startActivity(i);
                    // Navigation rules: in menu navigation, finish only when the target is neither
                    // the login nor a child container and back is not disabled
                    if (NavigationHelper.isMenuNavigation()
                            && (NavigationHelper.isChildContainer(a) || !NavigationHelper.isLoginContainer(i))
                            && (!NavigationHelper.isChildContainer(a) || !NavigationHelper.isLoginContainer(i))
                            && (NavigationHelper.isChildContainer(a) || !NavigationHelper.isChildContainer(i))
                            && (!NavigationHelper.isChildContainer(a) || !NavigationHelper.isChildContainer(i))
                            && !Utils.hasBundleValue(i, "backDisabled")) {
                        a.finish();
                    }
                }
            }
        });
    }

    /**
     * Stores r in resultCode and uses it as the request code; the finish rule matches
     * startActivityAfterPermissionRequests but ignores backDisabled.
     */
    public void startActivityForResultAfterPermissionRequests(final Activity a, final Intent i, final int r) {
        activity = a;
        intent = i;
        resultCode = r;
        PermissionManager.getInstance().buildRequest(activity, getPermissionsFromObject(intent), new ResponseCallback() {
            @Override
            public void onResponseReady(ArrayList<String> groupsRequested, ArrayList<Permission> granted, ArrayList<Permission> denied) {
                if (granted.size() > 0 || granted.size() == denied.size() || groupsRequested.contains("android.permission-group.LOCATION")) {
                    a.startActivityForResult(i, r);
                    // Navigation rules: in menu navigation, finish only when the target is neither
                    // the login nor a child container
                    if (NavigationHelper.isMenuNavigation()
                            && (NavigationHelper.isChildContainer(a) || !NavigationHelper.isLoginContainer(i))
                            && (!NavigationHelper.isChildContainer(a) || !NavigationHelper.isLoginContainer(i))
                            && (NavigationHelper.isChildContainer(a) || !NavigationHelper.isChildContainer(i))
                            && (!NavigationHelper.isChildContainer(a) || !NavigationHelper.isChildContainer(i))) {
                        a.finish();
                    }
                }
            }
        });
    }

    /**
     * The activity only hosts the permission request; the service starts the new screen.
     */
    public void startActivityFromServiceAfterPermissionRequests(Activity a, final Service s, final Intent i) {
        activity = a;
        service = s;
        intent = i;
        PermissionManager.getInstance().buildRequest(activity, getPermissionsFromObject(intent), new ResponseCallback() {
            @Override
            public void onResponseReady(ArrayList<String> groupsRequested, ArrayList<Permission> granted, ArrayList<Permission> denied) {
                if (granted.size() > 0 || granted.size() == denied.size() || groupsRequested.contains("android.permission-group.LOCATION")) {
                    // Starting an activity from a non-Activity context requires a new task;
                    // setFlags replaces any flags already set on the Intent.
                    i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                    s.startActivity(i);
                }
            }
        });
    }

    /**
     * Only fragments that are component containers can need permissions; any other fragment gets
     * an empty request.
     */
    public void replaceFragmentAfterPermissionRequests(final FragmentActivity fa, final int cid, final Fragment f){
        fragmentActivity = fa;
        containerId = cid;
        fragment = f;
        PermissionManager.getInstance().buildRequest(fragmentActivity, getPermissionsFromObject(fragment), new ResponseCallback() {
            @Override
            public void onResponseReady(ArrayList<String> groupsRequested, ArrayList<Permission> granted, ArrayList<Permission> denied) {
                if (granted.size() > 0 || granted.size() == denied.size() || groupsRequested.contains("android.permission-group.LOCATION")) {
                    try {
                        // commit throws IllegalStateException once the activity has saved its
                        // state; the fallback builds a new transaction that commits anyway, so the
                        // change can be lost if the activity is restored.
                        fa.getSupportFragmentManager().beginTransaction().replace(cid, f).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                        fa.getSupportFragmentManager().beginTransaction().replace(cid, f).commitAllowingStateLoss();
                    }
                }
            }
        });
    }
}
