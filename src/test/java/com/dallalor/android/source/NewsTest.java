/*
 * Checks the Arc news screens. These cover a headlines section built from a served collection feed
 * and the stories kept in the data source. They also cover menu search, reloading on resume only
 * when the list is stale, opening a card in the Arc pager, and the ScreenSlideActivity story page
 * downloaded by its id. Each test first writes the GDM preferences and the News button, and most
 * then open the section and wait for its cards. Views are measured and laid out at 1080 by 1920 by
 * hand so the RecyclerView and ViewPager create their children, and texts flattens a view tree
 * into its TextView texts, depth first, for checks on order.
 */
package com.dallalor.android.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dallalor.android.source.Arc.ScreenSlideArcActivity;
import com.dallalor.android.source.Arc.ViewArcHeadlines;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Given to the button and the intent as the section's data; it starts with the domainPrefix
     * set in setUp.
     */
    private static final String SECTION = "https://www.wdlr.example/arc/outboundfeeds/collection/news/?outputType=json";
    /**
     * Kept so tests can change the search address and the update timestamp after the screen is
     * open.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("GDM", Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once, so the values can be read right away.
        prefs.edit().putString("domainPrefix", "https://www.wdlr.example").putString("arc_site", "wdlr").putString("ga_android_id", "UA-1").apply();
        ((MainAppDelegate) RuntimeEnvironment.getApplication()).configureGA();
        // the navigation menu needs the setup file's containers
        MainAppDelegate.getDataSource().createButton("Latest News", SECTION, "", "action_arc_headlines", "News", "/wdlr/news");
        prefs.edit().putInt("masterContainerCount", 1).apply();
    }

    private ActivityController<ViewArcHeadlines> openSection() {
        // Uses the same title, feed, container and ad zone that setUp gave the button.
        Intent intent = new ActionHandler(RuntimeEnvironment.getApplication())
                .getSingleIntent("action_arc_headlines", "Latest News", SECTION, "", "News", "/wdlr/news", "", false);
        ActivityController<ViewArcHeadlines> controller = Robolectric.buildActivity(ViewArcHeadlines.class, intent).setup();
        // The adapter is set only once the feed has been handled, so a non-null adapter means the
        // cards are there.
        Wait.until("the section's cards", () -> list(controller.get()).getAdapter() != null);
        return controller;
    }

    private static RecyclerView list(ViewArcHeadlines activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    // the texts of the views under a view, in order
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A TextView ends the descent; views inside it, if any, are not visited.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void layout(View view) {
        // EXACTLY specs force a 1080 by 1920 pixel area; without measure and layout a RecyclerView
        // or ViewPager creates no child views to read or click.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void sectionShowsTheFeedsStoriesAsCardsWithTheOutbrainFooter() {
        RecyclerView list = list(openSection().get());
        layout(list);
        assertEquals(4, list.getAdapter().getItemCount()); // 3 stories + footer
        String cards = texts(list).toString();
        // The first card's texts are its headline and then its date; the message shows every text
        // if the check fails.
        assertTrue(cards, cards.startsWith("[Council approves Riverside Park, December 10, 2026"));
        // A sponsored story's headline is followed by the word Sponsored.
        assertTrue(cards, cards.contains("Holiday savings at Main Street shops, Sponsored"));
        // Position 3, the last one, uses view type 2, the footer.
        assertEquals(2, list.getAdapter().getItemViewType(3));
    }

    @Test
    public void onlyArcStoriesAreKeptWithTheirAppLinkAndThumbnail() {
        openSection();
        // Opening the section stored the feed's stories in the data source, in feed order.
        List<NewsArticle> news = MainAppDelegate.getDataSource().getAllNews();
        assertEquals(3, news.size()); // the video item is left out
        // The kept link is the story's app path with outputType=apps, not the feed's web address.
        assertEquals("https://www.wdlr.example/app/2026/12/10/council-approves-riverside-park/?outputType=apps", news.get(0).getLink());
        assertEquals("https://www.wdlr.example/resizer/park-thumb.jpg", news.get(0).getThumbnail());
        assertEquals("Dana Reyes", news.get(0).getAuthor());
        assertEquals("https://www.wdlr.example/app/2026/12/10/snow-plows-ready/?outputType=apps", news.get(1).getLink());
        // Only the third kept story counts as a native ad.
        assertTrue(news.get(2).checkNativeAd() && !news.get(0).checkNativeAd());
    }

    // a search lists the stories whose headline holds the words, and none when no headline does
    @Test
    public void searchFromTheMenuListsTheMatchingStories() {
        ViewArcHeadlines activity = openSection().get();
        // The search view is the toolbar menu item's action view; setQuery with true also submits
        // the query.
        SearchView search = (SearchView) activity.toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("council park", true);
        // Waits until both the stored news and the shown list hold only the single match.
        Wait.until("the search results", () -> MainAppDelegate.getDataSource().getAllNews().size() == 1 && list(activity).getAdapter().getItemCount() == 1);
        assertEquals("Council approves Riverside Park", MainAppDelegate.getDataSource().getAllNews().get(0).getTitle());

        search.setQuery("council hurricane", true);
        Wait.until("no results", () -> activity.findViewById(R.id.no_results_view).getVisibility() == View.VISIBLE);
        // A search with no match also empties the stored news.
        assertTrue(MainAppDelegate.getDataSource().getAllNews().isEmpty());
        assertEquals(null, list(activity).getAdapter()); // the last search's cards are gone

        search.setQuery("plows & salt", true); // the & is one of the words, not the query's next field
        Wait.until("no results again", () -> activity.findViewById(R.id.no_results_view).getVisibility() == View.VISIBLE);
        assertTrue(MainAppDelegate.getDataSource().getAllNews().isEmpty());
    }

    // a station with its own search address: the words are a path segment, the cache-buster its query
    @Test
    public void aSearchAddressOfTheStationGetsItsResults() {
        ViewArcHeadlines activity = openSection().get();
        // Set after the screen opened, so the search reads it when it runs rather than at
        // creation.
        prefs.edit().putString("search_url", "https://www.wdlr.example/search/").apply();
        ((SearchView) activity.toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("riverside", true);
        Wait.until("the search results", () -> MainAppDelegate.getDataSource().getAllNews().size() == 1 && list(activity).getAdapter().getItemCount() == 1);
        assertEquals("Council approves Riverside Park", MainAppDelegate.getDataSource().getAllNews().get(0).getTitle());
    }

    @Test
    public void aFreshListIsNotReloadedOnResumeButAStaleOneIs() {
        ActivityController<ViewArcHeadlines> controller = openSection();
        // One minute old, which counts as fresh, so this resume leaves the timestamp unchanged.
        long fresh = System.currentTimeMillis() - 60 * 1000;
        prefs.edit().putLong("news_updated_timestamp", fresh).apply();
        controller.pause().resume();
        // The condition is already true; the next line checks that the resume did not rewrite the
        // timestamp.
        Wait.until("no reload", () -> true);
        assertEquals(fresh, prefs.getLong("news_updated_timestamp", 0));

        // Six minutes old is stale, so the freshness limit lies between one and six minutes and
        // this resume reloads and stores a newer timestamp.
        prefs.edit().putLong("news_updated_timestamp", fresh - 5 * 60 * 1000).apply();
        controller.pause().resume();
        Wait.until("the reload", () -> prefs.getLong("news_updated_timestamp", 0) > fresh);
    }

    @Test
    public void tappingACardOpensTheStoryInTheArcPager() {
        ViewArcHeadlines activity = openSection().get();
        RecyclerView list = list(activity);
        layout(list);
        // After layout, child 1 is the second card, at adapter position 1.
        list.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScreenSlideArcActivity.class.getName(), started.getComponent().getClassName());
        // startPage carries the tapped position, 1, to the pager.
        assertEquals(1, started.getIntExtra("startPage", -1));

        ScreenSlideArcActivity story = Robolectric.buildActivity(ScreenSlideArcActivity.class, started).setup().get();
        ViewPager pager = story.findViewById(R.id.pager);
        layout(pager);
        // The pager opens on the tapped story.
        assertEquals(1, pager.getCurrentItem());
        // Takes the pager's last child as the story's web view; its last loaded URL must be the
        // story's app path.
        WebView page = (WebView) pager.getChildAt(pager.getChildCount() - 1);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/app/2026/12/10/"));
    }

    @Test
    public void storyPageShowsTheServedStoryWithTheAdAtItsSplit() {
        // a story by its id, not in the data source: it is downloaded
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenSlideActivity.class)
                .putExtra("startPage", 0).putExtra("sid", "48213").putExtra("container", "News").putExtra("title", "Bridge").putExtra("adzone", "/wdlr/news");
        // The sid extra names the story, and the page is built from the downloaded copy.
        ScreenSlideActivity activity = Robolectric.buildActivity(ScreenSlideActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // The adapter is set once the download has been handled.
        Wait.until("the story page", () -> pager.getAdapter() != null);
        layout(pager);
        ViewGroup page = pager.findViewById(R.id.container);
        List<String> texts = texts(page);
        // Order matters: the headline is the second text, the byline with its date the third, and
        // the body paragraphs follow.
        assertEquals("The bridge on Thursday", texts.get(0));
        assertEquals("Bridge on Route 9 reopens", texts.get(1));
        assertTrue(texts.get(2), texts.get(2).startsWith("Dana Reyes December 10, 2026"));
        assertTrue(texts.get(3), texts.get(3).startsWith("The Route 9 bridge reopened"));
        assertEquals("Detours end Friday", texts.get(4));
        assertTrue(texts.get(5), texts.get(5).contains("Drivers can expect") && texts.get(5).contains("Repair report") && texts.get(5).contains("State DOT"));
        assertTrue(texts.contains("View Map") && texts.contains("View Comments"));
        // Keeps the index of the last RelativeLayout whose first child is an ad view.
        int ad = -1;
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof RelativeLayout && ((ViewGroup) page.getChildAt(i)).getChildAt(0) instanceof AdManagerAdView) {
                ad = i;
            }
        }
        assertTrue(((TextView) page.getChildAt(ad + 1)).getText().toString().startsWith("Drivers can expect")); // the banner sits at the split
        // The downloaded story's one video is stored under its id.
        assertEquals(1, MainAppDelegate.getDataSource().getVideo("48213").size());
    }

    // turned, the story page is built again in the new activity, not in the destroyed one
    @Test
    public void storyPageTurnedIsBuiltInTheNewActivity() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenSlideActivity.class)
                .putExtra("startPage", 0).putExtra("sid", "48213").putExtra("container", "News").putExtra("title", "Bridge").putExtra("adzone", "/wdlr/news");
        ActivityController<ScreenSlideActivity> controller = Robolectric.buildActivity(ScreenSlideActivity.class, intent).setup();
        // Waits for the first activity's page before turning, so the rebuild starts from a loaded
        // page.
        Wait.until("the story page", () -> controller.get().findViewById(R.id.container) != null);
        // recreate destroys this activity and builds a new one, as a rotation does.
        ScreenSlideActivity turned = controller.recreate().get();
        Wait.until("the story page again", () -> turned.findViewById(R.id.container) != null);
        ViewGroup page = turned.findViewById(R.id.container);
        // The page's first view must carry the new activity as its context, not the destroyed one.
        assertEquals(turned, page.getChildAt(0).getContext());
    }
}
