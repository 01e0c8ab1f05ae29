package com.baidu.location;

/** Stand-in for the Baidu location SDK's fix: point, and city and province when the address was asked for. */
public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String province;

    BDLocation(double latitude, double longitude, String city, String province) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.province = province;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }
}
