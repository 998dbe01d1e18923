/*
 * Runs displayAd for one ration key on the manager it was built with; InitRunnable posts it to the
 * manager's main-looper handler so the display happens on the UI thread.
 */
package com.dorvitia.data.manager;

import android.content.Context;

import java.lang.ref.SoftReference;

public final class ActivateRunnable implements Runnable {
    /**
     * Held softly so a queued task does not by itself keep the manager reachable.
     */
    private SoftReference<AdViewManager> managerRef;
    private Context context;
    private String key;
    
    public ActivateRunnable(final Context context, final AdViewManager adViewManager, final String key) {
        this.key = key;
        this.context = context;
        this.managerRef = new SoftReference<AdViewManager>(adViewManager);
    }
    
    @Override
    public final void run() {
        final AdViewManager adViewManager = this.managerRef.get();
        if (adViewManager != null) {
            adViewManager.displayAd(this.context, this.key);
        }
    }
}
