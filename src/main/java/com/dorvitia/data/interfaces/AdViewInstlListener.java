/*
 * Callbacks for instl ad events; AdViewInstlManager passes onAdFailed the key without "_instl".
 */
package com.dorvitia.data.interfaces;

public interface AdViewInstlListener {

	void onAdFailed(String adKey);
	void onAdRecieved(String adKey);
	void onAdDisplay(String adKey);
	
	void onAdDismiss(String adKey);
	void onAdClick(String adKey);
}
