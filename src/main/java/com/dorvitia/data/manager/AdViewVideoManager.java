/*
 * Manages video ads under keys suffixed "_video". requestAd registers a listener and queues an
 * InitRunnable. The next rollover ration becomes active, an ActivateRunnable is posted, and
 * displayAd creates and stores the adapter for it. playVideo and destoryVideoView later find that
 * adapter with the plain key plus "_video", and playVideo shows it through the adapter's
 * showInstl.
 */
package com.dorvitia.data.manager;

import android.content.Context;

import com.dorvitia.data.InitConfiguration;
import com.dorvitia.data.adapters.AdViewAdapter;
import com.dorvitia.data.interfaces.AdViewVideoListener;
import com.dorvitia.data.sub.network.ConnectionChecker;
import com.dorvitia.data.util.AdViewUtil;
import com.dorvitia.data.util.obj.Ration;

import java.util.concurrent.TimeUnit;

public class AdViewVideoManager extends AdViewManager {

	/**
	 * Protected rather than private, so the package and subclasses can reach it; created lazily by
	 * getInstance, which keeps the first Context.
	 */
	protected static AdViewVideoManager instance;
	
	private AdViewVideoManager(Context ctx) {
		super(ctx);
	}
	
	public static AdViewVideoManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new AdViewVideoManager(ctx);
		}
		return instance;
	}
	
	@Override
	protected void loadAd(Context ctx, String adKey) {
		AdViewUtil.logInfo("Rotating Ad");
		// Loading steps to the next rollover ration, the same step used after a failure.
		Ration activeRation = nextRation(getRation(adKey).getRollovers());
		getRation(adKey).setActiveRation(activeRation);
		mainHandler.post(new ActivateRunnable(ctx, this, adKey));
	}

	@Override
	protected void loadAdWithCount(Context ctx, String adKey, int count) {
		getScheduler2().schedule(new FailureRunnable(ctx, this, adKey), count, TimeUnit.SECONDS);
	}

	/**
	 * appKey is the suffixed ad key that the other methods call adKey.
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
			AdViewVideoListener adInterface = (AdViewVideoListener) getAdInteface(adKey, "_video");
			
			if (ration != null) {
				// Offline fails at once through onAdFailed with "_video" removed; there is no
				// retry.
				if (!ConnectionChecker.isConnectInternet(ctx)) {
					AdViewUtil.logInfo("network is unavailable");
				
					if (adInterface != null) {
						adInterface.onAdFailed(adKey.replace("_video", ""));
					}
				} else {
					AdViewUtil.logDebug(String.format("Showing ad:\nname: %s", ration.name));
					
					// The adapter is stored under the suffixed key, which is what playVideo
					// rebuilds from the plain key.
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
					adInterface.onAdFailed(adKey.replace("_video", ""));
			}
		} catch (Throwable e) {
			// Any Throwable moves to the next rollover ration rather than reaching the listener.
			AdViewUtil.logWarn("Caught an exception in adapter:", e);
			onRequestFailed(ctx, adKey);
		}
	}
	
	/**
	 * Plain key expected: "abc" looks up "abc_video".
	 */
	public void destoryVideoView(String adKey){
		AdViewAdapter adapter = getAdapter(adKey+"_video");
		if (adapter != null) {
			adapter.clean();
		}
	}
	
	public void init(InitConfiguration config, String[] adKeys) {
		super.init2(config, adKeys, "_video");
	}

	/**
	 * Needs a prior displayAd that stored an adapter for this key; without one, only a log line
	 * results.
	 */
	public void playVideo(Context context, String adKey) {
		AdViewAdapter adapter = getAdapter(adKey+"_video");
		if (adapter != null) {
			adapter.showInstl(context);
		}else{
			AdViewUtil.logInfo("video adapter is null ,show ad failed");
		}
	}
	
	public void requestAd(Context context, String adKey){
		// Passes a null listener.
		requestAd(context, adKey, null);
	}
	
	public void requestAd(Context context, String adKey, AdViewVideoListener listener) {
		registerListener(adKey, "_video", listener);
		getScheduler2().execute(new InitRunnable(this, context, this, adKey, "_video"));
	}
}
