/*
 * Supplies a fresh EventOrderFragment from the createFragment hook it overrides, and defines the
 * public extra_barcode key constant.
 */
package com.prirovex.concertados.scanner;

import androidx.fragment.app.Fragment;

import com.prirovex.concertados.scanner.fragments.EventOrderFragment;

public class EventOrderActivity extends SingleFragmentActivity {
    public static final String EXTRA_BARCODE = "extra_barcode";

    @Override
    protected Fragment createFragment() {
        return new EventOrderFragment();
    }
}
