/*
 * Drives TicketsActivity under Robolectric to check the tickets screen. The tests cover the cached
 * barcode list with its count in the title, opening settings when no API key is set, and online
 * checks sent to a mock web server with the answers shown. They also cover offline checks against
 * cached barcodes that record scans, the reset button, the menu entries, and opening an order from
 * a list tap. Each test stores settings and barcodes before start(), so the activity finds them
 * when it is created. The context, the mock server and the waiting and response helpers come from
 * AppTestSupport.
 */
package com.prirovex.concertados.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovex.concertados.scanner.communicator.Barcode;
import com.prirovex.concertados.scanner.fragments.TicketsFragment;
import com.prirovex.concertados.scanner.manager.BarcodesManager;
import com.prirovex.concertados.scanner.manager.ScansManager;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TicketsScreenTest extends AppTestSupport {

    /**
     * The controller is kept so that later steps can drive the activity's lifecycle, as
     * leaveBeforeTheAnswer(screen) does.
     */
    private ActivityController<TicketsActivity> screen;
    private TicketsActivity activity;

    private void start() {
        // Robolectric's setup() takes the activity through create, start, resume and visible, so
        // its views exist as soon as this returns.
        screen = Robolectric.buildActivity(TicketsActivity.class).setup();
        activity = screen.get();
    }

    private void storeBarcodes(String... barcodes) {
        for (String barcode : barcodes) {
            // Stores each barcode under event E1, the event id that the tests pass to
            // storeSettings, so the cached tickets belong to the configured event.
            BarcodesManager.get(context).insertBarcode("E1", "", new Barcode(barcode, "Box"));
        }
    }

    private ListView list() {
        return activity.findViewById(android.R.id.list);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The result label is cleared first, so the wait ends only on the answer to this click and not
     * on text left by an earlier check.
     */
    private void validate(String typed) {
        ((TextView) activity.findViewById(R.id.checkedBarcodeTextView)).setText("");
        ((EditText) activity.findViewById(R.id.editTextSearchBox)).setText(typed);
        activity.findViewById(R.id.validateButton).performClick();
        waitFor(() -> !text(R.id.checkedBarcodeTextView).isEmpty());
    }

    private Intent nextStarted() {
        // Each call takes the next intent off the shadow's queue, so successive calls return
        // successive starts, and null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensWithTheCachedBarcodesAndCountInTheTitle() {
        storeSettings("key1", "E1", "Gala");
        storeBarcodes("1111", "2222");
        start();

        // The list fills asynchronously, so the test waits until the adapter holds both stored
        // barcodes before it reads the title.
        waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() == 2);
        // The title is "#" followed by the number of cached barcodes and then the event name given
        // to storeSettings.
        assertEquals("#2 Gala", activity.getTitle().toString());
        assertNull(nextStarted());
    }

    @Test
    public void withoutAnApiKeyItOpensSettings() {
        start();

        assertEquals("Tickets", activity.getTitle().toString());
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void checksATypedTicketOnlineAndShowsTheServersAnswer() throws Exception {
        storeSettings("key1", "E1", "Gala");
        start();
        respond("POST /api/v1/events/E1/barcodes/scans", 201, "");

        ((EditText) activity.findViewById(R.id.editTextSearchBox)).setText("ABC123");
        // Only text is typed and no button is clicked, so advancing the main looper by 200 ms must
        // by itself start the online check that is taken below.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        RecordedRequest request = takeRequest();
        // The API key from the settings is sent as a bearer token.
        assertEquals("Bearer key1", request.getHeader("Authorization"));
        assertEquals("{\"barcode\":\"ABC123\"}", request.getBody().readUtf8());
        waitFor(() -> text(R.id.checkedBarcodeTextView).equals("Checked barcode: ABC123"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_layout_success).getVisibility());
        assertEquals("Ticket valid", text(R.id.fragment_success_message));

        // With a 409 answer, the same barcode is reported as already scanned.
        respond("POST /api/v1/events/E1/barcodes/scans", 409, "");
        validate("ABC123");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_layout_failure).getVisibility());
        assertEquals("Ticket already scanned", text(R.id.fragment_failure_message));

        // A scanned order number that no cached ticket carries stays in the box as read.
        TicketsFragment fragment = (TicketsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        fragment.setBarcodeRead("12-345-6-AB-7");
        // The read value is kept as it is and followed by one space.
        assertEquals("12-345-6-AB-7 ", text(R.id.editTextSearchBox));

        // The answer to a check comes after the user has left the screen.
        holdAnswers();
        activity.findViewById(R.id.validateButton).performClick();
        leaveBeforeTheAnswer(screen);
    }

    @Test
    public void shortTextIsNotChecked() {
        storeSettings("key1", "E1", "Gala");
        start();

        ((EditText) activity.findViewById(R.id.editTextSearchBox)).setText("124");
        // Three characters produce no request and leave the list visible, so this text is too
        // short to start a check.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        assertEquals(0, server.getRequestCount());
        assertEquals(View.VISIBLE, list().getVisibility());
    }

    @Test
    public void offlineChecksTheCacheWithPaddedVariantsAndStoresTheScan() {
        storeSettings("key1", "E1", "Gala");
        storeBarcodes("012345");
        goOffline();
        start();

        // The typed "12345" matches the cached "012345", and the label then shows the cached form,
        // not the typed one.
        validate("12345");
        assertEquals("Ticket valid", text(R.id.fragment_success_message));
        assertEquals("Checked barcode: 012345", text(R.id.checkedBarcodeTextView));
        assertEquals(1, ScansManager.get(context).getAllScans().size());
        assertEquals("012345", ScansManager.get(context).getAllScans().get(0).getBarcode());
        // The stored scan carries the API key from the settings.
        assertEquals("key1", ScansManager.get(context).getAllScans().get(0).getApiKey());

        // With one cached ticket and one scan already stored, a second check of the same barcode
        // fails.
        validate("12345");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_layout_failure).getVisibility());
        assertEquals("Ticket already scanned", text(R.id.fragment_failure_message));

        // More scans than tickets, e.g. after downloading the server's scans: still used.
        ScansManager.get(context).insertScan("key1", "012345");
        validate("12345");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_layout_failure).getVisibility());
        assertEquals("Ticket already scanned", text(R.id.fragment_failure_message));

        validate("99999");
        assertEquals("Ticket not found", text(R.id.fragment_failure_message));
        // The two scans are the one stored by the first valid check and the one inserted above, so
        // the failed checks stored nothing.
        assertEquals(2, ScansManager.get(context).countScans());
        // While offline, none of these checks reached the server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void resetClearsTheBoxAndShowsTheListAgain() {
        storeSettings("key1", "E1", "Gala");
        goOffline();
        start();
        // A failing check first puts the failure panel on screen, so the reset has something to
        // hide.
        validate("99999");

        ((EditText) activity.findViewById(R.id.editTextSearchBox)).setText("9999");
        activity.findViewById(R.id.resetButton).performClick();

        assertEquals("", text(R.id.editTextSearchBox));
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linear_layout_failure).getVisibility());
    }

    @Test
    public void menuOpensSettingsScansAndPrivacyAndHidesTheQrScan() {
        storeSettings("key1", "E1", "Gala");
        start();

        // The QR scan entry is absent from the options menu and its button is gone from the
        // layout.
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_item_qr_scan));
        assertEquals(View.GONE, activity.findViewById(R.id.scanButton).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.menu_item_settings);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_item_scan_list);
        assertEquals(ScansActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_item_privacy);
        Intent privacy = nextStarted();
        // The privacy entry opens an ACTION_VIEW intent for a web address rather than one of the
        // app's screens.
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://scanner.ticketapp.example/", privacy.getDataString());
    }

    @Test
    public void tappingABarcodeOpensItsOrder() {
        storeSettings("key1", "E1", "Gala");
        storeBarcodes("2222222222222", "1111111111111");
        start();
        waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() == 2);

        // Position 1 holds the barcode that was stored first, so the list is not in the order the
        // barcodes were stored.
        shadowOf(list()).performItemClick(1);

        Intent intent = nextStarted();
        assertEquals(EventOrderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2222222222222", intent.getStringExtra(EventOrderActivity.EXTRA_BARCODE));
    }
}
