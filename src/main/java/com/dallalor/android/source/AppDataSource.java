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

    // --- notifications (inbox) ---

    static {
        TABLES.put("notifications", new String[]{"category", "date", "message", "title", "sid", "st", "mn", "viewed"});
    }

    public void deleteAllNotifications() {
        delete("notifications", null);
    }

    public void createNotifications(String category, String date, String message, String title, String sid, String st, String mn, String viewed) {
        insert("notifications", category, date, message, title, sid, st, mn, viewed);
    }

    // The alerts in the order of the feed (mutable: the inbox filters it)
    public List<Notification> getAllNotifications() {
        List<Notification> notifications = new ArrayList<>();
        for (ContentValues row : rows("notifications", null)) {
            notifications.add(new Notification(row.getAsString("category"), row.getAsString("date"), row.getAsString("message"), row.getAsString("sid"), row.getAsString("st"), row.getAsString("mn"), row.getAsString("viewed")));
        }
        return notifications;
    }

    // Marks the alert(s) with this text as viewed (deleted from the inbox)
    public void updateNotificationViewedStatus(String message) {
        getWritableDatabase().execSQL("UPDATE notifications SET viewed = 'true' WHERE message = ?", new Object[]{message});
    }

    public void updateAllNotificationViewedStatus() {
        getWritableDatabase().execSQL("UPDATE notifications SET viewed = 'true'");
    }
}
