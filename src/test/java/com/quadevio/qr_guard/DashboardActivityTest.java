/*
 * Drives DashboardActivity under Robolectric. fillIn builds a fresh activity, types four values
 * and presses login. The tests then check the toast, view visibility, stored preferences and the
 * started intent. The last test checks that scans stored before launch are posted to the local
 * portal and then removed.
 */
package com.quadevio.qr_guard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadevio.qr_guard.Services.OfflineQr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * Built on the same application as the activity, so it reads and writes the same stored
     * session.
     */
    private final SessionHandler session = new SessionHandler(RuntimeEnvironment.getApplication());

    private static DashboardActivity fillIn(String... values) {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The order matches the values: username, cogrp, password, full name. At least four values
        // must be passed.
        int[] ids = {R.id.etUsername, R.id.etCogrp, R.id.etPassword, R.id.etFullName};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) dashboard.findViewById(ids[i])).setText(values[i]);
        }
        dashboard.findViewById(R.id.btnLogin).performClick();
        return dashboard;
    }

    @Test
    public void emptyFieldIsRefused() {
        fillIn("ann", "ACME", "secret", " ");
        assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void signInScanAndLogOut() {
        DashboardActivity dashboard = fillIn("ann", "ACME", "secret", "Ann Lee");
        assertEquals("Ann Lee", ((TextView) dashboard.findViewById(R.id.tvFullName)).getText().toString());
        assertEquals(View.GONE, dashboard.findViewById(R.id.loginForm).getVisibility());
        // No stored value in the "UserSession" preferences may equal the password typed in.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("UserSession", 0).getAll().containsValue("secret"));

        dashboard.findViewById(R.id.btnScan).performClick();
        // Robolectric records the intent instead of launching QRScanner.
        assertEquals(QRScanner.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        dashboard.findViewById(R.id.btnLogout).performClick();
        assertFalse(session.isLoggedIn());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.loginForm).getVisibility());
    }

    @Test
    public void storedScansAreSentWithTheirTimesThenDeleted() throws Exception {
        // The server must be up before the activity exists, because its first resume runs the
        // internet check.
        Portal.start();
        session.loginUser("ann", "ACME", "secret", "Ann Lee");
        session.addSingleOfflineQr(new OfflineQr("ACME-DOOR-1", "ann", "SCAN", "2026-12-01 08:00:00"));
        session.addSingleOfflineQr(new OfflineQr("ACME-DOOR-2", "ann", "SCAN", "2026-12-01 17:00:00"));

        // setup runs onResume, which reads the two stored scans and starts sending them.
        Robolectric.buildActivity(DashboardActivity.class).setup();
        // The list becomes null only after deleteOfflineQr, which needs status 0 for both posts.
        // await idles the main looper so the Volley responses are delivered.
        Portal.await(() -> session.getOfflineQrList() == null);
        String log = Portal.log();
        // Matching the text from code through time ties each time to its own scan in the posted
        // JSON.
        assertTrue(log.contains("ACME-DOOR-1\",\"in_out\":\"SCAN\",\"time\":\"2026-12-01 08:00:00"));
        assertTrue(log.contains("ACME-DOOR-2\",\"in_out\":\"SCAN\",\"time\":\"2026-12-01 17:00:00"));
    }
}
