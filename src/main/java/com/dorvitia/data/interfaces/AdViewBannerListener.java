/*
 * Callbacks for banner ad events; AdViewBannerManager calls onAdFailed with the key minus
 * "_banner".
 */
package com.dorvitia.data.interfaces;

public interface AdViewBannerListener {

	void onAdFailed(String adKey);
	void onAdReady(String adKey);
	
	void onAdDisplay(String adKey);
	void onAdClose(String adKey);
	void onAdClick(String adKey);
}
