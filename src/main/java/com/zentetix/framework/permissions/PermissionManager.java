/*
 * Asks the user for the runtime permissions behind named permission groups and reports the outcome
 * to a callback. buildRequest expands each group through GROUPS and keeps only the permissions the
 * manifest declares. It splits those into held and not held. When nothing is missing it answers at
 * once. Otherwise it files a Request under a new id in the static pendingRequests map and starts
 * RequestActivity with that id. The activity asks the system using the id as its request code,
 * then removes the Request and delivers the answer.
 */
package com.zentetix.framework.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.zentetix.framework.utils.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Asks the user for the runtime permissions of permission groups and tells a ResponseCallback
 * which of them the app holds afterwards.
 */
public class PermissionManager {

    /**
     * Carries the request id from buildRequest to RequestActivity; the same id becomes the request
     * code, so onRequestPermissionsResult can find the Request again.
     */
    private static final String EXTRA_REQUEST_ID = "permission_request_id";

    /*
     * Permissions of each group a request can name
     */
    private static final HashMap<String, String[]> GROUPS = new HashMap<String, String[]>();
    static {
        // A LOCATION request asks for whichever of fine and coarse location the manifest declares.
        GROUPS.put(Manifest.permission_group.LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
        GROUPS.put(Manifest.permission_group.CAMERA, new String[]{Manifest.permission.CAMERA});
    }

    /**
     * Created lazily by getInstance; setInstance can replace it beforehand, for example with a
     * subclass.
     */
    private static PermissionManager instance;

    /*
     * Requests waiting for the user's answer, by request id
     */
    private static final HashMap<Integer, Request> pendingRequests = new HashMap<Integer, Request>();

    /**
     * Ids start at 1, so the -1 default read in RequestActivity never matches a pending request;
     * only requests that need the dialog take an id.
     */
    private static int nextRequestId = 1;

    public PermissionManager() {
    }

    public static void setInstance(PermissionManager permissionManager) {
        instance = permissionManager;
    }

    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    /**
     * A null context counts as not granted instead of failing.
     */
    public boolean checkPermission(Context context, String permission) {
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Expands the groups into the permissions the manifest declares, asks the user for those not
     * held yet (one system dialog shown over a transparent activity) and then calls the callback.
     * The callback is called at once when nothing has to be asked, also for no groups at all.
     */
    public void buildRequest(Activity activity, String[] permissionGroups, ResponseCallback callback) {
        // The callback gets this list as groupsRequested, including unknown group names that add
        // no permissions; a null array gives an empty list.
        ArrayList<String> groupsRequested = new ArrayList<String>();
        if (permissionGroups != null) {
            groupsRequested.addAll(Arrays.asList(permissionGroups));
        }
        ArrayList<Permission> granted = new ArrayList<Permission>();
        ArrayList<Permission> toRequest = new ArrayList<Permission>();

        // A permission the manifest does not declare is put in neither list, so the callback
        // reports it as neither granted nor denied.
        List<String> declared = getDeclaredPermissions(activity);
        for (String group : groupsRequested) {
            String[] names = GROUPS.get(group);
            if (names == null) {
                Debug.log("# PermissionManager : unknown permission group " + group);
                continue;
            }
            for (String name : names) {
                if (declared.contains(name)) {
                    // Example: LOCATION with both permissions declared and only fine held gives
                    // granted=[fine] and toRequest=[coarse].
                    if (checkPermission(activity, name)) {
                        granted.add(new Permission(name));
                    } else {
                        toRequest.add(new Permission(name));
                    }
                }
            }
        }

        Request request = new Request(groupsRequested, granted, toRequest, callback);
        // With nothing to ask, deliver receives empty answers and reports denied as empty.
        if (toRequest.isEmpty()) {
            request.deliver(new String[0], new int[0]);
            return;
        }

        // The Request must be in pendingRequests before the activity starts, because
        // RequestActivity.onCreate looks it up there.
        int requestId = nextRequestId++;
        pendingRequests.put(requestId, request);
        activity.startActivity(new Intent(activity, RequestActivity.class).putExtra(EXTRA_REQUEST_ID, requestId));
        activity.overridePendingTransition(0, 0);
    }

    private static List<String> getDeclaredPermissions(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                return Arrays.asList(info.requestedPermissions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<String>();
    }

    /**
     * State of one buildRequest call until the user answers; deliver appends newly granted
     * permissions to the same granted list.
     */
    private static class Request {
        private final ArrayList<String> groupsRequested;
        private final ArrayList<Permission> granted;
        private final ArrayList<Permission> toRequest;
        private final ResponseCallback callback;

        Request(ArrayList<String> groupsRequested, ArrayList<Permission> granted, ArrayList<Permission> toRequest, ResponseCallback callback) {
            this.groupsRequested = groupsRequested;
            this.granted = granted;
            this.toRequest = toRequest;
            this.callback = callback;
        }

        String[] getNames() {
            String[] names = new String[toRequest.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = toRequest.get(i).getName();
            }
            return names;
        }

        /**
         * Splits the asked permissions by the user's answer (a permission missing from the answer,
         * e.g. when the dialog was dismissed, counts as denied) and calls the callback.
         */
        void deliver(String[] permissions, int[] grantResults) {
            ArrayList<Permission> denied = new ArrayList<Permission>();
            List<String> answered = Arrays.asList(permissions);
            for (Permission permission : toRequest) {
                // The answer is matched by name, not position, so its order need not follow
                // getNames.
                int index = answered.indexOf(permission.getName());
                if (index >= 0 && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    // Joins the permissions held before asking, so the callback sees every held
                    // permission in one list.
                    granted.add(permission);
                } else {
                    denied.add(permission);
                }
            }
            callback.onResponseReady(groupsRequested, granted, denied);
        }
    }

    /**
     * Transparent activity that shows the system permission dialog of one pending request.
     * Manifest: android:theme="@android:style/Theme.Translucent.NoTitleBar".
     */
    public static class RequestActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A missing extra gives -1, which no request uses.
            int requestId = getIntent().getIntExtra(EXTRA_REQUEST_ID, -1);
            Request request = pendingRequests.get(requestId);
            // No request under this id, for example when the activity is restored in a new process
            // where the static map starts empty, so the activity just closes.
            if (request == null) {
                finish();
            } else if (savedInstanceState == null) {
                requestPermissions(request.getNames(), requestId);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Removing the request before delivering consumes the id once; a later result with the
            // same code only finishes the activity.
            Request request = pendingRequests.remove(requestCode);
            finish();
            overridePendingTransition(0, 0);
            if (request != null) {
                request.deliver(permissions, grantResults);
            }
        }
    }
}
