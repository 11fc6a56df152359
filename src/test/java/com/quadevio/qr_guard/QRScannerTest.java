/*
 * Tests QRScanner by passing it a synthetic camera frame that holds a generated QR code. It then
 * checks the result dialog, the portal log, toasts and the offline store, plus the camera's
 * restart, release and reopen across clicks, pause and resume. Every test starts signed in as ann.
 * Portal tests start the local server; offline tests stop it.
 */
package com.quadevio.qr_guard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quadevio.qr_guard.Services.OfflineQr;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QRScannerTest {

    /**
     * Uses the same application as the scanner, so stored scans written by QRScanner are visible
     * here.
     */
    private final SessionHandler session = new SessionHandler(RuntimeEnvironment.getApplication());

    @Before
    public void signIn() {
        // The username here is the one the tests expect in dialogs and in the portal log.
        session.loginUser("ann", "ACME", "secret", "Ann Lee");
    }

    /**
     * Reads the private fields mCodeScanner and mCamera by name, so renaming either breaks every
     * test that uses this.
     */
    private static Camera camera(QRScanner scanner) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(scanner, "mCodeScanner"), "mCamera");
    }

    // A camera frame showing the QR code
    private static QRScanner scan(String text) throws Exception {
        QRScanner scanner = Robolectric.buildActivity(QRScanner.class).setup().get();
        // The code image is the full 640 by 480 frame size, so each frame pixel maps to exactly
        // one matrix cell.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480);
        // A YUV 4:2:0 frame holds width times height luminance bytes plus half as many colour
        // bytes: 640*480*3/2 = 460800. Filling with 128 gives neutral colour.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int i = 0; i < 640 * 480; i++) {
            // Pixel i sits at column i % 640 and row i / 640; for example, i = 641 is (1, 1). Only
            // these luminance bytes are decoded: dark cells become 0 and light cells 255.
            frame[i] = code.get(i % 640, i / 640) ? 0 : (byte) 255;
        }
        // Delivers the frame to the preview callback set on the camera, which is the scanner's
        // CodeScanner.
        shadowOf(camera(scanner)).invokePreviewCallback(frame);
        return scanner;
    }

    private static void pressOk(String message) throws Exception {
        // Matches on the start of the message only, because the text may go on after the given
        // prefix.
        Portal.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(message));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click posted to the main looper before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertStoredOffline(QRScanner scanner) {
        // A stored scan must also close the scanner, and exactly one entry must hold the scanned
        // code.
        assertTrue(scanner.isFinishing());
        List<OfflineQr> stored = session.getOfflineQrList();
        assertEquals(1, stored.size());
        assertEquals("ACME-DOOR-1", stored.get(0).getQrCode());
    }

    @Test
    public void acceptedScanReachesThePortal() throws Exception {
        Portal.start();
        QRScanner scanner = scan("ACME-DOOR-1");
        pressOk("-SUCCESSFUL SCAN-\n\n User-ID: ann");
        assertTrue(Portal.log().contains("\"username\":\"ann\",\"qr_code\":\"ACME-DOOR-1\""));
        assertTrue(scanner.isFinishing());
        // A scan the portal accepted leaves nothing in the offline store.
        assertNull(session.getOfflineQrList());
    }

    @Test
    public void refusedScanShowsThePortalsMessage() throws Exception {
        Portal.start();
        QRScanner scanner = scan("OTHER-DOOR");
        // The toast text must come from the portal's reply, and the scanner stays open after a
        // refusal.
        Portal.await(() -> "Unknown door code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void scanIsStoredWhenThePortalCantBeReached() throws Exception {
        Portal.stop();
        String port = System.getProperty("internet.check.port");
        try (ServerSocket internet = new ServerSocket(0)) {
            // Port 0 binds any free port. internet.check.port points at that open socket while the
            // portal stays down, unlike the next test, where nothing answers and the "Internet
            // Disconnected" toast appears.
            System.setProperty("internet.check.port", String.valueOf(internet.getLocalPort()));
            QRScanner scanner = scan("ACME-DOOR-1");
            pressOk("-SUCCESSFUL SCAN-\nmake sure you have internet access soon.");
            assertStoredOffline(scanner);
        } finally {
            // Puts back the earlier value so later tests are not affected.
            System.setProperty("internet.check.port", port);
        }
    }

    @Test
    public void scanIsStoredWithoutInternet() throws Exception {
        Portal.stop();
        QRScanner scanner = scan("ACME-DOOR-1");
        pressOk("-SUCCESSFUL SCAN-\nmake sure you have internet access soon.");
        assertEquals("Internet Disconnected", ShadowToast.getTextOfLatestToast());
        assertStoredOffline(scanner);
    }

    @Test
    public void controlsRestartReleaseAndClose() {
        ActivityController<QRScanner> controller = Robolectric.buildActivity(QRScanner.class).setup();
        QRScanner scanner = controller.get();
        Camera camera = camera(scanner);
        assertTrue(shadowOf(camera).isPreviewing());

        // The preview is stopped by hand so the click on scanner_view must start it again.
        camera.stopPreview();
        scanner.findViewById(R.id.scanner_view).performClick();
        assertTrue(shadowOf(camera).isPreviewing());

        controller.pause();
        // Pausing must release the camera.
        assertTrue(shadowOf(camera).isReleased());
        controller.resume();
        // The camera is looked up again because resuming opens a new camera object in place of the
        // released one.
        assertTrue(shadowOf(camera(scanner)).isPreviewing());

        scanner.findViewById(R.id.btnCancel).performClick();
        assertTrue(scanner.isFinishing());
    }
}
