/*
 * Interstitial adapter registered as "3_instl" when the InterstitialAdListener class loads. All
 * loading happens in initAdapter: it looks up the context stored for the ration's suffix, builds
 * an InterstitialAd for the ration's key, sets form and type, then calls prepareAd. handle does
 * nothing. onReceiveAd sets adReceived, showInstl displays at most once per received ad, and clean
 * dismisses and drops the ad.
 */
package com.galribex.screen.interstitial.adapters;

import android.app.Activity;
import android.content.Context;

import com.kuaiyou.util.LogUtil;
import com.galribex.GalribexAdapterRegistry;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.manager.AdViewManager;
import com.galribex.util.AdViewUtil;
import com.galribex.util.obj.AdRationInfo;
import com.sixth.adwoad.ErrorCode;
import com.sixth.adwoad.InterstitialAd;
import com.sixth.adwoad.InterstitialAdListener;

public class AdwoAdapter extends AdViewAdapter implements InterstitialAdListener
{
	private Activity activity;
	private boolean adReceived = false;
    /**
     * Public and static, so a change applies to every adapter initialised after it.
     */
    public static byte FS_DESIRE_AD_FORM = 0;
	private InterstitialAd interstitialAd; 
	private String rationKey;
	
	public static void load(GalribexAdapterRegistry registry) {
		try {
			Class aClass = Class
					.forName("com.sixth.adwoad.InterstitialAdListener");
			if (aClass != null) {
				registry.register(AdwoAdapter.getAdapterType()+"_instl", AdwoAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		}

	}

	private static int getAdapterType() {
		return 3;
	}
	
	public AdwoAdapter(){
	}
	
	public void initAdapter(AdViewManager adViewManager, AdRationInfo ration) {
		super.initAdapter(adViewManager, ration);
		AdViewUtil.logDebug("Into Adwo");
		rationKey = ration.suffix;
		// The stored context is cast to Activity, so a non-Activity context throws
		// ClassCastException.
		activity = (Activity)AdViewManager.getAdRationContext(rationKey);
		interstitialAd = new InterstitialAd(activity, ration.key, false, this);        
		interstitialAd.setDesireAdForm(FS_DESIRE_AD_FORM);     
		interstitialAd.setDesireAdType((byte) 0);
	    interstitialAd.prepareAd();
	    adReceived = false;
	}

	@Override
	public void handle() {
	}
	
	public void showInstl(Context context) {
		// Example: after onReceiveAd sets the flag, the first showInstl displays the ad and clears
		// the flag. A second call without a new onReceiveAd displays nothing but still reaches
		// super.showInstl.
		if (adReceived) {
			adReceived = false;
			show();
		}
		super.showInstl(context);
	}
	
	public void show(){
		interstitialAd.displayAd();
		// Reports the display to the base class under the same suffix key used for the context
		// lookup.
		super.onAdDisplyed(rationKey, ration);
	}
	
	public void clean() 
	{
		// The null check lets clean be called more than once without error.
		if (interstitialAd != null) {
			
			interstitialAd.dismiss();
			interstitialAd = null;
		}
	}

	@Override
	public void OnShow() {
		LogUtil.logInfo("OnShow()");
	}

	@Override
	public void onAdDismiss() {
		LogUtil.logInfo("onAdDismiss()");
	}

	@Override
	public void onFailedToReceiveAd(ErrorCode arg0) {
		LogUtil.logInfo("onFailedToReceiveAd()");
	}

	@Override
	public void onLoadAdComplete() {
		LogUtil.logInfo("onLoadAdComplete()");
	}

	@Override
	public void onReceiveAd() {
		LogUtil.logInfo("onReceiveAd()");
		adReceived = true;
	}

}
