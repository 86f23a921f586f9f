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

    // --- local: calendar events, sports scores ---

    static {
        TABLES.put("events", new String[]{"title", "url", "location", "summary", "info", "time", "date"});
        TABLES.put("scores", new String[]{"hometeam", "visitteam", "homeicon", "visiticon", "date", "homescore", "visitscore", "status", "category", "score_type"});
    }

    public void deleteAllEvents() {
        delete("events", null);
    }

    public void createEvent(String title, String url, String location, String summary, String info, String time, String date) {
        insert("events", title, url, location, summary, info, time, date);
    }

    public List<Event> getAllEvents() {
        List<Event> events = new ArrayList<>();
        for (ContentValues row : rows("events", null)) {
            Event event = new Event();
            event.setTitle(row.getAsString("title"));
            event.setUrl(row.getAsString("url"));
            event.setLocation(row.getAsString("location"));
            event.setSummary(row.getAsString("summary"));
            event.setInfo(row.getAsString("info"));
            event.setTime(row.getAsString("time"));
            event.setDate(row.getAsString("date"));
            events.add(event);
        }
        return events;
    }

    public void deleteAllScores() {
        delete("scores", null);
    }

    // scoreType "local" or "pro"; local games have no team icons ("")
    public void createScore(String hometeam, String visitteam, String homeicon, String visiticon, String date, String homescore, String visitscore, String status, String category, String scoreType) {
        insert("scores", hometeam, visitteam, homeicon, visiticon, date, homescore, visitscore, status, category, scoreType);
    }

    // The leagues (categories) of one score type, in the order of the feed
    public List<String> getLeaguesFromType(String scoreType) {
        List<String> leagues = new ArrayList<>();
        for (ContentValues row : query("SELECT category FROM scores WHERE score_type = ? GROUP BY category ORDER BY MIN(rowid)", scoreType)) {
            leagues.add(row.getAsString("category"));
        }
        return leagues;
    }

    public List<Scores> getAllScoresForLeague(String category) {
        List<Scores> scores = new ArrayList<>();
        for (ContentValues row : rows("scores", "category = ?", category)) {
            Scores score = new Scores();
            score.setHomeName(row.getAsString("hometeam"));
            score.setAwayName(row.getAsString("visitteam"));
            score.setHomeIcon(row.getAsString("homeicon"));
            score.setAwayIcon(row.getAsString("visiticon"));
            score.setDate(row.getAsString("date"));
            score.setHomeScore(row.getAsString("homescore"));
            score.setAwayScore(row.getAsString("visitscore"));
            score.setStatus(row.getAsString("status"));
            scores.add(score);
        }
        return scores;
    }
}
