package com.dallalor.android.source;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Function;

// Does the host's part for the app under Robolectric: sends the launcher intent, keeps the started
// screens in a back stack, runs the main looper while the app works, and acts as a user's fingers and
// keyboard: taps views by their text, types into fields, presses the keyboard's action key and Back.
public final class AppHost {

    /**
     * push and peek work at the head, so iterating goes from the top screen down.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>(); // the top first
    /**
     * This is the screen last resumed. settle compares it with the top to find a screen a finish
     * has uncovered.
     */
    private Activity resumed;
    private EditText typedIn;
    /**
     * This is ShadowToast's count at the last describe(), so each toast is reported once.
     */
    private int toastsSeen;

    public Activity launch() {
        // The networks are set before the first screen is created, so that screen already sees
        // Wi-Fi up.
        connectNetworks();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dallalor.android.source");
        start(launcher);
        return settle();
    }

    // The device's networks, as a phone lists them: Wi-Fi connected, mobile data down
    public static void connectNetworks() {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            boolean wifi = type == ConnectivityManager.TYPE_WIFI;
            // The fields are no detailed state, subtype 0, available, and connected only for
            // Wi-Fi.
            NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            // newInstance takes no type name, so "WIFI" or "MOBILE" is set by reflection.
            ReflectionHelpers.setField(info, "mTypeName", wifi ? "WIFI" : "MOBILE");
            connectivity.setNetworkInfo(type, info);
        }
    }

    public Activity current() {
        // This is null once every screen has closed.
        return screens.isEmpty() ? null : screens.peek().get();
    }

    // Runs the main looper, advancing its clock, until the app has been quiet (no screen started or
    // finished) for a second, 20 seconds at most
    public Activity settle() {
        // The limits are in wall-clock time. A quiet second spans at most 40 rounds of 25 ms
        // sleep, and each round also moves the main looper 25 ms.
        long end = System.currentTimeMillis() + 20000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
            idle();
            // The application's started intents come first, then each screen's from the top down.
            // At most one intent is started per round.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            for (ActivityController<? extends Activity> screen : screens) {
                if (next == null) {
                    next = shadowOf(screen.get()).getNextStartedActivity();
                }
            }
            if (next != null) {
                start(next);
                quietSince = System.currentTimeMillis();
            } else if (screens.removeIf(screen -> screen.get().isFinishing() && close(screen))) {
                quietSince = System.currentTimeMillis();
            }
            // After a start, resumed already equals the top, so only a screen uncovered by a
            // finish is resumed here.
            if (current() != null && current() != resumed) {
                screens.peek().restart().resume(); // the screen under it comes back
                resumed = current();
            }
            sleep();
        }
        return current();
    }

    private void start(Intent intent) {
        // An intent with no component is aimed at another app (share, browser). It is only
        // printed, never started, and a chooser is unwrapped to the intent it offers.
        if (intent.getComponent() == null) {
            Intent asked = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
            StringBuilder extras = new StringBuilder();
            for (String key : asked.getExtras() == null ? Collections.<String>emptySet() : asked.getExtras().keySet()) {
                Object value = asked.getExtras().get(key);
                // Array extras are printed element by element.
                extras.append(", ").append(key).append('=').append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
            }
            System.out.println("(the app asked another app for: " + asked.getAction() + " " + Objects.toString(asked.getData(), "") + extras + ")");
            return;
        }
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // A screen that is finishing is not paused and stopped here; settle closes it instead.
            if (resumed != null && !resumed.isFinishing()) {
                screens.peek().pause().stop(); // covered by the new screen
            }
            // setup() takes the new screen through create, start and resume, and makes it visible.
            screens.push(Robolectric.buildActivity(screen, intent).setup());
            resumed = current();
        } catch (ClassNotFoundException e) {
            // A component class that cannot be loaded fails the test.
            throw new IllegalStateException(e);
        }
    }

    /**
     * This returns true so the close can run inside removeIf's predicate.
     */
    private static boolean close(ActivityController<? extends Activity> screen) {
        screen.close();
        return true;
    }

    // Taps the shown view whose text (or content description) is the given text, at its place on the
    // screen, in the open dialog or popup first; else picks the toolbar menu item of that title; else
    // scrolls the screen's lists to the view
    public Activity tap(String text) {
        Function<List<View>, View> named = views -> {
            View found = null;
            for (int i = views.size() - 1; i >= 0; i--) { // the last drawn (an open drawer) is the one a finger meets
                View view = views.get(i);
                if ((view instanceof TextView && text.contentEquals(((TextView) view).getText()))
                        || text.contentEquals(String.valueOf(view.getContentDescription())) || text.equals(label(view))) {
                    // A match that is actually on screen wins. Otherwise the last-drawn match is
                    // kept for reach() to scroll into view.
                    if (view.getGlobalVisibleRect(new Rect())) {
                        return view;
                    }
                    found = found == null ? view : found;
                }
            }
            return found;
        };
        View view = find(named);
        // The toolbar menu is searched only when no view matched, and only in the screen's own
        // window.
        MenuItem item = view == null ? menuItem(current().getWindow().getDecorView(), text) : null;
        if (item != null) {
            ((MenuItemImpl) item).invoke();
            return settle();
        }
        // The lists are scrolled only when no window held a match. reach() fails with the text and
        // the screen's contents.
        touch(reach(view != null ? view : scrollTo(named), "nothing to tap named \"" + text + "\""));
        return settle();
    }

    // Types the text into the field whose hint is the given name, or into the first field after the
    // label of that name (a trailing "*:", ":" or "…" is left out of both), or of the toolbar menu item of
    // that name (search), as a finger taps the field and the keyboard enters the text in place of what
    // the field holds
    public Activity type(String name, String text) {
        Function<List<View>, View> field = views -> {
            boolean afterLabel = false;
            for (View view : views) {
                // After a label matches, the first EditText later in drawing order is taken, not
                // only the next view. For example, "Zip code *:" and hint "Zip code" both become
                // "zip code".
                if (view instanceof EditText && (afterLabel || name(name).equals(name(((EditText) view).getHint())))) {
                    return view;
                }
                // |= keeps the flag set once any label has matched.
                afterLabel |= view instanceof TextView && name(name).equals(name(((TextView) view).getText()));
            }
            return null;
        };
        View found = find(field);
        MenuItem item = found == null ? menuItem(current().getWindow().getDecorView(), name) : null;
        // A search item with an action view is expanded, then idled so its field exists before it
        // is looked up.
        if (item != null && item.getActionView() != null) {
            item.expandActionView();
            idle();
            found = shown(item.getActionView()).stream().filter(EditText.class::isInstance).findFirst().orElse(null);
        }
        EditText box = (EditText) reach(found != null ? found : scrollTo(field), "no field named \"" + name + "\"");
        // The tap comes first so the field takes focus as under a finger.
        touch(box);
        idle();
        InputConnection keyboard = box.onCreateInputConnection(new EditorInfo());
        // Selecting everything makes commitText replace the old contents. Cursor position 1 puts
        // the cursor after the new text.
        keyboard.setSelection(0, box.length());
        keyboard.commitText(text, 1);
        // enter() acts on this field, so type() must have run before it.
        typedIn = box;
        return settle();
    }

    // The keyboard's action key (search, done, next, go) in the field last typed into; Enter where the
    // field takes more than one line
    public Activity enter() {
        // onCreateInputConnection fills info with the field's imeOptions.
        EditorInfo info = new EditorInfo();
        InputConnection keyboard = typedIn.onCreateInputConnection(info);
        // Multi-line fields set IME_FLAG_NO_ENTER_ACTION and get a plain Enter press. Other fields
        // get their masked action, such as IME_ACTION_SEARCH.
        if ((info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            keyboard.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            keyboard.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        } else {
            keyboard.performEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
        }
        return settle();
    }

    // The device's Back key, to the topmost window (a popup or dialog closes, else the screen goes back)
    public Activity back() {
        // Index 0 is the topmost window.
        View window = windows().get(0);
        long now = SystemClock.uptimeMillis();
        // Down and up share one down time and come 50 ms apart, with repeat 0.
        window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        window.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        return settle();
    }

    // The screen's windows, the top first: its popups and dialogs (the last shown on top), then itself
    private List<View> windows() {
        View screen = current().getWindow().getDecorView();
        List<View> windows = new ArrayList<>(Collections.singletonList(screen));
        // A window whose params token is one of these belongs to this screen. Adding each match's
        // own token also catches a popup over a dialog, provided it is listed after its parent.
        List<IBinder> tokens = new ArrayList<>(Arrays.asList(current().getWindow().getAttributes().token, screen.getWindowToken()));
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window != screen && window.isShown() && tokens.contains(((WindowManager.LayoutParams) window.getLayoutParams()).token)) {
                // Later windows go in front, so the last shown ends on top.
                windows.add(0, window);
                tokens.add(window.getWindowToken());
            }
        }
        return windows;
    }

    private static boolean isPopup(View window) {
        int type = ((WindowManager.LayoutParams) window.getLayoutParams()).type;
        // A PopupWindow's panel type falls in the sub-window range; a dialog's window does not.
        return type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW;
    }

    // The first window (the top first) in whose shown views the finder finds one; a finger meets
    // nothing under a dialog
    private View find(Function<List<View>, View> finder) {
        for (View window : windows()) {
            View found = finder.apply(shown(window));
            // A popup lets the search go on to the window under it. A dialog or the screen ends
            // the search, found or not.
            if (found != null || !isPopup(window)) {
                return found;
            }
        }
        return null;
    }

    // Scrolls the shown lists and scroll views down, then up, a page at a time, until the finder finds one
    private View scrollTo(Function<List<View>, View> finder) {
        // Scrolling goes down first, then up, at most 50 pages each way.
        for (int direction : new int[] {1, -1}) {
            for (int page = 0; page < 50; page++) {
                boolean scrolled = false;
                // Only the top window's views scroll, but find() still looks through every window.
                for (View view : shown(windows().get(0))) {
                    if (view.canScrollVertically(direction)) {
                        // Pages overlap by a third. A 900 px list moves 600 px, so 300 px of the
                        // last page shows again.
                        int by = direction * view.getHeight() * 2 / 3;
                        // A ListView moves its rows with scrollListBy; scrollBy would only shift
                        // what it draws.
                        if (view instanceof AbsListView) {
                            ((AbsListView) view).scrollListBy(by);
                        } else {
                            view.scrollBy(0, by);
                        }
                        scrolled = true;
                    }
                }
                // The idle lets the scroll settle and new rows bind before the next search.
                idle();
                View found = find(finder);
                if (found != null) {
                    return found;
                }
                if (!scrolled) {
                    break; // at the end: the other way
                }
            }
        }
        return null;
    }

    // Brings the view fully onto the screen (its list or scroll view scrolls to it)
    private View reach(View view, String missing) {
        if (view == null) {
            throw new AssertionError(missing + " on " + describe());
        }
        // immediate is true, so the parents jump to the view with no animation.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        idle();
        return view;
    }

    // A finger's tap at the middle of the view's shown part, so that whatever takes the touch (the row, its card) acts
    private static void touch(View view) {
        Rect shown = new Rect();
        // A view that is hidden or fully off screen fails the test here.
        if (!view.getGlobalVisibleRect(shown)) {
            throw new AssertionError("not on the screen: " + view);
        }
        long now = SystemClock.uptimeMillis();
        // The events go in at the root, so any parent that intercepts touches, like a
        // RecyclerView's item listener, sees them.
        View window = view.getRootView();
        // Up follows down 50 ms later at the same point: a tap, not a drag or long press.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), 0));
    }

    // The item of the screen's toolbar menu (shown or in its overflow) with the given title
    private static MenuItem menuItem(View view, String title) {
        // The search is depth first over the whole tree, and the first Toolbar item with that
        // title wins.
        if (view instanceof Toolbar) {
            Menu menu = ((Toolbar) view).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (title.contentEquals(String.valueOf(menu.getItem(i).getTitle()))) {
                    return menu.getItem(i);
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MenuItem item = menuItem(((ViewGroup) view).getChildAt(i), title);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    // The device's geocoding service: every place name is found, at the station's default location
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        @Implementation
        protected void getFromLocationName(String name, int max, double lowerLeftLatitude, double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
            Address address = new Address(Locale.US);
            // The name given comes back as the postal code.
            address.setPostalCode(name);
            address.setLatitude(38.2);
            address.setLongitude(-84.9);
            listener.onGeocode(Collections.singletonList(address));
        }
    }

    private static String name(CharSequence label) {
        // A trailing run of "*", ":", "…" or "." is cut, then the text is lower-cased. For
        // example, "Email *:" becomes "email" and "Search…" becomes "search".
        return String.valueOf(label).trim().replaceFirst("[*:….]+$", "").toLowerCase(Locale.ROOT);
    }

    // The shown views of a window, in drawing order (a parent before its children)
    private static List<View> shown(View window) {
        List<View> views = new ArrayList<>();
        addShown(window, views);
        return views;
    }

    private static void addShown(View view, List<View> views) {
        // A view that is not VISIBLE hides its whole subtree. Views clipped or scrolled off screen
        // are still listed.
        if (view.getVisibility() == View.VISIBLE) {
            views.add(view);
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                addShown(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    // The screen's name and the texts of its shown views (then of an open dialog or popup), the pages
    // its web views have loaded, the toasts shown since the last step and the notifications posted
    public String describe() {
        if (current() == null) {
            return "(the app has closed)";
        }
        StringBuilder out = new StringBuilder(current().getClass().getSimpleName());
        List<String> pages = new ArrayList<>();
        List<View> windows = windows();
        // The bottom window comes first, so the screen's texts precede those of its dialogs and
        // popups.
        for (int i = windows.size() - 1; i >= 0; i--) {
            for (View view : shown(windows.get(i))) {
                if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
                    pages.add(shadowOf((WebView) view).getLastLoadedUrl());
                }
            }
            // Only the first part, the screen itself, has no window prefix.
            out.append(i == windows.size() - 1 ? "" : isPopup(windows.get(i)) ? " | popup" : " | dialog")
                    .append(": ").append(String.join(" | ", texts(windows.get(i))));
        }
        for (String page : pages) {
            out.append("\n  web page: ").append(page);
        }
        // Only the latest toast is shown, once. Earlier toasts of the same step are not listed.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            out.append("\n  toast: ").append(ShadowToast.getTextOfLatestToast());
            toastsSeen = ShadowToast.shownToastCount();
        }
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every posted notification is listed each time, not only new ones.
        for (Notification posted : shadowOf(notifications).getAllNotifications()) {
            out.append("\n  notification: ").append(posted.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" / ").append(posted.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return out.toString();
    }

    public List<String> texts() {
        return texts(current().getWindow().getDecorView());
    }

    private static List<String> texts(View window) {
        List<String> texts = new ArrayList<>();
        for (View view : shown(window)) {
            String label = label(view);
            if (!label.isEmpty()) {
                // For example, "Line one\n  Line two" becomes "Line one Line two".
                texts.add(label.replaceAll("\\s*\n\\s*", " ")); // on one line
            }
        }
        return texts;
    }

    // What the view shows a user: its text (a box ticked [x] or not [ ]), else its content
    // description, else, for an image that takes taps, its id (else its picture's name) in brackets
    private static String label(View view) {
        if (view instanceof TextView || view instanceof Checkable) {
            String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
            // A checked box labelled "Alerts" gives "[x] Alerts"; a box with no text gives just
            // "[x]" or "[ ]".
            return view instanceof Checkable ? ((((Checkable) view).isChecked() ? "[x] " : "[ ] ") + text).trim() : text;
        }
        if (view.getContentDescription() != null) {
            return view.getContentDescription().toString();
        }
        // Only images that take taps and have no description get a name.
        if (!(view instanceof ImageView) || !view.hasOnClickListeners()) {
            return "";
        }
        Drawable picture = ((ImageView) view).getDrawable();
        // The view's id is preferred. Without one, the id of the resource its picture was made
        // from is used.
        int id = view.getId() == View.NO_ID && picture != null ? shadowOf(picture).getCreatedFromResId() : view.getId();
        return id != View.NO_ID && id != Resources.ID_NULL ? "(" + view.getResources().getResourceEntryName(id) + ")" : "";
    }

    // The app's time passes too, and the screen draws its frame (animations and scrolls move on)
    private void idle() {
        // Each call moves the main looper's clock 25 ms and runs what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        for (View window : current() == null ? Collections.<View>emptyList() : windows()) {
            // A window not laid out yet has zero size, and createBitmap rejects a zero width or
            // height.
            if (window.getWidth() > 0 && window.getHeight() > 0) {
                // Drawing runs onDraw and computeScroll, so animations and scrolls move on.
                window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    private static void sleep() {
        try {
            // Real time passes here so settle()'s wall-clock limits advance.
            Thread.sleep(25);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
