/*
 * Opens ViewSports through ActionHandler's action_sports_list intent with the "pro" or "local"
 * score type. It checks the league spinner, the adapter class used for each type, each row's
 * names, scores and status, and switching leagues. It also checks the leader marks, the bold name
 * of a final winner, and that scores downloaded while the screen was stopped are shown on return,
 * using LocalCalendarTest's helper. Rows are built straight from the list's adapter rather than
 * taken from laid-out children, so any position can be read.
 */
package com.dallalor.android.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocalSportsTest {

    @Before
    public void setUp() {
        // Supplies sports_server and the other station settings before any screen is built.
        LocalCalendarTest.stationSettings();
    }

    private static ViewSports open(String scoreType) {
        ViewSports activity = Robolectric.buildActivity(ViewSports.class, new ActionHandler(RuntimeEnvironment.getApplication())
                .getSingleIntent("action_sports_list", "Scores", scoreType, "", "Community", "", "", false)).setup().get();
        // The sub container turns visible once the scores are loaded.
        Wait.until("scores shown", () -> activity.findViewById(R.id.sub_container).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static View row(ViewSports activity, int position) {
        ListView list = activity.findViewById(R.id.sportslist);
        // Passing no recycled view makes the adapter build a new row for the position, whether or
        // not it is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean bold(View row, int id) {
        TextView text = row.findViewById(id);
        // A null typeface counts as not bold; otherwise the BOLD bit of the style decides.
        return text.getTypeface() != null && (text.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    @Test
    public void aLeaguesProScores() {
        ViewSports activity = open("pro");
        Spinner leagues = activity.findViewById(R.id.league_spinner);
        // The served pro data has two leagues with NFL first; the list starts on it and shows its
        // 2 games.
        assertEquals(2, leagues.getAdapter().getCount());
        assertEquals("NFL", leagues.getAdapter().getItem(0));
        ListView list = activity.findViewById(R.id.sportslist);
        // Pro scores use ScoresListAdapter, while local scores use LocalScoresListAdapter.
        assertTrue(list.getAdapter() instanceof ScoresListAdapter);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(activity, 0);
        assertEquals(Arrays.asList("Dallas", "24", "New York", "17", "FINAL"),
                Arrays.asList(text(first, R.id.t1_name), text(first, R.id.t1_score), text(first, R.id.t2_name), text(first, R.id.t2_score), text(first, R.id.status)));
    }

    @Test
    public void choosingALeagueShowsOnlyItsGames() {
        ViewSports activity = open("pro");
        ((Spinner) activity.findViewById(R.id.league_spinner)).setSelection(1);
        // Runs the spinner's selection callback, which is posted to the main thread, before the
        // list is read.
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.sportslist);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Boston", text(row(activity, 0), R.id.t1_name));
    }

    @Test
    public void localScoresAreTheStationsOwnLeagues() {
        ViewSports activity = open("local");
        Spinner leagues = activity.findViewById(R.id.league_spinner);
        assertEquals("Football", leagues.getAdapter().getItem(0));
        ListView list = activity.findViewById(R.id.sportslist);
        assertTrue(list.getAdapter() instanceof LocalScoresListAdapter);
        assertEquals("Central High", text(row(activity, 0), R.id.t1_name));
    }

    @Test
    public void theLeaderIsMarkedAndAFinalWinnerIsBold() {
        ViewSports activity = open("pro");
        View finalGame = row(activity, 0);   // Dallas 24 - 17, FINAL
        // Dallas leads 24 to 17, so only team 1's indicator shows; the other is INVISIBLE rather
        // than GONE, so it still takes its place in the row.
        assertEquals(View.VISIBLE, finalGame.findViewById(R.id.t1_winner_indicator).getVisibility());
        assertEquals(View.INVISIBLE, finalGame.findViewById(R.id.t2_winner_indicator).getVisibility());
        // The game is FINAL, so the leader's name is bold.
        assertTrue(bold(finalGame, R.id.t1_name));

        View running = row(activity, 1);     // Chicago 10 - 13 Green Bay, 3RD QTR
        // Green Bay leads 13 to 10 in a running game, so it is marked but its name is not bold.
        assertEquals(View.VISIBLE, running.findViewById(R.id.t2_winner_indicator).getVisibility());
        assertFalse(bold(running, R.id.t2_name));

        ((Spinner) activity.findViewById(R.id.league_spinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        View tie = row(activity, 0);         // 99 - 99: nobody leads
        // Equal scores mark neither team.
        assertEquals(View.INVISIBLE, tie.findViewById(R.id.t1_winner_indicator).getVisibility());
        assertEquals(View.INVISIBLE, tie.findViewById(R.id.t2_winner_indicator).getVisibility());
    }

    @Test
    public void scoresThatLoadWhileTheAppIsAwayAreShownOnReturn() {
        ActivityController<ViewSports> screen = LocalCalendarTest.leftWhileLoading(Robolectric.buildActivity(ViewSports.class,
                new ActionHandler(RuntimeEnvironment.getApplication()).getSingleIntent("action_sports_list", "Scores", "pro", "", "Community", "", "", false)));
        // The scores must still appear after their download ended while the screen was stopped.
        Wait.until("scores shown", () -> screen.get().findViewById(R.id.sub_container).getVisibility() == View.VISIBLE);
    }
}
