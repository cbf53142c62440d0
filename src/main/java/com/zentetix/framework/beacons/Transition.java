package com.zentetix.framework.beacons;

import java.util.ArrayList;

/**
 * Carries the regions that were active in a Space over to the Space that replaces it, so they are
 * not entered a second time.
 */
public class Transition
{
    private ArrayList<Region> activeRegions;

    public Transition(ArrayList<Region> activeRegions)
    {
        this.activeRegions = activeRegions;
    }

    public ArrayList<Region> getActiveRegions()
    {
        return activeRegions;
    }

    public void setActiveRegions(ArrayList<Region> activeRegions)
    {
        this.activeRegions = activeRegions;
    }
}
