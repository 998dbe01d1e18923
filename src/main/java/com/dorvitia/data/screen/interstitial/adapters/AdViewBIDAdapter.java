/*
 * Interstitial adapter for type 998 that follows the type 997 adapter's pattern. It keeps the
 * context passed to initAdapter and the configuration fetched there, instead of looking up an
 * activity. handle builds the a view only while the manager reference is still live. Callbacks go
 * to the base class, including onAdReady through notifyAdReady. adReady gates showing and is
 * cleared whenever a show request consumes it, in either control mode.
 */
package com.dorvitia.data.screen.interstitial.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorvitia.data.AdNetworkRegistry;
import com.dorvitia.data.InitConfiguration;
import com.dorvitia.data.InitConfiguration.InstlDisplayType;
import com.dorvitia.data.InitConfiguration.InstlSwitcher;
import com.dorvitia.data.adapters.AdViewAdapter;
import com.dorvitia.data.manager.AdViewManager;
import com.dorvitia.data.sub.ExchangeAdView;
import com.dorvitia.data.sub.a.a;
import com.dorvitia.data.sub.listener.ExchangeAdListener;
import com.dorvitia.data.sub.util.ConnectionChecker;
import com.dorvitia.data.util.AdViewUtil;
import com.dorvitia.data.util.obj.Ration;

import java.util.HashMap;

public class AdViewBIDAdapter extends AdViewAdapter implements
ExchangeAdListener {

	private static int getAdType() {
		return 998;
	}
	
	/**
	 * Registers only when com.dorvitia.data.sub.a.k can be loaded. A missing class is ignored and
	 * nothing is registered.
	 */
	public static void load(AdNetworkRegistry registry) {
		
		try{
			if(Class.forName("com.dorvitia.data.sub.a.k")!=null){
				registry.register(getAdType()+"_instl", AdViewBIDAdapter.class);
			}
		}catch(ClassNotFoundException e){
		
		}
	}
	


	public HashMap reportMaps = null;

	public a adInstlBIDView = null;
	
	private Context context = null;
	private String suffixKey;
	/**
	 * Set in onReceivedAd. Cleared whenever a pending or later show request consumes the ad, even
	 * in USERCONTROL mode, where nothing is displayed.
	 */
	private boolean adReady = false;
	/**
	 * Configuration fetched in initAdapter. handle and the show logic read this field, while HTML5
	 * mode is read from AdViewManager again.
	 */
	private InitConfiguration configuration;
	
	
	public static final int NOTIFYRECEIVEADOK = 0; // 广告接收成功

	public static final int NOTIFYRECEIVEADERROR = 1; // 广告接收失败

	public static final int NOTIFYREFRESHGIF = 2; // gif转动


	@Override
	public void clean() {
           try{
        	   if(adInstlBIDView!=null){
   					adInstlBIDView.setCloseView(null);
   				}
           }catch(Exception e){
        	   
           }
	}

	@Override
	public View getContentView() {
		try {
			View adView = null;
			// The view is returned in USERCONTROL mode even before an ad arrives. In UNSPECIFIED
			// mode it is returned only while adReady is set.
			if(adReady || configuration.instlControlMode ==InitConfiguration.InstlControlMode.USERCONTROL){
				adView = adInstlBIDView.getView();
			}
			return adView;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void handle() {
		AdViewUtil.logInfo("Into AdBid");
		AdViewManager adManager = (AdViewManager) managerRef
				.get();
		// If the manager has been released, nothing is built and adInstlBIDView stays null.
		if (adManager == null) {
			return;
		} else {
			adInstlBIDView = new a(context, ration.parentKey,
					getAdType(),
					configuration.instlSwitcher == InstlSwitcher.CANCLOSED);
			
			adInstlBIDView.setHtml5Mode((AdViewManager.getConfiguration().html5Switcher !=InitConfiguration.Html5Switcher.NONSUPPORT)?1:0);
			if (configuration.instlDisplayType == InstlDisplayType.DIALOG_MODE) {
				adInstlBIDView.setDisplayType(2);
			} else {
				adInstlBIDView.setDisplayType(1);
			}

			adInstlBIDView.setAdListener(this);
		}

	}

	

	@Override
	public void initAdapter(Context context, AdViewManager manager,
			Ration rationTemp) {
		super.initAdapter(context, manager, rationTemp);
		suffixKey = rationTemp.suffixKey;
		this.context = context;
		configuration = AdViewManager.getConfiguration();
	}

	@Override
	public void onAdClicked(ExchangeAdView mAdView) {
		AdViewUtil.logInfo("onAdClicked");
		try {
			super.notifyAdClicked(context, suffixKey, ration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAdClose(ExchangeAdView mAdView) {
		AdViewUtil.logInfo("onAdClose");
		try {
			super.notifyAdClosed(context, suffixKey, ration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAdNotifyCustomCallback(ViewGroup mInstlContainer, int what,
			int index) {

	}

	@Override
	public void onAdReady(ExchangeAdView adview) {

		super.notifyAdReady(context, suffixKey, ration);
	}

	@Override
	public void onConnectFailed(ExchangeAdView mAdView, String msg) {
		AdViewUtil.logInfo("onConnectFailed:" + msg);
		try {
			super.notifyAdFailed(context, suffixKey, ration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onReceivedAd(ExchangeAdView adView) {
		AdViewUtil.logInfo("onReceivedAd");
		try {
			adReady = true;
			adInstlBIDView = (a) adView;
			super.notifyAdReceived(context, suffixKey, ration);
			// A show requested before arrival consumes the ad here in both modes. adReady and
			// isShow are cleared first, and only UNSPECIFIED mode displays the ad.
			if(isShow){
				adReady = false;
				isShow = false;
				if(configuration.instlControlMode ==InitConfiguration.InstlControlMode.UNSPECIFIED){
					showAd(null);
				}else{
					ConnectionChecker.logInfo("You've setted USERCONTROL Mode,please care about onRecieved interfaces's result or handle getContentView() method");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void reportClick(Context context, String str) {
		try {
			// Clicks and impressions go to the base class report methods, not its notify methods
			// as in the type 997 adapter.
			super.reportClick(context, str);
			if (adInstlBIDView != null)
				adInstlBIDView.notifyClick();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void reportImpression(Context context, String str) {
		try {
			AdViewUtil.logInfo("reportImpressionAd");
			super.reportImpression(context, str);
			if (adInstlBIDView != null)
				adInstlBIDView.notifyImpression();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showAd(Context activity){
		try {
			// The context is cast to Activity. A null context, as passed from onReceivedAd,
			// reaches display as null.
			boolean flag = adInstlBIDView.display((Activity)activity);
			if (flag)
				super.notifyAdDisplayed(context, suffixKey, ration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void showInstl(Context context) {
		// The base showInstl runs before the adReady check here, the reverse of the order in the
		// type 997 adapter.
		super.showInstl(context);
		if(adReady){
			adReady = false;
			if(configuration.instlControlMode ==InitConfiguration.InstlControlMode.UNSPECIFIED){
				showAd(context);
				
			}else{
				ConnectionChecker.logInfo("You've setted USERCONTROL Mode,please care about onRecieved interfaces's result or handle getContentView() method");
			}
		}
	}

	@Override
	public void onAdClosedByUser(ExchangeAdView adView) {
		
	}

	@Override
	public void onDisplayed(ExchangeAdView adView) {
		
	}

	
}
