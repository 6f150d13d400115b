/* Stand-in for the Baidu location SDK's BDLocation: one fix as LocationClient reports it. */
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String addrStr;
    private final String city;

    BDLocation(double latitude, double longitude, String addrStr, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** 地址，无地址时为 null */
    public String getAddrStr() {
        return addrStr;
    }

    /** 城市名（如“南通市”），无地址时为 null */
    public String getCity() {
        return city;
    }
}
