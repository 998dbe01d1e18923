/*
 * Video adapter registered under the key "998_video". Calls must come in order: initAdapter stores
 * the ration's suffixKey and the context, and handle builds an AdViewVideoManager from parentKey
 * and key2 with this adapter as its listener. showInstl then plays through that manager, so handle
 * must have run first. The manager's callbacks pass the stored context, suffix and ration to the
 * base class notify methods.
 */
package com.dorvitia.data.video.adapters;

import android.content.Context;

import com.dorvitia.data.AdNetworkRegistry;
import com.dorvitia.data.adapters.AdViewAdapter;
import com.dorvitia.data.manager.AdViewManager;
import com.dorvitia.data.sub.video.AdViewVideoInterface;
import com.dorvitia.data.sub.video.AdViewVideoManager;
import com.dorvitia.data.util.AdViewUtil;
import com.dorvitia.data.util.obj.Ration;

public class AdViewBIDVideoAdapter extends AdViewAdapter implements AdViewVideoInterface{

	AdViewVideoManager videoManager;
	private String suffix;
	private Context context;

	/**
	 * Class.forName throws ClassNotFoundException when the video interface can't be loaded; the
	 * catch then skips registration without an error.
	 */
	public static void load(AdNetworkRegistry registry) {
		try {
			Class aClass = Class
					.forName("com.dorvitia.data.sub.video.AdViewVideoInterface");
			if (aClass != null) {
				registry.register(AdViewBIDVideoAdapter.getAdapterType()+"_video", AdViewBIDVideoAdapter.class);
			}
		} catch (ClassNotFoundException e) {
		}

	}

	private static int getAdapterType() {
		return 998;
	}
	
	public void clean() {
		
	}

	public void handle() {
		// BID
		AdViewUtil.logInfo("Into AdBid");
		// When managerRef yields null, nothing is created and videoManager keeps its old value.
		AdViewManager adViewManager = (AdViewManager)managerRef.get();
		if(adViewManager==null) {
			return;
		}else {
			// The adapter passes itself, so the on* methods below are called back by this manager.
			videoManager = new AdViewVideoManager(context,ration.parentKey,ration.key2,this,false);
		}
	}

	public void initAdapter(Context context, AdViewManager adViewManager,
			Ration ration) {
		super.initAdapter(context, adViewManager, ration);
		suffix = ration.suffixKey;
		this.context = context;
	}

	public void onFailedReceivedVideo(String msg) {
		super.notifyAdFailed(context,suffix,ration);
		AdViewUtil.logInfo("onFailedReceivedVideo");
	}

	/**
	 * Play errors are only logged and not passed to the base class.
	 */
	public void onPlayedError(String msg) {
		AdViewUtil.logInfo("onPlayedError:"+msg);
	}

	public void onReceivedVideo(String msg) {
		super.notifyAdReceived(context,suffix,ration);
		AdViewUtil.logInfo("onReceivedVideo");
	}

	public void onVideoClosed() {
		super.notifyAdClosed(context,suffix,ration);
		AdViewUtil.logInfo("onVideoClosed");
	}

	public void onVideoFinished() {
		// Completion is reported through notifyAdFlag with the flag set to true.
		super.notifyAdFlag(context,suffix,ration,true);
		AdViewUtil.logInfo("onVideoFinished");
	}

	public void onVideoReady() {
		super.notifyAdReady(context,suffix,ration);
		AdViewUtil.logInfo("onVideoReady");
	}

	public void onVideoStartPlayed() {
		super.notifyAdStarted(context,suffix,ration);
		AdViewUtil.logInfo("onVideoStartPlayed");
	}

	public void showInstl(Context context) {
		super.showInstl(context);
		// plays with the context captured in initAdapter
		videoManager.playVideo(this.context);
	}
}
