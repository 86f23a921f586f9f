/*
 * Wraps one hourly forecast row as ContentValues and reads each column by name when a getter is
 * called, with no parsing or conversion. Absent columns give null.
 */
package com.dallalor.android.source;

import android.content.ContentValues;

// One hour of a location's hourly forecast; C = Celsius
public class WXHourly {
    /**
     * The row is held, not copied, so later changes to it show through the getters.
     */
    private final ContentValues row;

    WXHourly(ContentValues row) {
        this.row = row;
    }

    /**
     * The local time comes back as stored text, and the caller has to parse it.
     */
    public String get_valid_date_local() {
        return row.getAsString("valid_date_local");
    }

    public String get_precip_chance() {
        return row.getAsString("precip_chance");
    }

    public String get_temp() {
        return row.getAsString("temp");
    }

    /**
     * Reads temp_c directly; it is not computed from get_temp().
     */
    public String get_tempC() {
        return row.getAsString("temp_c");
    }

    public String get_icon_code() {
        return row.getAsString("icon_code");
    }

    public String get_sky_long() {
        return row.getAsString("sky_long");
    }

    public String get_rh() {
        return row.getAsString("rh");
    }

    /**
     * Only an mph wind-speed column is read.
     */
    public String get_wind_speed_mph() {
        return row.getAsString("wind_speed_mph");
    }

    public String get_wind_dir() {
        return row.getAsString("wind_dir");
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

    public String get_cloud_coverage() {
        return row.getAsString("cloud_coverage");
    }

    public String get_dewpoint() {
        return row.getAsString("dewpoint");
    }

    public String get_dewpointC() {
        return row.getAsString("dewpoint_c");
    }

    public String get_uv_index() {
        return row.getAsString("uv_index");
    }
}
