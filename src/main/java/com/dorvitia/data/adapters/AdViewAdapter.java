/*
 * Base class for ad network adapters: the static handleAd looks up the adapter class registered
 * for a ration's typeKey, builds it through its public no-argument constructor, binds the manager
 * and ration, runs initAdapter and then handle. Subclasses override the empty hooks and report ad
 * events through the notify and report methods, which forward to the AdCloseListener. Events are
 * forwarded only while the softly held manager is still reachable and a callback has been set.
 * handleAd never sets the callback, so any event reported during handle before setAdapterCallback
 * is called is dropped.
 */
package com.dorvitia.data.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorvitia.data.AdNetworkRegistry;
import com.dorvitia.data.interfaces.AdCloseListener;
import com.dorvitia.data.manager.AdViewManager;
import com.dorvitia.data.util.AdViewUtil;
import com.dorvitia.data.util.obj.Ration;

import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class AdViewAdapter {
    /**
     * Held softly so the adapter does not keep the manager alive; get() returns null once the
     * reference is cleared, and every notify method checks for that.
     */
    protected SoftReference managerRef;
    protected Ration ration;
    /**
     * Only written by setBannerStop and only read by isBannerStoped; the base class never changes
     * it on its own.
     */
    protected boolean bannerStopped;
    protected AdCloseListener callback;
    public boolean isShow = false;

    /**
     * instantiateAdapter requires this public no-argument constructor; the manager and ration are
     * bound afterwards.
     */
    public AdViewAdapter() {
    }

    public AdViewAdapter(AdViewManager obj, Ration r) {
        bindManagerAndRation(obj, r);
    }

    private static AdViewAdapter createAdapter(Context context,
                                              AdViewManager manager, Ration ration) {
        // Looks up the adapter class registered for this ration type
        Class c = AdNetworkRegistry.getInstance().getAdapterClass(ration.typeKey);
        // A missing registration yields null after logging, not an exception.
        return c != null ?
                instantiateAdapter(context, c, manager, ration) : unsupportedAdapter(ration);
    }

    private static AdViewAdapter instantiateAdapter(Context context,
                                                   Class clsName, AdViewManager manager, Ration ration) {
        AdViewAdapter adapter = null;

        try {
            Class adapterClass = clsName;
            // getConstructor finds only a public no-argument constructor; a subclass without one
            // throws NoSuchMethodException, which is caught, and null is returned.
            Constructor adapterConstructor = adapterClass.getConstructor();
            adapter = (AdViewAdapter) adapterConstructor.newInstance();
            // Binding comes before initAdapter so a subclass's initAdapter can already use
            // managerRef and ration; runtime exceptions from initAdapter or the cast are not in
            // the catch list and propagate.
            adapter.bindManagerAndRation(manager, ration);
            adapter.initAdapter(context, manager, ration);
        } catch (SecurityException | NoSuchMethodException | InvocationTargetException
                | IllegalAccessException | InstantiationException exception) {}
        return adapter;
    }

    private static AdViewAdapter unsupportedAdapter(Ration ration) {
        // Logs ration.type, while the registry lookup used ration.typeKey.
        AdViewUtil.logInfo("Unsupported ration type: " + ration.type);
        return null;
    }

    public static AdViewAdapter handleAd(Context context,
                                         AdViewManager manager, Ration ration) {
        AdViewAdapter adapter = createAdapter(context, manager, ration);
        if (adapter != null) {
            AdViewUtil.logInfo("Valid adapter, calling handle()");
            // Runs only for a non-null adapter, and before the caller can attach a callback.
            adapter.handle();
        } else {
            adapter = null;
        }
        return adapter;
    }

    protected void notifyAdReceived(Context context,String adSuffix,Ration ration){
        // Pattern shared by all notify methods: both the manager reference and the callback must
        // be non-null, otherwise the event is silently dropped.
        if(this.managerRef.get() != null && this.callback != null){
            callback.onAdReceived(context ,(AdViewManager) managerRef.get(), ration,adSuffix);
        }
    }

    /**
     * The context argument is not passed on to the callback here.
     */
    protected void notifyAdCount(Context context,String adSuffix, Ration ration, int adViewAdCount){
        if(managerRef.get() != null && callback != null){
            callback.onAdCount((AdViewManager) managerRef.get(),ration,adSuffix,adViewAdCount);
        }
    }

    protected void notifyAdViewAdded(Context context,String adSuffix, Ration ration, ViewGroup viewGroup, int layoutAnimation, int view){
        if(managerRef.get() != null && callback != null){
            callback.onAdViewAdded((AdViewManager) managerRef.get(),ration,adSuffix,viewGroup,layoutAnimation,view);
        }
    }

    protected void notifyAdFlag(Context context,String adSuffix, Ration ration, Boolean IsInstlAdshowed){
        if(managerRef.get() != null && callback != null){
            callback.onAdFlag((AdViewManager) managerRef.get(),ration,adSuffix,IsInstlAdshowed);
        }
    }

    protected void notifyAdList(Context context,String adSuffix, Ration ration, List sensors){
        if(managerRef.get() != null && callback != null){
            callback.onAdList((AdViewManager) managerRef.get(),ration,adSuffix,sensors);
        }
    }

    protected void bindManagerAndRation(AdViewManager obj, Ration r) {
        // Replaces any earlier manager reference.
        managerRef = new SoftReference<AdViewManager>(obj);
        ration = r;
    }

    protected void notifyAdFailed(Context context,String adSuffix, Ration ration){
        if(managerRef.get() != null && callback != null){
            callback.onAdFailed(context, (AdViewManager) managerRef.get(),ration,adSuffix);
        }
    }

    protected void notifyAdClicked(Context context,String adSuffix, Ration ration){
        if(managerRef.get() != null && callback != null){
            callback.onAdClicked((AdViewManager) managerRef.get(),ration,adSuffix);
        }
    }

    /**
     * Empty hook, like clean, getContentView, handle, initAdapter and showInstl; subclasses
     * override what they need.
     */
    public void cancleSpread(){

    }

    public void clean() {
    }

    public View getContentView(){
        return null;
    }

    protected void handle(){
    }

    protected void initAdapter(Context context, AdViewManager manager, Ration ration){
    }

    public boolean isBannerStoped(){
        return this.bannerStopped;
    }

    protected void notifyAdClosed(Context context, String adSuffix, Ration ration) {
        if (managerRef.get() != null && callback != null) {
            callback.onAdClosed((AdViewManager) managerRef.get(),ration,adSuffix);
        }
    }

    protected void notifyAdDisplayed(Context context,String adSuffix, Ration ration) {
        if (managerRef.get() != null && callback != null) {
            callback.onAdDisplayed((AdViewManager) managerRef.get(),ration,adSuffix);
        }
    }

    protected void notifyAdReady(Context context,String adSuffix, Ration ration) {
        if(managerRef.get() != null && callback != null) {
            callback.onAdReady((AdViewManager) managerRef.get(),ration,adSuffix);
        }
    }

    protected void notifyAdStarted(Context context,String adSuffix, Ration ration) {
        if (managerRef.get() != null && callback != null) {
            callback.onAdStarted((AdViewManager) managerRef.get(),ration,adSuffix);
        }
    }

    /**
     * Uses the stored ration field rather than a parameter, and sends the same onAdClicked event
     * as notifyAdClicked.
     */
    public void reportClick(Context context, String adSuffix) {
        if(managerRef.get() != null && callback != null) {
            callback.onAdClicked((AdViewManager) managerRef.get(),ration,adSuffix);
        }
    }

    public void reportImpression(Context context,String adSuffix) {
        if(managerRef.get() != null && callback != null) {
            callback.onAdDisplayed((AdViewManager) managerRef.get(),ration,adSuffix);
        }
    }

    /**
     * adSuffix is accepted but not forwarded to onRotateDelayedAd.
     */
    public void rotateDelayedAd(Context context,String adSuffix) {
        if(managerRef.get() != null && callback != null) {
            callback.onRotateDelayedAd(context,(AdViewManager) managerRef.get(),ration);
        }
    }

    /**
     * Forwarded as onAdFailed with the stored ration, the same event notifyAdFailed sends.
     */
    public void rotatePriAd(Context context, String adSuffix) {
        if(managerRef.get() != null && callback != null) {
            callback.onAdFailed(context,(AdViewManager) managerRef.get(),ration,adSuffix);
        }

    }

    /**
     * Passing null silences every notification from this adapter.
     */
    public void setAdapterCallback(AdCloseListener cb) {
        this.callback = cb;
    }

    public void setBannerStop(boolean bannerStop) {
        this.bannerStopped = bannerStop;
    }

    public void showInstl(Context context){

    }
}
