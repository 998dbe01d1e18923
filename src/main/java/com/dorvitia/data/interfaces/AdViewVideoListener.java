/*
 * Callbacks for video ad events; onAdPlayEnd also reports whether the finished ad was full-screen.
 */
package com.dorvitia.data.interfaces;

public interface AdViewVideoListener {

	void onAdRecieved(String adKey);
	void onAdFailed(String adKey);
	void onAdReady(String adKey);
	void onAdClose(String adKey);
	void onAdPlayStart(String adKey);
	void onAdPlayEnd(String adKey,Boolean isFullScreenAd);
}
