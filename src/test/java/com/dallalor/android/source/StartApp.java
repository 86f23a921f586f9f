package com.dallalor.android.source;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The start: runs the app from its launcher activity under Robolectric with the feed server, prints
// each screen, and taps the texts given in -Dtaps (comma-separated, in order) as a user would.
//   mvn -q test -Dtest=StartApp -Dtaps="No,Menu"
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.HostGeocoder.class)
public class StartApp {

    @Test
    public void start() {
        AppHost host = new AppHost();
        host.launch();
        System.out.println(host.describe());
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.isBlank()) {
                System.out.println("> tap \"" + tap.trim() + "\"");
                host.tap(tap.trim());
                System.out.println(host.describe());
            }
        }
    }
}
