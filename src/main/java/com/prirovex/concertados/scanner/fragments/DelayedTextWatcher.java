package com.prirovex.concertados.scanner.fragments;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Calls afterTextChangedDelayed on the main thread once the text has not changed for the given
 * delay. Each change restarts the wait.
 */
public abstract class DelayedTextWatcher implements TextWatcher {

    private final long mDelay;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Editable mEditable;
    private final Runnable mRunnable = () -> afterTextChangedDelayed(mEditable);

    public DelayedTextWatcher(long delay) {
        mDelay = delay;
    }

    public abstract void afterTextChangedDelayed(Editable s);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        mEditable = s;
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, mDelay);
    }
}
