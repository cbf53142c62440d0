/*
 * Estimates beacon distance from signal strength, maps a distance to a proximity band, and writes
 * beacon and region events to the debug log as JSON. The print methods choose the beacon or region
 * format from which parts of an Event are set.
 */
package com.zentetix.framework.utils;

import com.zentetix.framework.beacons.Beacon;
import com.zentetix.framework.beacons.Event;
import com.zentetix.framework.beacons.Region;
import com.zentetix.framework.beacons.actions.Action;
import com.zentetix.framework.beacons.actions.ScanData;

import org.json.JSONObject;

public class BeaconUtils
{
    /**
     * Divides rssi by txPower and applies one of two curves. With txPower -59, rssi -59 gives
     * ratio 1 and 0.89976 + 0.111 = 1.011; rssi -75 gives ratio about 1.271 and a result of about
     * 5.83; rssi -50 gives ratio about 0.847 and 0.847^10, about 0.19. An rssi of exactly zero
     * returns -1.
     */
    public static double calculateAccuracy(int txPower, double rssi)
    {
        if (rssi == 0)
        {
            return -1.0;
        }

        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0)
        {
            return Math.pow(ratio, 10);
        }
        else
        {
            double accuracy = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
            return accuracy;
        }
    }

    /**
     * Distance bands: up to 0.5 gives IMMEDIATE, above 0.5 to under 20 gives NEAR, and 20 to 70 gives FAR.
     * Values above 70 give NONE. Negative values, including the -1 for no
     * reading, fall under IMMEDIATE.
     */
    public static Action.Type calculateProximity(double accuracy)
    {
        // A NaN distance fails every comparison and ends up as NONE.
        if (accuracy <= 0.5)
        {
            return Action.Type.IMMEDIATE;
        }
        else if (accuracy > 0.5 && accuracy < 20.0)
        {
            return Action.Type.NEAR;
        }
        else if (accuracy >= 20.0 && accuracy <= 70.0)
        {
            return Action.Type.FAR;
        }
        else
        {
            return Action.Type.NONE;
        }
    }

    public static void printActionExecution(Event event)
    {
        if (event != null)
        {
            // A beacon entry needs action, beacon and scan data all set. Otherwise action plus
            // region gives a region entry, and any other mix, like a null event, logs nothing.
            if (event.getAction() != null && event.getBeacon() != null && event.getScanData() != null)
            {
                printBeaconActionExecution(event.getAction(), event.getBeacon(), event.getScanData());
            }
            else if (event.getAction() != null && event.getRegion() != null)
            {
                printRegionActionExecution(event.getAction(), event.getRegion());
            }
        }
    }

    public static void printBeaconActionExecution(Action action, Beacon beacon, ScanData scanData)
    {
        JSONObject jsonObject = new JSONObject();

        // put can throw JSONException, for example for a NaN or infinite double; it is caught here
        // and the fields added before it are still logged.
        try
        {
            if (beacon != null)
            {
                jsonObject.put("uuid", beacon.getProximityUUID());
                jsonObject.put("major", beacon.getMajor());
                jsonObject.put("minor", beacon.getMinor());
                jsonObject.put("fancy_name", beacon.getFancyName());
            }

            if (scanData != null)
            {
                jsonObject.put("accuracy", scanData.getAccuracy());
                jsonObject.put("action_type", scanData.getActionType());
                jsonObject.put("distance", scanData.getDistance());
                jsonObject.put("power", scanData.getPower());
                jsonObject.put("rssi", scanData.getRssi());
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // action is dereferenced without a null check, so callers must pass one; only beacon and
        // scanData are checked.
        Debug.log("BCN didRangeBeacon() [" + action.getActionType().toString() + "] : " + jsonObject.toString());
    }

    public static void printRegionActionExecution(Action action, Region region)
    {
        // Same pattern as the beacon version, logging the region's UUID, major and identifier.
        JSONObject jsonObject = new JSONObject();

        try
        {
            if (region != null)
            {
                jsonObject.put("uuid", region.getProximityUUID());
                jsonObject.put("major", region.getMajor());
                jsonObject.put("region_identifier", region.getRegionIdentifier());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Debug.log("BCN didMonitorRegion() [" + action.getActionType().toString() + "] : " + jsonObject.toString());
    }
}
