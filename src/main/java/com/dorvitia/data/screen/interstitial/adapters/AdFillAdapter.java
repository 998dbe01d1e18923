/*
 * Interstitial adapter for type 997 that wraps an a view, builds it in handle from the global
 * configuration, and passes its ExchangeAdListener callbacks on to the base class notify methods.
 * Showing is gated by adReceived and the inherited isShow flag. An ad that arrives after a show
 * request is shown at once, and a show request after arrival shows the ad, but only in
 * InstlControlMode.UNSPECIFIED. In other modes the caller takes the view from getContentView.
 * initAdapter must run before handle, which uses the activity it stores.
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

public class AdFillAdapter extends AdViewAdapter implements ExchangeAdListener {

	private static int getAdType() {
		return 997;
	}

	/**
	 * Registers only when com.dorvitia.data.sub.a.a can be loaded. A missing class is ignored
	 * without a log.
	 */
	public static void load(AdNetworkRegistry registry) {

		try {
			if (Class.forName("com.dorvitia.data.sub.a.a") != null) {
				registry.register(getAdType() + "_instl",
						AdFillAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		}
	}

	public a adFillView = null;

	private String suffixKey;
	private Activity activity = null;

	/**
	 * Set in onReceivedAd and cleared when the ad is shown in UNSPECIFIED mode. It gates
	 * getContentView and showInstl.
	 */
	private boolean adReceived = false;
	
	public static final int NOTIFYRECEIVEADOK = 0; // 广告接收成功

	public static final int NOTIFYRECEIVEADERROR = 1; // 广告接收失败

	public static final int NOTIFYREFRESHGIF = 2; // gif转动

	@Override
	public void clean() {
		try {
			if (adFillView != null) {
				adFillView.setCloseView(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public View getContentView() {
		try {
			View adView = null;
			// In UNSPECIFIED mode the view is returned even before an ad arrives; in other modes,
			// only once adReceived is set. Before handle has run, adFillView is null and the
			// exception path returns null.
			if(adReceived || AdViewManager.getConfiguration().instlControlMode ==InitConfiguration.InstlControlMode.UNSPECIFIED){
				adView = adFillView.getView();
			}
			
			return adView;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void handle() {

		AdViewUtil.logInfo("Into AdFill");
			// The last argument is true only when instlSwitcher is CANCLOSED. HTML5 mode is 1
			// unless html5Switcher is NONSUPPORT. Display type is 2 for DIALOG_MODE and 1
			// otherwise.
			adFillView = new a(activity, ration.parentKey,
					getAdType(),
					(AdViewManager
							.getConfiguration().instlSwitcher == InstlSwitcher.CANCLOSED));
			adFillView
			.setHtml5Mode((AdViewManager.getConfiguration().html5Switcher !=InitConfiguration.Html5Switcher.NONSUPPORT)?1:0);
			
			if (AdViewManager.getConfiguration().instlDisplayType == InstlDisplayType.DIALOG_MODE) {
				adFillView.setDisplayType(2);
			} else {
				adFillView.setDisplayType(1);
			}
			// Registering this adapter as the listener routes the view's load, click and close
			// events into the callbacks below.
			adFillView.setAdListener(this);
	}

	

	@Override
	public void initAdapter(Context context, AdViewManager manager,
			Ration rationTemp) {
		super.initAdapter(context, manager, rationTemp);
		suffixKey = rationTemp.suffixKey;
		activity = (Activity) AdViewManager.getAdRationContext(suffixKey);
	}

	@Override
	public void onAdClicked(ExchangeAdView mAdView) {
		try {
			AdViewUtil.logInfo("onAdClicked");
			super.notifyAdClicked(activity, suffixKey, ration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAdClose(ExchangeAdView mAdView) {
		AdViewUtil.logInfo("onAdClose");
		try {
			super.notifyAdClosed(activity, suffixKey, ration);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAdNotifyCustomCallback(ViewGroup adviewContainer, int what,
			int index) {

	}
    
	@Override
	public void onAdReady(ExchangeAdView mAdView) {

	}

	@Override
	public void onConnectFailed(ExchangeAdView mAdView, String msg) {
		try {
			AdViewUtil.logInfo("onConnectFailed:" + msg);
			super.notifyAdFailed(activity, suffixKey, ration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onReceivedAd(ExchangeAdView adView) {
		try {
			AdViewUtil.logInfo("onReceivedAd");
			// The received view replaces the one built in handle, so later show and report calls
			// act on it.
			adFillView = (a) adView;
			adReceived = true;
			super.notifyAdReceived(activity, suffixKey, ration);
			// isShow means a show was requested before the ad arrived. It is cleared, and so is
			// adReceived when the ad is shown here, so it is not shown twice. In modes other than
			// UNSPECIFIED the ad stays received, for the caller to take from getContentView.
			if(isShow){
				isShow = false;
				if(AdViewManager.getConfiguration().instlControlMode ==InitConfiguration.InstlControlMode.UNSPECIFIED){
					adReceived = false;
					show(null);
				}else{
					ConnectionChecker.logInfo("You've setted USERCONTROL Mode,please care about onRecieved interfaces's result or handle getContentView() method");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes the click to the base class using str in place of suffixKey, then notifies the view.
	 */
	@Override
	public void reportClick(Context context, String str) {
		try {
			super.notifyAdClicked(activity, str, ration);
			if (adFillView != null)
				adFillView.notifyClick();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void reportImpression(Context context, String str) {
		try {
			super.notifyAdDisplayed(activity, str, ration);
			if (adFillView != null)
				adFillView.notifyImpression();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * display gets the given activity, which is null when show is triggered from onReceivedAd. The
	 * display is reported to the base class only if display returns true.
	 */
	public void show(Activity activity){
		try {
			boolean flag = adFillView.display(activity);
			if (flag)
				super.notifyAdDisplayed(this.activity, suffixKey, ration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAdClosedByUser(ExchangeAdView mAdView) {
		
	}

	@Override
	public void onDisplayed(ExchangeAdView mAdView) {
		
	}

	@Override
	public void showInstl(Context activity) {
		try {
			// adReceived is cleared before showing, so repeated calls cannot show the same ad
			// again; in other modes the ad stays for getContentView. super.showInstl runs every
			// time, after this check.
			if(adReceived){
				if(AdViewManager.getConfiguration().instlControlMode ==InitConfiguration.InstlControlMode.UNSPECIFIED){
					adReceived = false;
					show((Activity)activity);
				}else{
					ConnectionChecker.logInfo("You've setted USERCONTROL Mode,please care about onRecieved interfaces's result or handle getContentView() method");
				}
			}
			super.showInstl(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	

}
