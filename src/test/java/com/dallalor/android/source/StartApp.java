package com.dallalor.android.source;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The start, not a test (mvn test runs it only when named): runs the app from its launcher activity
// under Robolectric with the feed server, prints each screen, and does the steps given in -Dsteps
// (separated by ";", in order) as a user would: a text taps the view showing it, NAME=TEXT types TEXT
// into the field of that hint or label, Enter presses the keyboard's action key, Back the Back key.
//   mvn -q test -Dtest=StartApp -Dsteps="No;Menu"
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.HostGeocoder.class)
public class StartApp {

    /**
     * Runs as a single test so the app stays in one process across all the steps.
     */
    @Test
    public void start() {
        AppHost host = new AppHost();
        host.launch();
        System.out.println(host.describe());
        // An absent property gives "", which splits into one empty step; that step, and any blank
        // one between ";;", is skipped.
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            // "Back" and "Enter" are matched whole before anything else, so a view showing either
            // word cannot be tapped by that step.
            if (step.equals("Back")) {
                host.back();
            } else if (step.equals("Enter")) {
                host.enter();
            } else if (step.contains("=")) {
                // Splits at the first "=", so the typed text may itself hold "=": "Zip=a=b" types
                // "a=b" into Zip.
                host.type(step.substring(0, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
            } else {
                host.tap(step);
            }
            System.out.println(host.describe());
        }
    }
}
