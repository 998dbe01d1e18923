/*
 * Drives banner ad rotation for keys suffixed "_banner" on top of the shared AdViewManager
 * machinery. requestAd registers a listener and queues an InitRunnable on the second scheduler. Ad
 * selection stores an active ration and posts an ActivateRunnable to mainHandler. displayAd builds
 * an adapter for the active ration and binds it to the key's AdViewLayout. prepareAd schedules a
 * LoadRunnable after the ration's rotationPeriod and keeps that future in rotateTasks, which
 * displayAd cancels if it is still pending; failures step to the next rollover ration.
 */
package com.dorvitia.data.manager;

import android.content.Context;
import android.view.View;

import com.dorvitia.data.AdViewLayout;
import com.dorvitia.data.InitConfiguration;
import com.dorvitia.data.adapters.AdViewAdapter;
import com.dorvitia.data.interfaces.AdViewBannerListener;
import com.dorvitia.data.sub.network.ConnectionChecker;
import com.dorvitia.data.util.AdViewUtil;
import com.dorvitia.data.util.obj.Ration;

import java.util.HashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AdViewBannerManager extends AdViewManager {
	
	/**
	 * Single shared instance, created lazily by getInstance with the first Context passed; later
	 * calls ignore their Context.
	 */
	private static AdViewBannerManager instance;
	/**
	 * Pending rotation futures by suffixed ad key; static, and replaced with an empty map whenever
	 * the constructor runs.
	 */
	private static HashMap rotateTasks;

	private AdViewBannerManager(Context ctx) {
		super(ctx);
		rotateTasks = new HashMap();
	}
	
	public static AdViewBannerManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new AdViewBannerManager(ctx);
		}
		return instance;
	}
	
	@Override
	protected void loadAd(Context ctx, String adKey) {
		AdViewUtil.logInfo("Rotating Ad");
		// pickRation chooses from the key's ration set, unlike onRequestFailed, which steps
		// through rollovers; the choice is stored as the active ration before activation is
		// posted.
		Ration activeRation = pickRation(getRation(adKey));
		getRation(adKey).setActiveRation(activeRation);
		mainHandler.post(new ActivateRunnable(ctx, this, adKey));
	}

	@Override
	protected void loadAdWithCount(Context context, String adKey, int count) {
		// count is a delay in seconds before a FailureRunnable runs, e.g. displayAd passes 5 when
		// offline, so that run happens 5 seconds later.
		getScheduler2().schedule(new FailureRunnable(context, this, adKey), count, TimeUnit.SECONDS);
	}

	@Override
	protected void onRequestFailed(Context ctx, String adKey) {
		AdViewUtil.logInfo("Rotating Pri Ad");
		// After a failure the next rollover ration becomes active and activation is posted again,
		// so one bad ration does not stop the cycle.
		Ration activeRation = nextRation(getRation(adKey).getRollovers());
		getRation(adKey).setActiveRation(activeRation);
		mainHandler.post(new ActivateRunnable(ctx, this, adKey));
	}

	@Override
	protected void prepareAd(Context ctx, String adKey) {
		
		// rotationPeriod comes from the key's extra settings and is used as seconds; e.g. 30
		// schedules the next LoadRunnable 30 seconds out.
		int rotationPeriod = getRation(adKey).getExtra().rotationPeriod;
		AdViewUtil.logInfo("Will call rotateAd() in "+ rotationPeriod +" seconds");
		// Overwrites any earlier future for this key, so only the latest one can be cancelled from
		// displayAd.
		rotateTasks.put(adKey, getScheduler2().schedule(new LoadRunnable(ctx, this, adKey), rotationPeriod, TimeUnit.SECONDS));
	}

	@Override
	protected void displayAd(Context ctx, String adKey) {
		try {
			Ration ration = this.getActiveRation2(adKey);
			// With no active ration, the ration set is prepared again and a rotation is scheduled
			// instead of showing anything.
			if (ration == null) {
				AdViewUtil.logInfo("nextRation is null!");
				prepareRation(getRation(adKey));
				prepareAd(ctx, adKey);
				return;
			}
			
			// A locked screen only postpones: the next rotation is scheduled and nothing is
			// requested now.
			if (AdViewUtil.isScreenLocked(ctx)) {
				AdViewUtil.logInfo("screen is locked");
				prepareAd(ctx, adKey);
				return;
			}
			
			// Offline is retried through loadAdWithCount after 5 seconds rather than after the
			// rotation period.
			if (!ConnectionChecker.isConnectInternet(ctx)) {
				AdViewUtil.logInfo("network is unavailable");
				loadAdWithCount(ctx, adKey, 5);
				return;
			}
			
			if (this.getActiveRation2(adKey) != null) {
				AdViewUtil.logInfo("Showing ad:\nname: " + ration.name);
			}

			// A rotation that has not fired yet is cancelled so it does not run on top of this
			// display; cancel(true) may interrupt it if it is already running.
			if (rotateTasks.get(adKey) != null && !((ScheduledFuture) rotateTasks.get(adKey)).isDone()) {//cancel rotate tasks
				AdViewUtil.logInfo("rotateTask will be canceled, now");
				((ScheduledFuture) rotateTasks.get(adKey)).cancel(true);
			}

			// Without a view there is nothing to render into, so the listener is told the request
			// failed, using the caller's key minus "_banner".
			View adView = getView(this, adKey);
			if (adView == null) {
				AdViewUtil.logInfo("Banner run error, need re-init");
				AdViewBannerListener bannerInteface = (AdViewBannerListener) getAdInteface(adKey, "_banner");
				if (bannerInteface != null) {
					bannerInteface.onAdFailed(adKey.replace("_banner", ""));
				}
				return;
			}
			
			AdViewAdapter adapter = getAdapter(adKey);
			// A stopped adapter whose view is off screen ends the cycle: no new rotation is
			// scheduled.
			if (adapter != null && adapter.isBannerStoped() && !adView.isShown()) {
				AdViewUtil.logInfo("banner stop request, will be removed");
				return;
			}
			
			// A hidden banner is not refreshed; the request is deferred to the next rotation
			// period.
			if (!adView.isShown()) {
				AdViewUtil.logInfo("Banner isn't shown");
				prepareAd(ctx, adKey);
				return;
			}
			
			AdEventDispatcher dispatcher = new AdEventDispatcher();
			
			// The same dispatcher goes to the layout and the new adapter, and the adapter is
			// stored under the key before the request is reported.
			adapter = AdViewAdapter.handleAd(ctx, this, ration);
			if (adapter != null) {
				AdViewLayout adsLayout = (AdViewLayout) adView;
				adsLayout.updateInterface(adapter, dispatcher);
				adapter.setAdapterCallback(dispatcher);
				putAdapter(adKey, adapter);
				dispatcher.reportRequest(this, ration);
			}
		} catch (Throwable t) {
			// Any Throwable, including Errors, counts as a failed request and rolls over to the
			// next ration.
			AdViewUtil.logWarn("Caught an exception in adapter:", t);
			onRequestFailed(ctx,adKey);
		}
	}
	
	public AdViewLayout getAdViewLayout(Context context, String adKey) {
		// Accepts keys with or without the suffix: "abc" and "abc_banner" both look up
		// "abc_banner".
		if (!adKey.endsWith("_banner")) {
			adKey = adKey + "_banner";
		}
		return obtainLayout(context, this, adKey);
	}
			
	public void init(InitConfiguration config, String[] adKeys) {
		super.init2(config, adKeys, "_banner");
	}

	public void requestAd(Context context, String adKey){
		requestAd(context, adKey, null);
	}
	
	public void requestAd(Context context, String adKey, AdViewBannerListener listener) {
		// The listener is registered before the InitRunnable is queued; the two-argument overload
		// registers null.
		registerListener(adKey, "_banner", listener);
		getScheduler2().execute(new InitRunnable(this, context, this, adKey, "_banner"));
	}
}
