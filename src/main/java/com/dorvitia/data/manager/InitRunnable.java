/*
 * Starts an ad request for one key and ad type: it checks that a config for key plus suffix
 * exists, records the context and requested count in that AdRation, picks a ration through the
 * owner's weighted or rollover choice, marks it active and posts the display to the main thread.
 * Failures surface as an onAdFailed listener call or the manager's onRequestFailed.
 */
package com.dorvitia.data.manager;

import android.content.Context;

import com.dorvitia.data.AdDataManager;
import com.dorvitia.data.util.AdViewUtil;
import com.dorvitia.data.util.obj.Ration;

import java.lang.ref.WeakReference;

public final class InitRunnable implements Runnable {
    private int adCount;
    private String suffix;
    /**
     * owner does the lookups and listener calls and is held strongly; managerRef gets the display
     * and failure calls and is weak, so it can be cleared before run executes.
     */
    private AdViewManager owner;
    private WeakReference<AdViewManager> managerRef;
    private Context context;
    private String key;
    private String rationKey;
    
    public InitRunnable(final AdViewManager owner, final Context context, final AdViewManager adViewManager, final String key, final String suffix) {
        this.owner = owner;
        this.context = context;
        this.managerRef = new WeakReference<AdViewManager>(adViewManager);
        this.key = key;
        this.suffix = suffix;
    }
    
    public InitRunnable(final AdViewManager owner, final Context context, final AdViewManager adViewManager, final String key, final String suffix, final int count) {
        this.owner = owner;
        this.managerRef = new WeakReference<AdViewManager>(adViewManager);
        this.key = key;
        this.context = context;
        // Counts outside 1 to 5 fall back to 1, e.g. 0 or 8 becomes 1; the five-argument
        // constructor leaves adCount at 0.
        this.adCount = ((count > 0 && count <= 5) ? count : 1);
        this.suffix = suffix;
    }
    
    @Override
    public final synchronized void run() {
        try {
            // Configs are stored under key plus suffix, e.g. "abc" and "_banner" give
            // "abc_banner", while listener calls get key and suffix separately.
            this.rationKey = this.key + this.suffix;
            AdViewUtil.logInfo("InitRunnable: " + this.key);
            if (!this.owner.hasRation(this.rationKey)) {
                AdViewUtil.logInfo("Can not find the config with key, plz check later");
                this.owner.invokeListener(this.managerRef.get(), this.key, this.suffix, "onAdFailed", new String[] { this.key });
                return;
            }
            if (this.context != null) {
                this.owner.setRationContext(this.rationKey,this.context);
            }
            this.owner.setAdCount2(this.rationKey,this.adCount);
            final Ration pickRation = this.owner.pickRation(this.owner.getRation(this.rationKey));
            if (pickRation == null) {
                this.managerRef.get().onRequestFailed(this.context, this.rationKey);
                return;
            }
            AdViewManager.rations.get(this.rationKey).setActiveRation(pickRation);
            // displayAd is posted rather than called so that it runs on the main looper's thread.
            this.owner.mainHandler.post((Runnable)new ActivateRunnable(this.context, (AdViewManager)this.managerRef.get(), this.rationKey));
            AdDataManager.getInstance(this.context).reportUrl(pickRation.startReportUrl, pickRation);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            this.owner.invokeListener(this.managerRef.get(), this.key, this.suffix, "onAdFailed", new String[] { this.key });
        }
    }
}
