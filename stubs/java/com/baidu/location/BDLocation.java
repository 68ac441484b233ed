/*
 * Stand-in for the Baidu location SDK (not served): fixes come from the platform LocationManager
 * (the last known GPS or network position, as the device reports it, without converting the
 * coordinate system) and are delivered to the listeners every scanSpan on the main thread.
 */
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    double latitude;
    double longitude;
    float radius;
    int locType = TypeCriteriaException;
    String coorType;
    String time;
    String addrStr;
    String country;
    String province;
    String city;
    String district;
    String adCode;
    String town;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public int getLocType() {
        return locType;
    }

    public String getCoorType() {
        return coorType;
    }

    public String getTime() {
        return time;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getTown() {
        return town;
    }

    /**
     * 0: the position is not judged to be simulated.
     */
    public int getMockGnssStrategy() {
        return 0;
    }

    public int getMockGnssProbability() {
        return 0;
    }

    public double getDisToRealLocation() {
        return 0;
    }

    /**
     * The real position behind a simulated one; there is none here.
     */
    public BDLocation getReallLocation() {
        return null;
    }
}
