/*
 * Manages spread ads under keys suffixed "_spread" and also holds display settings for them:
 * background colour and picture, a logo given as a resource id or a URI, and a notify type
 * matching the NOTIFY_COUNTER_ constants. request stores the target ViewGroups in viewGroup,
 * registers the listener and queues an InitRunnable. The next rollover ration then becomes active,
 * an ActivateRunnable is posted, and displayAd creates and stores an adapter. This class only
 * stores and returns the settings.
 */
package com.dorvitia.data.manager;

import android.content.Context;
import android.view.ViewGroup;

import com.dorvitia.data.InitConfiguration;
import com.dorvitia.data.adapters.AdViewAdapter;
import com.dorvitia.data.interfaces.AdViewSpreadListener;
import com.dorvitia.data.sub.network.ConnectionChecker;
import com.dorvitia.data.util.AdViewUtil;
import com.dorvitia.data.util.obj.Ration;

import java.util.concurrent.TimeUnit;

public class AdViewSpreadManager extends AdViewManager {

	private static AdViewSpreadManager instance;
	
	/**
	 * Overwritten by each request call, so with one shared instance a second request replaces the
	 * groups of the first.
	 */
	public ViewGroup[] viewGroup;
	
	/**
	 * Values meant for notifyType; setSpreadNotifyType does not check them, and the default 0
	 * equals NOTIFY_COUNTER_NULL.
	 */
	public final static int NOTIFY_COUNTER_NULL = 0;
	public final static int NOTIFY_COUNTER_NUM = 1;
	public final static int NOTIFY_COUNTER_TEXT = 2;
	public final static int NOTIFY_COUNTER_CUSTOM = 3;
	
	/**
	 * Unset appearance fields keep Java defaults: a null URI and 0 for the ints.
	 */
	private String logoUri;
	private int logoResId;
	private int backPic;
	private int color;

	private int notifyType = 0;
	
	/**
	 * Static and public, so it is shared across all callers; only its initial false value is set
	 * in this class.
	 */
	public static boolean hasJumped = false;
	
	private AdViewSpreadManager(Context ctx) {
		super(ctx);
	}
	
	public static AdViewSpreadManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new AdViewSpreadManager(ctx);
		}
		return instance;
	}
	
	@Override
	protected void loadAd(Context ctx, String adKey) {
		AdViewUtil.logInfo("Rotating Ad");
		Ration activeRation = nextRation(getRation(adKey).getRollovers());
		getRation(adKey).setActiveRation(activeRation);
		mainHandler.post(new ActivateRunnable(ctx, this, adKey));
	}

	@Override
	protected void loadAdWithCount(Context ctx, String adKey, int count) {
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
			Ration ration = this.getActiveRation2(adKey);
			AdViewSpreadListener adInterface = (AdViewSpreadListener) getAdInteface(adKey, "_spread");
			
			if (ration != null) {
				// Offline is reported straight to onAdFailed with "_spread" removed; nothing is
				// retried.
				if (!ConnectionChecker.isConnectInternet(ctx)) {
					AdViewUtil.logInfo("network is unavailable");
				
					if (adInterface != null)
						adInterface.onAdFailed(adKey.replace("_spread", ""));
				
				} else {
					AdViewUtil.logDebug(String.format("Showing ad:\nname: %s", ration.name));
					
					// The adapter gets its dispatcher and is stored under the suffixed key before
					// the request is reported.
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
					adInterface.onAdFailed(adKey.replace("_spread", ""));
			}
		} catch (Throwable e) {
			// Any Throwable rolls over to the next rollover ration via onRequestFailed.
			AdViewUtil.logWarn("Caught an exception in adapter:", e);
			onRequestFailed(ctx, adKey);
		}
	}
	
	/**
	 * Looks the adapter up by adKey exactly as given, with no suffix appended, then calls clean;
	 * exceptions are printed and not rethrown.
	 */
	public void destroySpread(String adKey){
		try {
			if (getAdapter(adKey) != null) {
				getAdapter(adKey).clean();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getBackPic() {
		return backPic;
	}

	public int getColor() {
		return color;
	}

	public int getLogoResId() {
		return logoResId;
	}
	
	public String getLogoUri() {
		return logoUri;
	}
	
	public int getNotifyType() {
		return notifyType;
	}

	public void init(InitConfiguration config, String[] adKeys) {
		super.init2(config, adKeys, "_spread");
	}
	
	/**
	 * The varargs groups are stored before the listener is registered and the InitRunnable queued;
	 * called with no groups, viewGroup becomes an empty array.
	 */
	public void request(Context context, String adKey, AdViewSpreadListener listener, ViewGroup... vGroup) {
		this.viewGroup = vGroup;
		
		registerListener(adKey, "_spread", listener);
		getScheduler2().execute(new InitRunnable(this, context, this, adKey, "_spread"));
	}

	public void request(Context context, String adKey, ViewGroup... vGroup) {
		// Passes a null listener.
		request(context, adKey, null, vGroup);
	}

	public void setSpreadBackgroudColor(int backcolor) {
		color = backcolor;
	}

	public void setSpreadBackgroudPic(int backPic) {
		this.backPic = backPic;
	}
	
	public void setSpreadLogo(int viewId) {
		logoResId = viewId;
	}

	public void setSpreadLogo(String logoUri) {
		this.logoUri = logoUri;
	}

	public void setSpreadNotifyType(int notifyType) {
		this.notifyType = notifyType;
	}
}
