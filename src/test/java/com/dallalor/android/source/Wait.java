package com.dallalor.android.source;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

// Lets the app's background work (AsyncTasks, threads on the feed server) finish: runs the main
// looper until the condition holds, for at most 20 seconds
public final class Wait {
    private Wait() {
    }

    public static void until(String what, BooleanSupplier condition) {
        // Twenty seconds is the longest any one wait may take.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Posted results are run before each check, so work finished in the background becomes
            // visible.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // The interrupt flag is kept, and the loop ends at the final check.
                Thread.currentThread().interrupt();
                break;
            }
        }
        // One last check means a condition that turns true right at the deadline still passes.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
