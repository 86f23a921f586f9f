package com.dallalor.android.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecipesTest {

    /**
     * This URL is the recipes button's data. openList builds the list from it, so the three
     * recipes counted below come from this feed.
     */
    private static final String FEED = "https://www.wdlr.example/templates/json_recipes";
    private final AppDataSource db = MainAppDelegate.getDataSource();

    @Before
    public void setUp() {
        // as the setup file leaves it: a Food menu with the recipes button, and the GA property
        db.createButton("Recipes", FEED, "", "action_recipes", "Food", "recipes");
        // Written synchronously with commit, so both values are stored before configureGA is
        // called on the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("GDM", Context.MODE_PRIVATE).edit()
                .putInt("masterContainerCount", 1).putString("ga_android_id", "UA-1-1").commit();
        MainAppDelegate.getInstance().configureGA();
    }

    // The recipes button (action_recipes, data = the feed) lists the served recipes as cards, in the feed's order
    @Test
    public void recipeListShowsTheServedFeed() {
        RecyclerView cards = openList().findViewById(R.id.recycler_view);
        assertEquals(3, cards.getAdapter().getItemCount());
        assertEquals("Skillet Cornbread", text(cards.getChildAt(0), R.id.title));
        assertEquals("March 10, 2026", text(cards.getChildAt(1), R.id.date));
    }

    // A recipe page shows the title, then the ingredients and the directions
    @Test
    public void recipePageShowsIngredientsAndDirections() {
        // The arguments are positional, and the page text asserted below depends on where the
        // byline, date, directions, ingredients and title sit. The <br /> between ingredients
        // becomes a line break: "2 lemons<br />4 eggs" reads as "2 lemons\n4 eggs".
        db.createRecipe("By Dana Reyes", "March 17, 2026", "Bake the crust 15 minutes.", "false", "false", "", "2 lemons<br />4 eggs", "https://www.wdlr.example/recipes/503", "", "1", "503", "", "", "Lemon Bars");
        String page = pageText(openPager(0));
        // pageText joins every TextView in tree order, one per line. This expected string
        // therefore fixes the order of the views, blank lines included.
        assertTrue(page, page.contains("Lemon Bars\nBy Dana Reyes March 17, 2026\nIngredients\n\n2 lemons\n4 eggs\n\nDirections\n\nBake the crust 15 minutes."));
    }

    // A kept recipe opened by its id shows its page; turned, the page is built in the new activity
    @Test
    public void recipeByIdShowsItsPageAlsoWhenTurned() {
        db.createRecipe("By Dana Reyes", "March 17, 2026", "Bake the crust 15 minutes.", "false", "false", "", "2 lemons", "https://www.wdlr.example/recipes/503", "", "1", "503", "", "", "Lemon Bars");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeSlideActivity.class)
                .putExtra("sid", "503").putExtra("title", "Recipes").putExtra("container", "Food").putExtra("adzone", "recipes");
        ActivityController<RecipeSlideActivity> controller = Robolectric.buildActivity(RecipeSlideActivity.class, intent).setup();
        assertTrue(pageText(controller.get()).startsWith("Lemon Bars"));

        // recreate() destroys the activity and builds a new one, as a rotation does. The page's
        // first child having the new activity as its context shows the page was rebuilt rather
        // than kept from the old activity.
        RecipeSlideActivity turned = controller.recreate().get();
        assertEquals(turned, ((ViewGroup) page(turned).findViewById(R.id.container)).getChildAt(0).getContext());
    }

    // Tapping the second card opens the recipe pager on the second recipe
    @Test
    public void tappingACardOpensThatRecipe() {
        ViewRecipes list = openList();
        RecyclerView cards = list.findViewById(R.id.recycler_view);
        View card = cards.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart, one pixel inside the card, make a tap. They are dispatched
        // to the RecyclerView, not the card, so the list's own touch handling receives them.
        cards.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, card.getX() + 1, card.getY() + 1, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, card.getX() + 1, card.getY() + 1, 0));

        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(RecipeSlideActivity.class.getName(), opened.getComponent().getClassName());
        RecipeSlideActivity pager = Robolectric.buildActivity(RecipeSlideActivity.class, opened).setup().get();
        // Position 1 is the tapped second card, passed on in the started intent.
        assertEquals(1, ((ViewPager2) pager.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(pageText(pager).startsWith("Green Chile Stew"));
    }

    // Cards mark a recipe with videos with the play icon, else one with a slide show with the slide icon
    @Test
    public void cardIconsFollowVideoThenSlideShow() {
        RecyclerView cards = openList().findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, cards.getChildAt(0).findViewById(R.id.play_icon).getVisibility());
        assertEquals(View.GONE, cards.getChildAt(0).findViewById(R.id.slide_icon).getVisibility());
        assertEquals(View.VISIBLE, cards.getChildAt(1).findViewById(R.id.slide_icon).getVisibility());
        assertEquals(View.GONE, cards.getChildAt(2).findViewById(R.id.play_icon).getVisibility());
        assertEquals(View.GONE, cards.getChildAt(2).findViewById(R.id.slide_icon).getVisibility());
    }

    // Opening the list again replaces the kept recipes and their videos instead of adding to them
    @Test
    public void reloadingTheListReplacesTheRecipes() {
        // The list is opened twice. The counts below then show the second load replaced the stored
        // rows: still 3 recipes, one video for 501 and one row for 502.
        openList();
        openList();
        assertEquals(3, db.getAllRecipes().size());
        assertEquals(1, db.getVideo("501").size());
        assertEquals(1, db.getRecipeById("502").size());
    }

    // A recipe with one video: the play button on its image opens the player on that video
    @Test
    public void playButtonOpensTheRecipesVideo() {
        openList();
        RecipeSlideActivity pager = openPager(0);
        // The view tagged "1" holds the image, and its second child is the play button clicked
        // next.
        ViewGroup image = page(pager).findViewWithTag("1");
        image.getChildAt(1).performClick();

        Intent player = shadowOf(pager).getNextStartedActivity();
        assertEquals(ViewVideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("Skillet Cornbread/Making Cornbread (video_8812_recipe)", player.getStringExtra("title"));
        assertEquals("https://www.wdlr.example/video/8812-hd.mp4", player.getStringExtra("video_url_hd"));
    }

    // With no recipe kept the pager says so
    @Test
    public void emptyPagerToastsThatTheRecipeCouldNotBeLoaded() {
        // openList is never called here, so no recipe is stored when the pager opens.
        openPager(0);
        assertEquals("The recipe you requested could not be loaded", ShadowToast.getTextOfLatestToast());
    }

    private ViewRecipes openList() {
        Intent intent = new ActionHandler(RuntimeEnvironment.getApplication()).getAction(db.getSingleButtonFromTitle("Recipes"), "");
        ViewRecipes list = Robolectric.buildActivity(ViewRecipes.class, intent).setup().get();
        RecyclerView cards = list.findViewById(R.id.recycler_view);
        // setup() can return before the cards are bound. Waiting until every adapter item has a
        // child view makes getChildAt(i) valid for each position.
        Wait.until("the recipe cards", () -> cards.getAdapter() != null && cards.getChildCount() == cards.getAdapter().getItemCount());
        return list;
    }

    /**
     * The pager is opened by position among the stored recipes, with no "sid" extra, unlike the
     * by-id intent.
     */
    private static RecipeSlideActivity openPager(int startPage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeSlideActivity.class)
                .putExtra("startPage", startPage).putExtra("title", "Recipes").putExtra("container", "Food").putExtra("adzone", "recipes");
        return Robolectric.buildActivity(RecipeSlideActivity.class, intent).setup().get();
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    // The shown page's view (ViewPager2 tags each page's fragment "f" + its position)
    private static View page(RecipeSlideActivity pager) {
        String tag = "f" + ((ViewPager2) pager.findViewById(R.id.pager)).getCurrentItem();
        // The page fragment can be added after setup() returns, so this waits until the fragment
        // is found under its tag.
        Wait.until("the recipe page", () -> pager.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return pager.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    // The texts of the shown page, one a line
    private static String pageText(RecipeSlideActivity pager) {
        StringBuilder texts = new StringBuilder();
        collect(page(pager), texts);
        return texts.toString();
    }

    /**
     * Depth-first, children in index order. Buttons and EditTexts extend TextView, so their texts
     * are collected too.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
