/*
 * Lists the barcode scans stored on the device and keeps the action bar title at "tickets scanned:
 * N". A cursor loader queries ScansManager, and onLoadFinished wraps the result in an adapter that
 * shows one barcode per row. Each menu action first opens a confirmation dialog that targets this
 * fragment with a request code. On RESULT_OK, onActivityResult then deletes all scans, uploads
 * them (sync), or downloads the server's scans into the local store. Sync and download share the
 * progress dialog in mDialog, sync counts outstanding replies in mProcessingUnits, and refresh
 * closes the dialog, reruns the query and recounts the title.
 */
package com.prirovex.concertados.scanner.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.prirovex.concertados.scanner.R;
import com.prirovex.concertados.scanner.communicator.ConcertadosApiUtils;
import com.prirovex.concertados.scanner.communicator.ConnectionDetector;
import com.prirovex.concertados.scanner.communicator.Scan;
import com.prirovex.concertados.scanner.config.ApplicationPreferences;
import com.prirovex.concertados.scanner.config.ApplicationPreferencesAdapter;
import com.prirovex.concertados.scanner.manager.ScansManager;
import com.prirovex.concertados.scanner.persistence.DatabaseHelper;
import com.prirovex.concertados.scanner.persistence.SQLiteCursorLoader;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScanListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = ScanListFragment.class.getSimpleName();

    /**
     * Loader id used both by initLoader in onCreate and by restartLoader in refresh, so a refresh
     * replaces the same list query.
     */
    private static final int LIST_ID = 201;

    /**
     * Request codes handed to the confirmation dialogs as target request codes and matched again
     * in onActivityResult to choose the action.
     */
    private static final int REQUEST_DELETE_SCANS = 0;
    private static final int REQUEST_SYNC_SCANS = 1;
    private static final int REQUEST_SERVER_SCANS = 2;

    /**
     * Fragment manager tags under which each confirmation dialog is shown.
     */
    public static final String DIALOG_DELETE_SCANS = "com.prirovex.android.translatoronline.dialog_delete_scans";
    public static final String DIALOG_SYNC_SCANS = "com.prirovex.android.translatoronline.dialog_sync_scans";
    public static final String DIALOG_DOWNLOAD_SCANS = "com.prirovex.android.translatoronline.dialog_download_scans";

    /**
     * Progress dialog shared by download and sync; the last one created is the one refresh
     * dismisses.
     */
    private ProgressDialog mDialog;
    /**
     * Upload replies still outstanding in the current sync; each reply or failure lowers it, and
     * reaching zero triggers refresh.
     */
    private int mProcessingUnits;
    private ListView mListView;
    /**
     * Created lazily by getPreferences; stays null while no activity is attached.
     */
    private ApplicationPreferences mPrefs;

    /**
     * Set only in onCreate and only when an activity is attached; both network actions read it
     * first.
     */
    ConnectionDetector mConnectionDetector;
    /**
     * Holds the most recently shown alert.
     */
    private AlertDialog mAlertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getActivity() != null) {
            // The up arrow and count title are set only when the manifest declares a parent
            // activity for the host.
            if (NavUtils.getParentActivityName(getActivity()) != null) {
                final ActionBar actionBar = (((AppCompatActivity)getActivity()).getSupportActionBar());

                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }

                changeActionBarTitle();
            }

            mConnectionDetector = new ConnectionDetector(getActivity().getApplicationContext());
        }

        // Starts the scan query once; later reloads go through restartLoader in refresh with the
        // same id.
        getLoaderManager().initLoader(LIST_ID, null, this);
    }

    /**
     * Builds the preferences adapter on first use from the private shared preferences file and
     * then reuses it; returns null if never built and no activity is attached.
     */
    private ApplicationPreferences getPreferences() {
        if (mPrefs == null && getActivity() != null) {
            mPrefs = new ApplicationPreferencesAdapter(getActivity()
                    .getSharedPreferences(ApplicationPreferences.PREFS, Context.MODE_PRIVATE));
        }

        return mPrefs;
    }

    private void changeActionBarTitle() {
        final AppCompatActivity activity = ((AppCompatActivity)getActivity());

        if (activity != null) {
            final ActionBar actionBar = activity.getSupportActionBar();

            if (actionBar != null) {
                actionBar.setTitle(buildTitleString());
            }
        }
    }

    /**
     * Counts stored scans and joins them to the label, so 7 scans give the tickets_scanned text
     * followed by ": 7"; returns null when detached.
     */
    private String buildTitleString() {
        final String result;

        if (getActivity() != null && getActivity().getApplicationContext() != null) {
            int count = ScansManager.get(getActivity().getApplicationContext()).countScans();
            result = getString(R.string.tickets_scanned) + ": " + count;
        } else {
            result = null;
        }

        return result;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater layoutInflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = layoutInflater.inflate(R.layout.fragment_scans, container, false);
        // Kept so the loader callbacks can set and clear the adapter directly.
        mListView = v.findViewById(android.R.id.list);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, @NonNull final MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.fragment_scans, menu);
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Canceled or declined dialogs come back with another code and change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_DELETE_SCANS) {
            if (getActivity() != null) {
                // Deletes every stored scan, then reloads so the list empties and the title shows
                // 0.
                ScansManager.get(getActivity().getApplicationContext()).deleteAllScans();
                refresh();
            }
        } else if (requestCode == REQUEST_SYNC_SCANS) {
            sync();
        } else if (requestCode == REQUEST_SERVER_SCANS) {
            downloadServerScans();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean result;

        // Without an activity there is no fragment manager to show dialogs on, so the item goes to
        // the superclass.
        FragmentManager fm = null;
        if (getActivity() != null) {
            fm = getActivity().getSupportFragmentManager();
        } else {
            return super.onOptionsItemSelected(item);
        }

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_item_delete_all:
                DeleteScansDialogFragment dialog = DeleteScansDialogFragment.newInstance();
                dialog.setTargetFragment(ScanListFragment.this, REQUEST_DELETE_SCANS);
                dialog.show(fm, DIALOG_DELETE_SCANS);
                result = true;
                break;
            case R.id.menu_item_sync:
                SyncScansDialogFragment syncDialog = SyncScansDialogFragment.newInstance();
                syncDialog.setTargetFragment(ScanListFragment.this, REQUEST_SYNC_SCANS);
                syncDialog.show(fm, DIALOG_SYNC_SCANS);
                result = true;
                break;
            case R.id.menu_item_download_scans:
                // Download reuses the sync confirmation dialog; only the request code and tag tell
                // onActivityResult which action to run.
                SyncScansDialogFragment downloadDialog = SyncScansDialogFragment.newInstance();
                downloadDialog.setTargetFragment(ScanListFragment.this, REQUEST_SERVER_SCANS);
                downloadDialog.show(fm, DIALOG_DOWNLOAD_SCANS);
                result = true;
                break;
            case android.R.id.home:
                // The item is consumed even when no parent is declared and nothing happens.
                if (NavUtils.getParentActivityName(getActivity()) != null) {
                    NavUtils.navigateUpFromSameTask(getActivity());
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Fetches the server's scan list with the stored API key and inserts each returned scan
     * locally. Without internet or with an empty key it only shows an alert, and every reply ends
     * in refresh.
     */
    public void downloadServerScans() {
        if (mConnectionDetector.isConnectingToInternet()) {
            String apiKey = getPreferences().getApiKey();

            if (apiKey == null || apiKey.equals("")) {
                showAlertDialog(getString(R.string.apiKey_invalid), getString(R.string.apiKey_invalid_instructions), false);
            } else {
                mDialog = new ProgressDialog(getActivity());
                mDialog.setMessage(getString(R.string.download_server_scans));
                mDialog.setIndeterminate(false);
                mDialog.setCancelable(true);
                mDialog.show();

                final Call<List<Scan>> call = ConcertadosApiUtils.scans(getPreferences());

                call.enqueue(new Callback<List<Scan>>() {
                    @Override
                    public void onResponse(@NonNull final Call<List<Scan>> call, @NonNull final Response<List<Scan>> response) {
                        // A reply can arrive after the user left the screen; with no activity the
                        // result is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // A null body counts as success with nothing to insert.
                                for (Scan scan : response.body()) {
                                    ScansManager.get(getActivity().getApplicationContext()).insertScan(scan);
                                }
                            }

                            mDialog.dismiss();
                            refresh();
                        } else {
                            // An unsuccessful HTTP status inserts nothing and shows the generic
                            // failure alert.
                            showAlertDialog(getString(R.string.error), getString(R.string.fragment_failure_message), false);
                            mDialog.dismiss();
                            refresh();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull final Call<List<Scan>> call, @NonNull final Throwable t) {
                        if (getActivity() == null) {
                            return;
                        }
                        mDialog.dismiss();
                        showAlertDialog(getString(R.string.error), getString(R.string.fragment_failure_message), false);
                        refresh();
                    }
                });
            }
        } else {
            // Internet is not available. We cannot use server scans
            showAlertDialog(getString(R.string.no_internet), getString(R.string.server_scans_not_available_without_internet), false);
        }
    }

    /**
     * Uploads every stored scan one request each, removing from the device only those the server
     * accepts, so failed ones stay for the next sync.
     */
    public void sync() {
        if (mConnectionDetector.isConnectingToInternet()) {
            final List<Scan> scanList;

            if (getActivity() == null) {
                // Detached: nothing to upload, so the counter starts at zero.
                scanList = Collections.emptyList();
            } else {
                ScansManager scansManager = ScansManager.get(getActivity().getApplicationContext());
                scanList = scansManager.getAllScans();
            }

            // Set before any upload is scheduled so each reply counts down from the full total;
            // with 3 scans the replies take it 3 to 2 to 1 to 0, and the last one calls refresh.
            mProcessingUnits = scanList.size();
            mDialog = new ProgressDialog(getActivity());
            mDialog.setMessage(getString(R.string.sync_barcode_reads));
            mDialog.setIndeterminate(false);
            mDialog.setCancelable(true);
            mDialog.show();

            final Handler handler = new Handler();
            for (int i = 0; i < scanList.size(); i++) {
                Scan scan = scanList.get(i);
                // Every upload gets the same 10000 ms (10 second) delay, so all of them start
                // about ten seconds after confirmation rather than spaced apart.
                handler.postDelayed(new SyncScanRunnable(scan), 10000L);
            }
            // With nothing to upload no reply comes to close the dialog.
            if (mProcessingUnits == 0) {
                refresh();
            }
        } else {
            // Internet is not available. We cannot sync data with the server
            showAlertDialog(getString(R.string.no_internet), getString(R.string.sync_not_available_without_internet), false);
        }
    }

    /**
     * Carries one scan through the delay until its upload starts.
     */
    public class SyncScanRunnable implements Runnable {
        Scan scan;

        public SyncScanRunnable(Scan scan) {
            this.scan = scan;
        }

        @Override
        public void run() {
            // The user may have left the screen during the delay; the scan stays stored.
            if (getActivity() != null) {
                syncScan(scan);
            }
        }
    }

    /**
     * Sends one scan's barcode to the server. A successful response deletes that scan locally, and
     * a failed or rejected one leaves it stored. Either outcome counts as one finished reply
     * toward the refresh at zero.
     */
    public void syncScan(final Scan scan) {
        final Call<Void> call = ConcertadosApiUtils.scan(getPreferences(), scan.getBarcode());

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull final Call<Void> call, @NonNull final Response<Void> response) {
                if (response.isSuccessful() && getActivity() != null) {
                    ScansManager.get(getActivity().getApplicationContext()).deleteScan(scan);
                }

                // Counted even when detached or rejected, otherwise the counter would never reach
                // zero.
                mProcessingUnits--;
                if (mProcessingUnits == 0) {
                    refresh();
                }
            }

            @Override
            public void onFailure(@NonNull final Call<Void> call, @NonNull final Throwable t) {
                mProcessingUnits--;
                if (mProcessingUnits == 0) {
                    refresh();
                }
            }
        });
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {
        return new ScanListCursorLoader(getActivity());
    }

    @Override
    public void onLoadFinished(@NonNull final Loader<Cursor> loader, final Cursor data) {
        // The cast needs queryScans to return a DatabaseHelper.ScanCursor; a fresh adapter is
        // built for each completed load.
        ScanCursorAdapter adapter = new ScanCursorAdapter(getActivity(), (DatabaseHelper.ScanCursor) data);
        mListView.setAdapter(adapter);
    }

    @Override
    public void onLoaderReset(@NonNull final Loader<Cursor> loader) {
        // Stop using the cursor (via the adapter)
        mListView.setAdapter(null);
    }

    /**
     * Runs the scan query through SQLiteCursorLoader on each load and restart.
     */
    private static class ScanListCursorLoader extends SQLiteCursorLoader {
        public ScanListCursorLoader(Context context) {
            super(context);
        }

        @Override
        protected Cursor loadCursor() {
            // Query the list of scans
            return ScansManager.get(getContext()).queryScans();
        }
    }

    private static class ScanCursorAdapter extends CursorAdapter {
        /**
         * The same cursor the adapter was given, kept as its typed form so rows can be read as
         * Scan objects.
         */
        private final DatabaseHelper.ScanCursor mScanCursor;

        public ScanCursorAdapter(final Context context, final DatabaseHelper.ScanCursor cursor) {
            super(context, cursor, 0);

            mScanCursor = cursor;
        }

        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {
            // Get the scan for the current row
            Scan scan = mScanCursor.getScan();

            TextView titleTextView = view.findViewById(android.R.id.text1);
            titleTextView.setText(scan.getBarcode());
        }
    }

    /**
     * Dismisses any progress dialog, reloads the list and recounts the title. Does nothing once the
     * user has left the screen, where a sync reply can still arrive.
     */
    public void refresh() {
        if (getActivity() == null) {
            return;
        }
        // Null before any sync or download has run.
        if (mDialog != null) {
            mDialog.dismiss();
        }

        // Reruns the query so deletions and inserts show up, then recounts the title to match.
        getLoaderManager().restartLoader(LIST_ID, null, this);
        changeActionBarTitle();
    }

    /**
     * Shows a one-button alert whose icon is chosen by success, success or fail; pressing OK just
     * cancels it.
     */
    protected void showAlertDialog(String title, String message, boolean success) {
        mAlertDialog = new AlertDialog.Builder(getActivity()).create();

        // Set Dialog Title
        mAlertDialog.setTitle(title);

        // Set Dialog Message
        mAlertDialog.setMessage(message);
        mAlertDialog.setIcon(success ? R.drawable.success : R.drawable.fail);

        // Set Ok Button
        final String ok = getString(R.string.ok);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }};

        mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, ok, listener);

        // Showing Alert Dialog
        mAlertDialog.show();
    }
}
