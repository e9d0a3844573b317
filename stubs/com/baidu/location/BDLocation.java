// Stand-in for the Baidu location SDK's fix (a device stand-in): a position from Android's
// LocationManager and the address Android's Geocoder gives for it, or an error result type.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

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
    private final int locType;

    BDLocation(double latitude, double longitude, String address, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = new Address(address);
        this.locType = locType;
    }

    public int getLocType() {
        return locType;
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
