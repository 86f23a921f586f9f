/*
 * Drives the closings and severe-weather county screens under Robolectric. It checks that picking
 * a suggestion adds a OneSignal tag and a row, and that removing the row drops both. It also
 * checks that a pick beyond five kept subscriptions adds no tag and shows a dialog. Each test
 * starts from reset tags and the shared station settings, waits for the screen's data, and then
 * acts through helpers that read tags back, tap a suggestion by its shown text, and read or remove
 * rows whose label comes first and remove control second.
 */
package com.dallalor.android.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.onesignal.OneSignal;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

// Closings and severe-weather county alerts: subscriptions are OneSignal tags ("c"+org id, "wx"+fips)
@RunWith(RobolectricTestRunner.class)
public class LocalAlertsTest {

    @Before
    public void setUp() {
        // Runs before anything else so each test starts from OneSignal's reset state; the limit
        // tests send exactly five tags and expect exactly five rows.
        OneSignal.reset();
        // Must run before any activity is built, because setup() creates the screen at once.
        LocalCalendarTest.stationSettings();
    }

    private static JSONObject tags() {
        // A one-slot array lets the lambda store the result, since a local variable cannot be
        // assigned from inside it.
        JSONObject[] held = new JSONObject[1];
        OneSignal.getTags(tags -> held[0] = tags);
        // Read right after getTags, so this relies on the callback having run before getTags
        // returns; otherwise it returns null and the callers' getString or has would throw.
        return held[0];
    }

    // Picks the suggestion whose text is shown first in its row, as a tap in the drop-down does
    private static void pick(AutoCompleteTextView field, String text) {
        // Shows the list so the popup exists and can lay out the rows that setSelection and
        // performItemClick act on.
        field.showDropDown();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // a frame: the drop-down lays out its rows
        ListAdapter adapter = field.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds a fresh row for each position and compares only the R.id.item text, so a row
            // whose second text matches is not picked.
            TextView item = adapter.getView(i, null, null).findViewById(R.id.item);
            if (item.getText().toString().equals(text)) {
                // The popup is private to AutoCompleteTextView and is read by reflection; clicking
                // through it goes through the field's item-click handling as a tap would.
                ListPopupWindow popup = ReflectionHelpers.getField(field, "mPopup");
                popup.setSelection(i); // scrolled into sight
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                popup.performItemClick(i);
                // Runs the work the pick posted, such as sending the tag and adding the row,
                // before the caller asserts.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached when no row's first text matched, for example when the data did not load.
        throw new AssertionError("no suggestion " + text);
    }

    private static LinearLayout rows(Activity activity) {
        return activity.findViewById(R.id.itemContainer);
    }

    private static String rowText(Activity activity, int row) {
        // Assumes each row is a LinearLayout whose child 0 is the label TextView.
        return ((TextView) ((LinearLayout) rows(activity).getChildAt(row)).getChildAt(0)).getText().toString();
    }

    /**
     * Child 1 of the row is the remove control; idling afterwards lets the removal finish before
     * the tag and row count are checked.
     */
    private static void removeRow(Activity activity, int row) {
        ((LinearLayout) rows(activity).getChildAt(row)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static ViewClosings openClosings() {
        ViewClosings activity = Robolectric.buildActivity(ViewClosings.class).setup().get();
        // Suggestions are only usable once the loading view is gone; a pick made earlier would
        // find none.
        Wait.until("closings loaded", () -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void subscribingAndRemovingAClosing() throws Exception {
        ViewClosings activity = openClosings();
        pick(activity.findViewById(R.id.autoCompleteClosingsTextView), "Baker Elementary");
        // getString throws if c102 is missing, so this fails both when the tag is absent and when
        // its value differs.
        assertEquals("true", tags().getString("c102"));
        assertEquals("Baker Elementary", rowText(activity, 0));

        removeRow(activity, 0);
        assertFalse(tags().has("c102"));
        assertEquals(0, rows(activity).getChildCount());
    }

    @Test
    public void theZipAndCountyTabsOfferTheOrganisationsByZipAndCounty() throws Exception {
        ViewClosings activity = openClosings();
        // The county tab shows each suggestion's county as its second text, and position 0 is
        // expected to be Adams.
        activity.findViewById(R.id.buttonClosingsCounty).performClick();
        AutoCompleteTextView field = activity.findViewById(R.id.autoCompleteClosingsTextView);
        TextView second = field.getAdapter().getView(0, null, null).findViewById(R.id.item2);
        assertEquals("Adams", second.getText().toString());
        pick(field, "Franklin Community College");
        assertTrue(tags().has("c106"));
    }

    @Test
    public void atMostFiveClosingsAreKept() {
        // Sends c101 to c105 before the screen opens, so it starts full with five kept closings.
        for (int id = 101; id <= 105; id++) {
            OneSignal.sendTag("c" + id, "true");
        }
        ViewClosings activity = openClosings();
        assertEquals(5, rows(activity).getChildCount());
        pick(activity.findViewById(R.id.autoCompleteClosingsTextView), "Franklin Community College");
        // The sixth pick is refused: c106 is not tagged and the latest dialog is showing.
        assertFalse(tags().has("c106"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void subscribingAndRemovingASevereWeatherCounty() throws Exception {
        ViewSevereLocations activity = Robolectric.buildActivity(ViewSevereLocations.class).setup().get();
        AutoCompleteTextView field = activity.findViewById(R.id.autoCompleteSevereTextView);
        // The county suggestions arrive later; the adapter stays null until they do.
        Wait.until("counties loaded", () -> field.getAdapter() != null);
        pick(field, "Hall, NE");
        assertEquals("true", tags().getString("wx31079"));
        assertEquals("Hall, NE", rowText(activity, 0));

        removeRow(activity, 0);
        assertFalse(tags().has("wx31079"));
        assertEquals(0, rows(activity).getChildCount());
    }

    @Test
    public void atMostFiveCountiesAreKept() {
        for (String fips : new String[]{"31001", "31003", "31019", "31047", "20089"}) {
            OneSignal.sendTag("wx" + fips, "true");
        }
        ViewSevereLocations activity = Robolectric.buildActivity(ViewSevereLocations.class).setup().get();
        AutoCompleteTextView field = activity.findViewById(R.id.autoCompleteSevereTextView);
        // Waits for the five rows as well as the adapter, so the pick happens only after the
        // screen knows it is full.
        Wait.until("counties loaded", () -> field.getAdapter() != null && rows(activity).getChildCount() == 5);
        pick(field, "Hall, NE");
        assertFalse(tags().has("wx31079"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
