package com.zentetix.framework.beacons.actions;

import com.zentetix.framework.utils.BeaconUtils;

/**
 * One ranging sample of a beacon. Its proximity band comes from the accuracy estimated from the
 * beacon's calibrated power and the received signal strength.
 */
public class ScanData {

    private double accuracy;
    private double distance;
    private int power;
    private int rssi;
    private Action.Type actionType;

    public static ScanData createFromBeacon(org.altbeacon.beacon.Beacon beacon) {
        ScanData scanData = new ScanData();
        scanData.power = beacon.getTxPower();
        scanData.rssi = beacon.getRssi();
        scanData.distance = beacon.getDistance();
        scanData.accuracy = BeaconUtils.calculateAccuracy(scanData.power, scanData.rssi);
        scanData.actionType = BeaconUtils.calculateProximity(scanData.accuracy);
        return scanData;
    }

    public Action.Type getActionType() {
        return actionType;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public double getDistance() {
        return distance;
    }

    public int getPower() {
        return power;
    }

    public int getRssi() {
        return rssi;
    }
}
