/*
 * Lists the locally cached barcodes under a search box and checks a typed or scanned ticket code,
 * showing a success or failure panel in place of the list. Scanner results and search-box text are
 * sanitized and passed to checkIfBarcodeIsValid. When a connection is detected, that method asks
 * the remote API through validateBarcode. Otherwise it matches the code against cached barcodes
 * and stores a scan on a hit. Every result ends in showSuccess or showFailure, which turn a status
 * code into a message, while refresh restarts the loader whose callbacks rebuild the list adapter.
 */
package com.prirovex.concertados.scanner.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.prirovex.concertados.scanner.EventOrderActivity;
import com.prirovex.concertados.scanner.R;
import com.prirovex.concertados.scanner.ScansActivity;
import com.prirovex.concertados.scanner.SettingsActivity;
import com.prirovex.concertados.scanner.communicator.Barcode;
import com.prirovex.concertados.scanner.communicator.ConcertadosApiUtils;
import com.prirovex.concertados.scanner.communicator.ConnectionDetector;
import com.prirovex.concertados.scanner.config.ApplicationPreferences;
import com.prirovex.concertados.scanner.config.ApplicationPreferencesAdapter;
import com.prirovex.concertados.scanner.manager.BarcodesManager;
import com.prirovex.concertados.scanner.manager.ScansManager;
import com.prirovex.concertados.scanner.model.EAN13Barcode;
import com.prirovex.concertados.scanner.persistence.DatabaseHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TicketsFragment
        extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Id of the single loader; onCreate's initLoader and refresh's restartLoader must use the same
     * value so a restart replaces the list's cursor.
     */
    private static final int LIST_ID = 123;
    private static final String TAG = "TicketsFragment";
    /**
     * A scanned value must match this in full to be looked up as an event order number in
     * setBarcodeRead: three hyphen-joined digit groups, an uppercase letter group, then digits,
     * e.g. 12-3-45-AB-6.
     */
    private static final String EVENT_ORDER_NUMBER_REGEX = "[0-9]+-[0-9]+-[0-9]+-[A-Z]+-[0-9]+";
    /**
     * Opened in a browser by goToPrivacy.
     */
    public static final String HTTP_SCANNER_CONCERTADOS_COM = "http://scanner.ticketapp.example/";

    /**
     * Static, so all instances share them; onCreate reloads all four, and showSuccess and
     * showFailure pick one of a pair per result.
     */
    static Drawable sDrawableSuccessHorizontal;
    static Drawable sDrawableSuccessVertical;
    static Drawable sDrawableFailureHorizontal;
    static Drawable sDrawableFailureVertical;

    EditText mSearchBox;
    ListView mListView;
    Button mScanButton;
    Button mResetButton;
    Button mValidateButton;
    TextView mCheckedBarcodeTextView;
    TextView mFragmentSuccessMessage;
    TextView mFragmentFailureMessage;
    LinearLayout mSuccessLayout;
    LinearLayout mFailureLayout;
    LinearLayout mProcessingLayout;
    Button mSuccessViewTicketButton;
    Button mFailureViewTicketButton;
    ConnectionDetector mConnectionDetector;
    /**
     * Code of the latest check, read by both view-ticket buttons so they open the order for that
     * code.
     */
    String mBarcodeBeingChecked;
    /**
     * Set at the end of each check; the next delayed text change clears it instead of refreshing
     * the list.
     */
    boolean mIsTheEditTextBeingSetAfterABarcodeCheck = false;

    /**
     * When true, the next result panel gets the vertical drawable, when false the horizontal one.
     */
    boolean scanVisualFeedBackHorizontal = true;
    /**
     * Last string handed to checkIfBarcodeIsValid; resetSearch clears it.
     */
    String previouslyValidatedText = null;

    /**
     * Built lazily by getPreferences.
     */
    private ApplicationPreferences mPrefs;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        sDrawableSuccessHorizontal = getResources().getDrawable(R.drawable.green_horizontal);
        sDrawableSuccessVertical = getResources().getDrawable(R.drawable.green_vertical);
        sDrawableFailureHorizontal = getResources().getDrawable(R.drawable.red_horizontal);
        sDrawableFailureVertical = getResources().getDrawable(R.drawable.red_vertical);
        // mConnectionDetector stays null without an activity, and checkIfBarcodeIsValid,
        // showSuccess and showFailure call it without a null check, so they rely on it being set
        // here.
        if(getActivity() != null)
        {
            mConnectionDetector = new ConnectionDetector(getActivity().getApplicationContext());
        }
        getActivity().setTitle(buildTitleString());
        // Starts the list loader: onCreateLoader builds the cursor loader and onLoadFinished
        // attaches its cursor to the list.
        LoaderManager.getInstance(this).initLoader(LIST_ID, null, this);
    }

    @Override
    public void onViewCreated(
            final @NonNull View view,
            final @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // With no API key stored, the settings screen opens on top of this one as soon as the view
        // exists.
        if(getPreferences().getApiKey() == null){
            goToSettings();
        }
    }

    /**
     * Builds the preferences once from the private shared-preferences file and caches them;
     * returns null while no activity is attached and nothing is cached, and callers here use the
     * result without a null check.
     */
    ApplicationPreferences getPreferences(){
        if(mPrefs == null && getActivity() != null)
            mPrefs = new ApplicationPreferencesAdapter(
                    getActivity().getSharedPreferences(
                            ApplicationPreferences.PREFS, Context.MODE_PRIVATE));
        return mPrefs;
    }

    /**
     * With no event name, the plain title resource is used; otherwise the title is '#', the count
     * of cached barcodes, a space and the event name, e.g. '#250 Summer Gala'. Without an activity
     * the count shown is 0.
     */
    private String buildTitleString(){
        String eventName = getPreferences().getEventName();
        if(eventName == null || eventName.isEmpty())
        {
            return getString(R.string.tickets_title);
        }
        else
        {
            return "#"
                    + ((getActivity() == null)?0:BarcodesManager.get(getActivity().getApplicationContext()).countBarcodes()) + " "
                    + eventName;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args)
    {
        // id and args are not read, since there is only one loader.
        return new BarcodeListCursorLoader(getActivity());
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data)
    {
        // Casts the delivered cursor to DatabaseHelper.BarcodeCursor; a new adapter is built on
        // every load, so each refresh replaces the previous one.
        BarcodeCursorAdapter adapter = new BarcodeCursorAdapter(
                getActivity(),
                (DatabaseHelper.BarcodeCursor)data);
        mListView.setAdapter(adapter);
    }

    @Override public void onLoaderReset(final Loader<Cursor> loader)
    {
        // Detaches the adapter so the list stops using the cursor the loader is releasing.
        mListView.setAdapter(null);
    }

    public void refresh()
    {
        // Restarting drops the current loader and queries again; the new rows arrive through
        // onLoadFinished.
        getLoaderManager().restartLoader(LIST_ID, null, this);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        // The menu with the scan item is used only when the scan preference is on; the scan button
        // in onCreateView follows the same flag.
        if(getPreferences().isGooglePlayScan()) {
            inflater.inflate(R.menu.fragment_tickets, menu);
        } else {
            inflater.inflate(R.menu.fragment_tickets_no_scan, menu);
        }
    }

    void goToSettings(){
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        startActivity(intent);
    }

    void goToScans(){
        Intent intent = new Intent(getActivity(), ScansActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item){
        // Each handled item returns true to consume the click; other ids fall through to the
        // superclass.
        switch (item.getItemId()){
            case R.id.menu_item_settings:
                goToSettings();
                return true;
            case R.id.menu_item_qr_scan:
                scan();
                return true;
            case R.id.menu_item_scan_list:
                goToScans();
                return true;
            case R.id.menu_item_privacy:
                goToPrivacy();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void goToPrivacy()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HTTP_SCANNER_CONCERTADOS_COM));
        startActivity(intent);
    }

    private void scan()
    {
        // A decoded value goes through setBarcodeRead into the search box; cancel and failure are
        // only logged.
        ScannerUtils.scan(getContext(), new ScanListener()
        {
            @Override public void onSuccess(String barcode)
            {
                setBarcodeRead(barcode);
            }

            @Override public void onCanceled()
            {
                Log.e(TAG, "scan canceled");
            }

            @Override public void onFailure(Exception e)
            {
                Log.e(TAG, "scan failure", e);
            }
        });
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_tickets, container, false);
        mCheckedBarcodeTextView = v.findViewById(R.id.checkedBarcodeTextView);
        mSuccessViewTicketButton = v.findViewById(R.id.successViewTicketButton);
        // Both result panels have a view-ticket button that opens the order screen for
        // mBarcodeBeingChecked.
        mSuccessViewTicketButton.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), EventOrderActivity.class);
            intent.putExtra(EventOrderActivity.EXTRA_BARCODE, mBarcodeBeingChecked);
            startActivity(intent);
        });
        mFailureViewTicketButton = v.findViewById(R.id.failureViewTicketButton);
        mFailureViewTicketButton.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), EventOrderActivity.class);
            intent.putExtra(EventOrderActivity.EXTRA_BARCODE, mBarcodeBeingChecked);
            startActivity(intent);
        });
        mFailureViewTicketButton.setVisibility(View.GONE);
        mSuccessLayout = v.findViewById(R.id.linear_layout_success);
        mFailureLayout = v.findViewById(R.id.linear_layout_failure);
        mProcessingLayout = v.findViewById(R.id.linear_layout_processing);
        mSearchBox = v.findViewById(R.id.editTextSearchBox);
        mSearchBox.addTextChangedListener(new DelayedTextWatcher(200)
        {
            @Override public void afterTextChangedDelayed(Editable s)
            {
                // Reads the box's current text rather than s, and compares against
                // previouslyValidatedText before deciding whether to check and whether to refresh.
                String sanitizedInput = sanitizeInput(mSearchBox.getText().toString());
                if(previouslyValidatedText != null && sanitizedInput != null && previouslyValidatedText.equals(sanitizedInput))
                {
                }
                // The length test applies to the string after sanitizeInput, which includes
                // EAN13Barcode.padLeft, so what counts is the padded length.
                if(sanitizedInput != null && sanitizedInput.length() >= 4)
                {
                    checkIfBarcodeIsValid(sanitizedInput);
                }
                // A check sets this flag; the delayed change that follows it, such as
                // showScannedCode clearing the box, takes the flag instead of refreshing the list.
                if(mIsTheEditTextBeingSetAfterABarcodeCheck)
                {
                    mIsTheEditTextBeingSetAfterABarcodeCheck = false;
                }
                else
                {
                    // the user changed the filter text: refresh the list
                    refresh();
                }
            }
        });
        mListView = v.findViewById(android.R.id.list);
        mScanButton = v.findViewById(R.id.scanButton);
        mScanButton.setOnClickListener(view -> {
            scan();
        });
        // Hiding the button matches the menu choice in onCreateOptionsMenu, so scanning is offered
        // only when the preference allows it.
        if(!getPreferences().isGooglePlayScan()) {
            mScanButton.setVisibility(View.GONE);
        }
        mResetButton = v.findViewById(R.id.resetButton);
        mResetButton.setOnClickListener(view -> {
            resetSearch();
        });
        mFragmentFailureMessage = v.findViewById(R.id.fragment_failure_message);
        mFragmentSuccessMessage = v.findViewById(R.id.fragment_success_message);
        mValidateButton = v.findViewById(R.id.validateButton);
        // Validate checks the current text whatever its length, unlike the watcher's
        // four-character minimum.
        mValidateButton.setOnClickListener(view -> {
            checkIfBarcodeIsValid(sanitizeInput(mSearchBox.getText().toString()));
        });
        return v;
    }

    /**
     * A value shaped like an event order number is looked up among cached barcodes and replaced by
     * that ticket's barcode when found. Any other value, or an order number with no cached match,
     * is written as read. A trailing space is added in every branch, and sanitizeInput removes it
     * before a check.
     */
    public void setBarcodeRead(
            final String barcode)
    {
        if(isMatch(barcode,EVENT_ORDER_NUMBER_REGEX)){
            Barcode foundBarcode = BarcodesManager
                    .get(getActivity().getApplicationContext())
                    .findBarcodeByNumber(barcode);
            if(foundBarcode != null) {
                // found a barcode with this event order number
                // the text should be the actual barcode
                mSearchBox.setText(foundBarcode.getBarcode() + " ");
            } else {
                // did not find a barcode with this event order number
                // keep the text as read
                mSearchBox.setText(barcode + " ");
            }
        } else {
            mSearchBox.setText(barcode + " ");
        }
        // Moves the cursor to the end so further typing appends to the read code.
        mSearchBox.setSelection(mSearchBox.getText().length());
    }

    public void hideKeyboard(EditText view)
    {
        // Needs an attached activity; hides the soft keyboard shown for the given view's window.
        InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void resetSearch()
    {
        // Clearing the box also fires the delayed text watcher.
        mSearchBox.setText("");
        this.previouslyValidatedText = null;
        // Brings the list back in place of any result or processing panel before reloading it.
        showList();
        refresh();
    }

    /**
     * Compiles the pattern on every call, and matches() requires the whole string to fit. Any
     * RuntimeException, such as the one from a null input or an invalid pattern, yields false
     * instead of propagating.
     */
    private static boolean isMatch(String s, String pattern) {
        try {
            Pattern patt = Pattern.compile(pattern);
            Matcher matcher = patt.matcher(s);
            return matcher.matches();
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static String sanitizeInput(String input)
    {
        // Trims the ends, removes every space, newline, tab and carriage return inside, then
        // applies EAN13Barcode.padLeft. For example, ' 12 34\n' becomes '1234' before padding.
        // Null is returned as null.
        return (input != null) ?
                EAN13Barcode.padLeft(
                        input.trim()
                                .replaceAll(" ", "")
                                .replaceAll("\n", "")
                                .replaceAll("\t", "")
                                .replaceAll("\r", "")
                ) : input;
    }

    /**
     * If barcode is a valid checked-ticket, stores a new valid scan.
     *
     * @param preSanitizedBarcode the barcode string to validate and if successful, store as valid scan
     */
    public void checkIfBarcodeIsValid(String preSanitizedBarcode)
    {
        // Ends up as the variant that produced a 201, or as the last variant tried; on failure the
        // unmodified input is shown instead.
        String validatedBarcode = preSanitizedBarcode;
        this.previouslyValidatedText = preSanitizedBarcode;

        mBarcodeBeingChecked = preSanitizedBarcode;
        // When online, the method returns right after validateBarcode enqueues the request, and
        // the result arrives later in its callback.
        if(mConnectionDetector.isConnectingToInternet())
        {
            // if connected, send the code to the remote host, and show the result
            validateBarcode(preSanitizedBarcode, true);
        }
        else
        {
            // if offline, check the barcode against the locally cached barcodes,
            // also trying it with some zeros added
            BarcodesManager manager = BarcodesManager.get(getActivity().getApplicationContext());
            // A 201 means the cached ticket is accepted; padded variants are tried in order only
            // while no 201 has been seen. Example: '12345' misses, '123450' misses, '012345'
            // returns 201, so '00' and '000' variants are skipped and the scan is stored as
            // '012345'.
            int messageCode = manager.localMessageCodeForBarcode(validatedBarcode);
            int attempt;
            if(messageCode != 201)
            {
                // try to append a zero
                validatedBarcode = preSanitizedBarcode + "0";
                attempt = manager.localMessageCodeForBarcode(validatedBarcode);
                // A variant's result replaces messageCode only when it is 201 or 409. Other
                // codes from a variant, such as 404, never hide the code the unpadded input gave.
                // A 409 from a later variant overwrites an earlier one.
                if(attempt == 201 || attempt == 409) messageCode = attempt;
            }
            if(messageCode != 201)
            {
                // try to prepend a zero
                validatedBarcode = "0" + preSanitizedBarcode;
                attempt = manager.localMessageCodeForBarcode(validatedBarcode);
                if(attempt == 201 || attempt == 409) messageCode = attempt;
            }
            if(messageCode != 201)
            {
                // try to prepend two zeros
                validatedBarcode = "00" + preSanitizedBarcode;
                attempt = manager.localMessageCodeForBarcode(validatedBarcode);
                if(attempt == 201 || attempt == 409) messageCode = attempt;
            }
            if(messageCode != 201)
            {
                 // try to prepend three zeros
                validatedBarcode = "000" + preSanitizedBarcode;
                attempt = manager.localMessageCodeForBarcode(validatedBarcode);
                if(attempt == 201 || attempt == 409) messageCode = attempt;
            }

            // Only a 201 stores a scan, named by the API key and carrying the matched variant, so
            // the stored code can differ from what was typed.
            if(messageCode == 201)
            {
                String name = getPreferences().getApiKey();
                ScansManager.get(getActivity().getApplicationContext()).insertScan(name, validatedBarcode);
                showScannedCode(validatedBarcode);
                showSuccess(messageCode);
            }
            else
            {
                // Shows the typed code with whichever status survived the variant rules, e.g. 409
                // if a variant was already checked, else the unpadded result.
                showScannedCode(preSanitizedBarcode);
                showFailure(messageCode);
            }
        }
        // Set on both paths, before any network reply, so the watcher's next change does not
        // refresh the list.
        mIsTheEditTextBeingSetAfterABarcodeCheck = true;
    }

    public void validateBarcode(
            final String barcode,
            final boolean setScan)
    {
        // The processing panel hides the list until the reply swaps in a result panel.
        showProcessing();
        // The reply has a Void body, so only its status code is used.
        Call<Void> call = ConcertadosApiUtils.scan(
                getPreferences(),
                barcode);
        call.enqueue(new Callback<Void>()
        {
            @Override
            public void onResponse(
                    Call<Void> call,
                    Response<Void> response)
            {
                // Skips all UI work once the fragment has left its activity, since getString and
                // the views need it.
                if(getActivity() == null)
                    return;
                // Any 2xx code counts as success and picks the message, e.g. 201 or 202; other
                // codes go to the failure panel, and an unmapped code leaves the message empty.
                if(response.isSuccessful())
                {
                    showSuccess(response.code());
                    showScannedCode(barcode);
                }
                else
                {
                    showFailure(response.code());
                    showScannedCode(barcode);
                }
            }

            @Override
            public void onFailure(
                    Call<Void> call,
                    Throwable t)
            {
                if(getActivity() == null)
                    return;
                // A network or conversion failure is shown as 500, the same message as a failed
                // scan.
                showScannedCode(barcode);
                showFailure(500);
            }
        });
    }

    /**
     * Adds the checked-barcode label before the code and clears the search box, which fires the
     * delayed text watcher.
     */
    private void showScannedCode(String barcode)
    {
        if(mCheckedBarcodeTextView != null)
            mCheckedBarcodeTextView.setText(getString(R.string.checked_barcode) + " " + barcode);
        if(mSearchBox != null)
            mSearchBox.setText("");
    }

    /**
     * Each caller here turns on exactly one area: the list, the success panel, the failure panel
     * or the processing panel.
     */
    private void showOrHideElements(
            boolean listOnOff,
            boolean successOnOff,
            boolean failureOnOff,
            boolean processingOnOff)
    {
        mListView.setVisibility(listOnOff? View.VISIBLE: View.GONE);
        mFailureLayout.setVisibility(failureOnOff? View.VISIBLE: View.GONE);
        mSuccessLayout.setVisibility(successOnOff? View.VISIBLE: View.GONE);
        mProcessingLayout.setVisibility(processingOnOff? View.VISIBLE: View.GONE);
    }

    private void showList()
    {
        showOrHideElements(true, false, false, false);
    }

    private void showProcessing()
    {
        showOrHideElements(false, false, false, true);
    }

    /**
     * Single point through which both result panels receive their background drawable.
     */
    protected void setLayoutBackground(final LinearLayout linearLayout, final Drawable drawable)
    {
        linearLayout.setBackground(drawable);
    }

    private void showSuccess(final int code)
    {
        if(scanVisualFeedBackHorizontal)
        {
            setLayoutBackground(mSuccessLayout, sDrawableSuccessVertical);
        }
        else
        {
            setLayoutBackground(mSuccessLayout, sDrawableSuccessHorizontal);
        }
        // Flipped after every result, success or failure, so both panels share one alternation and
        // back-to-back results look different.
        scanVisualFeedBackHorizontal = !scanVisualFeedBackHorizontal;
        if(mConnectionDetector.isConnectingToInternet())
        {
            mSuccessViewTicketButton.setVisibility(View.GONE);
        }
        else
        {
            mSuccessViewTicketButton.setVisibility(View.GONE);
        }
        showOrHideElements(false, true, false, false);
        String message = stringForMessageCode(code);
        mFragmentSuccessMessage.setText(message);
    }

    private void showFailure(final int code)
    {
        if(scanVisualFeedBackHorizontal)
        {
            setLayoutBackground(mFailureLayout, sDrawableFailureVertical);
        }
        else
        {
            setLayoutBackground(mFailureLayout, sDrawableFailureHorizontal);
        }
        scanVisualFeedBackHorizontal = !scanVisualFeedBackHorizontal;
        if(mConnectionDetector.isConnectingToInternet() && code == 409) // ticket already checked
        {
            mFailureViewTicketButton.setVisibility(View.GONE);
        }
        else
        {
            mFailureViewTicketButton.setVisibility(View.GONE);
        }
        showOrHideElements(false, false, true, false);
        String message = stringForMessageCode(code);
        mFragmentFailureMessage.setText(message);
    }

    /**
     * Turns a local or HTTP status into its message; 201 and 202 map to the two success messages,
     * and any code not listed returns an empty string.
     */
    private String stringForMessageCode(int code)
    {
        if(code == 401) // not authorized to see this ticket
        {
            return getString(R.string.not_autorized_to_see_this_ticket);
        }
        else if(code == 402) // ticket not paid
        {
            return getString(R.string.ticket_not_paid);
        }
        else if(code == 403) // not enough privileges to see this ticket
        {
            return getString(R.string.not_enough_priviledges_to_see_this_ticket);
        }
        else if(code == 404) // not found
        {
            return getString(R.string.ticket_not_found);
        }
        else if(code == 406) // ticket does not match
        {
            return getString(R.string.ticket_does_not_match);
        }
        else if(code == 409) // ticket already checked
        {
            return getString(R.string.ticket_already_scanned);
        }
        else if(code == 410) // already scanned for this member
        {
            return getString(R.string.member_already_scanned);
        }
        else if(code == 412) // api key not found
        {
            return getString(R.string.api_key_not_found);
        }
        else if(code == 500) // failed to scan
        {
            return getString(R.string.error_while_setting_as_scan);
        }
        else if(code == 201) // ok
        {
            return getString(R.string.ticket_scan_true);
        }
        else if(code == 202)
        {
            return getString(R.string.ticket_scan_false);
        }
        else if(code == 417) // ticket does not belong to this event
        {
            return getString(R.string.ticket_does_not_belong_to_event);
        }
        else
        {
            return "";
        }
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id)
    {
        // Casts the adapter's item at the clicked position to BarcodeCursor and reads its barcode
        // to open the order screen.
        DatabaseHelper.BarcodeCursor c = (DatabaseHelper.BarcodeCursor) mListView.getAdapter().getItem(position);
        startEventOrderActivity(c.getBarcode().getBarcode());
    }

    /**
     * Builds the same intent as the view-ticket buttons, passing the code as EXTRA_BARCODE.
     */
    public void startEventOrderActivity(final String barcode)
    {
        Intent intent = new Intent(getActivity(), EventOrderActivity.class);
        intent.putExtra(EventOrderActivity.EXTRA_BARCODE, barcode);
        startActivity(intent);
    }
}
