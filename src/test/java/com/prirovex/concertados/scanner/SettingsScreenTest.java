/*
 * Tests the settings screen against the local server: checking a key at the token info endpoint,
 * fetching events and an event's dates into the spinners and local tables, saving the chosen event
 * date with the server URL, and replacing the cached ticket barcodes. Failures are checked by the
 * alert text: no key, no event chosen, a rejected key, no internet or an empty event list. Two
 * tests hold back or outrun the server's answers to check that a screen destroyed in the middle of
 * a request or of storing does not crash.
 */
package com.prirovex.concertados.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.prirovex.concertados.scanner.communicator.Barcode;
import com.prirovex.concertados.scanner.communicator.Event;
import com.prirovex.concertados.scanner.communicator.EventDate;
import com.prirovex.concertados.scanner.manager.BarcodesManager;
import com.prirovex.concertados.scanner.manager.EventDateManager;
import com.prirovex.concertados.scanner.manager.EventManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest extends AppTestSupport {

    private ActivityController<SettingsActivity> screen;
    private SettingsActivity activity;

    /**
     * setup takes the screen to resumed, so its fields show the stored settings at once.
     */
    private void start() {
        screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = screen.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private Spinner spinner(int id) {
        return activity.findViewById(id);
    }

    private void storeEvents() {
        // Alpha sorts before Zoo, so E1 sits at spinner position 0 and E2 at 1.
        EventManager.get(context).insertEvent(new Event("E1", "Alpha"));
        EventManager.get(context).insertEvent(new Event("E2", "Zoo"));
    }

    @Test
    public void showsTheStoredSettingsAndValidatesTheNewKeyOnTheNewServer() throws Exception {
        storeSettings("key1", null, null);
        // Nothing listens on port 1, so the check succeeds only if the URL typed into the field is
        // the one used.
        prefs().edit().putString("SERVER_URL", "http://127.0.0.1:1/").apply();
        start();
        EditText apiKey = activity.findViewById(R.id.apiKeyEditText);
        EditText serverUrl = activity.findViewById(R.id.serverEditText);
        assertEquals("key1", apiKey.getText().toString());
        assertEquals("http://127.0.0.1:1/", serverUrl.getText().toString());
        // The title is the app label followed by the version name, read through MainApplication's
        // helpers.
        assertEquals("Ticket Scanner 1.0", activity.getSupportActionBar().getTitle().toString());
        respond("GET /token_info", 200, "");

        apiKey.setText("key2");
        serverUrl.setText(server.url("/").toString());
        // The typed key goes out as the Bearer token, and both key and URL are stored once the
        // check passes.
        click(R.id.changeApiKeyButton);

        assertEquals("API key successfully validated", alertMessage());
        assertEquals("Bearer key2", takeRequest().getHeader("Authorization"));
        assertEquals("key2", prefs().getString("API_KEY", null));
        assertEquals(server.url("/").toString(), prefs().getString("SERVER_URL", null));
    }

    @Test
    public void aRejectedKeyOrNoInternetIsReported() {
        storeSettings("bad", null, null);
        start();
        // A 401 from token info gives the invalid-key alert.
        respond("GET /token_info", 401, "");

        click(R.id.changeApiKeyButton);
        assertEquals("Invalid API key", alertMessage());

        goOffline();
        click(R.id.changeApiKeyButton);
        assertEquals("No internet connection", alertMessage());
        // Offline, the second click sends nothing: only the first request reached the server.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void fetchedEventsAreSortedStoredAndListed() {
        storeSettings("key1", null, null);
        start();
        // The server lists Zoo first; the spinner and the stored list come out by name, as
        // Event.compareTo orders them.
        respond("GET /api/v1/events", 200, "[{\"id\":\"E2\",\"name\":\"Zoo\"},{\"id\":\"E1\",\"name\":\"Alpha\"}]");
        respond("GET /api/v1/events/E1/dates", 200, "[{\"id\":\"D1\",\"start\":\"2026-12-31 20:00\"}]");

        click(R.id.fetchEventsButton);

        waitFor(() -> spinner(R.id.spinner).getCount() == 2);
        assertEquals("Alpha", spinner(R.id.spinner).getItemAtPosition(0));
        assertEquals("Zoo", spinner(R.id.spinner).getItemAtPosition(1));
        assertEquals(2, EventManager.get(context).findAllEvents().size());
        assertEquals("Alpha", EventManager.get(context).findAllEvents().get(0).getName());
    }

    @Test
    public void fetchingEventsWithoutKeyOrWithAnEmptyAnswerAlerts() {
        // Nothing is stored at all, so the key check alerts before any request.
        start();
        click(R.id.fetchEventsButton);
        assertEquals("Enter a valid API key in Settings and update the settings.", alertMessage());

        storeSettings("key1", null, null);
        // An empty array is reported as a failure, not shown as zero events.
        respond("GET /api/v1/events", 200, "[]");
        click(R.id.fetchEventsButton);
        assertEquals("The events could not be fetched.", alertMessage());
    }

    @Test
    public void pickingAnotherEventStoresItAndFetchesItsDates() throws Exception {
        storeSettings("key1", "E1", "Alpha");
        storeEvents();
        start();
        respond("GET /api/v1/events/E2/dates", 200,
                "[{\"id\":\"D1\",\"start\":\"2026-12-30 20:00\"},{\"id\":\"D2\",\"start\":\"2026-12-31 20:00\"}]");

        // Picking position 1 chooses Zoo, E2: it is stored without pressing Save, and its dates
        // are fetched.
        spinner(R.id.spinner).setSelection(1);

        waitFor(() -> spinner(R.id.spinner_dates).getCount() == 2);
        assertEquals("E2", prefs().getString("EVENT_ID", null));
        assertEquals("Zoo", prefs().getString("EVENT_NAME", null));
        // Dates are listed by their start text, in the order the server gave them.
        assertEquals("2026-12-31 20:00", spinner(R.id.spinner_dates).getItemAtPosition(1));
        assertEquals(2, EventDateManager.get(context).findAllEventDates().size());
        // The first request taken is the dates fetch for E2.
        assertEquals("/api/v1/events/E2/dates", takeRequest().getPath());

        // The dates come after the user has left the screen.
        holdAnswers();
        // With answers held, this fetch is still waiting when leaveBeforeTheAnswer destroys the
        // screen, and the late callback must not crash.
        click(R.id.fetchEventDates);
        leaveBeforeTheAnswer(screen);
    }

    @Test
    public void fetchingDatesWithoutAnEventAlerts() {
        storeSettings("key1", null, null);
        start();

        click(R.id.fetchEventDates);

        assertEquals("Fetch the events and select one in Settings.", alertMessage());
        // The missing event is caught before any call is made.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void saveStoresTheChosenEventDateAndServer() {
        storeSettings("key1", "E1", "Alpha");
        storeEvents();
        // Dates stored for E1 let the date spinner fill from the database with no server answer.
        EventDateManager.get(context).insertEventDate("E1", new EventDate("D1", "2026-12-30 20:00"));
        EventDateManager.get(context).insertEventDate("E1", new EventDate("D2", "2026-12-31 20:00"));
        start();

        // Position 1 is D2; Save stores its id under EVENT_DATE_ID together with the typed server
        // URL.
        spinner(R.id.spinner_dates).setSelection(1);
        ((EditText) activity.findViewById(R.id.serverEditText)).setText("http://127.0.0.1:9/");
        click(R.id.saveButton);

        assertEquals("E1", prefs().getString("EVENT_ID", null));
        assertEquals("D2", prefs().getString("EVENT_DATE_ID", null));
        assertEquals("http://127.0.0.1:9/", prefs().getString("SERVER_URL", null));
    }

    @Test
    public void updatingTheTicketsListReplacesTheCachedBarcodes() throws Exception {
        storeSettings("key1", "E1", "Alpha");
        storeEvents();
        // A barcode from an earlier list, which the update must remove.
        BarcodesManager.get(context).insertBarcode("E1", "", new Barcode("OLD", "Box"));
        start();
        respond("GET /api/v1/events/E1/barcodes", 200,
                "[{\"barcode\":\"1111\",\"seller\":\"Box\"},{\"barcode\":\"2222\",\"seller\":\"Web\"}]");

        click(R.id.updateTicketsListButton);

        // The update is over once no progress dialog is showing.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, BarcodesManager.get(context).countBarcodes());
        // OLD is gone, so the update replaces the table instead of adding to it.
        assertEquals(0, BarcodesManager.get(context).findAllBarcodes("OLD").size());
        assertEquals("Web", BarcodesManager.get(context).findBarcode("2222").getSeller());

        // The user leaves the screen while a long list is being stored: storing ends quietly.
        StringBuilder json = new StringBuilder("[");
        // 3000 entries, barcodes 0 to 2999, make storing last long enough to leave the screen part
        // way through.
        for (int i = 0; i < 3000; i++) {
            json.append(i == 0 ? "" : ",").append("{\"barcode\":\"").append(i).append("\",\"seller\":\"Web\"}");
        }
        respond("GET /api/v1/events/E1/barcodes", 200, json.append("]").toString());
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // A crash on a background thread would not fail the test by itself, so a default handler
        // collects it; finally restores the previous handler for the tests that follow.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            click(R.id.updateTicketsListButton);
            // Barcode 2 being stored shows storing has begun; the screen is destroyed then, and
            // storing must still reach all 3000.
            waitFor(() -> BarcodesManager.get(context).findBarcode("2") != null);
            screen.pause().stop().destroy();
            waitFor(() -> BarcodesManager.get(context).countBarcodes() == 3000);
            // Half a second more gives any callback that runs after storing time to crash.
            Thread.sleep(500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // An empty list prints as [].
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void updatingTheTicketsListWithoutAnEventAlerts() {
        storeSettings("key1", null, null);
        start();

        click(R.id.updateTicketsListButton);

        assertEquals("Fetch the events and select one in Settings.", alertMessage());
        // The first dialog shown is not the alert, which is still up, and it must be closed by
        // now.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
    }
}
