/*
 * Supplies a fresh ScanListFragment from the createFragment hook of SingleFragmentActivity and
 * holds no state.
 */
package com.prirovex.concertados.scanner;

import androidx.fragment.app.Fragment;

import com.prirovex.concertados.scanner.fragments.ScanListFragment;

public class ScansActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new ScanListFragment();
    }
}
