/*
 * Tests the session's stored state directly: offline scans kept in insertion order, their JSON
 * form, deletion, and user details that exist only while logged in.
 */
package com.quadevio.qr_guard;

import static org.junit.Assert.*;

import com.quadevio.qr_guard.Services.OfflineQr;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionHandlerTest {

    private final SessionHandler session = new SessionHandler(RuntimeEnvironment.getApplication());

    @Test
    public void offlineListKeepsScansInOrderUntilDeleted() {
        // Two scans added in order; the checks below rely on the first added coming back first.
        session.addSingleOfflineQr(new OfflineQr("ACME-DOOR-1", "ann", "SCAN", "2026-12-01 08:00:00"));
        session.addSingleOfflineQr(new OfflineQr("ACME-DOOR-2", "ann", "SCAN", "2026-12-01 17:00:00"));

        List<OfflineQr> list = session.getOfflineQrList();
        assertEquals(2, list.size());
        assertEquals("ACME-DOOR-1", list.get(0).getQrCode());
        assertEquals("2026-12-01 17:00:00", list.get(1).getTime());
        // The JSON text is read separately from the list and must include the second scan's code.
        assertTrue(session.getOfflineQrListJson().contains("ACME-DOOR-2"));

        session.deleteOfflineQr();
        // After deletion the list is null, not empty, which is the case DashboardActivity's null
        // check covers.
        assertNull(session.getOfflineQrList());
    }

    @Test
    public void sessionHoldsDetailsOnlyWhileLoggedIn() {
        session.loginUser("ann", "ACME", "secret", "Ann Lee");
        assertEquals("ACME", session.getUserDetails().getCogrp());

        session.logoutUser();
        assertFalse(session.isLoggedIn());
        // Logging out removes the details as well as clearing the logged-in flag.
        assertNull(session.getUserDetails());
    }
}
