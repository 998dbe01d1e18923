/*
 * Manages instl ads under keys suffixed "_instl". requestAd registers a listener and queues an
 * InitRunnable. loadAd and onRequestFailed both set the next rollover ration as active and post an
 * ActivateRunnable. displayAd builds and stores an adapter for that ration without showing it. The
 * caller later uses showAd, getInstlView, the report methods or destoryInstlView, each of which
 * looks the adapter up by the plain key plus "_instl" and only logs, or returns null, when none is
 * stored.
 */
package com.dorvitia.data.manager;

import android.content.Context;
import android.view.View;

import com.dorvitia.data.InitConfiguration;
import com.dorvitia.data.adapters.AdViewAdapter;
import com.dorvitia.data.interfaces.AdViewInstlListener;
import com.dorvitia.data.sub.network.ConnectionChecker;
import com.dorvitia.data.util.AdViewUtil;
import com.dorvitia.data.util.obj.Ration;

import java.util.concurrent.TimeUnit;

public class AdViewInstlManager extends AdViewManager {

	private static AdViewInstlManager instance;
	
	private AdViewInstlManager(Context ctx) {
		super(ctx);
	}
	
	public static AdViewInstlManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new AdViewInstlManager(ctx);
		}
		return instance;
	}
	@Override
	protected void loadAd(Context ctx, String adKey) {
		AdViewUtil.logInfo("Rotating Ad");
		// Unlike the banner manager, loading goes straight to the next rollover ration, the same
		// step used after a failure.
		Ration activeRation = nextRation(getRation(adKey).getRollovers());
		getRation(adKey).setActiveRation(activeRation);
		mainHandler.post(new ActivateRunnable(ctx, this, adKey));
	}

	@Override
	protected void loadAdWithCount(Context ctx, String adKey, int count) {
		// count is a delay in seconds before a FailureRunnable runs.
		getScheduler2().schedule(new FailureRunnable(ctx, this, adKey), count, TimeUnit.SECONDS);
	}

	@Override
	protected void onRequestFailed(Context ctx, String adKey) {
		AdViewUtil.logInfo("Rotating Pri Ad");
		Ration activeRation = nextRation(getRation(adKey).getRollovers());
		getRation(adKey).setActiveRation(activeRation);
		mainHandler.post(new ActivateRunnable(ctx, this, adKey));
	}

	@Override
	protected void prepareAd(Context ctx, String adKey) {

	}

	@Override
	protected void displayAd(Context ctx, String adKey) {
		try {
			// adKey here carries the "_instl" suffix, which is stripped again before the listener
			// sees it.
			Ration ration = this.getActiveRation2(adKey);
			AdViewInstlListener adInterface = (AdViewInstlListener) getAdInteface(adKey, "_instl");
			
			if (ration != null) {
				// Offline fails at once with no retry, unlike the banner's 5-second retry.
				if (!ConnectionChecker.isConnectInternet(ctx)) {
					AdViewUtil.logInfo("network is unavailable");
				
					if (adInterface != null) {
						adInterface.onAdFailed(adKey.replace("_instl", ""));
					}
				} else {
					AdViewUtil.logDebug(String.format("Showing ad:\nname: %s", ration.name));
					
					// The adapter is stored under the suffixed key before reportRequest, so the
					// public methods taking a plain key reach it by appending "_instl".
					AdViewAdapter adapter = AdViewAdapter.handleAd(ctx, this, ration);
					if (adapter != null) {
						AdEventDispatcher dispatcher = new AdEventDispatcher();
						adapter.setAdapterCallback(dispatcher);
						putAdapter(adKey, adapter);

						dispatcher.reportRequest(this, ration);
					}
				}
			} else {
				// A missing active ration is reported as a failure; no retry is scheduled here.
				AdViewUtil.logDebug("nextRation is null!");
				if (adInterface != null) {
					adInterface.onAdFailed(adKey.replace("_instl", ""));
				}
			}
		} catch (Throwable e) {
			// Exceptions from the adapter roll over to the next ration instead of reaching the
			// listener.
			AdViewUtil.logWarn("Caught an exception in adapter:", e);
			onRequestFailed(ctx, adKey);
		}
	}

	/**
	 * Plain key expected: the suffix is appended here, e.g. "abc" looks up "abc_instl".
	 */
	public void destoryInstlView(String adKey) {
		AdViewAdapter adapter = getAdapter(adKey+"_instl");
		if (adapter != null) {
			adapter.clean();
		}
	}
	
	public View getInstlView(String adKey){
		AdViewAdapter adapter = getAdapter(adKey+"_instl");
		if (adapter != null) {
			return adapter.getContentView();
		}
		return null;
	}
	
	public void init(InitConfiguration config, String[] adKeys) {
		super.init2(config, adKeys, "_instl");
	}
	
	public void reportClick(String adKey){
		AdViewAdapter adapter = getAdapter(adKey+"_instl");
		if (adapter != null) {
			// The first argument is passed as null; the plain key is what is reported.
			adapter.reportClick(null, adKey);
		}else{
			AdViewUtil.logInfo("instl adapter is null report click failed");
		}
	}
	
	public void reportImpression(String adKey){
		AdViewAdapter adapter = getAdapter(adKey+"_instl");
		if (adapter != null) {
			adapter.reportImpression(null, adKey);
		}else{
			AdViewUtil.logInfo("instl adapter is null report impression failed");
		}
	}
	
	public void requestAd(Context context, String adKey, AdViewInstlListener listener) {
		registerListener(adKey, "_instl", listener);
		getScheduler2().execute(new InitRunnable(this, context, this, adKey, "_instl"));
	}
	
	/**
	 * Shows what the adapter already loaded, so it needs a prior displayAd that stored an adapter
	 * for this key; otherwise only a log line results.
	 */
	public void showAd(Context ctx, String adKey) {
		AdViewAdapter adapter = getAdapter(adKey+"_instl");
		if (adapter != null) {
			adapter.showInstl(ctx);
		}else {
			AdViewUtil.logInfo("instl adapter is null ,show ad failed");
		}
	}
}
