// Stand-in for the Wizturn beacon SDK's Peripheral (a Bluetooth device): one beacon as the scanner sees it.
package com.wizturn.sdk.peripheral;

public class Peripheral {
    private final String proximityUUID;
    private final int major, minor;
    private final double distance;

    public Peripheral(String proximityUUID, int major, int minor, double distance) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.distance = distance;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public double getDistance() {
        return distance;
    }
}
