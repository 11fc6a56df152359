/*
 * Checks that the splash screen starts nothing at once, then starts DashboardActivity after a
 * delay and finishes itself.
 */
package com.quadevio.qr_guard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplachScreenActivityTest {

    @Test
    public void opensDashboardAfterAMomentAndCloses() throws Exception {
        SplachScreenActivity splash = Robolectric.buildActivity(SplachScreenActivity.class).setup().get();
        // Right after setup no activity has been started yet.
        assertNull(shadowOf(splash).getNextStartedActivity());

        Intent[] next = new Intent[1];
        // Portal.await only serves here to poll while idling the main looper.
        // getNextStartedActivity removes the intent it returns, so the array keeps it for the
        // asserts below.
        Portal.await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(DashboardActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
