/*
 * Tests the scans list screen: the list with its count in the title, delete-all and sync behind a
 * confirm dialog, downloading the server's scans, and the alerts when no key is stored or the
 * device is offline. Scans are inserted through ScansManager before the screen starts, so the
 * screen loads them from the database. answer clicks a menu item, waits for its dialog, presses a
 * button and then idles the main looper so the dialog's result is handled.
 */
package com.prirovex.concertados.scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.prirovex.concertados.scanner.communicator.Scan;
import com.prirovex.concertados.scanner.manager.ScansManager;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScansScreenTest extends AppTestSupport {

    private ActivityController<ScansActivity> screen;
    private ScansActivity activity;

    /**
     * Calling start again builds a second screen over the same database; the earlier screen is
     * left as it is.
     */
    private void start(String... scanned) {
        for (String barcode : scanned) {
            ScansManager.get(context).insertScan("key1", barcode);
        }
        screen = Robolectric.buildActivity(ScansActivity.class).setup();
        activity = screen.get();
    }

    private ListView list() {
        return activity.findViewById(android.R.id.list);
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /** Picks the menu item and answers its dialog with the given button. */
    private void answer(int menuItem, int button) {
        shadowOf(activity).clickMenuItem(menuItem);
        // waitFor idles the looper, which lets the dialog opened by the menu click come up.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void confirm(int menuItem) {
        answer(menuItem, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void listsTheStoredScansWithTheirCount() {
        start("1111", "2222");

        waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() == 2);
        assertEquals("Tickets scanned: 2", title());
    }

    @Test
    public void deleteAllAsksFirstThenDeletesEveryScan() {
        start("1111", "2222");
        // Cancel leaves both scans in place; only OK deletes.
        answer(R.id.menu_item_delete_all, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, ScansManager.get(context).countScans());

        confirm(R.id.menu_item_delete_all);

        assertEquals(0, ScansManager.get(context).countScans());
        waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() == 0);
        assertEquals("Tickets scanned: 0", title());
    }

    @Test
    public void syncUploadsEachScanAfterTenSecondsAndKeepsTheRejected() {
        storeSettings("key1", "E1", "Gala");
        start("1111", "2222");
        // This dispatcher replaces the map: a body naming 1111 gets 201 and any other gets 409, so
        // one upload is accepted and one rejected.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(
                        request.getBody().readUtf8().contains("1111") ? 201 : 409);
            }
        });

        confirm(R.id.menu_item_sync);
        // Confirming alone sends nothing; the uploads wait on a delay, which idling the looper ten
        // seconds ahead passes.
        assertEquals(0, server.getRequestCount());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        // The accepted scan is removed, the rejected one kept, and the title follows the new
        // count.
        waitFor(() -> ScansManager.get(context).countScans() == 1 && title().equals("Tickets scanned: 1"));
        assertEquals("2222", ScansManager.get(context).getAllScans().get(0).getBarcode());
        assertEquals(2, server.getRequestCount());

        // The user opens the screen again and leaves it before the uploads start: the scan stays
        // for the next sync.
        start();
        confirm(R.id.menu_item_sync);
        // Running the looper ten seconds on after destroy still leaves the count at one, so no
        // upload removed the scan.
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(1, ScansManager.get(context).countScans());
    }

    @Test
    public void downloadAddsTheServersScans() throws Exception {
        storeSettings("key1", "E1", "Gala");
        start("1111");
        // The answer can be registered after start because the download request goes out only on
        // OK.
        respond("GET /api/v1/events/E1/barcodes/scans", 200,
                "[{\"apiKey\":\"key2\",\"barcode\":\"3333\",\"dateCreated\":\"2026-12-17\"}]");

        confirm(R.id.menu_item_download_scans);

        // The downloaded scan comes after the local one, so index 1 holds the server's key2.
        waitFor(() -> title().equals("Tickets scanned: 2"));
        assertEquals("key2", ScansManager.get(context).getAllScans().get(1).getApiKey());
        // The first request taken is the download, which carried the stored key as a Bearer token.
        assertEquals("Bearer key1", takeRequest().getHeader("Authorization"));

        // The answer comes after the user has left the screen.
        holdAnswers();
        // The second download waits at the server; leaveBeforeTheAnswer destroys the screen and
        // runs the late callback, and a throw there fails the test.
        confirm(R.id.menu_item_download_scans);
        leaveBeforeTheAnswer(screen);
    }

    @Test
    public void syncAndDownloadNeedInternetAndDownloadAKey() {
        start("1111");
        // No key is stored yet, so the download alerts before any request.
        confirm(R.id.menu_item_download_scans);
        assertEquals("Enter a valid API key in Settings and update the settings.", alertMessage());

        storeSettings("key1", "E1", "Gala");
        goOffline();
        confirm(R.id.menu_item_sync);
        assertEquals("Scans can't be synced without internet.", alertMessage());
        confirm(R.id.menu_item_download_scans);
        assertEquals("Server scans can't be downloaded without internet.", alertMessage());
        // Neither offline action reached the server, and the local scan is untouched.
        assertEquals(0, server.getRequestCount());
        assertEquals(1, ScansManager.get(context).countScans());
    }
}
