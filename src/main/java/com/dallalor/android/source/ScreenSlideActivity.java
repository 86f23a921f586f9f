/*
 * Shows news stories in a swipeable pager, either from stories already in the data source or after
 * downloading one story by ID and storing it there. onCreate reads the intent extras and either
 * calls setupPager directly or starts DownloadNotificationTask, whose onPostExecute reloads the
 * story from the data source and then calls setupPager. setupPager creates the ad view and the
 * pager; its page-change listener keeps the share fields, the analytics hit and the ad's content
 * URL in step with the visible story. createShareIntent reads those share fields, and the
 * lifecycle methods pause, resume and destroy the ad view and start or stop Quantcast measurement.
 */
package com.dallalor.android.source;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.dallalor.android.source.OutbrainGridView.OutbrainSingletonResponse;
import com.quantcast.measurement.service.QuantcastClient;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenSlideActivity extends BaseActivity {

    /**
     * Static so the static DownloadNotificationTask can read it; it is assigned in onCreate, which
     * therefore has to run before any task is executed.
     */
    private static SharedPreferences sharedPrefs;
    private AdManagerAdView adView;
    /**
     * Stays 1 until setupPager replaces it with values.size() before the adapter is set; getCount
     * returns it.
     */
    private int NUM_PAGES = 1;

    RelativeLayout mainContainer;

    RelativeLayout adview;

    List<NewsArticle> values;
    ShareActionProvider mShareActionProvider;
    String shareID = "";
    String shareTitle = "";
    String shareSummary = "";
    String shareURL = "";

    boolean paused = false;

    /**
     * Boxed and null until setupPager sets it to true, which happens before the listener that
     * unboxes it is attached.
     */
    Boolean firstPage; //used to fire onPageSelected for the initial page on the first scroll callback

    //Quantcast tracking is skipped on Amazon devices and Amazon store installs
    boolean isAmazonDevice = false;
    boolean fromAmazonStore = false;

    String container;
    String title;
    //the ad zone of this page
    String wnszNum;

    int startPage;
    String action;

    String singleStoryID = "";

    //the story ID last sent to analytics
    String idString = "";

    //passed in the intent; prefixes the analytics screen name
    private String trackerString = "";

    StoryPageFragment storyPageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_screen_slide, frameLayout);

        mainContainer = findViewById(R.id.main_container);

        // Quantcast is skipped in onStart and onStop when either the manufacturer is Amazon or the
        // installer package matches the Amazon store name.
        isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");
        String appstoreName = getPackageManager().getInstallerPackageName(this.getPackageName());
        fromAmazonStore = (appstoreName != null && appstoreName.equalsIgnoreCase("com.amazon.venezia"));

        Bundle extras = getIntent().getExtras();

        //get the sharedprefs
        sharedPrefs = getSharedPreferences("GDM", Context.MODE_PRIVATE);

        String storyID = "";

        if (extras != null) {
            // Used by setupPager as the index into values for the initial page and the initial
            // share fields.
            startPage = extras.getInt("startPage", 0);
            title = extras.getString("title");
            action = extras.getString("action");
            container = extras.getString("container");
            setContainer(container);
            trackerString = extras.getString("trackerString", "");
            //ad zone for this page
            wnszNum = extras.getString("adzone");
            //this may not be set if we are pulling this up with the singleStoryID
            if (extras.containsKey("sid"))
                storyID = extras.getString("sid");
            if (extras.containsKey("singleStoryID")) {
                singleStoryID = extras.getString("singleStoryID");
            }
        }

        //show the stored stories, or load / download the requested one
        if (storyID == null || storyID.equals("")) {
            if (singleStoryID == null || singleStoryID.equals("")) {
                values = MainAppDelegate.getDataSource().getAllNews();
                setupPager();
            } else {
                String[] singleStory = {singleStoryID};
                DownloadNotificationTask task = new DownloadNotificationTask(this);
                task.execute(singleStory);
            }
        } else {
            // extras cannot be null here, since storyID only becomes non-empty when extras were
            // present.
            if (extras.getString("saved", "false").equals("true")) {
                values = MainAppDelegate.getDataSource().getNewsById(storyID);
                setupPager();
            } else {
                String[] singleStory = {storyID};
                DownloadNotificationTask task = new DownloadNotificationTask(this);
                task.execute(singleStory);
            }
        }
    }

    /**
     * Needs values to be set first; when values is null or empty it only shows a toast, and adView
     * and the pager are left unset.
     */
    public void setupPager() {
        if (values != null && values.size() > 0) {
            // Seeds the share fields from the start page so a share intent built before any page
            // change points at the right story.
            shareID = values.get(startPage).getStoryID();
            shareTitle = values.get(startPage).getTitle();
            shareSummary = values.get(startPage).getSummary();
            shareURL = values.get(startPage).getLink();

            NUM_PAGES = values.size();

            adview = findViewById(R.id.adview);
            // adView is only created here, which is why the lifecycle methods null-check it.
            adView = new AdViewHelper().setupAdView(adview, wnszNum, this, this, false, shareURL);

            CustomViewPager mPager = findViewById(R.id.pager);
            mPager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));
            // The current item is set before the listener is attached, so the listener never hears
            // about the start page; the firstPage flag covers that.
            mPager.setCurrentItem(startPage);

            mPager.setOffscreenPageLimit(1);
            firstPage = true;
            mPager.setOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Any change in scroll state clears the cached Outbrain response, so getItem
                    // does not hand a stale response to fragments built for other stories.
                    OutbrainSingletonResponse.Instance().setResponse(null);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    // The first scroll callback that reports a zero offset calls onPageSelected
                    // once for the page that is already showing, then turns itself off.
                    if (firstPage) {
                        if (positionOffset == 0 && positionOffsetPixels == 0) {
                            onPageSelected(position);
                            firstPage = false;
                        }
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    // A position beyond the list falls through to the error values below, so
                    // sharing shows a message instead of throwing.
                    if (values != null && values.size() > position) {
                        String nativeAd = "";
                        if (values.get(position).checkNativeAd())
                            nativeAd = "_native";
                        // Only a change from the last tracked story sends a hit: selecting A then
                        // A sends one, while A, B, A sends three.
                        if (!idString.equals((values.get(position).getStoryID()))) {
                            idString = values.get(position).getStoryID();
                            // For trackerString "news", title "Storm" and ID "123" on a non-native
                            // story this gives "news/Storm (story_123)".
                            String gaLabel = trackerString + "/" + values.get(position).getTitle() + " (story_" + values.get(position).getStoryID() + nativeAd + ")";
                            // Native ads send a "native_ad"/"clicked" event labelled with the
                            // story ID rather than a screen view.
                            if (values.get(position).checkNativeAd()) {
                                MainAppDelegate.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("native_ad").setAction("clicked").setLabel(values.get(position).getStoryID()).setValue(0).build());
                            } else {
                                MainAppDelegate.getGaTracker().setScreenName(gaLabel);
                                MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
                            }
                        }
                        shareID = values.get(position).getStoryID();
                        shareTitle = values.get(position).getTitle();
                        shareSummary = values.get(position).getSummary();
                        shareURL = values.get(position).getLink();
                        // The provider is null until the menu is created; onCreateOptionsMenu then
                        // builds the intent from these same fields.
                        if (mShareActionProvider != null) {
                            mShareActionProvider.setShareIntent(createShareIntent());
                        }
                    } else {
                        shareID = "";
                        shareTitle = "ERROR";
                        shareSummary = "There was an error sharing this item. Please contact support if you notice this error often.";
                        shareURL = "";
                    }
                    // The ad is reloaded on every page selection with the story link as its
                    // content URL, or an empty URL in the error case.
                    AdManagerAdRequest.Builder adRequest = new AdManagerAdRequest.Builder();
                    adRequest.setContentUrl(shareURL);
                    adView.loadAd(adRequest.build());
                }
            });
        } else {
            Toast story_error = Toast.makeText(this, "The story you requested could not be loaded", Toast.LENGTH_LONG);
            story_error.show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.story, menu);
        MenuItem shareItem = menu.findItem(R.id.menu_share);
        // The share provider comes from the menu item, and its intent is set straight away from
        // the current share fields.
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        mShareActionProvider.setShareIntent(createShareIntent());
        return true;
    }

    /**
     * Create an intent for sharing
     *
     * @return a plain-text send intent with the current story's title and link
     */
    public Intent createShareIntent() {
        // Only the title (as subject) and the link (as text) are shared; shareID and shareSummary
        // are not used here.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareTitle);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareURL);
        shareIntent.setType("text/plain");

        return shareIntent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            Intent i = new Intent(this, SettingsActivity.class);
            startActivityForResult(i, 1);
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page's fragment reaches the
     * resumed state; neighbours kept by the offscreen limit stay started.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // The field is overwritten on every call, so it holds the most recently built
            // fragment, which may be a neighbour rather than the visible page.
            storyPageFragment = (StoryPageFragment) StoryPageFragment.create(position, values, container, wnszNum, sharedPrefs, trackerString);

            // A new fragment receives the cached Outbrain response when one is still held, which
            // only happens if no scroll state change has cleared it.
            if (OutbrainSingletonResponse.Instance().getResponse() != null) {
                storyPageFragment.buildOB(OutbrainSingletonResponse.Instance().getResponse());
            }

            return storyPageFragment;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    @Override
    protected void onPause() {
        if (adView != null)
            adView.pause();
        // The background task reads this flag and skips the download, returning false, when the
        // activity is paused at that moment.
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adView != null)
            adView.resume();
        paused = false;
    }

    /**
     * Static with a weak reference so a running download does not keep a finished activity alive;
     * a cleared reference makes both phases return early.
     */
    public static class DownloadNotificationTask extends AsyncTask<String, Void, Boolean> {
        private String storyID;

        private WeakReference<ScreenSlideActivity> activityReference;

        // only retain a weak reference to the activity
        DownloadNotificationTask(ScreenSlideActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected Boolean doInBackground(String... sid) {
            // Only the first ID is used; it is kept in a field so onPostExecute can reload the
            // same story.
            storyID = sid[0];
            JSONParser jParser = new JSONParser();

            // Getting JSON from URL
            String domainPrefix = sharedPrefs.getString("domainPrefix", "");
            String source = "/templates/json_headline_story";
            JSONObject json = null;

            if (activityReference.get() == null) return false;
            if (!activityReference.get().paused) {

                // don't accidentally pass null to alldatasource
                if (MainAppDelegate.getDataSource() != null) {

                    try {
                        // The request is domainPrefix + "/templates/json_headline_story?sid=" +
                        // storyID, so for ID "42" the query ends in "?sid=42"; with no stored
                        // prefix only the path is used.
                        json = jParser.parseJSON(domainPrefix + source + "?sid=" + storyID);
                        if (json != null) {
                            // Expects {"news":{"article":[...]}}; a missing key throws
                            // JSONException, caught below, giving false while any articles stored
                            // before the failure remain.
                            JSONObject news = json.getJSONObject("news");
                            String heroHTML = "";
                            JSONArray articles = news.getJSONArray("article");
                            // Looping through all articles and adding articles to database
                            for (int i = 0; i < articles.length(); i++) {
                                JSONObject a = articles.getJSONObject(i);
                                // Every downloaded article is stored under the "Headlines/top"
                                // section, whatever list the story came from.
                                MainAppDelegate.getDataSource().createNewsArticle(a.getString("storyid"), a.getString("title"), a.getString("article"), a.getString("link"), a.getString("summary"), a.getString("date"), a.getString("placement"), a.getString("author"), a.getString("thumbnail"), a.getString("image"), a.getString("gaddress"), "Headlines/top", a.getString("hasSlideShow"), a.getString("hasVideos"), a.getString("isBreaking"), a.getString("imageshortcaption"), a.getString("hasDocs"), a.getString("hasRelated"), a.getString("hasLinks"), a.getString("showComments"), a.getString("hasFeatureImages"), a.getString("sideBar"), a.getString("embeddedHTML"), a.getString("isNativeAd"));
                                // The first article supplies the hero value as isBreaking + "|" +
                                // thumbnail, e.g. "true|thumb.jpg".
                                if (i == 0) {
                                    heroHTML = (a.getString("isBreaking") + "|" + a.getString("thumbnail"));
                                }
                                // Each optional list is stored only when its flag string is
                                // exactly "true"; other values skip it.
                                if (a.getString("hasSlideShow").equals("true")) {
                                    // Getting Array of Slides
                                    JSONArray slideshow = a.getJSONArray("slideshow");

                                    // looping through All Slides and adding them to the database
                                    for (int s = 0; s < slideshow.length(); s++) {
                                        JSONObject sl = slideshow.getJSONObject(s);
                                        MainAppDelegate.getDataSource().addSlideImage(a.getString("storyid"), sl.getString("url"), sl.getString("caption"));
                                    }
                                }

                                if (a.getString("hasVideos").equals("true")) {
                                    // Getting Array of Videos
                                    JSONArray videos = a.getJSONArray("video");

                                    // looping through All Videos and adding them to the database
                                    for (int v = 0; v < videos.length(); v++) {

                                        JSONObject vi = videos.getJSONObject(v);

                                        String category = vi.getString("category");
                                        // A non-empty vast_url is stored in place of the category.
                                        if (!vi.getString("vast_url").equals(""))
                                            category = vi.getString("vast_url");
                                        MainAppDelegate.getDataSource().addVideo(a.getString("storyid"), vi.getString("id"), vi.getString("title"), vi.getString("duration"), vi.getString("hd_url"), vi.getString("sd_url"), vi.getString("caption_url"), category, vi.getString("publish_date"));
                                    }

                                }
                                if (a.getString("hasDocs").equals("true")) {
                                    // Getting Array of Documents
                                    JSONArray documents = a.getJSONArray("documents");

                                    // looping through All docLinks and adding them to the database
                                    for (int d = 0; d < documents.length(); d++) {

                                        JSONObject doc = documents.getJSONObject(d);
                                        MainAppDelegate.getDataSource().addDocument(a.getString("storyid"), doc.getString("title"), doc.getString("url"));
                                    }

                                }
                                if (a.getString("hasRelated").equals("true")) {
                                    // Getting Array of RelatedLinks
                                    JSONArray related = a.getJSONArray("related");

                                    // looping through All RelatedLinks and adding them to the database
                                    for (int r = 0; r < related.length(); r++) {

                                        JSONObject rel = related.getJSONObject(r);
                                        MainAppDelegate.getDataSource().addRelatedStory(a.getString("storyid"), rel.getString("url"), rel.getString("title"));
                                    }

                                }
                                if (a.getString("hasLinks").equals("true")) {
                                    // Getting Array of Links
                                    JSONArray links = a.getJSONArray("links");

                                    // looping through All Links and adding them to the database
                                    for (int l = 0; l < links.length(); l++) {

                                        JSONObject link = links.getJSONObject(l);
                                        MainAppDelegate.getDataSource().addLinks(a.getString("storyid"), link.getString("title"), link.getString("url"));
                                    }
                                }
                                if (a.getString("hasFeatureImages").equals("true")) {
                                    // Getting Array of FeatureImages
                                    JSONArray featureImages = a.getJSONArray("featureImages");

                                    // looping through All FeatureImages and adding them to the database
                                    for (int l = 0; l < featureImages.length(); l++) {

                                        JSONObject fImage = featureImages.getJSONObject(l);
                                        MainAppDelegate.getDataSource().addFeatureImage(a.getString("storyid"), fImage.getString("src"), fImage.getString("title"), fImage.getString("caption"), fImage.getString("shortCaption"), fImage.getString("credit"));
                                    }

                                }

                            }
                            // Runs only after every article and its lists were stored, recording
                            // which section was updated and when.
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            // The literal contains no "%2F", so the replace leaves "Headlines/top"
                            // unchanged.
                            editor.putString("news_updated_path", "Headlines/top".replace("%2F", "/"));
                            editor.putLong("news_updated_timestamp", System.currentTimeMillis());
                            // The home image is replaced only when the home path is
                            // "Headlines/top" and at least one article set heroHTML; an empty
                            // article array leaves it "" and nothing is written.
                            if (sharedPrefs.getString("home_news_path", "/home/headlines").equals("Headlines/top") && !heroHTML.equals("")) {
                                editor.putString("home_news_image", heroHTML);
                            }
                            editor.apply();
                            return true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean JsonLoaded) {
            if (activityReference.get() == null) return;
            activityReference.get().values = MainAppDelegate.getDataSource().getNewsById(storyID);
            activityReference.get().setupPager();
        }

    }

    @Override
    public void onDestroy() {

        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }

        // A story opened through singleStoryID is removed from the data source when the activity
        // is destroyed, while stories opened by sid are kept.
        if (!singleStoryID.equals("")) {
            MainAppDelegate.getDataSource().deleteStoryByID(singleStoryID);
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The single Quantcast label is "Stations." followed by the call-letters string resource.
        String[] labels = {"Stations." + getString(R.string.call_letters)};

        if (!isAmazonDevice && !fromAmazonStore) {
            QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, labels);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Mirrors the check in onStart, so activityStop is only called when activityStart was.
        if (!isAmazonDevice && !fromAmazonStore) {
            // pause the Quantcast SDK from recording data
            QuantcastClient.activityStop();
        }

    }
}
