/*
 * Manages native ads under keys suffixed "_native", on the same path as the instl manager.
 * requestAd registers the listener and queues an InitRunnable carrying a count. The next rollover
 * ration becomes active, an ActivateRunnable is posted, and displayAd creates and stores an
 * adapter for it. Being offline or finding no ration goes straight to the listener's onAdFailed
 * with the unsuffixed key.
 */
package com.dorvitia.data.manager;

import android.content.Context;

import com.dorvitia.data.InitConfiguration;
import com.dorvitia.data.adapters.AdViewAdapter;
import com.dorvitia.data.interfaces.AdViewNativeListener;
import com.dorvitia.data.sub.network.ConnectionChecker;
import com.dorvitia.data.util.AdViewUtil;
import com.dorvitia.data.util.obj.Ration;

import java.util.concurrent.TimeUnit;

public class AdViewNativeManager extends AdViewManager {

	private static AdViewNativeManager instance;
	
	private AdViewNativeManager(Context ctx) {
		super(ctx);
	}
	
	public static AdViewNativeManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new AdViewNativeManager(ctx);
		}
		return instance;
	}
	
	@Override
	protected void loadAd(Context ctx, String adKey) {
		AdViewUtil.logInfo("Rotating Ad");
		// Loading and failure handling both step to the next rollover ration; there is no
		// pickRation call as in the banner manager.
		Ration activeRation = nextRation(getRation(adKey).getRollovers());
		getRation(adKey).setActiveRation(activeRation);
		mainHandler.post(new ActivateRunnable(ctx, this, adKey));
	}

	@Override
	protected void loadAdWithCount(Context ctx, String adKey, int count) {
		getScheduler2().schedule(new FailureRunnable(ctx, this, adKey), count, TimeUnit.SECONDS);
	}

	/**
	 * appKey is the same suffixed ad key that the other methods call adKey.
	 */
	@Override
	protected void onRequestFailed(Context ctx, String appKey) {
		AdViewUtil.logInfo("Rotating Pri Ad");
		Ration activeRation = nextRation(getRation(appKey).getRollovers());
		getRation(appKey).setActiveRation(activeRation);
		mainHandler.post(new ActivateRunnable(ctx, this, appKey));
	}

	@Override
	protected void prepareAd(Context ctx, String adKey) {

	}

	@Override
	protected void displayAd(Context ctx, String adKey) {
		try {
			Ration ration = this.getActiveRation2(adKey);
			AdViewNativeListener adInterface = (AdViewNativeListener) getAdInteface(adKey, "_native");
			
			if (ration != null) {
				// Offline is not retried; the listener gets onAdFailed with "_native" removed,
				// e.g. "abc_native" becomes "abc".
				if (!ConnectionChecker.isConnectInternet(ctx)) {
					AdViewUtil.logInfo("network is unavailable");
				
					if (adInterface != null)
						adInterface.onAdFailed(adKey.replace("_native", ""));
				
				} else {
					AdViewUtil.logDebug(String.format("Showing ad:\nname: %s", ration.name));
					
					// The dispatcher is set on the adapter and the adapter is stored before
					// reportRequest runs.
					AdViewAdapter adapter = AdViewAdapter.handleAd(ctx, this, ration);
					if (adapter != null) {
						AdEventDispatcher dispatcher = new AdEventDispatcher();
						adapter.setAdapterCallback(dispatcher);
						putAdapter(adKey, adapter);

						dispatcher.reportRequest(this, ration);
					}
				}
			} else {
				AdViewUtil.logDebug("nextRation is null!");
				if (adInterface != null)
					adInterface.onAdFailed(adKey.replace("_native", ""));
			}
		} catch (Throwable e) {
			// Any Throwable moves to the next rollover ration through onRequestFailed.
			AdViewUtil.logWarn("Caught an exception in adapter:", e);
			onRequestFailed(ctx, adKey);
		}
	}
		
	public void init(InitConfiguration config, String[] adKeys) {
		super.init2(config, adKeys, "_native");
	}
	
	public void requestAd(Context context, String adKey, AdViewNativeListener listener){
		// Defaults the count to 1.
		requestAd(context, adKey, 1, listener);
	}
	
	/**
	 * count is only handed to the InitRunnable; the listener is registered before that run is
	 * queued.
	 */
	public void requestAd(Context context, String adKey, int count, AdViewNativeListener listener) {
		registerListener(adKey, "_native", listener);
		getScheduler2().execute(new InitRunnable(this, context, this, adKey, "_native", count));
	}
	
}
