/*
 * Turns one parsed beacon map into a Beacon whose identifiers and action list are set once, at
 * build time. Region.createFromMap calls it for each entry of its "beacons" list and passes its
 * own UUID. Each action map becomes a ProximityAction, and the Scheduler later reads the minor to
 * tell the beacons of a region apart.
 */
package com.zentetix.framework.beacons;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.beacons.actions.Action;
import com.zentetix.framework.beacons.actions.ProximityAction;
import com.zentetix.framework.utils.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * A configured beacon of a region, with the proximity actions to run when it is ranged. Built
 * from an element of a region's "beacons" array: {"uuid", "major", "minor", "fancy_name",
 * "actions":[{"class","type","args"}]}; without "uuid" it takes its region's.
 */
public class Beacon
{
    private String proximityUUID;
    private int major;
    private int minor;
    private String fancyName;
    private ArrayList<Action> actions = new ArrayList<Action>();

    @SuppressWarnings("unchecked")
    public static Beacon createFromMap(LinkedTreeMap<String, Object> beaconMap, String regionProximityUUID)
    {
        Beacon beacon = new Beacon();
        beacon.proximityUUID = beaconMap.get("uuid") != null ? (String) beaconMap.get("uuid") : regionProximityUUID;
        // Both "major" and "minor" must be present and numeric, and a missing key throws
        // NullPointerException here. Gson hands JSON numbers over as Double, so intValue drops any
        // fraction: 7.0 gives 7.
        beacon.major = ((Number) beaconMap.get("major")).intValue();
        beacon.minor = ((Number) beaconMap.get("minor")).intValue();
        beacon.fancyName = (String) beaconMap.get("fancy_name");
        Debug.log("BCN [I]     Beacon {uuid:" + beacon.proximityUUID + ", major:" + beacon.major + ", minor:" + beacon.minor + ", fancy_name:" + beacon.fancyName + "}");

        if (beaconMap.get("actions") != null)
        {
            for (LinkedTreeMap<String, Object> actionMap : (List<LinkedTreeMap<String, Object>>) beaconMap.get("actions"))
            {
                // The "type" must be an exact Action.Type name such as NEAR; otherwise valueOf
                // throws and no Beacon is returned.
                beacon.actions.add(ProximityAction.createFromMap(Action.Type.valueOf((String) actionMap.get("type")), actionMap));
            }
        }

        return beacon;
    }

    public String getProximityUUID()
    {
        return proximityUUID;
    }

    public int getMajor()
    {
        return major;
    }

    public int getMinor()
    {
        return minor;
    }

    public String getFancyName()
    {
        return fancyName;
    }

    public ArrayList<Action> getActions()
    {
        return actions;
    }
}
