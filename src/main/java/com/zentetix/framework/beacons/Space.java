/*
 * Connects a list of configured regions to the AltBeacon BeaconManager. It monitors every
 * configured region and ranges beacons only in regions that have been entered and not yet exited.
 * An enter adds the region to the active list and schedules its REGION_ENTERING BackgroundActions;
 * an exit removes it and schedules its REGION_LEAVING ones. Each ranged beacon is matched against
 * the configured beacons of active regions, and matching ProximityActions are scheduled. Library
 * regions are matched to configured ones by proximity UUID, ignoring case, and by major only; the
 * service is bound only when there is at least one region.
 */
package com.zentetix.framework.beacons;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.zentetix.framework.beacons.actions.Action;
import com.zentetix.framework.beacons.actions.BackgroundAction;
import com.zentetix.framework.beacons.actions.ProximityAction;
import com.zentetix.framework.beacons.actions.ScanData;
import com.zentetix.framework.utils.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;

public class Space implements BeaconConsumer, MonitorNotifier, RangeNotifier
{
    private Context context;
    /**
     * Configured regions; each one is monitored once the beacon service connects.
     */
    private ArrayList<Region> regions;
    /**
     * Regions currently entered, with ranging running for them. It may be seeded with a list
     * passed to the constructor, and that list is shared rather than copied.
     */
    private ArrayList<Region> activeRegions;
    /**
     * Created only when regions is non-empty, so it stays null for a Space without regions.
     */
    private Scheduler scheduler;

