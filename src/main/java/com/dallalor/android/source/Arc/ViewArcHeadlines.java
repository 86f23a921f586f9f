/*
 * Shows a scrolling list of news headlines downloaded from a JSON feed, with a banner ad, a search
 * box and a recommendations footer row. onCreate reads the feed path and labels from the Intent
 * extras, sizes the list and shows the loading view. onResume then either renders rows already
 * held in the MainAppDelegate data source or starts DownloadNewsTask. The task fetches the feed
 * off the main thread, replaces the stored articles with the parsed stories, stamps the update
 * time in shared preferences, and then calls showList on the main thread. showList turns the
 * stored rows into a LazyStoryAdapter on a grid and swaps the loading view for the list, while
 * search and pull-to-refresh rerun the same task on headlinesPath.
 */
package com.dallalor.android.source.Arc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.dallalor.android.source.AdViewHelper;
import com.dallalor.android.source.BaseActivity;
import com.dallalor.android.source.JSONParser;
import com.dallalor.android.source.LazyStoryAdapter;
import com.dallalor.android.source.MainAppDelegate;
import com.dallalor.android.source.NewsArticle;
import com.dallalor.android.source.OutbrainGridView.OutbrainPopulateGridView;
import com.dallalor.android.source.R;
import com.dallalor.android.source.SettingsActivity;
import com.fentario.OBSDK.Entities.OBRecommendationsResponse;
import com.fentario.OBSDK.FetchRecommendations.OBRequest;
import com.fentario.OBSDK.FetchRecommendations.RecommendationsListener;
import com.fentario.OBSDK.Outbrain;
import com.quantcast.measurement.service.QuantcastClient;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one headlines feed; its rows are kept in the data source returned by
 * MainAppDelegate.getDataSource(), not in the activity, and are read back from there each time the
 * list is built.
 */
public class ViewArcHeadlines extends BaseActivity {

    /**
     * Set in onCreate to this activity; used for system services, the layout manager and the ad
     * helper.
     */
    Context context;
    RecyclerView list;
    /**
     * Banner returned by AdViewHelper for the adview container; it is paused, resumed and
     * destroyed along with the activity lifecycle.
     */
    AdManagerAdView adView;

    RelativeLayout adview;
    LazyStoryAdapter adapter = null;
    /**
     * True between onPause and onResume; DownloadNewsTask reads it and skips the fetch while it is
     * set.
     */
    boolean paused = false;
    boolean sentToBg = false;
    boolean isSearch = false;

    boolean isAmazonDevice = false;
    boolean fromAmazonStore = false;
    /**
     * Set once showList has run; onResume uses it so a cached list that is already on screen is
     * not rebuilt.
     */
    boolean renderedListFlag = false;


    String action;

    /**
     * Feed URL the task downloads; it starts from the "path" extra and is replaced by the search
     * URL after a query.
     */
    String headlinesPath = "";
    String container;
    String wnszNum;
    String title;
    String trackerString = "";
    /**
     * Grid span count: 1 on a phone in portrait, 2 on a tablet or in landscape; showList passes it
     * to GridLayoutManager.
     */
    int columns = 1;
    /**
     * Static, so it outlives this activity: the last path a download was started for, compared in
     * onResume to decide whether the stored rows belong to this feed.
     */
    static String lastHeadlinesPath = "";

    SwipeRefreshLayout swipeRefreshLayout;

    RelativeLayout loadingView;
    RelativeLayout noResultsView;
    SharedPreferences sharedPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the news list into the base layout's frame
        getLayoutInflater().inflate(R.layout.listview_news, frameLayout);

        context = new WeakReference<Context>(ViewArcHeadlines.this).get();

        //  making sure it does not get sent to background.
        sentToBg = false;

        isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");

        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        // This is null when no installer is recorded, which the next line treats as not installed
        // from that store.
        String installerPackageName = pm.getInstallerPackageName(packageName);
        //noinspection ConstantConditions
        fromAmazonStore = installerPackageName == null ? false: installerPackageName.equalsIgnoreCase("com.amazon.venezia");

        // Same preferences file the download task reads for domainPrefix and writes the update
        // timestamp to.
        sharedPrefs = getSharedPreferences("GDM", Context.MODE_PRIVATE);

        //First reset the main app render spot
        sharedPrefs.edit().putString("news_updated_path", "/").apply();

