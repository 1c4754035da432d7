/*
 * Supplies a fresh TicketsFragment from the createFragment hook of SingleFragmentActivity and
 * holds no state.
 */
package com.prirovex.concertados.scanner;

import androidx.fragment.app.Fragment;

import com.prirovex.concertados.scanner.fragments.TicketsFragment;

public class TicketsActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new TicketsFragment();
    }
}
