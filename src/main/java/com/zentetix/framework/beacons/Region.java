package com.zentetix.framework.beacons;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.beacons.actions.Action;
import com.zentetix.framework.beacons.actions.BackgroundAction;
import com.zentetix.framework.utils.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A configured iBeacon region: UUID and major, the actions run on entering or leaving it, and its
 * beacons. Built from one element of the "ibeacons" settings array:
 * {"identifier", "uuid", "major", "actions":[{"class","type","args"}], "beacons":[...]}.
 */
public class Region
{
    private String regionIdentifier;
    private String proximityUUID;
    private int major;
    private ArrayList<Action> actions = new ArrayList<Action>();
    private ArrayList<Beacon> beacons = new ArrayList<Beacon>();

    /**
     * Missing "actions" or "beacons" give empty lists. An action's "type" must name an
     * Action.Type.
     */
    @SuppressWarnings("unchecked")
    public static Region createFromMap(HashMap<String, Object> regionMap)
    {
        Region region = new Region();
        region.regionIdentifier = (String) regionMap.get("identifier");
        region.proximityUUID = (String) regionMap.get("uuid");
        region.major = ((Number) regionMap.get("major")).intValue();
        Debug.log("BCN [I] Region {identifier:" + region.regionIdentifier + ", uuid:" + region.proximityUUID + ", major:" + region.major + "}");

        if (regionMap.get("actions") != null)
        {
            for (LinkedTreeMap<String, Object> actionMap : (List<LinkedTreeMap<String, Object>>) regionMap.get("actions"))
            {
                region.actions.add(BackgroundAction.createFromMap(Action.Type.valueOf((String) actionMap.get("type")), actionMap));
            }
        }

        if (regionMap.get("beacons") != null)
        {
            for (LinkedTreeMap<String, Object> beaconMap : (List<LinkedTreeMap<String, Object>>) regionMap.get("beacons"))
            {
                region.beacons.add(Beacon.createFromMap(beaconMap, region.proximityUUID));
            }
        }

        return region;
    }

    public String getRegionIdentifier()
    {
        return regionIdentifier;
    }

    public String getProximityUUID()
    {
        return proximityUUID;
    }

    public int getMajor()
    {
        return major;
    }

    public ArrayList<Action> getActions()
    {
        return actions;
    }

    public ArrayList<Beacon> getBeacons()
    {
        return beacons;
    }
}
