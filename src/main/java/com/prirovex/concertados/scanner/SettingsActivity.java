/*
 * Supplies a fresh SettingsFragment from the createFragment hook of SingleFragmentActivity and
 * holds no state.
 */
package com.prirovex.concertados.scanner;

import androidx.fragment.app.Fragment;

import com.prirovex.concertados.scanner.fragments.SettingsFragment;

public class SettingsActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new SettingsFragment();
    }
}
