// Stand-in for the Baidu location SDK's fix (a device stand-in): a position from Android's
// LocationManager and the address Android's Geocoder gives for it.
package com.baidu.location;

public class BDLocation {
    /** The fix's address; {@code address} is null when none is known. */
    public static class Address {
        public final String address;

        Address(String address) {
            this.address = address;
        }
    }

    private final double latitude;
    private final double longitude;
    private final Address address;

    BDLocation(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = new Address(address);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Address getAddress() {
        return address;
    }
}
