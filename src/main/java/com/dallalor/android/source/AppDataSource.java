package com.dallalor.android.source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// The app's SQLite store: what the setup file and the feeds bring, kept for the screens that show it.
// Each table is a list of text columns; each part of the app registers its tables in a static block.
public class AppDataSource extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "gdm.db";
    private static final int DATABASE_VERSION = 1;
    private static final Map<String, String[]> TABLES = new LinkedHashMap<>();

    static {
        TABLES.put("home_buttons", new String[]{"title", "data", "extra", "image", "action", "adzone"});
        TABLES.put("buttons", new String[]{"title", "data", "extra", "action", "container", "adzone"});
        TABLES.put("banners", new String[]{"banner_id", "image", "image2x", "image_land", "image_land2x", "link", "module", "type", "start_date", "end_date", "start_time", "end_time", "days"});
        TABLES.put("locations", new String[]{"place_id", "name", "zip", "is_gps"});
    }

    public AppDataSource(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Map.Entry<String, String[]> table : TABLES.entrySet()) {
            db.execSQL("CREATE TABLE " + table.getKey() + " (" + String.join(" TEXT, ", table.getValue()) + " TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES.keySet()) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    // Adds a row; values in the order of the table's columns
    private void insert(String table, String... values) {
        String[] columns = TABLES.get(table);
        ContentValues row = new ContentValues();
        for (int i = 0; i < columns.length; i++) {
            row.put(columns[i], values[i]);
        }
        getWritableDatabase().insert(table, null, row);
    }

    private void delete(String table, String where, String... args) {
        getWritableDatabase().delete(table, where, args);
    }

    // The rows of a table in the order they were added (where may be null for all rows)
    private List<ContentValues> rows(String table, String where, String... args) {
        return query("SELECT * FROM " + table + (where == null ? "" : " WHERE " + where) + " ORDER BY rowid", args);
    }

    private List<ContentValues> query(String sql, String... args) {
        List<ContentValues> rows = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }

    // --- buttons and banners (setup file) ---

    public void deleteAllHomeButtons() {
        delete("home_buttons", null);
    }

    public void deleteAllButtons() {
        delete("buttons", null);
    }

    public void deleteAllBanners() {
        delete("banners", null);
    }

    public void createHomeButton(String title, String data, String extra, String image, String action, String adzone) {
        insert("home_buttons", title, data, extra, image, action, adzone);
    }

    public void createButton(String title, String data, String extra, String action, String container, String adzone) {
        insert("buttons", title, data, extra, action, container, adzone);
    }

    public void createBanner(String id, String image, String image2x, String imageLand, String imageLand2x, String link, String module, String type, String startDate, String endDate, String startTime, String endTime, String days) {
        insert("banners", id, image, image2x, imageLand, imageLand2x, link, module, type, startDate, endDate, startTime, endTime, days);
    }

    public List<ButtonSetup> getAllHomeButtons() {
        List<ButtonSetup> buttons = new ArrayList<>();
        for (ContentValues row : rows("home_buttons", null)) {
            buttons.add(toButton(row));
        }
        return buttons;
    }

    // The distinct container titles, in the order of the setup file
    public List<String> getAllContainers() {
        List<String> containers = new ArrayList<>();
        for (ContentValues row : query("SELECT container FROM buttons GROUP BY container ORDER BY MIN(rowid)")) {
            containers.add(row.getAsString("container"));
        }
        return containers;
    }

    public List<ButtonSetup> getButtonsForContainer(String container) {
        List<ButtonSetup> buttons = new ArrayList<>();
        for (ContentValues row : rows("buttons", "container = ?", container)) {
            buttons.add(toButton(row));
        }
        return buttons;
    }

    // The first home or container button with this title, or null
    public ButtonSetup getSingleButtonFromTitle(String title) {
        for (String table : new String[]{"home_buttons", "buttons"}) {
            List<ContentValues> found = rows(table, "title = ?", title);
            if (!found.isEmpty()) {
                return toButton(found.get(0));
            }
        }
        return null;
    }

    private static ButtonSetup toButton(ContentValues row) {
        ButtonSetup button = new ButtonSetup();
        button.setTitle(row.getAsString("title"));
        button.setData(row.getAsString("data"));
        button.setExtra(row.getAsString("extra"));
        button.setAction(row.getAsString("action"));
        button.setAdZone(row.getAsString("adzone"));
        button.setContainer(row.containsKey("container") ? row.getAsString("container") : "home");
        return button;
    }

    // --- locations ---

    public void deleteCurrentLocation() {
        delete("locations", "is_gps = 'true'");
    }

    public void addLocation(String placeID, String name, String zip, String isGPS) {
        insert("locations", placeID, name, zip, isGPS);
    }

    // The current (GPS) location first, then the others in the order they were added
    public List<Locations> getAllLocations() {
        List<Locations> locations = new ArrayList<>();
        for (ContentValues row : query("SELECT * FROM locations ORDER BY is_gps = 'true' DESC, rowid")) {
            Locations location = new Locations();
            location.setPlaceID(row.getAsString("place_id"));
            location.setName(row.getAsString("name"));
            location.setZip(row.getAsString("zip"));
            location.setIsGPS(row.getAsString("is_gps"));
            locations.add(location);
        }
        return locations;
    }

    // --- weather ---

    static {
        TABLES.put("weather_currents", new String[]{"zip", "updated", "location", "temperature", "temperature_c", "dewpoint", "dewpoint_c", "rh", "wind_dir", "wind_speed", "wind_deg", "wind_gusts", "pressure", "weather", "sky", "icon_code", "ceiling", "visibility", "heat_index", "heat_index_c", "wind_chill", "wind_chill_c", "feels_like", "feels_like_c", "snow_depth", "six_hour_max", "twenty_four_hour_max", "six_hour_min", "twenty_four_hour_min", "six_hour_precip", "twenty_four_hour_precip", "temp_trend"});
        TABLES.put("weather_daily", new String[]{"zip", "day_name", "temp_high", "temp_high_c", "temp_low", "temp_low_c", "short_phrase", "phrase_day", "phrase_night", "icon_code", "sky_code", "sky_text", "precip_chance", "snow_chance", "rh", "wind_speed_mph", "wind_speed_km", "wind_speed_kn", "wind_deg", "wind_dir", "cloud_coverage", "uv_index", "uv_description", "uv_warn", "sunrise", "sunset", "moonrise", "moonset", "moon_phase", "moon_phase_text", "sky_code_day", "sky_code_night", "precip_chance_day", "precip_chance_night", "icon_code_day", "icon_code_night", "sky_text_day", "sky_text_night", "rh_night", "wind_speed_mph_night", "wind_speed_km_night", "wind_speed_kn_night", "wind_deg_night", "wind_dir_night", "phrase_day_c", "phrase_night_c", "snow_amount_in", "snow_amount_cm"});
        TABLES.put("weather_hourly", new String[]{"zip", "valid_date_utc", "valid_date_local", "temp", "temp_c", "sky_code", "sky_code_ext", "icon_code", "sky_long", "sky_medium", "sky_short", "precip_chance", "snow_chance", "rh", "wind_speed_mph", "wind_speed_km", "wind_speed_kn", "wind_deg", "wind_dir", "heat_index", "heat_index_c", "wind_chill", "wind_chill_c", "visibility_mi", "visibility_km", "cloud_coverage", "dewpoint", "dewpoint_c", "uv_index", "uv_description", "uv_warn"});
    }

    public void deleteAllWeather() {
        delete("weather_currents", null);
    }

    public void deleteAllWeatherDaily() {
        delete("weather_daily", null);
    }

    public void deleteAllWeatherHourly() {
        delete("weather_hourly", null);
    }

    public void createWeatherCurrents(String zip, String updated, String location, String temperature, String temperatureC, String dewpoint, String dewpointC, String rh, String windDir, String windSpeed, String windDeg, String windGusts, String pressure, String weather, String sky, String iconCode, String ceiling, String visibility, String heatIndex, String heatIndexC, String windChill, String windChillC, String feelsLike, String feelsLikeC, String snowDepth, String sixHourMax, String twentyFourHourMax, String sixHourMin, String twentyFourHourMin, String sixHourPrecip, String twentyFourHourPrecip, String tempTrend) {
        insert("weather_currents", zip, updated, location, temperature, temperatureC, dewpoint, dewpointC, rh, windDir, windSpeed, windDeg, windGusts, pressure, weather, sky, iconCode, ceiling, visibility, heatIndex, heatIndexC, windChill, windChillC, feelsLike, feelsLikeC, snowDepth, sixHourMax, twentyFourHourMax, sixHourMin, twentyFourHourMin, sixHourPrecip, twentyFourHourPrecip, tempTrend);
    }

    public void createWeatherDaily(String zip, String dayName, String tempHigh, String tempHighC, String tempLow, String tempLowC, String shortPhrase, String phraseDay, String phraseNight, String iconCode, String skyCode, String skyText, String precipChance, String snowChance, String rh, String windSpeedMph, String windSpeedKm, String windSpeedKn, String windDeg, String windDir, String cloudCoverage, String uvIndex, String uvDescription, String uvWarn, String sunrise, String sunset, String moonrise, String moonset, String moonPhase, String moonPhaseText, String skyCodeDay, String skyCodeNight, String precipChanceDay, String precipChanceNight, String iconCodeDay, String iconCodeNight, String skyTextDay, String skyTextNight, String rhNight, String windSpeedMphNight, String windSpeedKmNight, String windSpeedKnNight, String windDegNight, String windDirNight, String phraseDayC, String phraseNightC, String snowAmountIn, String snowAmountCm) {
        insert("weather_daily", zip, dayName, tempHigh, tempHighC, tempLow, tempLowC, shortPhrase, phraseDay, phraseNight, iconCode, skyCode, skyText, precipChance, snowChance, rh, windSpeedMph, windSpeedKm, windSpeedKn, windDeg, windDir, cloudCoverage, uvIndex, uvDescription, uvWarn, sunrise, sunset, moonrise, moonset, moonPhase, moonPhaseText, skyCodeDay, skyCodeNight, precipChanceDay, precipChanceNight, iconCodeDay, iconCodeNight, skyTextDay, skyTextNight, rhNight, windSpeedMphNight, windSpeedKmNight, windSpeedKnNight, windDegNight, windDirNight, phraseDayC, phraseNightC, snowAmountIn, snowAmountCm);
    }

    public void createWeatherHourly(String zip, String validDateUtc, String validDateLocal, String temp, String tempC, String skyCode, String skyCodeExt, String iconCode, String skyLong, String skyMedium, String skyShort, String precipChance, String snowChance, String rh, String windSpeedMph, String windSpeedKm, String windSpeedKn, String windDeg, String windDir, String heatIndex, String heatIndexC, String windChill, String windChillC, String visibilityMi, String visibilityKm, String cloudCoverage, String dewpoint, String dewpointC, String uvIndex, String uvDescription, String uvWarn) {
        insert("weather_hourly", zip, validDateUtc, validDateLocal, temp, tempC, skyCode, skyCodeExt, iconCode, skyLong, skyMedium, skyShort, precipChance, snowChance, rh, windSpeedMph, windSpeedKm, windSpeedKn, windDeg, windDir, heatIndex, heatIndexC, windChill, windChillC, visibilityMi, visibilityKm, cloudCoverage, dewpoint, dewpointC, uvIndex, uvDescription, uvWarn);
    }

    // One row per downloaded location, in the order of download (the weather screen's pages)
    public List<WXCurrents> getWXCurrents() {
        List<WXCurrents> currents = new ArrayList<>();
        for (ContentValues row : rows("weather_currents", null)) {
            currents.add(new WXCurrents(row));
        }
        return currents;
    }

    // For each page of getWXCurrents(), the days of its location
    public List<List<WXDaily>> getWxDaily() {
        List<List<WXDaily>> pages = new ArrayList<>();
        for (ContentValues current : rows("weather_currents", null)) {
            List<WXDaily> days = new ArrayList<>();
            for (ContentValues row : rows("weather_daily", "zip = ?", current.getAsString("zip"))) {
                days.add(new WXDaily(row));
            }
            pages.add(days);
        }
        return pages;
    }

    // For each page of getWXCurrents(), the hours of its location
    public List<List<WXHourly>> getWxHourly() {
        List<List<WXHourly>> pages = new ArrayList<>();
        for (ContentValues current : rows("weather_currents", null)) {
            List<WXHourly> hours = new ArrayList<>();
            for (ContentValues row : rows("weather_hourly", "zip = ?", current.getAsString("zip"))) {
                hours.add(new WXHourly(row));
            }
            pages.add(hours);
        }
        return pages;
    }

    // Removes a location added by zip (the current GPS location goes with deleteCurrentLocation)
    public void deleteLocation(String zip) {
        delete("locations", "zip = ? AND is_gps != 'true'", zip);
    }
}
