/*
 * Plain holder with a getter and setter for each field. The JSON mapper fills it from a
 * syncLocation reply, and SyncDataService then passes each field in turn to
 * AppDatabase.insertLocation.
 */
package com.welnolio.easyconnect.database.pojo;

/**
 * One hotspot location, as the backend's syncLocation reply lists it (JSON names = field names)
 * and as AppDatabase keeps it in the location table.
 */
public class PojoLocation {
    private int locationId;
    private String locationName;
    /**
     * Latitude and longitude are in degrees. When the reply omits them they default to 0.0, which
     * is a real point on the map and cannot be told apart from an absent value.
     */
    private double latitude;
    private double longitude;
    /**
     * The radius around the point is stored exactly as the backend sends it; no unit conversion is
     * done here.
     */
    private double radius;
    private String category;
    private String locationDescription;
    private String zoneId;
    /**
     * param1 and param2 are free-form extra values. They are stored and passed on as they arrive,
     * without any interpretation here.
     */
    private String param1;
    private String param2;

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLocationDescription() {
        return locationDescription;
    }

    public void setLocationDescription(String locationDescription) {
        this.locationDescription = locationDescription;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    @Override
    public String toString() {
        // The log form leaves out radius, description, zone and params. Latitude and longitude are
        // joined by a comma with no space, e.g. PojoLocation[7, Mall, 12.5,77.1, cafe].
        return "PojoLocation[" + locationId + ", " + locationName + ", " + latitude + "," + longitude + ", " + category + "]";
    }
}
