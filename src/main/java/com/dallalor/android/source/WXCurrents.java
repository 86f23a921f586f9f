/*
 * Wraps one currents row as ContentValues and reads each column by name when a getter is called.
 * Every value comes back as a string, or null if the column is absent. No unit conversion is done:
 * each Celsius figure has its own column.
 */
package com.dallalor.android.source;

import android.content.ContentValues;

// A location's current conditions (a row of the weather feed's currents); C = Celsius
public class WXCurrents {
    /**
     * The row is held, not copied, so changes made to the ContentValues after construction show
     * through the getters.
     */
    private final ContentValues row;

    /**
     * Package-private, so only code in this package can build one from a row.
     */
    WXCurrents(ContentValues row) {
        this.row = row;
    }

    public String get_location() {
        return row.getAsString("location");
    }

    public String get_temperature() {
        return row.getAsString("temperature");
    }

    /**
     * A plain getter and its _c partner read two separate columns. Neither is derived from the
     * other, so they agree only if the row was filled consistently.
     */
    public String get_temperatureC() {
        return row.getAsString("temperature_c");
    }

    public String get_feels_like() {
        return row.getAsString("feels_like");
    }

    public String get_feels_likeC() {
        return row.getAsString("feels_like_c");
    }

    public String get_wind_dir() {
        return row.getAsString("wind_dir");
    }

    public String get_wind_speed() {
        return row.getAsString("wind_speed");
    }

    public String get_icon_code() {
        return row.getAsString("icon_code");
    }

    public String get_sky() {
        return row.getAsString("sky");
    }

    public String get_dewpoint() {
        return row.getAsString("dewpoint");
    }

    public String get_dewpointC() {
        return row.getAsString("dewpoint_c");
    }

    public String get_heat_index() {
        return row.getAsString("heat_index");
    }

    public String get_heat_indexC() {
        return row.getAsString("heat_index_c");
    }

    public String get_wind_chill() {
        return row.getAsString("wind_chill");
    }

    public String get_wind_chillC() {
        return row.getAsString("wind_chill_c");
    }

    public String get_rh() {
        return row.getAsString("rh");
    }

    /**
     * Returned as stored text. Units and number format are whatever the row holds.
     */
    public String get_pressure() {
        return row.getAsString("pressure");
    }

    public String get_visibility() {
        return row.getAsString("visibility");
    }
}
