/*
 * Collects an action with the region, beacon and scan sample it fired for. Each chained setter
 * returns the same Event, and to() then hands the Event to a Scheduler, which reads these fields
 * back to pick and log the execution.
 */
package com.zentetix.framework.beacons;

import com.zentetix.framework.beacons.actions.Action;
import com.zentetix.framework.beacons.actions.ScanData;

/**
 * One occurrence of an action: Event.schedule(action).with(scanData).of(beacon).in(region)
 * .to(scheduler). Region events have no beacon and no scan data.
 */
public class Event
{
    private Action action;
    private Region region;
    private ScanData scanData;
    private Beacon beacon;

    private Event(Action action)
    {
        this.action = action;
    }

    public static Event schedule(Action action)
    {
        return new Event(action);
    }

    public Event in(Region region)
    {
        this.region = region;
        return this;
    }

    public Event with(ScanData scanData)
    {
        this.scanData = scanData;
        return this;
    }

    public Event of(Beacon beacon)
    {
        this.beacon = beacon;
        return this;
    }

    /**
     * Call in() before this, because Scheduler.schedule reads the region's identifier without a
     * null check.
     */
    public void to(Scheduler scheduler)
    {
        scheduler.schedule(this);
    }

    public Action getAction()
    {
        return action;
    }

    public Region getRegion()
    {
        return region;
    }

    public ScanData getScanData()
    {
        return scanData;
    }

    public Beacon getBeacon()
    {
        return beacon;
    }
}
