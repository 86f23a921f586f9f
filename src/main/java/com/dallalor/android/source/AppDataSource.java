/*
 * Holds an SQLite database in which every table is a list of TEXT columns, registered by name in
 * one ordered map. The map is filled by several static blocks before any instance exists, so
 * onCreate sees all of them, and onUpgrade drops and rebuilds them. Three private helpers do all
 * the work: insert matches positional values to a table's columns, delete removes rows by an
 * optional WHERE clause, and rows/query read rows as ContentValues in rowid order. The public
 * create, delete and get methods for buttons, banners, locations, news, recipes, events, scores,
 * weather and notifications pass their table name and values to these helpers and map each row to
 * an app object.
 */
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

    /**
     * The database file in the app's database directory; every AppDataSource opens the same file,
     * so all instances share one store.
     */
    private static final String DATABASE_NAME = "gdm.db";
    /**
     * SQLiteOpenHelper runs onCreate only when the file does not exist yet, so a table or column
     * added to TABLES reaches an installed copy only if this number is raised; that runs
     * onUpgrade, which drops every table and all stored rows.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Table name to column names. LinkedHashMap keeps the order of registration, which is the
     * order onCreate creates the tables and the order onUpgrade drops them. The column order is
     * also the order insert expects its values in.
     */
    private static final Map<String, String[]> TABLES = new LinkedHashMap<>();

    static {
        // home_buttons has an image column and no container; buttons has a container and no image.
        // toButton relies on that difference to tell the two apart.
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
            // Joins the columns with " TEXT, " and adds a final " TEXT". For locations this gives
            // CREATE TABLE locations (place_id TEXT, name TEXT, zip TEXT, is_gps TEXT). Each
            // column array holds at least one name, so the statement is never empty.
            db.execSQL("CREATE TABLE " + table.getKey() + " (" + String.join(" TEXT, ", table.getValue()) + " TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only tables registered in TABLES are dropped, and their data goes with them. onCreate
        // then rebuilds them from the current column lists.
        for (String table : TABLES.keySet()) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    // Adds a row; values in the order of the table's columns
    private void insert(String table, String... values) {
        // The table must be registered in TABLES. Values are matched to columns by position, so a
        // caller must pass them in exactly the column order.
        String[] columns = TABLES.get(table);
        ContentValues row = new ContentValues();
        // Loops over the column count. values needs at least that many entries, and any extra ones
        // are ignored. A null value is stored as SQL NULL.
        for (int i = 0; i < columns.length; i++) {
            row.put(columns[i], values[i]);
        }
        getWritableDatabase().insert(table, null, row);
    }

    private void delete(String table, String where, String... args) {
        // A null where removes every row of the table. args fill the ? placeholders in where.
        getWritableDatabase().delete(table, where, args);
    }

    // The rows of a table in the order they were added (where may be null for all rows)
    private List<ContentValues> rows(String table, String where, String... args) {
        // Only the arguments are bound. The table name and where text are pasted into the SQL, so
        // they must come from this class's own constants and literals. ORDER BY rowid returns rows
        // in the order SQLite numbered them as they were added.
        return query("SELECT * FROM " + table + (where == null ? "" : " WHERE " + where) + " ORDER BY rowid", args);
    }

    private List<ContentValues> query(String sql, String... args) {
        List<ContentValues> rows = new ArrayList<>();
        // try-with-resources closes the cursor even if reading a row throws. An empty result gives
        // an empty list, never null.
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                // Copies every column of the current row. A row read with SELECT * therefore has a
                // key for each of the table's columns, and toButton depends on that.
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }

    // Reads a row into one of the app's objects
    private interface RowReader<T> {
        T read(ContentValues row);
    }

    /**
     * Maps each row in turn, so the output keeps the input's order and length.
     */
    private static <T> List<T> read(List<ContentValues> rows, RowReader<T> reader) {
        List<T> items = new ArrayList<>();
        for (ContentValues row : rows) {
            items.add(reader.read(row));
        }
        return items;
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

    /**
     * The values are inserted as title, data, extra, image, action, adzone, the order of the
     * home_buttons columns.
     */
    public void createHomeButton(String title, String data, String extra, String image, String action, String adzone) {
        insert("home_buttons", title, data, extra, image, action, adzone);
    }

    /**
     * The buttons table stores container before adzone, so the arguments follow that order.
     */
    public void createButton(String title, String data, String extra, String action, String container, String adzone) {
        insert("buttons", title, data, extra, action, container, adzone);
    }

    public void createBanner(String id, String image, String image2x, String imageLand, String imageLand2x, String link, String module, String type, String startDate, String endDate, String startTime, String endTime, String days) {
        insert("banners", id, image, image2x, imageLand, imageLand2x, link, module, type, startDate, endDate, startTime, endTime, days);
    }

    public List<ButtonSetup> getAllHomeButtons() {
        return read(rows("home_buttons", null), AppDataSource::toButton);
    }

    // The distinct container titles, in the order of the setup file
    public List<String> getAllContainers() {
        // GROUP BY gives each container once. ORDER BY MIN(rowid) sorts the groups by their first
        // button. Rows News, Weather, News give [News, Weather]. Rows without a container form one
        // group of their own.
        return read(query("SELECT container FROM buttons GROUP BY container ORDER BY MIN(rowid)"), row -> row.getAsString("container"));
    }

    public List<ButtonSetup> getButtonsForContainer(String container) {
        // Only exact matches on the container text are returned, in the order the buttons were
        // added.
        return read(rows("buttons", "container = ?", container), AppDataSource::toButton);
    }

    // The first home or container button with this title, or null
    public ButtonSetup getSingleButtonFromTitle(String title) {
        // home_buttons is searched first, so a title present in both tables returns the home
        // button. Within a table the earliest row wins.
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
        // Only buttons-table rows carry a container key, so home rows get the container "home".
        // The image column of home rows is not copied into the ButtonSetup.
        button.setContainer(row.containsKey("container") ? row.getAsString("container") : "home");
        return button;
    }

    // --- locations ---

    public void deleteCurrentLocation() {
        // is_gps is text, so only rows holding exactly the string 'true' count as the current
        // location.
        delete("locations", "is_gps = 'true'");
    }

    public void addLocation(String placeID, String name, String zip, String isGPS) {
        // isGPS should be "true" for the current location, because deleteCurrentLocation,
        // deleteLocation and getAllLocations compare against that exact text.
        insert("locations", placeID, name, zip, isGPS);
    }

    // The current (GPS) location first, then the others in the order they were added
    public List<Locations> getAllLocations() {
        // is_gps = 'true' evaluates to 1 or 0, and DESC puts the 1 first, then rowid keeps the
        // order rows were added. Rows A(false), B(true), C(false) come back as B, A, C.
        return read(query("SELECT * FROM locations ORDER BY is_gps = 'true' DESC, rowid"), row -> {
            Locations location = new Locations();
            location.setPlaceID(row.getAsString("place_id"));
            location.setName(row.getAsString("name"));
            location.setZip(row.getAsString("zip"));
            location.setIsGPS(row.getAsString("is_gps"));
            return location;
        });
    }

    // --- news ---

    static {
        // This block runs at class initialisation, after the earlier one and before any
        // constructor, so these tables are in TABLES when onCreate runs.
        TABLES.put("news", new String[]{"storyid", "title", "article", "link", "summary", "date", "placement", "author", "thumbnail", "image", "gaddress", "section", "hasSlideShow", "hasVideos", "isBreaking", "imageshortcaption", "hasDocs", "hasRelated", "hasLinks", "showComments", "hasFeatureImages", "sideBar", "embeddedHTML", "isNativeAd"});
        TABLES.put("slideshows", new String[]{"owner_id", "url", "caption"});
        TABLES.put("videos", new String[]{"owner_id", "video_id", "title", "duration", "hd_url", "sd_url", "caption_url", "category", "publish_date"});
        TABLES.put("documents", new String[]{"storyid", "title", "url"});
        TABLES.put("related_stories", new String[]{"storyid", "url", "title"});
        TABLES.put("links", new String[]{"storyid", "title", "url"});
        TABLES.put("feature_images", new String[]{"storyid", "src", "title", "caption", "short_caption", "credit"});
    }

    /**
     * Twenty-four values in the news column order. Swapping two arguments stores each in the
     * other's column without any error.
     */
    public void createNewsArticle(String storyid, String title, String article, String link, String summary, String date, String placement, String author, String thumbnail, String image, String gaddress, String section, String hasSlideShow, String hasVideos, String isBreaking, String imageshortcaption, String hasDocs, String hasRelated, String hasLinks, String showComments, String hasFeatureImages, String sideBar, String embeddedHTML, String isNativeAd) {
        insert("news", storyid, title, article, link, summary, date, placement, author, thumbnail, image, gaddress, section, hasSlideShow, hasVideos, isBreaking, imageshortcaption, hasDocs, hasRelated, hasLinks, showComments, hasFeatureImages, sideBar, embeddedHTML, isNativeAd);
    }

    // The stories in the order they were added (the feed's order)
    public List<NewsArticle> getAllNews() {
        // Each row, holding every news column, goes to the NewsArticle constructor.
        return read(rows("news", null), NewsArticle::new);
    }

    public List<NewsArticle> getNewsById(String storyID) {
        // Returns a list, because nothing in the table stops two rows having the same storyid.
        return read(rows("news", "storyid = ?", storyID), NewsArticle::new);
    }


    // Removes a story with the slides, videos, documents and links kept for it
    public void deleteStoryByID(String id) {
        // Slideshows and videos key their rows by owner_id and the other four tables by storyid,
        // so each delete names its own column. Rows for this id are removed from all seven tables.
        delete("news", "storyid = ?", id);
        delete("slideshows", "owner_id = ?", id);
        delete("videos", "owner_id = ?", id);
        for (String table : new String[]{"documents", "related_stories", "links", "feature_images"}) {
            delete(table, "storyid = ?", id);
        }
    }

    public void deleteAllNewsArticles() {
        delete("news", null);
    }

    public void deleteSlideShows() {
        delete("slideshows", null);
    }

    public void deleteVideos() {
        delete("videos", null);
    }

    public void deleteDocuments() {
        delete("documents", null);
    }

    public void deleteRelatedStories() {
        delete("related_stories", null);
    }

    public void deleteLinks() {
        delete("links", null);
    }

    public void deleteFeatureImages() {
        delete("feature_images", null);
    }

    // ownerId is a story id or a recipe id
    public void addSlideImage(String ownerId, String url, String caption) {
        // Rows are matched only by owner_id, so slides for a story and for a recipe are told apart
        // by their ids alone.
        insert("slideshows", ownerId, url, caption);
    }

    public void addVideo(String ownerId, String id, String title, String duration, String hdUrl, String sdUrl, String captionUrl, String category, String publishDate) {
        insert("videos", ownerId, id, title, duration, hdUrl, sdUrl, captionUrl, category, publishDate);
    }

    public void addDocument(String storyid, String title, String url) {
        insert("documents", storyid, title, url);
    }

    public void addRelatedStory(String storyid, String url, String title) {
        insert("related_stories", storyid, url, title);
    }

    public void addLinks(String storyid, String title, String url) {
        insert("links", storyid, title, url);
    }

    public void addFeatureImage(String storyid, String src, String title, String caption, String shortCaption, String credit) {
        insert("feature_images", storyid, src, title, caption, shortCaption, credit);
    }

    public List<Video> getVideo(String ownerId) {
        // ownerId may be a story id or a recipe id. The videos come back in the order they were
        // added.
        return read(rows("videos", "owner_id = ?", ownerId), Video::new);
    }

    public List<Document> getDocuments(String storyId) {
        // Only title and url are read. The storyid column is used just as the filter.
        return read(rows("documents", "storyid = ?", storyId), row -> new Document(row.getAsString("title"), row.getAsString("url")));
    }

    public List<Link> getLinks(String storyId) {
        return read(rows("links", "storyid = ?", storyId), row -> new Link(row.getAsString("title"), row.getAsString("url")));
    }

    public List<RelatedStory> getRelatedStories(String storyId) {
        // The related_stories columns are stored as storyid, url, title, while the RelatedStory
        // constructor is given title first and url second.
        return read(rows("related_stories", "storyid = ?", storyId), row -> new RelatedStory(row.getAsString("title"), row.getAsString("url")));
    }

    // --- recipes ---

    static {
        TABLES.put("recipes", new String[]{"author", "date", "directions", "hasSlideShow", "hasVideos", "image", "ingredients", "link", "section", "placement", "recipeid", "summary", "thumbnail", "title"});
    }

    public void createRecipe(String author, String date, String directions, String hasSlideShow, String hasVideos, String image, String ingredients, String link, String section, String placement, String recipeid, String summary, String thumbnail, String title) {
        // The values follow the recipes column order, in which recipeid is the eleventh value, not
        // the first.
        insert("recipes", author, date, directions, hasSlideShow, hasVideos, image, ingredients, link, section, placement, recipeid, summary, thumbnail, title);
    }

    // Removes the recipes with the slides and videos kept for them
    public void deleteAllRecipes() {
        // The slideshow and video deletes use a subquery on recipes to find their owner ids, so
        // they must run before the recipes are deleted. In the other order the subquery would
        // match nothing and the slides and videos would remain.
        delete("slideshows", "owner_id IN (SELECT recipeid FROM recipes)");
        delete("videos", "owner_id IN (SELECT recipeid FROM recipes)");
        delete("recipes", null);
    }

    public List<Recipe> getAllRecipes() {
        return read(rows("recipes", null), Recipe::new);
    }

    public List<Recipe> getRecipeById(String id) {
        return read(rows("recipes", "recipeid = ?", id), Recipe::new);
    }


    // --- local: calendar events, sports scores ---

    static {
        // These tables are registered in a third static block, still before any instance is
        // created.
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
        // Events are returned in the order they were added. The feed's order is kept because there
        // is no sort by date.
        return read(rows("events", null), row -> {
            Event event = new Event();
            event.setTitle(row.getAsString("title"));
            event.setUrl(row.getAsString("url"));
            event.setLocation(row.getAsString("location"));
            event.setSummary(row.getAsString("summary"));
            event.setInfo(row.getAsString("info"));
            event.setTime(row.getAsString("time"));
            event.setDate(row.getAsString("date"));
            return event;
        });
    }

    public void deleteAllScores() {
        delete("scores", null);
    }

    // scoreType "local" or "pro"; local games have no team icons ("")
    public void createScore(String hometeam, String visitteam, String homeicon, String visiticon, String date, String homescore, String visitscore, String status, String category, String scoreType) {
        // The values are stored in the scores column order. scoreType goes into score_type, which
        // getLeaguesFromType filters on.
        insert("scores", hometeam, visitteam, homeicon, visiticon, date, homescore, visitscore, status, category, scoreType);
    }

    // The leagues (categories) of one score type, in the order of the feed
    public List<String> getLeaguesFromType(String scoreType) {
        // Each category is listed once, ordered by its first score. Scores added as NFL, NBA, NFL
        // under "pro" give [NFL, NBA].
        return read(query("SELECT category FROM scores WHERE score_type = ? GROUP BY category ORDER BY MIN(rowid)", scoreType), row -> row.getAsString("category"));
    }

    public List<Scores> getAllScoresForLeague(String category) {
        // The filter is on category only, so a category used under both score types returns games
        // of both. category and score_type are not copied into the Scores objects.
        return read(rows("scores", "category = ?", category), row -> {
            Scores score = new Scores();
            score.setHomeName(row.getAsString("hometeam"));
            score.setAwayName(row.getAsString("visitteam"));
            score.setHomeIcon(row.getAsString("homeicon"));
            score.setAwayIcon(row.getAsString("visiticon"));
            score.setDate(row.getAsString("date"));
            score.setHomeScore(row.getAsString("homescore"));
            score.setAwayScore(row.getAsString("visitscore"));
            score.setStatus(row.getAsString("status"));
            return score;
        });
    }

    // --- weather ---

    static {
        // Every weather table starts with zip, which links a location's days and hours to its
        // currents row.
        TABLES.put("weather_currents", new String[]{"zip", "updated", "location", "temperature", "temperature_c", "dewpoint", "dewpoint_c", "rh", "wind_dir", "wind_speed", "wind_deg", "wind_gusts", "pressure", "weather", "sky", "icon_code", "ceiling", "visibility", "heat_index", "heat_index_c", "wind_chill", "wind_chill_c", "feels_like", "feels_like_c", "snow_depth", "six_hour_max", "twenty_four_hour_max", "six_hour_min", "twenty_four_hour_min", "six_hour_precip", "twenty_four_hour_precip", "temp_trend"});
        TABLES.put("weather_daily", new String[]{"zip", "day_name", "temp_high", "temp_high_c", "temp_low", "temp_low_c", "short_phrase", "phrase_day", "phrase_night", "icon_code", "sky_code", "sky_text", "precip_chance", "snow_chance", "rh", "wind_speed_mph", "wind_speed_km", "wind_speed_kn", "wind_deg", "wind_dir", "cloud_coverage", "uv_index", "uv_description", "uv_warn", "sunrise", "sunset", "moonrise", "moonset", "moon_phase", "moon_phase_text", "sky_code_day", "sky_code_night", "precip_chance_day", "precip_chance_night", "icon_code_day", "icon_code_night", "sky_text_day", "sky_text_night", "rh_night", "wind_speed_mph_night", "wind_speed_km_night", "wind_speed_kn_night", "wind_deg_night", "wind_dir_night", "phrase_day_c", "phrase_night_c", "snow_amount_in", "snow_amount_cm"});
        TABLES.put("weather_hourly", new String[]{"zip", "valid_date_utc", "valid_date_local", "temp", "temp_c", "sky_code", "sky_code_ext", "icon_code", "sky_long", "sky_medium", "sky_short", "precip_chance", "snow_chance", "rh", "wind_speed_mph", "wind_speed_km", "wind_speed_kn", "wind_deg", "wind_dir", "heat_index", "heat_index_c", "wind_chill", "wind_chill_c", "visibility_mi", "visibility_km", "cloud_coverage", "dewpoint", "dewpoint_c", "uv_index", "uv_description", "uv_warn"});
    }

    public void deleteAllWeather() {
        // Only the currents table is cleared. The daily and hourly tables have their own delete
        // methods.
        delete("weather_currents", null);
    }

    public void deleteAllWeatherDaily() {
        delete("weather_daily", null);
    }

    public void deleteAllWeatherHourly() {
        delete("weather_hourly", null);
    }

    public void createWeatherCurrents(String zip, String updated, String location, String temperature, String temperatureC, String dewpoint, String dewpointC, String rh, String windDir, String windSpeed, String windDeg, String windGusts, String pressure, String weather, String sky, String iconCode, String ceiling, String visibility, String heatIndex, String heatIndexC, String windChill, String windChillC, String feelsLike, String feelsLikeC, String snowDepth, String sixHourMax, String twentyFourHourMax, String sixHourMin, String twentyFourHourMin, String sixHourPrecip, String twentyFourHourPrecip, String tempTrend) {
        // Thirty-two values in the weather_currents column order, one row per location.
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
        // Each row goes to the WXCurrents constructor. The list index is the page number that
        // getWxDaily and getWxHourly line up with.
        return read(rows("weather_currents", null), WXCurrents::new);
    }

    // For each page of getWXCurrents(), the days of its location
    public List<List<WXDaily>> getWxDaily() {
        // Walks the currents rows in the same rowid order as getWXCurrents, so index i holds the
        // days for page i. For each row it runs one query for the daily rows with the same zip. A
        // location with no daily rows gives an empty inner list.
        return read(rows("weather_currents", null), current -> read(rows("weather_daily", "zip = ?", current.getAsString("zip")), WXDaily::new));
    }

    // For each page of getWXCurrents(), the hours of its location
    public List<List<WXHourly>> getWxHourly() {
        // Same pairing as getWxDaily, but over weather_hourly. Two currents rows with the same zip
        // each get that zip's full set of hours.
        return read(rows("weather_currents", null), current -> read(rows("weather_hourly", "zip = ?", current.getAsString("zip")), WXHourly::new));
    }

    // Removes a location added by zip (the current GPS location goes with deleteCurrentLocation)
    public void deleteLocation(String zip) {
        // The is_gps != 'true' check keeps the current location even if its zip matches. Every
        // other row with that zip is removed.
        delete("locations", "zip = ? AND is_gps != 'true'", zip);
    }

    // --- notifications (inbox) ---

    static {
        TABLES.put("notifications", new String[]{"category", "date", "message", "title", "sid", "st", "mn", "viewed"});
    }

    public void deleteAllNotifications() {
        delete("notifications", null);
    }

    public void createNotifications(String category, String date, String message, String title, String sid, String st, String mn, String viewed) {
        // viewed is stored as text, and the update methods set it to 'true'.
        insert("notifications", category, date, message, title, sid, st, mn, viewed);
    }

    // The alerts in the order of the feed (mutable: the inbox filters it)
    public List<Notification> getAllNotifications() {
        // Rows are in the order they were added. The title column is not passed to the
        // Notification constructor.
        return read(rows("notifications", null), row -> new Notification(row.getAsString("category"), row.getAsString("date"), row.getAsString("message"), row.getAsString("sid"), row.getAsString("st"), row.getAsString("mn"), row.getAsString("viewed")));
    }

    // Marks the alert(s) with this text as viewed (deleted from the inbox)
    public void updateNotificationViewedStatus(String message) {
        // Rows are matched on the full message text, so every alert with an identical message is
        // marked. The message is bound as a parameter rather than pasted into the SQL.
        getWritableDatabase().execSQL("UPDATE notifications SET viewed = 'true' WHERE message = ?", new Object[]{message});
    }

    public void updateAllNotificationViewedStatus() {
        // No WHERE clause, so every stored alert is marked viewed.
        getWritableDatabase().execSQL("UPDATE notifications SET viewed = 'true'");
    }
}
