/*
 * Calls onRequestFailed for one ration key on the manager it was built with, and does nothing if
 * that manager has been reclaimed.
 */
package com.dorvitia.data.manager;

import android.content.Context;

import java.lang.ref.SoftReference;

public final class FailureRunnable implements Runnable {
    /**
     * Held softly so a queued task does not by itself keep the manager reachable.
     */
    private SoftReference<AdViewManager> managerRef;
    private Context context;
    private String key;
    
    public FailureRunnable(final Context context, final AdViewManager adViewManager, final String key) {
        this.key = key;
        this.context = context;
        this.managerRef = new SoftReference<AdViewManager>(adViewManager);
    }
    
    @Override
    public final void run() {
        final AdViewManager adViewManager = this.managerRef.get();
        if (adViewManager != null) {
            adViewManager.onRequestFailed(this.context, this.key);
        }
    }
}
