// Stand-in for AMap location's com.amap.api.location.AMapLocation: a fix read from the run's settings (stub.location.*).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION = 12;

    private final int errorCode;

    AMapLocation(int errorCode) {
        super("stub");
        this.errorCode = errorCode;
    }

    private static String setting(String name) {
        String value = System.getProperty("stub.location." + name);
        return value == null ? "" : value;
    }

    /**
     * The fix comes from the stub.location settings, not a device. lat, lng, city and adcode must
     * all be set and the numbers must parse, or the error code results.
     */
    static AMapLocation fromSettings() {
        String lat = System.getProperty("stub.location.lat"), lng = System.getProperty("stub.location.lng");
        try {
            if (lat == null || lng == null || setting("city").isEmpty() || setting("adcode").isEmpty()) {
                return new AMapLocation(ERROR_CODE_FAILURE_LOCATION);
            }
            AMapLocation location = new AMapLocation(LOCATION_SUCCESS);
            location.setLatitude(Double.parseDouble(lat));
            location.setLongitude(Double.parseDouble(lng));
            return location;
        } catch (NumberFormatException e) {
            return new AMapLocation(ERROR_CODE_FAILURE_LOCATION);
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getProvince() {
        return setting("province");
    }

    public String getCity() {
        return setting("city");
    }

    public String getDistrict() {
        return setting("district");
    }

    public String getAdCode() {
        return setting("adcode");
    }

    public String getStreet() {
        return setting("street");
    }

    public String getStreetNum() {
        return setting("streetnum");
    }

    public String getPoiName() {
        return setting("poi");
    }
}