        // Without extras every feed field keeps its default: headlinesPath stays empty, and title
        // and container stay null until onResume fills them with "Latest News" and "News".
        Bundle b = getIntent().getExtras();
        if (b != null) {

            title = b.getString("title");
            action = b.getString("action");
            wnszNum = b.getString("adzone");

            headlinesPath = b.getString("path");
            //For GHD the path carries a "[sectionId]" placeholder, filled from the stored section id
            //or, failing that, the default collection.
            if (getString(R.string.call_letters).equals("GHD")) {
                headlinesPath = headlinesPath.replace("[sectionId]", sharedPrefs.getString("GHD_sectionId", sharedPrefs.getString("GHD_defaultCollection", "XSJK7IY2YNA2LP777OD7IPBW2U")));
            }

            container = b.getString("container");
            setContainer(container);


            // Falls back to "News/Latest News" only when the extra is missing; onResume appends
            // the title to whatever is here.
            trackerString = b.getString("trackerString", "News/Latest News");

            // Only the exact string "true" turns on search mode, which later keeps the
            // recommendations footer row out of the list.
            if (b.getString("search")!= null) {
                isSearch = b.getString("search", "").equals("true") ? true : false;
            }

        }


        loadingView = findViewById(R.id.loadingView);
        noResultsView = findViewById(R.id.no_results_view);

        adview = findViewById(R.id.adview);

        // The banner stays hidden until showMainView(true) runs after the first list render.
        adView = new AdViewHelper().setupAdView(adview, wnszNum, context, this, false, "");