    /**
     * regionList must be non-null, because its size is read directly below.
     */
    public Space(Context ctx, ArrayList<Region> regionList, ArrayList<Region> activeRegions_list)
    {
        context = ctx;
        regions = regionList;

        // A previously active list lets onBeaconServiceConnect resume ranging for those regions
        // straight away.
        if (activeRegions_list != null)
        {
            activeRegions = activeRegions_list;
        }
        else
        {
            activeRegions = new ArrayList<Region>();
        }

        // With no regions nothing is bound, so onBeaconServiceConnect is never called back and no
        // callbacks arrive.
        if (regions.size() > 0)
        {
            scheduler = new Scheduler(context);
            // Both parsers are appended to the shared BeaconManager every time a Space with
            // regions is built; the second layout is the first plus one data field at byte 25.
            BeaconManager.getInstanceForApplication(context).getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
            BeaconManager.getInstanceForApplication(context).getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));
            Debug.log("BCN binding beacon service");
            BeaconManager.getInstanceForApplication(context).setRegionStatePeristenceEnabled(true);
            // Binding completes asynchronously: monitoring starts in onBeaconServiceConnect, not
            // here.
            BeaconManager.getInstanceForApplication(context).bind(this);
        }
    }

    /**
     * Stops ranging and monitoring for every configured region while still bound, then unbinds,
     * drops both notifiers and empties both lists.
     */
    public void destroy()
    {
        for (Region reg : regions)
        {
            // The library region is rebuilt from identifier, UUID and major with no third
            // identifier, exactly as in onBeaconServiceConnect, so the stop calls name the same
            // regions that were started.
            org.altbeacon.beacon.Region iso_region = new org.altbeacon.beacon.Region(reg.getRegionIdentifier(), Identifier.parse(reg.getProximityUUID()), Identifier.fromInt(reg.getMajor()), null);
            try
            {
                if (BeaconManager.getInstanceForApplication(context) != null && BeaconManager.getInstanceForApplication(context).isBound(this))
                {
                    BeaconManager.getInstanceForApplication(context).stopRangingBeaconsInRegion(iso_region);
                    BeaconManager.getInstanceForApplication(context).stopMonitoringBeaconsInRegion(iso_region);
                }
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }

        if (BeaconManager.getInstanceForApplication(context) != null && BeaconManager.getInstanceForApplication(context).isBound(this))
        {
            BeaconManager.getInstanceForApplication(context).unbind(this);
        }

        // The notifiers are removed even when the service was not bound, so this Space gets no
        // further callbacks from the shared manager.
        BeaconManager.getInstanceForApplication(context).removeMonitorNotifier(this);
        BeaconManager.getInstanceForApplication(context).removeRangeNotifier(this);

        // The lists are cleared only after the loop above, which still needs regions to rebuild
        // each library region.
        clearActiveRegions();
        clearRegions();
    }

    /**
     * Returns the live list, not a copy; it is created empty if it is missing.
     */
    public ArrayList<Region> getActiveRegions()
    {
        if(activeRegions == null)
        {
            activeRegions = new ArrayList<Region>();
        }

        return activeRegions;
    }

    public void clearRegions()
    {
        if(regions == null)
        {
            regions = new ArrayList<Region>();
        }
        regions.clear();
    }

    public void clearActiveRegions()
    {
        if(activeRegions == null)
        {
            activeRegions = new ArrayList<Region>();
        }
        activeRegions.clear();
    }

    /**
     * Returns the configured region matching arg0 after appending it to activeRegions. It returns
     * null when arg0 is null, is already active, or matches no configured region. A failure
     * reading the UUID or major is only logged, and matching then runs with the initial values.
     */
    public Region addActiveRegion(org.altbeacon.beacon.Region arg0)
    {
        Region to_return = null;

        if(arg0 == null)
        {
            return to_return;
        }

        String current_region_identifier = "";
        String region_identifier = "";
        int current_region_major = -1;
        int region_major = -1;

        try { region_identifier = arg0.getId1().toUuid().toString(); } catch (Exception e) { e.printStackTrace(); }
        try { region_major = arg0.getId2().toInt(); } catch (Exception e) { e.printStackTrace(); }

        if(regions == null)
        {
            regions = new ArrayList<>();
        }

        if(activeRegions == null)
        {
            activeRegions = new ArrayList<>();
        }

        // This check keeps a repeated enter report from adding the same region twice. Its null
        // result also makes didEnterRegion skip actions and ranging for that report.
        if(!isActiveRegion(arg0))
        {
            for (Region reg1 : regions)
            {
                current_region_identifier = reg1.getProximityUUID();
                current_region_major = reg1.getMajor();

                // Example: a library region with id1 in upper case and id2 = 5 matches a
                // configured region with the same UUID in lower case and major 5, whatever its
                // minor or identifier. Only the first such region is taken.
                if(current_region_identifier.equalsIgnoreCase(region_identifier) && current_region_major == region_major)
                {
                    to_return = reg1;
                    activeRegions.add(reg1);
                    break;
                }
            }
        }


        return to_return;
    }

    /**
     * Mirrors addActiveRegion. It returns and removes the first active region matching arg0 by
     * UUID and major, or returns null when arg0 is null or the region is not active.
     */
    public Region removeActiveRegion(org.altbeacon.beacon.Region arg0)
    {
        Region to_return = null;

        if(arg0 == null)
        {
            return to_return;
        }

        String current_region_identifier = "";
        String region_identifier = "";
        int current_region_major = -1;
        int region_major = -1;

        try { region_identifier = arg0.getId1().toUuid().toString(); } catch (Exception e) { e.printStackTrace(); }
        try { region_major = arg0.getId2().toInt(); } catch (Exception e) { e.printStackTrace(); }

        if(regions == null)
        {
            regions = new ArrayList<>();
        }

        if(activeRegions == null)
        {
            activeRegions = new ArrayList<>();
        }

        if(isActiveRegion(arg0))
        {
            for (Region reg1 : activeRegions)
            {
                current_region_identifier = reg1.getProximityUUID();
                current_region_major = reg1.getMajor();

                if(current_region_identifier.equalsIgnoreCase(region_identifier) && current_region_major == region_major)
                {
                    to_return = reg1;
                    // Removing inside the for-each is only sound because the loop breaks at once,
                    // before the iterator is advanced again.
                    activeRegions.remove(reg1);
                    break;
                }
            }
        }


        return to_return;
    }

    /**
     * True when any active region has the same UUID, ignoring case, and the same major as arg0.
     * Like its callers, it creates both lists if they are missing.
     */
    public boolean isActiveRegion(org.altbeacon.beacon.Region arg0)
    {
        boolean to_return = false;
        if(arg0 == null)
        {
            return to_return;
        }

        String current_region_identifier = "";
        String region_identifier = "";
        int current_region_major = -1;
        int region_major = -1;

        try { region_identifier = arg0.getId1().toUuid().toString(); } catch (Exception e) { e.printStackTrace(); }
        try { region_major = arg0.getId2().toInt(); } catch (Exception e) { e.printStackTrace(); }

        if(regions == null)
        {
            regions = new ArrayList<>();
        }

        if(activeRegions == null)
        {
            activeRegions = new ArrayList<>();
        }

        for (Region mia_region : activeRegions)
        {
            current_region_identifier = mia_region.getProximityUUID();
            current_region_major = mia_region.getMajor();

            if(current_region_identifier.equalsIgnoreCase(region_identifier) && current_region_major == region_major)
            {
                to_return = true;
                break;
            }
        }

        return to_return;
    }

    /**
     * Builds one Region per map in array order through Region.createFromMap. A null array gives a
     * Space with no regions, which therefore never binds.
     */
    public static Space createFromMap(Context ctx, HashMap[] regionMap, ArrayList<Region> activeRegions_list)
    {
        ArrayList<Region> analzyed_region_list = new ArrayList<>();

        if(regionMap == null)
        {
            return new Space(ctx, analzyed_region_list, activeRegions_list);
        }

        for(HashMap<String, Object> current_region_map : regionMap)
        {
            Region current_region = Region.createFromMap(current_region_map);
            analzyed_region_list.add(current_region);
        }

        return new Space(ctx, analzyed_region_list, activeRegions_list);
    }

    public Context getApplicationContext()
    {
        return context;
    }

    /**
     * Called once the bind completes. It registers this object as both notifiers, then restarts
     * monitoring for every configured region and ranging for every region already active. Each
     * start is preceded by a stop while bound, so any earlier monitoring or ranging of that region
     * is cleared before it is started again.
     */
    public void onBeaconServiceConnect()
    {
        Debug.log("BCN onBeaconServiceConnect");
        BeaconManager.getInstanceForApplication(context).addMonitorNotifier(this);
        BeaconManager.getInstanceForApplication(context).addRangeNotifier(this);

        for (Region reg : regions)
        {
            org.altbeacon.beacon.Region iso_region = new org.altbeacon.beacon.Region(reg.getRegionIdentifier(), Identifier.parse(reg.getProximityUUID()), Identifier.fromInt(reg.getMajor()), null);
            try
            {
                if (BeaconManager.getInstanceForApplication(context) != null && BeaconManager.getInstanceForApplication(context).isBound(this))
                {
                    BeaconManager.getInstanceForApplication(context).stopMonitoringBeaconsInRegion(iso_region);
                }

                BeaconManager.getInstanceForApplication(context).startMonitoringBeaconsInRegion(iso_region);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }

        for (Region reg : activeRegions)
        {
            org.altbeacon.beacon.Region iso_region = new org.altbeacon.beacon.Region(reg.getRegionIdentifier(), Identifier.parse(reg.getProximityUUID()), Identifier.fromInt(reg.getMajor()), null);
            try
            {
                if (BeaconManager.getInstanceForApplication(context) != null && BeaconManager.getInstanceForApplication(context).isBound(this))
                {
                    BeaconManager.getInstanceForApplication(context).stopRangingBeaconsInRegion(iso_region);
                }

                BeaconManager.getInstanceForApplication(context).startRangingBeaconsInRegion(iso_region);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The BeaconManager binds its service through these two methods, which use the context given
     * to the constructor.
     */
    public boolean bindService(Intent arg0, ServiceConnection arg1, int arg2)
    {
        Debug.log("BCN bindService");
        return this.getApplicationContext().bindService(arg0, arg1, arg2);
    }

    public void unbindService(ServiceConnection arg0)
    {
        Debug.log("BCN unbindService");
        this.getApplicationContext().unbindService(arg0);
    }

    /**
     * Only a region that newly becomes active triggers its actions and starts ranging. An enter
     * for a region that is already active, or for one that matches no configured region, is
     * ignored.
     */
    public void didEnterRegion(org.altbeacon.beacon.Region arg0)
    {
        Region enteredRegion = addActiveRegion(arg0);
        if(enteredRegion != null)
        {
            ArrayList<Action> current_action_array = enteredRegion.getActions();

            for(Action action: current_action_array)
            {
                if(action instanceof BackgroundAction)
                {
                    if(action.getActionType() == Action.Type.REGION_ENTERING)
                    {
                        Event.schedule(action).in(enteredRegion).to(scheduler);
                    }
                }
            }
            try
            {
                if (BeaconManager.getInstanceForApplication(context) != null && BeaconManager.getInstanceForApplication(context).isBound(this))
                {
                    // Ranging starts on the library's own region object, the same one the exit
                    // callback later passes to stopRangingBeaconsInRegion.
                    BeaconManager.getInstanceForApplication(context).startRangingBeaconsInRegion(arg0);
                }
            }
            catch (RemoteException e) { e.printStackTrace(); }
        }
    }

    /**
     * Only a region that was active is handled: its REGION_LEAVING background actions are
     * scheduled and ranging for it stops.
     */
    public void didExitRegion(org.altbeacon.beacon.Region arg0)
    {
        Region leavingRegion = removeActiveRegion(arg0);
        if(leavingRegion != null)
        {
            ArrayList<Action> current_action_array = leavingRegion.getActions();

            for(Action action: current_action_array)
            {
                if(action instanceof BackgroundAction)
                {
                    if(action.getActionType() == Action.Type.REGION_LEAVING)
                    {
                        Event.schedule(action).in(leavingRegion).to(scheduler);
                    }
                }
            }
            try
            {
                if (BeaconManager.getInstanceForApplication(context) != null && BeaconManager.getInstanceForApplication(context).isBound(this))
                {
                    BeaconManager.getInstanceForApplication(context).stopRangingBeaconsInRegion(arg0);
                }
            }
            catch (RemoteException e) { e.printStackTrace(); }
        }
    }

    /**
     * Initial state reports are ignored, so the active list changes only through enter and exit
     * callbacks.
     */
    public void didDetermineStateForRegion(int i, org.altbeacon.beacon.Region region)
    {
    }

    /**
     * arg1 is not used. Every scanned beacon is checked against every configured beacon of every
     * active region. A match needs the scanned UUID equal to the region's (ignoring case), the
     * scanned major equal to the region's, the scanned minor equal to the configured beacon's, and
     * the configured beacon's major equal to the region's. Example: for region UUID U, major 3,
     * with beacons of minor 1 and 2, a scan of U/3/2 matches only the second beacon.
     */
    public void didRangeBeaconsInRegion(Collection<org.altbeacon.beacon.Beacon> arg0, org.altbeacon.beacon.Region arg1)
    {
        ArrayList<Action> current_action_array;

        if (arg0 != null && arg0.size() > 0)
        {
            for (Region region : getActiveRegions())
            {
                for (Beacon active_beacon : region.getBeacons())
                {
                    for (Object obj_beacon : arg0)
                    {
                        org.altbeacon.beacon.Beacon scanned_beacon = (org.altbeacon.beacon.Beacon) obj_beacon;

                        // These defaults stand in when the scanned beacon lacks an identifier.
                        String current_scanned_uuid = "";
                        int current_scanned_minor = 0;
                        int current_scanned_major = 0;

                        if (scanned_beacon.getId1() != null)
                        {
                            // The UUID is read with Identifier.toString here, whereas the region
                            // methods use toUuid. Matching relies on that string equalling the
                            // configured UUID when case is ignored.
                            current_scanned_uuid = scanned_beacon.getId1().toString();
                        }

                        if (scanned_beacon.getId2() != null)
                        {
                            current_scanned_major = scanned_beacon.getId2().toInt();
                        }

                        if (scanned_beacon.getId3() != null)
                        {
                            current_scanned_minor = scanned_beacon.getId3().toInt();
                        }

                        if(current_scanned_uuid.equalsIgnoreCase(region.getProximityUUID()))
                        {
                            if(current_scanned_major == region.getMajor())
                            {
                                if(current_scanned_minor == active_beacon.getMinor() && active_beacon.getMajor() == region.getMajor())
                                {
                                    current_action_array = active_beacon.getActions();
                                    // The action type used below comes from the scanned beacon's
                                    // data. Which ProximityActions fire therefore depends on each
                                    // reading, not only on which beacon matched.
                                    ScanData scanData = ScanData.createFromBeacon(scanned_beacon);
                                    for (Action action : current_action_array)
                                    {
                                        if ((action instanceof ProximityAction) && action.getActionType() == scanData.getActionType())
                                        {
                                            // The scheduled event carries the action, the scan
                                            // data, the matched configured beacon and its region.
                                            Event.schedule(action).with(scanData).of(active_beacon).in(region).to(scheduler);
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
    }
}
