/*
 * Wraps one day's forecast row as ContentValues and reads each column by name when a getter is
 * called. Values come back as strings, or null for absent columns, with no parsing. Sun and moon
 * times, phases, wind, UV and cloud figures are returned exactly as stored.
 */
package com.dallalor.android.source;

import android.content.ContentValues;

// One day of a location's daily forecast; C = Celsius
public class WXDaily {
    /**
     * The row is held, not copied, so later changes to the ContentValues show through every
     * getter.
     */
    private final ContentValues row;

    /**
     * Package-private, so only code in this package can create one.
     */
    WXDaily(ContentValues row) {
        this.row = row;
    }

    public String get_day_name() {
        return row.getAsString("day_name");
    }

    public String get_precip_chance() {
        return row.getAsString("precip_chance");
    }

    public String get_temp_high() {
        return row.getAsString("temp_high");
    }

    /**
     * Each _c getter reads its own column rather than converting the plain value, so the high and
     * low in each unit come only from the row.
     */
    public String get_temp_highC() {
        return row.getAsString("temp_high_c");
    }

    public String get_temp_low() {
        return row.getAsString("temp_low");
    }

    public String get_temp_lowC() {
        return row.getAsString("temp_low_c");
    }

    public String get_icon_code() {
        return row.getAsString("icon_code");
    }

    public String get_phrase_day() {
        return row.getAsString("phrase_day");
    }

    /**
     * The day and night phrases also come in plain and _c pairs, each read from its own column.
     */
    public String get_phrase_dayC() {
        return row.getAsString("phrase_day_c");
    }

    public String get_phrase_night() {
        return row.getAsString("phrase_night");
    }

    public String get_phrase_nightC() {
        return row.getAsString("phrase_night_c");
    }

    public String get_short_phrase() {
        return row.getAsString("short_phrase");
    }

    public String get_sunrise() {
        return row.getAsString("sunrise");
    }

    public String get_sunset() {
        return row.getAsString("sunset");
    }

    public String get_moonrise() {
        return row.getAsString("moonrise");
    }

    public String get_moonset() {
        return row.getAsString("moonset");
    }

    /**
     * The phase and its text are separate columns, so a caller wanting both reads both.
     */
    public String get_moon_phase() {
        return row.getAsString("moon_phase");
    }

    public String get_moon_phase_text() {
        return row.getAsString("moon_phase_text");
    }

    public String get_rh() {
        return row.getAsString("rh");
    }

    /**
     * Only an mph column is read for wind speed, and there is no Celsius-style second column for
     * it.
     */
    public String get_wind_speed_mph() {
        return row.getAsString("wind_speed_mph");
    }

    public String get_wind_dir() {
        return row.getAsString("wind_dir");
    }

    public String get_cloud_coverage() {
        return row.getAsString("cloud_coverage");
    }

    public String get_uv_index() {
        return row.getAsString("uv_index");
    }

    public String get_uv_description() {
        return row.getAsString("uv_description");
    }
}
