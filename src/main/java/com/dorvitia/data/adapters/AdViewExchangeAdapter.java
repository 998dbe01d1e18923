/*
 * Adapter that registers itself under the keys "996_banner" and "28_banner" and shows its banner
 * through the class g. initAdapter stores the ration's suffix and the context, which handle and
 * all listener callbacks depend on. handle maps the configured banner size to an integer code,
 * builds background and text colors from the manager's AdExtra, and creates the view with this
 * adapter as its listener. Listener callbacks forward to the base notify methods inside try/catch;
 * on a received ad, the view is also added to the manager's container.
 */
package com.dorvitia.data.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.dorvitia.data.AdNetworkRegistry;
import com.dorvitia.data.InitConfiguration$RunMode;
import com.dorvitia.data.manager.AdViewManager;
import com.dorvitia.data.sub.ExchangeAdView;
import com.dorvitia.data.sub.listener.ExchangeAdListener;
import com.dorvitia.data.sub.d.g;
import com.dorvitia.data.util.AdViewUtil;
import com.dorvitia.data.util.obj.AdExtra;
import com.dorvitia.data.util.obj.Ration;

public class AdViewExchangeAdapter extends AdViewAdapter implements ExchangeAdListener{
    private String adSuffix;
    private Context context;

    private static int getNewBannerType() {
        // Concatenated with "_banner", this gives the registry key "996_banner"; getOldBannerType
        // gives "28_banner".
        return 996;
    }

    private static int getOldBannerType() {
        return 28;
    }

    public static void load(AdNetworkRegistry adNetworkRegistry) {
        try {
            // Class.forName throws when the class cannot be loaded, so registration happens only
            // when it is present; otherwise the exception is swallowed and the key stays
            // unregistered.
            Class clazz = Class.forName("com.dorvitia.data.sub.d.g");
            if (clazz != null) {
                adNetworkRegistry.registerAdapter(getNewBannerType()+"_banner", AdViewExchangeAdapter.class);
            }
        } catch (ClassNotFoundException classNotFoundException) {
        }
    }

    public static void loadOld(AdNetworkRegistry adNetworkRegistry) {
        try {
            Class clazz = Class.forName("com.dorvitia.data.sub.d.g");
            if (clazz != null) {
                adNetworkRegistry.registerAdapter(getOldBannerType()+"_banner", AdViewExchangeAdapter.class);
            }
        } catch (ClassNotFoundException classNotFoundException) {
        }
    }

    public void handle() {
        AdViewUtil.logInfo("Into AdViewHouse");
        // The manager may already be cleared from the soft reference, in which case nothing is
        // created.
        AdViewManager manager = (AdViewManager) managerRef.get();
        if (manager != null) {
            int adsize = 0;
            // Sizes not listed keep 0, the same code as BANNER_AUTO_FILL; for example,
            // BANNER_728X90 gives 3.
            switch (AdViewManager.getConfiguration().adSize) {
                case BANNER_AUTO_FILL:
                    adsize = 0;
                    break;
                case BANNER_480X75:
                    adsize = 2;
                    break;
                case BANNER_728X90:
                    adsize = 3;
                    break;
                case BANNER_SMART:
                    adsize = 5;
                    break;
            }

            AdExtra adExtra = manager.getExtra(adSuffix);
            // Each AdExtra component feeds Color.rgb, which expects values from 0 to 255.
            int bkColor = Color.rgb(adExtra.bkColorRed, adExtra.bkColorGreen, adExtra.bkColorBlue);
            int txtColor = Color.rgb(adExtra.txtColorRed, adExtra.txtColorGreen, adExtra.txtColorBlue);
            // The context comes from the manager's view for this suffix, not the stored context;
            // the last argument is true only in TEST run mode.
            g adView = new g(
                    manager.getView(manager, adSuffix).getContext(), ration.parentKey, ration.key2,
                    ration.type, bkColor, txtColor, ration.logo, adsize,
                    AdViewManager.getConfiguration().runMode == InitConfiguration$RunMode.TEST);
            adView.setAdListener(this);
            adView.setHorizontalScrollBarEnabled(false);
            adView.setVerticalScrollBarEnabled(false);
        }
    }

    public void initAdapter(Context context, AdViewManager manager, Ration ration) {
        super.initAdapter(context, manager, ration);
        // suffixKey becomes the suffix for every notify call and for manager.getExtra and getView,
        // so handle needs initAdapter to have run first.
        this.adSuffix = ration.suffixKey;
        this.context = context;
    }

    public void onAdClicked(ExchangeAdView v) {
        // Each callback catches Exception, so a failure in the listener chain is printed and does
        // not reach the view that called it.
        try {
            AdViewUtil.logInfo("onAdClicked");
            super.notifyAdClicked(this.context, this.adSuffix, this.ration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Close, user-close and custom callbacks send no notification.
     */
    public void onAdClose(ExchangeAdView v) {
    }

    public void onAdClosedByUser(ExchangeAdView v) {
    }

    public void onAdNotifyCustomCallback(ViewGroup vg, int width, int height) {
    }

    public void onAdReady(ExchangeAdView v) {
        try {
            super.notifyAdReady(context, this.adSuffix, this.ration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onConnectFailed(ExchangeAdView v, String message) {
        try {
            AdViewUtil.logInfo("AdViewHouse failure");
            // Detaching the listener first stops further callbacks from this view before the
            // failure is reported.
            v.setAdListener(null);
            super.notifyAdFailed(this.context, this.adSuffix, this.ration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDisplayed(ExchangeAdView v) {
        try {
            super.notifyAdDisplayed(context, this.adSuffix, this.ration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onReceivedAd(ExchangeAdView v) {
        try {
            AdViewUtil.logInfo("AdViewHouse success");
            // The received event is sent first; the view is prepared, animated and added to the
            // container only while the manager is still reachable.
            super.notifyAdReceived(context, this.adSuffix, this.ration);
            AdViewManager manager = (AdViewManager) managerRef.get();
            if (manager != null) {
                v.prepareDisplay();
                v.startLayoutAnimation();
                manager.addSubView(manager.getView(manager, this.adSuffix), v, this.adSuffix);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