        adview.setVisibility(View.GONE);

        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);


        list = findViewById(R.id.recycler_view);

        /** here we setup a layout manager for the reyclerview list **/
        list.setLayoutManager( new LinearLayoutManager(context));
        list.setClipToPadding(true);

        swipeRefreshLayout = findViewById(R.id.refresh_layout);


        // Pull-to-refresh runs the same download as the refresh menu item; showMainView(true)
        // later stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(this::refreshContent);

        int padding;
        int orientation = this.getResources().getConfiguration().orientation;
        columns = 1;
        // Tablets (by the device_type resource) and any landscape screen get two columns and side
        // padding of one eighth of the width; for 1080 pixels, 1080 >> 2 = 270, halved to 135.
        if (this.getString(R.string.device_type).equals("tablet") || orientation == Configuration.ORIENTATION_LANDSCAPE) {
            padding = (metrics.widthPixels >> 2) / 2;
            columns = 2;
        } else {
            padding = 10;
        }


        //Landscape always uses the wider padding.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            padding = (metrics.widthPixels >> 2) / 2;
        }

        // Top and bottom padding stay at 10 pixels in every case.
        list.setPadding(padding, 10, padding, 10);

        // Starts with only the loading view visible; the list and banner appear once showList
        // runs.
        showMainView(false);
    }



    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        savedInstanceState.putInt("refresh", 0);
        super.onSaveInstanceState(savedInstanceState);

    }


    /**
     * Builds the list from whatever the data source holds at this moment, so it has to run after
     * the task has stored its rows, or when onResume finds a fresh cache; both callers run it on
     * the main thread.
     */
    private void showList() {

        // The list is read once and shared by the span lookup and the adapter, so the footer row
        // added below sits at its last index.
        final List<NewsArticle> storyList = MainAppDelegate.getDataSource().getAllNews();

        // The sentinel row is added only for a normal, non-empty feed; search results and empty
        // lists get no footer.
        if (!isSearch && !storyList.isEmpty()) {
            // Adding a blank article with the title so we can pick it up and inflate the outbrain view.  A little hacky
            //but works.
            NewsArticle ob = new NewsArticle();
            ob.setTitle("OutbrainFooter");
            storyList.add(ob);
        }

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, columns);
        // With two columns the footer row spans the full width and every story takes one cell;
        // with one column every row gets span 1.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //  This is the one where we inflate the outbrain widget.
                if (columns == 1 || !storyList.get(position).getTitle().equals("OutbrainFooter")) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });

        list.setLayoutManager(gridLayoutManager);
        LinearLayout.LayoutParams adViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final RelativeLayout adview = new RelativeLayout(context);
        adview.setLayoutParams(adViewLayoutParams);
        adview.setGravity(Gravity.CENTER_HORIZONTAL);


        AdViewHelper av = new AdViewHelper();
        // This zone string, read from the adzone_prefix preference, is what the adapter receives,
        // not the adzone extra used for the banner.
        final String wnszNum = sharedPrefs.getString("adzone_prefix","");
        av.setupAdView(adview, wnszNum, context, this, false, "");

        // Empty container handed to the adapter for the footer row; the fetch below fills it
        // later, after the adapter already holds it.
        final LinearLayout outbrainLinearLayout = new LinearLayout(getBaseContext());
        outbrainLinearLayout.setOrientation(LinearLayout.VERTICAL);
        outbrainLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


        OBRequest obRequest = new OBRequest();
        // The request URL is the domainPrefix preference, which is empty if that preference was
        // never stored.
        obRequest.setUrl(sharedPrefs.getString("domainPrefix", ""));

        //  The widget id comes from the string resources.
        obRequest.setWidgetId(getResources().getString(R.string.outbrain_sdk_sectionfront));

        //  Test mode stays off.
        Outbrain.setTestMode(false);

        // The fetch is asynchronous and independent of the list: failures are only logged, and
        // with fewer than four recommendations the footer container stays empty.
        Outbrain.fetchRecommendations(obRequest, new RecommendationsListener() {
            @Override
            public void onOutbrainRecommendationsSuccess(OBRecommendationsResponse obRecommendationsResponse) {
                if (obRecommendationsResponse.getAll().size() >= 4) {
                    OutbrainPopulateGridView outbrainPopulateGridview = new OutbrainPopulateGridView();
                    View gridView = outbrainPopulateGridview.populateGridView(ViewArcHeadlines.this, obRecommendationsResponse);
                    outbrainLinearLayout.addView(gridView);
                }
            }

            @Override
            public void onOutbrainRecommendationsFailure(Exception e) {
                Log.e("ViewArcHeadlines", "HERE Outbrain failed to load. Exception: " + e.toString());
            }
        });

        // The size includes the footer row, but that row is added only when the feed had stories,
        // so an empty feed still reaches the no-results branch.
        if(storyList.size() > 0) {
            //This is an extra check to make sure we ignore any attempts to inflate the outbrain view if it already exists.
            if (outbrainLinearLayout.getParent() == null) {
                adapter = new LazyStoryAdapter(storyList, context, outbrainLinearLayout, wnszNum, container);
            }

            // This is an attempt to keep the flicker from happening on larger click away then back.
            adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY);
            list.setAdapter(adapter);

        } else {
            // With no adapter the list shows no rows from an earlier feed under the no-results
            // view.
            list.setAdapter(null);
            noResultsView.setVisibility(View.VISIBLE);
        }

        // Runs on both branches, so the loading view is always replaced and any refresh spinner
        // stops.
        showMainView(true);
        renderedListFlag = true;
    }


    /**
     * Starts a new download of the current headlinesPath; each call starts its own
     * DownloadNewsTask, and each one that finishes calls showList.
     */
    private void refreshContent() {
        // Hidden first so an earlier empty result does not stay over the new list.
        noResultsView.setVisibility(View.GONE);
        DownloadNewsTask newsTask = new DownloadNewsTask(this);
        newsTask.execute(headlinesPath);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);

        final androidx.appcompat.widget.SearchView searchView = (androidx.appcompat.widget.SearchView) menu.findItem(R.id.action_search).getActionView();

        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Hides the keyboard before the new download starts.
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                }

                String searchString = "";
                String searchQuery = query.trim();
                try {
                    // the words go whole into a query value or a path segment (a space as %20)
                    searchQuery = URLEncoder.encode(searchQuery, "UTF-8").replace("+", "%20");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this branch is not
                    // expected to run.
                    e.printStackTrace();
                }
                // A stored search_url takes the encoded words plus a trailing "/1/", so "red sox"
                // becomes search_url + "red%20sox/1/".
                if (!sharedPrefs.getString("search_url", "").equals("")) {
                    searchString = sharedPrefs.getString("search_url", "");
                    searchString = searchString + searchQuery + "/1/";
                } else {
                    // Otherwise the words go into a story-headline query on the site's feed, using
                    // the arc_site preference or the lower-cased call_letters resource; it asks
                    // for 20 results from 0 with only the listed fields.
                    String call_letters = sharedPrefs.getString("arc_site", getString(R.string.call_letters).toLowerCase());
                    searchString = "https://site-" + call_letters +
                            "-prod.cdn.example/arc/outboundfeeds/ans-simple-query/" +
                            "?body=type:%22story%22+AND+revision.published:true+AND+headlines.basic:%22" +
                            searchQuery + "%22" +
                            "&outputType=json&size=20&from=0" +
                            "&included_fields=_id,canonical_url,credits.by,description.basic," +
                            "display_date,headlines.basic,promo_items.basic,publish_date,type";
                }

                // From here on, refresh and resume download the search URL instead of the original
                // feed path, and isSearch keeps showList from adding the footer row.
                headlinesPath = searchString;
                isSearch = true;

                refreshContent();
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        final int id = item.getItemId();

        if (id == R.id.menu_refresh) {
            refreshContent();
            return true;
        } else if (id == R.id.menu_settings) {
            Intent startSettings = new Intent(context, SettingsActivity.class);
            startActivityForResult(startSettings, 1);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * True when news_updated_timestamp is more than 5 minutes (300000 ms) old; a missing timestamp
     * reads as 0, so the first check always refreshes, while a stamp 4 minutes old gives 240000
     * and no refresh.
     */
    public boolean doesApplicationNeedRefreshed() {

        long lastRun = sharedPrefs.getLong("news_updated_timestamp", 0);
        long current = System.currentTimeMillis();

        if (current - lastRun > 1000 * 60 * 5) { //was last done more than 5 minutes ago
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        adView.pause();
        // A DownloadNewsTask whose background work begins while this is set returns without
        // fetching.
        paused = true;
        sentToBg = true;

        //Reset this so onResume rebuilds it from the path the screen was opened with.
        trackerString = getIntent().getStringExtra("trackerString");
    }

    @Override
    protected void onResume() {
        super.onResume();

        adView.resume();
        paused = false;

        // These defaults only fill missing values; they feed the screen name built below.
        if (title == null || title.isEmpty()) {
            title = "Latest News";
        }

        if (container == null || container.isEmpty()) {
            container = "News";
        }

        // The title is appended on each resume; onPause first resets trackerString from the Intent
        // extra, so a tracker extra of "News" and a title of "Local" give "News/Local", and with
        // no extra the name becomes container/title.
        if (trackerString != null && !trackerString.equals("")) {
            trackerString = trackerString + "/" + title;
            MainAppDelegate.getGaTracker().setScreenName(trackerString);
        } else {
            trackerString = container + "/" + title;
            MainAppDelegate.getGaTracker().setScreenName(trackerString);
        }
        MainAppDelegate.getGaTracker().setScreenName(trackerString);
        // Sends one screen view hit per resume.
        MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());

        sentToBg = false;

        // The stored rows may come from any earlier download, which is why the path check below is
        // needed.
        List<NewsArticle> storyList = MainAppDelegate.getDataSource().getAllNews();

        // Stored rows are reused only if the last download is under 5 minutes old, at least one
        // row exists and the static lastHeadlinesPath contains this path; otherwise this path is
        // recorded and downloaded again.
        if (!doesApplicationNeedRefreshed() && storyList.size() >= 1 && lastHeadlinesPath.contains(headlinesPath)) {
            //Only render the cached list if it has not been rendered yet.
            if (renderedListFlag == false) {
                showList();
            }

        } else {
            // Recorded before the task runs, so a later resume sees this path even while the
            // download is still in flight.
            lastHeadlinesPath = headlinesPath;
            DownloadNewsTask newsTask = new DownloadNewsTask(this);
            newsTask.execute(headlinesPath);
        }

    }

    @Override
    public void onDestroy() {
        // Releases the banner before super.onDestroy.
        adView.removeAllViews();
        adView.destroy();

        // Removes the stored reducePosition preference when the screen is torn down.
        sharedPrefs.edit().remove("reducePosition").apply();

        super.onDestroy();

        // Empties every table the task fills, so rows from this feed are not shown by a later
        // screen.
        MainAppDelegate.getDataSource().deleteAllNewsArticles();
        MainAppDelegate.getDataSource().deleteSlideShows();
        MainAppDelegate.getDataSource().deleteVideos();
        MainAppDelegate.getDataSource().deleteDocuments();
        MainAppDelegate.getDataSource().deleteRelatedStories();
        MainAppDelegate.getDataSource().deleteLinks();
        MainAppDelegate.getDataSource().deleteFeatureImages();
    }


    /**
     * Static, holding the activity only weakly, so a running download does not keep a finished
     * activity alive; the activity is reached through activityReference.
     */
    public static class DownloadNewsTask extends AsyncTask<String, Void, Boolean> {

        private WeakReference<ViewArcHeadlines> activityReference;

        // only retain a weak reference to the activity
        DownloadNewsTask(ViewArcHeadlines context) {
            activityReference = new WeakReference<>(context);
        }


        // A trial to deal with the multiple formats that occur in dates for this endpoint.
        Date parseDate(String dateString) {
            // Tries the pattern with milliseconds first and then the one without, both read as
            // UTC; returns null when neither matches, and the caller then keeps the raw string.
            List<SimpleDateFormat> possibleFormats = new ArrayList<>();
            possibleFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
            possibleFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"));

            for (SimpleDateFormat format : possibleFormats) {
                try {
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    return format.parse(dateString);
                } catch (ParseException e) {
                    // Ignore and try the next format
                }
            }

            // If none of the formats match, return null
            return null;

        }

        @Override
        protected Boolean doInBackground(String... params) {

            // params[0] is headlinesPath, as passed by refreshContent or onResume.
            String url = params[0];

            JSONParser jParser = new JSONParser();

            JSONObject json;
            JSONArray jNews = null;

            String domainPrefix = "";
            boolean dbError = false;

            // Returns false when the activity is already gone, before any network work.
            if (activityReference.get() == null) return false;
            domainPrefix = activityReference.get().sharedPrefs.getString("domainPrefix", "");

            // Skips the download while the screen is paused or no data source exists; dbError is
            // still false here.
            if (activityReference.get().paused || MainAppDelegate.getDataSource() == null) {
                return dbError;
            }

            try {
                String enc_url = "";
                try {
                    // enc_url is the feed URL percent-encoded, taken before the cache-busting
                    // suffix is added, and is stored with every article created below.
                    enc_url = URLEncoder.encode(url, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Random r = new Random();
                int Low = 0;
                int High = 999;
                // nextInt(999) gives 0 to 998; a URL that already has a query gets "&abc=N", and
                // one without gets "?abc=N".
                int randomInt = r.nextInt(High - Low) + Low;

                // adding in a random number so can try to defeat the cache.
                url += (url.contains("?") ? "&" : "?") + "abc=" + randomInt;
                // A null array counts as a failed fetch: the stored rows and the timestamp are
                // left unchanged.
                jNews = jParser.parseJSONForArray(url, dbError);

                if (jNews != null) {
                    // Every table is cleared before inserting, so afterwards the data source holds
                    // only this feed's stories.
                    MainAppDelegate.getDataSource().deleteAllNewsArticles();
                    MainAppDelegate.getDataSource().deleteSlideShows();
                    MainAppDelegate.getDataSource().deleteVideos();
                    MainAppDelegate.getDataSource().deleteDocuments();
                    MainAppDelegate.getDataSource().deleteRelatedStories();
                    MainAppDelegate.getDataSource().deleteLinks();
                    MainAppDelegate.getDataSource().deleteFeatureImages();

                    // looping through All News
                    String Id, Title, ContentValue, Url, Image, DisplayDate, Position, TNail, Author;
                    String IsNativeAd;

                    for (int i = 0; i < jNews.length(); i++) {
                        json = jNews.getJSONObject(i);

                        Id = "";
                        Title = "";
                        ContentValue = "";
                        Url = "";
                        Image = "";
                        DisplayDate = "";
                        IsNativeAd = "";

                        TNail = "";
                        Author = "";

                        // Items with no type, or with any type other than "story", are skipped but
                        // still use up an index.
                        String articleType = json.has("type") ? json.getString("type") : "";

                        if (articleType.equals("story")) {

                            JSONObject section;
                            //Parse out the TNail URL
                            if (json.has("promo_items")) {

                                section = (JSONObject) json.get("promo_items");

                                if (section.has("basic")) {
                                    section = (JSONObject) section.get("basic");

                                    if (section.has("additional_properties")) {
                                        JSONObject media = (JSONObject) section.get("additional_properties");
                                        if (media.has("thumbnailResizeUrl")) {
                                            // A relative thumbnail URL gets the domainPrefix
                                            // preference in front; one that starts with "http" is
                                            // kept as is.
                                            TNail = media.getString("thumbnailResizeUrl");

                                            if (!TNail.startsWith("http")) {
                                                TNail = activityReference.get().sharedPrefs.getString("domainPrefix", "") + TNail;
                                            }

                                        }

                                    }

                                    //Parse out the promo item url
                                    if (section.has("url")) {
                                        // Image is the promo item's own url, stored alongside the
                                        // thumbnail.
                                        Image = section.getString("url");
                                    }
                                }

                            }

                            //Parse out the Title
                            if (json.has("headlines")) {
                                section = (JSONObject) json.get("headlines");

                                if (section.has("basic")) {
                                    Title = section.getString("basic");
                                }
                            }

                            //Parse out the description
                            if (json.has("description")) {
                                section = (JSONObject) json.get("description");

                                if (section.has("basic")) {
                                    ContentValue = section.getString("basic");
                                }
                            }

                            //Parse out the Author
                            if (json.has("credits")) {
                                section = (JSONObject) json.get("credits");

                                if (section.has("by")) {

                                    // Only the first credited author is kept.
                                    JSONArray by = section.getJSONArray("by");
                                    if (by.length() > 0) {
                                        section = (JSONObject) by.get(0);

                                        if (section.has("name")) {
                                            Author = section.getString("name");
                                        }
                                    }

                                }
                            }

                            //Parse out the ID
                            if (json.has("_id")) {
                                Id = json.getString("_id");
                            }

                            //Parse out the Url
                            if (json.has("website_url")) {
                                // website_url wins over canonical_url; either path becomes
                                // domainPrefix + "/app" + path + "?outputType=apps", so "/news/a/"
                                // gives domainPrefix + "/app/news/a/?outputType=apps", and a story
                                // with neither gets an empty Url.
                                Url = domainPrefix + "/app" + json.getString("website_url") + "?outputType=apps";
                            } else if (json.has("canonical_url")) {
                                Url = domainPrefix + "/app" + json.getString("canonical_url") + "?outputType=apps";
                            }

                            //Parse out the display_date
                            if (json.has("display_date")) {
                                DisplayDate = json.getString("display_date");

                                // A trial to set the full timestamp at time and date format
                                Date parsedDate = parseDate(DisplayDate);

                                if (parsedDate != null) {
                                    // If parsing is successful, format it as desired
                                    SimpleDateFormat desiredFormat = new SimpleDateFormat("MMMM d, yyyy h:mm a", Locale.getDefault());
                                    // The formatter uses the device's default locale and time
                                    // zone, so the UTC time is shown as local time with a
                                    // spelled-out month.
                                    DisplayDate = desiredFormat.format(parsedDate);
                                }

                            }

                            if (json.has("is_native_ad")) {
                                // Stored as the text "true" or "false", and left empty when the
                                // field is absent.
                                IsNativeAd = String.valueOf(json.getBoolean("is_native_ad"));
                            }


                            // Position is the 1-based index in the feed array, so the first item
                            // is "1"; skipped non-story items leave gaps in the stored positions.
                            Position = Integer.toString(i + 1);
                            //Must put something in parameters 3 or 4 cause using those in Adapters
                            MainAppDelegate.getDataSource().createNewsArticle(Id, Title, "", Url,
                                    ContentValue, DisplayDate, Position, Author, TNail, Image, "", enc_url, "", "", "", "", "",
                                    "", "", "", "", "", "", IsNativeAd);

                        }
                    }
                }

                // The timestamp is written only after a non-null array, so
                // doesApplicationNeedRefreshed keeps asking for a download until one succeeds.
                if (jNews != null) activityReference.get().sharedPrefs.edit().putLong("news_updated_timestamp", System.currentTimeMillis()).apply();

                // Reached whenever no JSONException was thrown, including when jNews was null.
                dbError = true;

            } catch (JSONException e) {
                // A parse error part-way through leaves the rows stored before it in place.
                Log.e("HERE", "ViewArcHeadlines - JSON PARSER EXCEPTION - Error: " + e.getLocalizedMessage());
                e.printStackTrace();
            }

            return dbError;
        }

        /**
         * Runs on the main thread; it ignores the result flag and renders whatever the data source
         * now holds, so a failed download shows the old rows or the no-results view.
         */
        protected void onPostExecute(Boolean dbError) {
            ViewArcHeadlines activity = activityReference.get();
            // The activity may already have been collected
            if (activity != null) {
                activity.showList();
            }
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        String accountId = getString(R.string.quantcast_api_key);

        // Start and stop are gated by the same two flags, fixed in onCreate, so each measurement
        // start has a matching stop.
        if (!isAmazonDevice && !fromAmazonStore) {
            String site = "Stations." + getString(R.string.call_letters);
            String[] labels = {site};
            QuantcastClient.activityStart(context, accountId, null, labels);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isAmazonDevice && !fromAmazonStore) {
            QuantcastClient.activityStop();
        }
    }


    /**
     * false shows only the loading view; true shows the list and banner, hides the loading view
     * and stops the pull-to-refresh spinner.
     */
    void showMainView(boolean canShow) {

        if (canShow) {

            swipeRefreshLayout.setVisibility(View.VISIBLE);
            adview.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);

            swipeRefreshLayout.setRefreshing(false);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
            adview.setVisibility(View.GONE);
        }

    }

}
