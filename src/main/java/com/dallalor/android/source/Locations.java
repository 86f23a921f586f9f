package com.dallalor.android.source;

// A saved weather location: the current (GPS) location or one the user added by zip
public class Locations {
    private String placeID = "";
    private String name = "";
    private String zip = "";
    private String isGPS = "false";

    public void setPlaceID(String placeID) { this.placeID = placeID; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getZip() { return zip; }
    public void setZip(String zip) { this.zip = zip; }
    public String getIsGPS() { return isGPS; }
    public void setIsGPS(String isGPS) { this.isGPS = isGPS; }
}
