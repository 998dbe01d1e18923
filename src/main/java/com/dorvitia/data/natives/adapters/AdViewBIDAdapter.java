/*
 * Loads native ads through an a instance for type 998 and turns each returned NativeAdBean into a
 * NativeAdInfo for the manager. initAdapter must run before handle, because handle reads the
 * activity and suffixKey that it stores. handle creates the loader with the ration's two keys and
 * requests as many ads as the manager's getAdCount returns for suffixKey. Results come back
 * through the NativeAdListener callbacks, which pass the converted list, a failure or a download
 * status to the base class notify methods.
 */
package com.dorvitia.data.natives.adapters;

import android.app.Activity;
import android.content.Context;

import com.dorvitia.data.AdNetworkRegistry;
import com.dorvitia.data.adapters.AdViewAdapter;
import com.dorvitia.data.manager.AdViewManager;
import com.dorvitia.data.natives.NativeAdInfo;
import com.dorvitia.data.sub.b.a;
import com.dorvitia.data.sub.listener.NativeAdListener;
import com.dorvitia.data.sub.obj.NativeAdBean;
import com.dorvitia.data.util.AdViewUtil;
import com.dorvitia.data.util.obj.Ration;

import java.util.ArrayList;
import java.util.List;

public class AdViewBIDAdapter extends AdViewAdapter implements NativeAdListener {

	private static int getAdType() {
		return 998;
	}
	
	/**
	 * Registers as "998_native" only when com.dorvitia.data.sub.b.a can be loaded. If it can't, the
	 * stack trace is printed and nothing is registered.
	 */
	public static void load(AdNetworkRegistry registry) {
		
		try{
			if(Class.forName("com.dorvitia.data.sub.b.a")!=null){
				registry.register(getAdType()+"_native", AdViewBIDAdapter.class);
			}
		}catch(ClassNotFoundException e){
			e.printStackTrace();
		}
	}

	private Activity activity;
	private String suffixKey;
    private a nativeAd;
	
	public AdViewBIDAdapter() {
		super();
	}
	
	@Override
	public void handle() {
		super.handle();
		// The adapter passes itself as the listener, so onNativeAdReceived and the other callbacks
		// below receive this loader's results.
		nativeAd = new a(activity, ration.key, ration.key2, this);
		nativeAd.loadAds(((AdViewManager)managerRef.get()).getAdCount(suffixKey));
	}
	
	@Override
	public void initAdapter(Context context, AdViewManager manager, Ration rationTemp) {
		super.initAdapter(context, manager, rationTemp);
		suffixKey = rationTemp.suffixKey;
		// The activity comes from the manager's context lookup by suffixKey, not from the context
		// argument. The cast fails if that context is not an Activity.
		activity = (Activity) AdViewManager.getAdRationContext(suffixKey);
	}
	
	@Override
	public void onDownloadStatusChange(int downloadStatus) {
		AdViewUtil.logInfo("status:" + downloadStatus);
		super.notifyAdCount(activity, suffixKey, ration, downloadStatus);
	}
	
	@Override
	public void onNativeAdReceiveFailed(String msg) {
		// 广告加载失败
		try {
			AdViewUtil.logInfo("AdviewBID failure, ErrorCode=" + msg);
			super.notifyAdFailed(activity, suffixKey, ration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onNativeAdReceived(List list) {
		// 广告加载成功
		try {
			super.notifyAdList(activity, suffixKey, ration,toNativeInfoList(list));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies each bean's fields into a new NativeAdInfo, in list order. Every entry shares this
	 * adapter's ration and uses the single loader as origin, so clicks and impressions on any
	 * entry go back through that loader with the entry's ad id.
	 */
	public List toNativeInfoList(List list) {
		List<NativeAdInfo> nativeAdInfoList= new ArrayList<>();
		try{
			for (int i = 0; i < list.size(); i++) {
				NativeAdBean nativeAd = (NativeAdBean) list.get(i);
				NativeAdInfo nativeInfo = new NativeAdInfo();
				nativeInfo.setRation(ration);
				nativeInfo.setOrigin(this.nativeAd);
				nativeInfo.setId(nativeAd.getAdId());
				nativeInfo.setAdLogoFlag(nativeAd.getAdLogoFlag());
				nativeInfo.setAdIconFlag(nativeAd.getAdIconFlag());
				nativeInfo.setDescription(nativeAd.getDesc());
				nativeInfo.setTitle(nativeAd.getTitle());
			AdViewUtil.logInfo("images " + nativeAd.getImages());
				// Image fields are copied only when the bean's images object is non-null, and icon
				// fields only when its icon object is non-null. Otherwise the URLs stay null and
				// the sizes stay 0.
				if (nativeAd.getImages() != null) {
					nativeInfo.setImageUrl(nativeAd.getImageUrl());
					nativeInfo.setImageHeight(nativeAd.getImageHeight());
					nativeInfo.setImageWidth(nativeAd.getImageWidth());
				}
				AdViewUtil.logInfo("icon " + nativeAd.getIcon());
				if (nativeAd.getIcon() != null) {
					nativeInfo.setIconUrl(nativeAd.getIconUrl());
					nativeInfo.setIconHeight(nativeAd.getIconHeight());
					nativeInfo.setIconWidth(nativeAd.getIconWidth());
				}
				
				nativeAdInfoList.add(nativeInfo);
			}
		}catch(Exception e){
			e.printStackTrace();
			nativeAdInfoList=null;
		}
		
		return nativeAdInfoList;
	}

	
	

}
