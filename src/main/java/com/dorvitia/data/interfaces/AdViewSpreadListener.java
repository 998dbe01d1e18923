/*
 * Callbacks for spread ad events, plus a notify hook that receives the ad key, a ViewGroup and two
 * counts.
 */
package com.dorvitia.data.interfaces;

import android.view.ViewGroup;

public interface AdViewSpreadListener {

	void onAdRecieved(String adKey);
	void onAdFailed(String adKey);
	void onAdDisplay(String adKey);
	
	void onAdClick(String adKey);
	void onAdClose(String adKey);
	//自定义通知时的回调函数,runingLines为运行条数
	void onAdSpreadNotifyCallback(String adKey, ViewGroup viewGroup,int runingLines, int notNum);
}
