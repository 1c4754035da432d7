/*
 * Settings screen where the user enters an API key and server URL, picks an event and one of its
 * dates, and downloads that event's barcodes into local storage. onCreate loads the cached events
 * and dates from the managers into mEvents and mEventDates, and onCreateView binds the views and
 * fills both spinners from those lists. Button handlers start Retrofit requests whose callbacks
 * replace the stored rows, rebuild the spinners and dismiss the shared pDialog. save() copies the
 * spinner selections and server URL into preferences, and the request builders and later lookups
 * read them from there. Spinner positions index the two lists directly, so each list and its
 * adapter must be rebuilt together.
 */
package com.prirovex.concertados.scanner.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;

import com.prirovex.concertados.scanner.MainApplication;
import com.prirovex.concertados.scanner.R;
import com.prirovex.concertados.scanner.communicator.Barcode;
import com.prirovex.concertados.scanner.communicator.ConcertadosApiUtils;
import com.prirovex.concertados.scanner.communicator.ConnectionDetector;
import com.prirovex.concertados.scanner.communicator.Event;
import com.prirovex.concertados.scanner.communicator.EventDate;
import com.prirovex.concertados.scanner.communicator.EventOrder;
import com.prirovex.concertados.scanner.config.ApplicationPreferences;
import com.prirovex.concertados.scanner.config.ApplicationPreferencesAdapter;
import com.prirovex.concertados.scanner.manager.BarcodesManager;
import com.prirovex.concertados.scanner.manager.EventDateManager;
import com.prirovex.concertados.scanner.manager.EventManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsFragment extends Fragment {

    private final static String TAG = "SettingsFragment";

    /**
     * Shows the names of mEvents in list order, so a selected position is also an index into
     * mEvents.
     */
    private Spinner spinner;
    /**
     * Shows the start strings of mEventDates in list order; it has no selection listener, so a
     * chosen date reaches preferences only through save().
     */
    private Spinner spinnerDates;
    private Button saveButton;
    private Button updateTicketsListButton;
    private Button updateSettingsButton;
    private Button mFetchEventButton;
    private Button mFetchEventDatesButton;
    private EditText apiKeyEditText;
    private EditText serverEditText;
    /**
     * Set in onCreate only when an activity is attached; the update-settings click handler uses it
     * to check connectivity before sending anything.
     */
    private ConnectionDetector cd;
    /**
     * Holds only the most recently built alert; each showAlertDialog call replaces the reference.
     */
    AlertDialog mAlertDialog;
    /**
     * Created lazily by getPreferences(); other code reads it through that method, not directly.
     */
    private ApplicationPreferences prefs;
    /**
     * Written by the fetchBarcodes callback on the main thread and then read by the background
     * thread started in updateDatabaseWithBarcodes.
     */
    List<Barcode> barcodes;
    /**
     * Shared by every operation: each handler creates a new dialog here before starting, and
     * callbacks dismiss whatever dialog the field holds when they run, not necessarily the one
     * their own operation opened.
     */
    ProgressDialog pDialog;
    /**
     * Used with mOrdersToBeDownloaded by displayDownloadOrderProgress, which shows progress as
     * total minus remaining.
     */
    private int mTotalOrders = 0;
    private int mOrdersToBeDownloaded = 0;
    /**
     * Application context, set in onCreate and passed to the managers by loadEvents and
     * loadEventDates.
     */
    Context mContext;
    Button mScanQrCodeButton;

    /**
     * Starts empty so the spinner builders and position lookups work before anything is loaded;
     * loaders and fetch callbacks replace the whole list rather than editing it.
     */
    List<Event> mEvents = new ArrayList<>();
    List<EventDate> mEventDates = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the fragment receives onOptionsItemSelected calls, including the Up button
        // handled there.
        setHasOptionsMenu(true);

        if (getActivity() != null) {
            // The Up arrow and custom title appear only when the activity declares a parent; the
            // same check guards navigation in onOptionsItemSelected.
            if (NavUtils.getParentActivityName(getActivity()) != null) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    // Title is the application name and version joined by a single space.
                    String appName = MainApplication.getApplicationName(getActivity()) + " " + MainApplication.getVersionName(getActivity());
                    actionBar.setTitle(appName);
                }
            }
            // The application context is not tied to the activity lifecycle, so the managers can
            // keep it.
            mContext = getActivity().getApplicationContext();
            cd = new ConnectionDetector(mContext);
        }
        // Loading the stored lists here lets onCreateView fill both spinners without any network
        // call.
        loadEvents();
        loadEventDates();
    }

    ApplicationPreferences getPreferences() {
        if (prefs == null && getActivity() != null) {
            // Uses the private shared-preferences file named by ApplicationPreferences.PREFS; if
            // nothing has created the adapter and no activity is attached, this returns null and
            // callers that dereference it directly will throw.
            prefs = new ApplicationPreferencesAdapter(getActivity().getSharedPreferences(ApplicationPreferences.PREFS, Context.MODE_PRIVATE));
        }
        return prefs;
    }


    void loadEvents() {
        // Replaces the in-memory list with every event the manager has stored.
        mEvents = EventManager.get(mContext).findAllEvents();
    }

    void loadEventDates() {
        // Replaces the in-memory list with every stored event date, for all events.
        mEventDates = EventDateManager.get(mContext).findAllEventDates();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                // Navigates up only when a parent activity is declared, but still returns true so
                // the Up click counts as handled either way.
                if (getActivity() != null && NavUtils.getParentActivityName(getActivity()) != null) {
                    NavUtils.navigateUpFromSameTask(getActivity());
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A successful scan only overwrites the API key text field; the key reaches preferences when
     * the update-settings button runs validateApiKey.
     */
    private void scan() {
        ScannerUtils.scan(getContext(), new ScanListener() {
            @Override
            public void onSuccess(String scan) {
                apiKeyEditText.setText(scan);
            }

            @Override
            public void onCanceled() {
                Log.e(TAG, "scan canceled");
            }

            @Override
            public void onFailure(Exception error) {
                Log.e(TAG, "scan failure", error);
            }
        });

    }

    public void fetchEvents() {
        String apiKey = getPreferences().getApiKey();
        // Only a null key is rejected here; an empty stored key still sends the request.
        if (apiKey == null) {
            showAlertDialog(getString(R.string.apiKey_invalid), getString(R.string.apiKey_invalid_instructions), false);
            return;
        }
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getString(R.string.fetching_events));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();
        Log.i(TAG, "Inside FetchEvents");
        Call<List<Event>> call =  ConcertadosApiUtils.events(getPreferences());
         call.enqueue(new Callback<List<Event>>() {
            @Override
            public void onResponse(Call<List<Event>> call, Response<List<Event>>response) {
                // Skips all work when the fragment is detached, because getString, getActivity()
                // and showAlertDialog need an attached context.
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    List<Event> events = response.body();
                    // A null or empty body counts as a failure, so the stored events and spinner
                    // stay as they were.
                    if (events == null || events.isEmpty()) {
                        showAlertDialog(getString(R.string.error), getString(R.string.fetch_events_failure), false);
                    } else {
                        // Sorting before storing makes the stored rows, mEvents and the spinner
                        // all share the sorted order, which keeps positions aligned.
                        Collections.sort(events);
                        mEvents = events;
                        EventManager eventManager = EventManager.get(getActivity().getApplicationContext());
                        // Stored events are fully replaced: every old row is deleted before each
                        // fetched event is inserted.
                        eventManager.deleteAllEvents();
                        for (int i = 0; i < mEvents.size(); i++) {
                            eventManager.insertEvent(mEvents.get(i));
                        }
                        // Rebuilding the spinner reselects the stored event id; if that selection
                        // fires the listener with a different id, event dates are fetched next.
                        loadSpinnerData();
                    }
                } else {
                    showAlertDialog(getString(R.string.error), getString(R.string.fetch_events_failure), false);
                }
                // Runs after both the empty-body and the error branches, so the progress dialog
                // closes in every attached case.
                pDialog.dismiss();
            }

            @Override
            public void onFailure(Call<List<Event>> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                Log.e(TAG, "Networking Error" + t.getMessage());
                pDialog.dismiss();
                showAlertDialog(getString(R.string.error), getString(R.string.fragment_failure_message), false);
            }
        });
    }

    public void fetchEventDates() {
        String apiKey = getPreferences().getApiKey();
        // The event id comes from the event spinner listener or from save(); a null id stops the
        // request before any dialog opens.
        String eventId = getPreferences().getEventId();
        if (apiKey == null) {
            showAlertDialog(getString(R.string.apiKey_invalid), getString(R.string.apiKey_invalid_instructions), false);
            return;
        }
        if (eventId == null) {
            showAlertDialog(getString(R.string.event_id_invalid), getString(R.string.event_id_invalid_instructions), false);
            return;
        }

        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getString(R.string.fetching_event_dates));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();

        // eventId is captured here, so the callback stores the dates under this id even if the
        // selection changes while the request is pending.
        Call<List<EventDate>> call = ConcertadosApiUtils.dates(getPreferences(), eventId);
        call.enqueue(new Callback<List<EventDate>>() {
            @Override
            public void onResponse(Call<List<EventDate>> call, Response<List<EventDate>> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    mEventDates = response.body();

                    // A null body becomes an empty list, so the stored dates for all events are
                    // cleared and the date spinner ends up empty.
                    if (mEventDates == null) {
                        mEventDates = Collections.emptyList();
                    }
                    EventDateManager eventDateManager = EventDateManager.get(getActivity().getApplicationContext());
                    // Deletes every stored date, not only those of this event, before inserting
                    // the fetched ones.
                    eventDateManager.deleteAllEventDates();
                    for (int i = 0; i < mEventDates.size(); i++) {
                        EventDate eventDate = mEventDates.get(i);
                        eventDateManager.insertEventDate(eventId, eventDate);
                    }
                    loadEventDateSpinnerData();
                    pDialog.dismiss();
                } else {
                    // An unsuccessful response only closes the dialog; no alert is shown and the
                    // stored dates stay unchanged.
                    pDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<List<EventDate>> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                Log.e(TAG, "Networking error" + t.getMessage());
                pDialog.dismiss();
                showAlertDialog(getString(R.string.error), getString(R.string.fragment_failure_message), false);
            }
        });
    }

    /**
     * Label matching in getIdForSelectedEvent relies on this exact string, so two events with the
     * same name resolve to the first one in mEvents.
     */
    private String buildSpinnerEventName(Event event) {
        return event.getName();
    }

    /**
     * The start string doubles as the lookup key in getEventDateIdForSelectedEventDate; dates with
     * equal starts resolve to the first.
     */
    private String buildSpinnerEventDate(EventDate eventDate) {
        return eventDate.getStart();
    }

    private void loadSpinnerData() {
        List<String> eventsNames = new ArrayList<>();

        // Builds one label per event in list order, keeping spinner positions equal to mEvents
        // indexes.
        for (int i = 0; i < mEvents.size(); i++) {
            eventsNames.add(buildSpinnerEventName(mEvents.get(i)));
        }

        // Without an attached activity no adapter is set, but the listener and selection below are
        // still applied to the spinner.
        if (getActivity() != null) {
            ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, eventsNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Get selected Event from the list
                Event event = mEvents.get(position);
                // A missing stored id is treated as an empty string, so selecting any real event
                // counts as a change.
                String eventIdFromPrefs = getPreferences().getEventId();
                if (eventIdFromPrefs == null) {
                    eventIdFromPrefs = "";

                }
                // For example, stored id 12 and selected id 15 gives true and fetches dates for
                // 15; reselecting 12 stores it again without a request.
                boolean eventChanged = !eventIdFromPrefs.equals(event.getId());

                // Id and name are written before fetchEventDates runs, since that method reads the
                // event id from preferences.
                getPreferences().setEventId(event.getId());
                getPreferences().setEventName(event.getName());

                if (eventChanged) {
                    fetchEventDates();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Clears only the event id; the stored event name is left as it was.
                getPreferences().setEventId(null);
            }
        });

        // Restores the stored event if present, otherwise selects position 0.
        int pos = getEventPositionForEventId();
        spinner.setSelection(pos);
        updateTicketsListButton.setClickable(true);
    }

    private void loadEventDateSpinnerData() {
        List<String> eventDatesNames = new ArrayList<>();

        for (int i = 0; i < mEventDates.size(); i++) {
            eventDatesNames.add(buildSpinnerEventDate(mEventDates.get(i)));
        }

        if (getActivity() != null) {
            // Builds a fresh adapter each time, so the date spinner always reflects the current
            // mEventDates.
            ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, eventDatesNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerDates.setAdapter(adapter);

        }

        // Restores the stored date id, or position 0 when it is not in the list.
        int pos = getEventDatePositionForEventDate();
        spinnerDates.setSelection(pos);
        updateTicketsListButton.setClickable(true);
    }

    public void setApiKey(String apiKey) {
        // Fills the text field only; nothing is written to preferences until the key is validated.
        apiKeyEditText.setText(apiKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        spinner = rootView.findViewById(R.id.spinner);
        spinnerDates = rootView.findViewById(R.id.spinner_dates);
        apiKeyEditText = rootView.findViewById(R.id.apiKeyEditText);
        // A missing stored key is shown as an empty field.
        apiKeyEditText.setText((getPreferences().getApiKey() == null ? "" : getPreferences().getApiKey()));
        serverEditText = rootView.findViewById(R.id.serverEditText);
        serverEditText.setText(getPreferences().getServerUrl());

        updateSettingsButton = rootView.findViewById(R.id.changeApiKeyButton);
        // save stores the typed server URL, event and date, then validateApiKey writes the typed
        // key to preferences and sends the request to that server, without waiting for the result.
        updateSettingsButton.setOnClickListener(v -> {
            if (cd.isConnectingToInternet()) {
                this.pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage(getString(R.string.checking_api_key));
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
                pDialog.show();
                save();
                validateApiKey();
            } else {
                showAlertDialog(getString(R.string.api_key), getString(R.string.no_internet), false);
            }
        });
        updateTicketsListButton = rootView.findViewById(R.id.updateTicketsListButton);
        // save() runs first so fetchBarcodes reads the event currently selected in the spinner
        // rather than a stale one.
        updateTicketsListButton.setOnClickListener(v -> {
            this.pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getString(R.string.storing_barcodes));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
            save();
            fetchBarcodes();
        });

        saveButton = rootView.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(v -> save());


        mFetchEventButton = rootView.findViewById(R.id.fetchEventsButton);
        mFetchEventButton.setOnClickListener(v -> fetchEvents());

        mFetchEventDatesButton = rootView.findViewById(R.id.fetchEventDates);
        // Saving first puts the currently selected event id into preferences, which
        // fetchEventDates reads.
        mFetchEventDatesButton.setOnClickListener(v -> {
            save();
            fetchEventDates();
        });

        mScanQrCodeButton = rootView.findViewById(R.id.scanQrCodeButton);
        mScanQrCodeButton.setOnClickListener(v -> scan());

        // The scan button stays visible only when the preference enables scanning.
        if (!getPreferences().isGooglePlayScan()) {
            mScanQrCodeButton.setVisibility(View.GONE);
        }


        // Must come after every findViewById above, because both loaders call
        // updateTicketsListButton.setClickable.
        loadSpinnerData();
        loadEventDateSpinnerData();
        return rootView;
    }

    /**
     * Order matters for callers: the event, then its date, then the server URL, all read from the
     * current views.
     */
    private void save() {
        storeSelectedEventInSharedPreferences();
        storeSelectedEventDateInSharedPreferences();
        saveServerUrl();
    }

    private void saveServerUrl() {
        // Stores the text exactly as typed, including an empty string; nothing checks it.
        String serverUrl = serverEditText.getText().toString();
        getPreferences().setServerUrl(serverUrl);
    }

    private void validateApiKey() {
        // The key is written before validation, so a key the server rejects still stays in
        // preferences.
        getPreferences().setApiKey(apiKeyEditText.getText().toString());
        Call<Void> call = ConcertadosApiUtils.tokenIntrospection(getPreferences());
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (getActivity() == null) {
                    return;
                }
                // Closes the dialog opened by the update-settings click handler before reporting
                // the result.
                pDialog.dismiss();
                if (response.isSuccessful()) {
                    showAlertDialog(getString(R.string.api_key), getString(R.string.api_key_successfully_validated), true);
                } else {
                    showAlertDialog(getString(R.string.api_key), getString(R.string.apiKey_invalid), false);
                }
            }
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                Log.e(TAG, "Networking error inside validateApiKey" + t.getMessage());
                pDialog.dismiss();
                showAlertDialog(getString(R.string.fragment_failure_message), getString(R.string.apiKey_error_while_validation), false);
            }
        });
    }

    private void fetchBarcodes() {
        // Null values are turned into empty strings, so a missing and an empty value are rejected
        // alike.
        String eventId = (getPreferences().getEventId() == null ? "" : getPreferences().getEventId());
        String apiKey = (getPreferences().getApiKey() == null ? "" : getPreferences().getApiKey());
        boolean isError = false;

        if (apiKey.isEmpty()) {
            showAlertDialog(getString(R.string.apiKey_invalid), getString(R.string.apiKey_invalid_instructions), false);
            isError = true;
        }
        // Only the first failing check shows an alert; a missing key hides a missing event id.
        if (!isError && eventId.isEmpty()) {
            showAlertDialog(getString(R.string.event_id_invalid), getString(R.string.event_id_invalid_instructions), false);
            isError = true;
        }
        if (!isError) {
            Call<List<Barcode>> call = ConcertadosApiUtils.barcodes(getPreferences());
            call.enqueue(new Callback<List<Barcode>>() {
                @Override
                public void onResponse(Call<List<Barcode>> call, Response<List<Barcode>> response) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        List<Barcode> downloaded = response.body();
                        // A null body becomes an empty list, which still wipes the stored barcodes
                        // in updateDatabaseWithBarcodes.
                        barcodes = (downloaded == null ? Collections.<Barcode>emptyList() : downloaded);
                        // The progress dialog stays open here; the storing thread dismisses it
                        // when it finishes.
                        updateDatabaseWithBarcodes();
                    } else {
                        pDialog.dismiss();
                        showAlertDialog(getString(R.string.error), getString(R.string.fragment_failure_message), false);
                    }
                }
                @Override
                public void onFailure(Call<List<Barcode>> call, Throwable t) {
                    if (getActivity() == null) {
                        return;
                    }
                    Log.e(TAG, "Networking error inside fetchbarcodes" + t.getMessage());
                    pDialog.dismiss();
                    showAlertDialog(getString(R.string.error), getString(R.string.fragment_failure_message), false);
                }
            });
        } else {
            // Error path: closes the dialog the click handler opened, because no callback will
            // run.
            pDialog.dismiss();
        }
    }

    private void updateDatabaseWithBarcodes() {
        // Database writes run on a new thread so the UI thread stays free, and every view update
        // is posted back through runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                // Show barcodes download progress
                final int total = barcodes.size();
                final String defaultText = getString(R.string.storing_barcodes);
                BarcodesManager barcodesManager = null;
                if (getActivity() != null) {
                    barcodesManager = BarcodesManager.get(getActivity().getApplicationContext());
                }
                if (barcodesManager != null) {
                    // All stored barcodes are deleted before inserting; when the fragment is
                    // detached at the start, nothing is deleted or inserted.
                    barcodesManager.deleteAllBarcodes();
                }

                for (int i = 0; i < barcodes.size(); i++) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        // Progress counts from zero: with 250 barcodes the messages go from 0/250
                        // to 249/250, each posted before that barcode is inserted.
                        activity.runOnUiThread(new CounterRunnable(i, total, defaultText));
                    }

                    Barcode barcode = barcodes.get(i);
                    if (barcodesManager != null) {
                        // Ids are read from preferences for each barcode, with null stored as an
                        // empty string, so every barcode is tagged with the event and date saved
                        // when it is written.
                        String eventId = getPreferences().getEventId();
                        if (eventId == null) {
                            eventId = "";
                        } else {
                            eventId = getPreferences().getEventId();
                        }

                        String eventDateId = getPreferences().getEventDateId();
                        if (eventDateId == null) {
                            eventDateId = "";
                        } else {
                            eventDateId = getPreferences().getEventDateId();
                        }

                        barcodesManager.insertBarcode(eventId, eventDateId, barcode);
                    }
                }

                // The user may have left the screen while the barcodes were stored.
                Activity activity = getActivity();
                if (activity != null) {
                    // The dialog is dismissed on the UI thread because dialogs may only be touched
                    // there.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            pDialog.dismiss();
                        }
                    });
                }
            }
        }).start();
    }

    private void fetchOrder(final String orderId) {
        // Requests one order by id; unlike the other callbacks these never check attachment and do
        // not touch views or pDialog.
        Call<EventOrder> call = ConcertadosApiUtils.eventOrder(getPreferences(), orderId);

        call.enqueue(new Callback<EventOrder>() {
            @Override
            public void onResponse(Call<EventOrder> call, Response<EventOrder> response) {
                EventOrder order = response.body();
            }

            @Override
            public void onFailure(Call<EventOrder> call, Throwable t) {
                Log.e(TAG, "Network error inside fetchbarcodes" + t.getMessage());
            }
        });
    }

    private void displayDownloadOrderProgress() {
        // Example: with mTotalOrders 10 and 3 remaining before the call, remaining drops to 2,
        // count becomes 8 and the message ends in 8/10.
        mOrdersToBeDownloaded--;
        final String defaultText = getString(R.string.saving_ticket);
        final int count = mTotalOrders - mOrdersToBeDownloaded;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new CounterRunnable(count, mTotalOrders, defaultText));
            // The dialog closes only once the remaining count reaches exactly zero.
            if (mOrdersToBeDownloaded == 0) {
                getActivity().runOnUiThread(() -> pDialog.dismiss());
            }
        }

    }

    private void storeSelectedEventInSharedPreferences() {
        String selectedEvent = (String) spinner.getSelectedItem();
        // The displayed name is stored even when nothing is selected, which writes null.
        getPreferences().setEventName(selectedEvent);
        String eventId = getIdForSelectedEvent();
        // The stored id changes only when the label matches an event, so an unmatched label keeps
        // the previous id.
        if (eventId != null) {
            getPreferences().setEventId(eventId);
        }
    }

    private void storeSelectedEventDateInSharedPreferences() {
        String selectedEventDate = (String) spinnerDates.getSelectedItem();
        // Like the event case, the label is always stored but the id only when a date with that
        // label is found.
        getPreferences().setEventDateStr(selectedEventDate);
        String eventDateId = getEventDateIdForSelectedEventDate();
        if (eventDateId != null) {
        getPreferences().setEventDateId(eventDateId);
        }
    }

    /**
     * Example: stored id 7 at list index 2 returns 2; a missing or unknown id returns 0, selecting
     * the first event.
     */
    public int getEventPositionForEventId() {
        String eventId = getPreferences().getEventId();
        if (eventId == null) {
            eventId = "";
        }
        for (int i = 0; i < mEvents.size(); i++) {
            Event event = mEvents.get(i);
            if (event.getId().equals(eventId)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Same search over mEventDates by stored date id, returning 0 when none matches.
     */
    public int getEventDatePositionForEventDate() {
        String eventDateId = getPreferences().getEventDateId();
        if (eventDateId == null) {
            eventDateId = "";
        }
        for (int i = 0; i < mEventDates.size(); i++) {
            EventDate eventDate = mEventDates.get(i);
            if (eventDate.getId().equals(eventDateId)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Returns null when nothing is selected or when no date's start string equals the selected
     * label.
     */
    public String getEventDateIdForSelectedEventDate() {
        if (spinnerDates.getSelectedItem() == null) return null;
        if (spinnerDates.getSelectedItem() != null) {
            String selectedTitle = spinnerDates.getSelectedItem().toString();
            for (int i = 0; i < mEventDates.size(); i++) {
                EventDate eventDate = mEventDates.get(i);
                String name = buildSpinnerEventDate(eventDate);
                if (name.equals(selectedTitle)) {
                    return eventDate.getId();
                }
            }
        } else {
            showAlertDialog(getString(R.string.select_a_event_date), getString(R.string.select_a_event_date), false);
        }

        return null;
    }

    /**
     * Maps the selected label back to an event id by comparing labels, returning null when nothing
     * is selected or nothing matches.
     */
    public String getIdForSelectedEvent() {
        if (spinner.getSelectedItem() == null) return null;
        if (spinner.getSelectedItem() != null) {
            String selectedTitle = spinner.getSelectedItem().toString();
            for (int i = 0; i < mEvents.size(); i++) {
                Event event = mEvents.get(i);
                String name = buildSpinnerEventName(event);
                if (name.equals(selectedTitle)) {
                    return event.getId();
                }
            }
        } else {
            showAlertDialog(getString(R.string.select_a_event), getString(R.string.select_a_event), false);
        }

        return null;
    }

    protected void showAlertDialog(final String title, final String message, final boolean success) {
        // Needs an attached activity for the builder; callers check getActivity() first in their
        // callbacks.
        mAlertDialog = new AlertDialog.Builder(getActivity()).create();
        mAlertDialog.setTitle(title);
        mAlertDialog.setMessage(message);
        // The success flag only chooses the icon: success or fail drawable.
        mAlertDialog.setIcon(success ? R.drawable.success : R.drawable.fail);
        final String ok = getString(R.string.ok);
        mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The single OK button just cancels the dialog; no further action follows.
                dialog.cancel();
            }
        });

        mAlertDialog.show();
    }

    /**
     * Updates pDialog, so instances must run on the UI thread; they are posted through
     * runOnUiThread.
     */
    private class CounterRunnable implements Runnable {
        int length;
        String defaultText;
        private int count;
        public CounterRunnable(final int count, final int length, final String defaultText) {
            this.count = count;
            this.length = length;
            this.defaultText = defaultText;
        }

        @Override
        public void run() {
            // The message is the given text, a space, then count/length, for example a text
            // followed by 3/10.
            String s = defaultText + " " + count + "/" + length;
            pDialog.setMessage(s);
        }
    }
}
