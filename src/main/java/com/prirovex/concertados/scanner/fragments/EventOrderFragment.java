/*
 * Shows the ticket order behind one scanned barcode. onCreate takes the barcode from the hosting
 * activity's intent and, when it is 13 characters long, starts an asynchronous order lookup;
 * onCreateView binds the layout's views. The lookup's reply can arrive before or after the view
 * exists, so both the callback and onCreateView call updateUI, which draws whatever state is
 * present. While no order is held that is a processing panel; otherwise it is the order details
 * plus a list of the order's barcodes. Lookup failures end in an alert dialog instead of the
 * details.
 */
package com.prirovex.concertados.scanner.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.ListFragment;

import com.prirovex.concertados.scanner.EventOrderActivity;
import com.prirovex.concertados.scanner.R;
import com.prirovex.concertados.scanner.communicator.ConcertadosApiUtils;
import com.prirovex.concertados.scanner.communicator.ConnectionDetector;
import com.prirovex.concertados.scanner.communicator.EventOrder;
import com.prirovex.concertados.scanner.config.ApplicationPreferences;
import com.prirovex.concertados.scanner.config.ApplicationPreferencesAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventOrderFragment extends ListFragment {
    private final static String TAG = "EventOrderFragment";

    TextView eventNameTextView;
    TextView eventDateTextView;
    TextView locationNameTextView;
    TextView eventDateOpeningTextView;
    TextView eventDateStartTextView;
    TextView priceBundleNameTextView;
    TextView priceBundlePriceTextView;
    TextView priceBundleTaxTextView;
    TextView priceBundleTaxPercentageTextView;
    TextView priceBundleDistributionCostTextView;
    LinearLayout mLinearLayoutProcessing;
    LinearLayout mLinearLayoutTicket;
    TextView mQuantityTextView;
    TextView mTelephoneTextView;
    TextView mNameTextView;
    TextView mEmailTextView;

    /**
     * Set only by a successful lookup; while it is null the processing panel is shown.
     */
    EventOrder mEventOrder;

    String mBarcode;
    /**
     * Barcodes of the loaded order, shown as the list rows.
     */
    List<String> mBarcodes;

    ConnectionDetector mConnectionDetector;

    AlertDialog mAlertDialog;

    private ApplicationPreferences mPrefs;

    /**
     * Creates the preferences wrapper lazily on first use. Before the fragment has an activity it
     * returns null and tries again on the next call.
     */
    private ApplicationPreferences getPreferences() {

        if (mPrefs == null && getActivity() != null) {

            mPrefs = new ApplicationPreferencesAdapter(
                    getActivity().getSharedPreferences(ApplicationPreferences.PREFS, Context.MODE_PRIVATE));
        }

        return mPrefs;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enable fragment menu items
        setHasOptionsMenu(true);

        if (getActivity() != null) {

            // The up arrow is shown only when the activity declares a parent activity and has a
            // support action bar.
            if (NavUtils.getParentActivityName(getActivity()) != null) {
                // show back button
                if (((AppCompatActivity) getActivity()).getSupportActionBar() != null)
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            }

            mConnectionDetector = new ConnectionDetector(getActivity().getApplicationContext());

            // Whoever starts this activity must put the barcode under EXTRA_BARCODE.
            mBarcode = getActivity().getIntent().getStringExtra(EventOrderActivity.EXTRA_BARCODE);
        }

        // A barcode such as "4006381333931" (13 characters) starts the lookup. A null or
        // 12-character value skips it, so the order stays null and the processing panel remains.
        if (isBarcodeValid()) {

            fetchOrder();

        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup parent,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_event_order, parent, false);

        eventNameTextView = v.findViewById(R.id.eventNameTextView);
        eventDateTextView = v.findViewById(R.id.eventDateTextView);

        locationNameTextView = v.findViewById(R.id.locationNameTextView);
        eventDateOpeningTextView = v.findViewById(R.id.eventDateOpeningTextView);
        eventDateStartTextView = v.findViewById(R.id.eventDateStartTextView);
        priceBundleNameTextView = v.findViewById(R.id.priceBundleNameTextView);
        priceBundlePriceTextView = v.findViewById(R.id.priceBundlePriceTextView);
        priceBundleTaxTextView = v.findViewById(R.id.priceBundleTaxTextView);
        priceBundleTaxPercentageTextView = v.findViewById(R.id.priceBundleTaxPercentageTextView);
        priceBundleDistributionCostTextView = v.findViewById(R.id.priceBundleDistributionCostTextView);

        mLinearLayoutProcessing = v.findViewById(R.id.linear_layout_processing);
        mLinearLayoutTicket = v.findViewById(R.id.linear_layout_ticket);

        mQuantityTextView = v.findViewById(R.id.quantityTextView);

        mTelephoneTextView = v.findViewById(R.id.telephoneTextView);
        mNameTextView = v.findViewById(R.id.nameTextView);
        mEmailTextView = v.findViewById(R.id.emailTextView);

        // Draws the current state at once: the processing panel if the reply is still pending, or
        // the order if it came back before the view was created.
        updateUI();
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.fragment_event_order, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is consumed even when no parent exists, so no other handler sees it.
        if (item.getItemId() == android.R.id.home) {

            if (getActivity() != null &&
                    NavUtils.getParentActivityName(getActivity()) != null) {
                NavUtils.navigateUpFromSameTask(getActivity());
            }
            return true;
        } else {

            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The test is on length alone, and a null barcode fails before length() is called.
     */
    boolean isBarcodeValid() {
        // Only 13-digit barcodes are accepted
        return mBarcode != null && mBarcode.length() == 13;
    }

    private void fetchOrder() {
        Call<EventOrder> call = ConcertadosApiUtils.eventOrder(getPreferences(), mBarcode);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so the views can be touched directly.
        call.enqueue(new Callback<EventOrder>() {
            @Override
            public void onResponse(Call<EventOrder> call, Response<EventOrder> response) {
                // A detached fragment has no context for getString or the dialog, so the reply is
                // dropped.
                if (getActivity() == null) {
                    return;
                }
                // Only a 2xx status with a parsed body counts; any other status, or a null body,
                // shows the error dialog.
                if (response.isSuccessful() && response.body() != null) {
                    mEventOrder = response.body();
                    // The barcodes are stored before setUpAdapter reads them, and updateUI then
                    // swaps the processing panel for the ticket panel.
                    mBarcodes = mEventOrder.getBarcodes();
                    setUpAdapter();
                    updateUI();
                } else {
                    showAlertDialog(getString(R.string.error), getString(R.string.fragment_failure_message), false);
                }
            }

            @Override
            public void onFailure(Call<EventOrder> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                // Reached on transport or conversion problems such as no connection or an
                // unparsable body, not on HTTP error statuses.
                Log.e(TAG, "Networking error inside fetchOrder" + t.getMessage());
                showAlertDialog(getString(R.string.error), getString(R.string.fragment_failure_message), false);
            }
        });
    }


    private void setUpAdapter() {
        if (getActivity() != null) {


            // Each barcode string becomes one row, via toString, in the platform single-text
            // layout.
            setListAdapter(new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_list_item_1, mBarcodes));
        }
    }


    /**
     * The null checks cover calls made before onCreateView or after the view is gone. With no
     * order, the processing layout replaces the ticket layout; with one, the ticket layout shows
     * it.
     */
    private void updateUI() {

        if (mEventOrder == null) {

            if (mLinearLayoutTicket != null)
                mLinearLayoutTicket.setVisibility(View.GONE);

            if (mLinearLayoutProcessing != null)
                mLinearLayoutProcessing.setVisibility(View.VISIBLE);

        } else if (mLinearLayoutTicket != null) {

            // Labelled fields are the resource string, a space, then the value, for example the
            // quantity label followed by " 2" for two tickets.
            eventNameTextView.setText(mEventOrder.getEventName());
            eventDateTextView.setText(mEventOrder.getEventDate());
            eventDateOpeningTextView.setText(getString(R.string.event_date_opening) + " " + mEventOrder.getEventDateOpening());
            eventDateStartTextView.setText(getString(R.string.event_date_start) + " " + mEventOrder.getEventDateStart());
            locationNameTextView.setText(mEventOrder.getLocationName());
            priceBundleNameTextView.setText(mEventOrder.getPriceBundleName());
            priceBundlePriceTextView.setText(mEventOrder.getPriceBundlePrice());
            priceBundleTaxTextView.setText(mEventOrder.getPriceBundleTax());
            priceBundleTaxPercentageTextView.setText(mEventOrder.getPriceBundleTaxPercentage());
            priceBundleDistributionCostTextView.setText(getString(R.string.distribution_costs) + " " + mEventOrder.getPriceBundleDistributionCost());
            mQuantityTextView.setText(getString(R.string.quantity) + " " + mEventOrder.getQuantity());
            mNameTextView.setText(mEventOrder.getName());
            mTelephoneTextView.setText(mEventOrder.getMobile());
            mEmailTextView.setText(mEventOrder.getEmail());

            // The ticket panel replaces the processing panel only after every field is filled.
            mLinearLayoutTicket.setVisibility(View.VISIBLE);
            mLinearLayoutProcessing.setVisibility(View.GONE);
        }

    }

    protected void showAlertDialog(String title, String message,
                                   boolean status) {

        // Each call builds a fresh dialog on the activity and keeps only the newest one in
        // mAlertDialog. The status flag picks the success or fail icon, and the OK button just
        // cancels the dialog.
        mAlertDialog = new AlertDialog.Builder(getActivity()).create();

        mAlertDialog.setTitle(title);

        mAlertDialog.setMessage(message);

        mAlertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);

        String text = getString(R.string.ok);
        mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, text,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });


        mAlertDialog.show();


    }

}
