/*
 * Turns ad network callbacks into two outputs: a reflective call on the app listener registered
 * for the ration's key and ad type, and an event report to AdDataManager tagged req, sreq, freq,
 * show or click. Each handler derives the listener suffix from the ration's keys and strips type
 * suffixes from the message before passing it on. Success, failure and finish also drive the
 * manager's next step, by resetting the ration's rollover order and calling prepareAd or
 * onRequestFailed.
 */
package com.dorvitia.data.manager;

import android.content.Context;
import android.view.ViewGroup;

import com.dorvitia.data.AdDataManager;
import com.dorvitia.data.interfaces.AdCloseListener;
import com.dorvitia.data.util.AdViewUtil;
import com.dorvitia.data.util.obj.Ration;

import java.util.List;

public final class AdEventDispatcher implements AdCloseListener {
    /**
     * Removes the parent key from the suffixed key to leave the ad type suffix, e.g. suffixKey
     * "abc_banner" with parentKey "abc" gives "_banner", which invokeListener maps to a listener
     * interface; a null ration gives null.
     */
    private static String stripParentKey(final Ration ration) {
        if (ration == null) {
            return null;
        }
        return ration.suffixKey.replace(ration.parentKey, "");
    }
    
    @Override
    public void onAdFinish(final Context context, final AdViewManager manager, final Ration ration) {
        // prepareRation restarts the rollover iterator, adding a fill ration when configured,
        // before prepareAd runs again for the same key.
        manager.prepareRation(manager.getRation(ration.suffixKey));
        manager.prepareAd(context, ration.suffixKey);
    }
    
    @Override
    public void onAdSuccess(final Context context, final AdViewManager manager, final Ration ration, final String s) {
        AdViewUtil.logDebug("-------------------onSuccesed------------------");
        // Banners move on by preparing the next ad right away instead of getting onAdRecieved, and
        // native managers get no listener call here.
        if (manager instanceof AdViewBannerManager) {
            manager.prepareAd(context, ration.suffixKey);
        }else if(manager instanceof AdViewNativeManager){
				
		}else {
            manager.invokeListener(manager, ration.parentKey, stripParentKey(ration), "onAdRecieved", new String[] { manager.stripSuffix(s) });
        }
        // The rollover order is reset after every success, so the next rollover pick starts from
        // the head of the list again.
        manager.prepareRation(manager.getRation(ration.suffixKey));
        AdDataManager.getInstance(manager.appContext).reportEvent(stripParentKey(ration), "sreq", ration);
    }
    
    @Override
    public void onAdError(final Context context, final AdViewManager manager, final Ration ration, final String s) {
        AdViewUtil.logDebug("-------------------onFailed------------------");
        // Banner and spread managers get no onAdFailed here, but every manager still gets
        // onRequestFailed for the key.
        if (!(manager instanceof AdViewBannerManager) && !(manager instanceof AdViewSpreadManager)) {
            manager.invokeListener(manager, ration.parentKey, stripParentKey(ration), "onAdFailed", new String[] { manager.stripSuffix(s) });
        }
        manager.onRequestFailed(context, ration.suffixKey);
        AdDataManager.getInstance(manager.appContext).reportEvent(stripParentKey(ration), "freq", ration);
    }
    
    public void reportRequest(final AdViewManager manager, final Ration ration) {
        AdDataManager.getInstance(manager.appContext).reportEvent(stripParentKey(ration), "req", ration);
    }
    
    @Override
    public void notifyReady(final AdViewManager manager, final Ration ration, final String s) {
        manager.invokeListener(manager, ration.parentKey, stripParentKey(ration), "onAdReady", new String[] { manager.stripSuffix(s) });
    }
    
    @Override
    public void notifySpreadCallback(final AdViewManager manager, final Ration ration, final String s, final ViewGroup viewGroup, final int n, final int n2) {
        // The two ints are boxed to Integer, which invokeMethod looks up as int parameters.
        manager.invokeListener(manager, ration.parentKey, stripParentKey(ration), "onAdSpreadNotifyCallback", new Object[] { manager.stripSuffix(s), viewGroup, n, n2 });
    }
    
    @Override
    public void notifyPlayEnd(final AdViewManager manager, final Ration ration, final String s, final Boolean b) {
        manager.invokeListener(manager, ration.parentKey, stripParentKey(ration), "onAdPlayEnd", new Object[] { manager.stripSuffix(s), b });
    }
    
    @Override
    public void notifyAdsReceived(final AdViewManager manager, final Ration ration, final String s, final List list) {
        manager.invokeListener(manager, ration.parentKey, stripParentKey(ration), "onAdRecieved", new Object[] { manager.stripSuffix(s), list });
    }
    @Override
    public void notifyStatusChanged(final AdViewManager manager, final Ration ration, final String s, final int n) {
        manager.invokeListener(manager, ration.parentKey, stripParentKey(ration), "onAdStatusChanged", new Object[] { manager.stripSuffix(s), n });
    }
    
    @Override
    public void notifyDisplay(final AdViewManager manager, final Ration ration, final String s) {
        manager.invokeListener(manager, ration.parentKey, stripParentKey(ration), "onAdDisplay", new String[] { manager.stripSuffix(s) });
        AdDataManager.getInstance(manager.appContext).reportEvent(stripParentKey(ration), "show", ration);
    }
    
    @Override
    public void notifyClick(final AdViewManager manager, final Ration ration, final String s) {
        manager.invokeListener(manager, ration.parentKey, stripParentKey(ration), "onAdClick", new String[] { manager.stripSuffix(s) });
        AdDataManager.getInstance(manager.appContext).reportEvent(stripParentKey(ration), "click", ration);
    }
    
    @Override
    public void notifyClose(final AdViewManager manager, final Ration ration, final String s) {
        // AdViewInstlManager instances report closing as onAdDismiss, every other manager as
        // onAdClose.
        if (manager instanceof AdViewInstlManager) {
            manager.invokeListener(manager, ration.parentKey, stripParentKey(ration), "onAdDismiss", new String[] { manager.stripSuffix(s) });
            return;
        }
        manager.invokeListener(manager, ration.parentKey, stripParentKey(ration), "onAdClose", new String[] { manager.stripSuffix(s) });
    }
    
    @Override
    public void notifyPlayStart(final AdViewManager manager, final Ration ration, final String s) {
        manager.invokeListener(manager, ration.parentKey, stripParentKey(ration), "onAdPlayStart", new Object[] { manager.stripSuffix(s) });
        // Starting playback counts as an impression and is reported with the same show tag as
        // notifyDisplay.
        AdDataManager.getInstance(manager.appContext).reportEvent(stripParentKey(ration), "show", ration);
    }
}
