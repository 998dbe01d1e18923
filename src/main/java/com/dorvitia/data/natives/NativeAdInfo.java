/*
 * Holds one native ad's display fields, the network object it came from (origin) and the Ration
 * that produced it, and passes click and display events back to that object. An adapter fills it
 * through the setters and must set an origin whose class matches ration.type. onClick and
 * onDisplay then cast origin by that type, call the network's own tracking method, and report
 * "click" or "show" under "_native" to AdDataManager. Both methods read ration.type first, so
 * setRation must be called before either runs.
 */
package com.dorvitia.data.natives;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.adusing.adsmar.NativeAdData;
import com.baidu.mobad.feeds.NativeResponse;
import com.dorvitia.data.AdDataManager;
import com.dorvitia.data.sub.b.a;
import com.dorvitia.data.util.AdViewUtil;
import com.dorvitia.data.util.obj.Ration;
import com.inmobi.ads.InMobiNative;
import com.jd.jdadsdk.NativeAdRef;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.suntengmob.sdk.core.NativeAd;

public class NativeAdInfo{

	/**
	 * Network-side ad object. Its runtime class must match ration.type, because onClick and
	 * onDisplay cast it by that value and a mismatch throws ClassCastException.
	 */
	private Object origin;
	/**
	 * Ad id that is passed back to origin on click and impression for type 998. It has a setter
	 * but no getter.
	 */
	private String id;
	private String title;
	private String description;
	private String rating;
	private String iconUrl;
	private int iconWidth;
	private int iconHeight;
	private String imageUrl;
	private int imageWidth;
	private int imageHeight;
	/**
	 * Chooses the branch in onClick and onDisplay, and is also the value passed to
	 * AdDataManager.report.
	 */
	private Ration ration;
	/**
	 * Target URL that onClick opens for type 27.
	 */
	private String link;
	private String adLogoFlag;
	private String adIconFlag;
	
	public String getAdIconFlag() {
		return adIconFlag;
	}

	public String getAdLogoFlag() {
		return adLogoFlag;
	}


	public String getDescription() {
		return description;
	}


	public int getIconHeight() {
		return iconHeight;
	}


	public String getIconUrl() {
		return iconUrl;
	}


	public int getIconWidth() {
		return iconWidth;
	}


	public int getImageHeight() {
		return imageHeight;
	}


	public String getImageUrl() {
		return imageUrl;
	}


	public int getImageWidth() {
		return imageWidth;
	}


	public String getLink() {
		return link;
	}


	public Object getOrigin() {
		return origin;
	}


	public String getRating() {
		return rating;
	}


	public String getTitle() {
		return title;
	}
	


	
	
	
	/**
	 * Sends a click on view to origin according to ration.type, then reports "click" if a known
	 * type handled it. Type 6 calls nothing on origin but still reports. An unknown type only logs
	 * and reports nothing.
	 */
	public void onClick(View view){
		boolean flag = false;
		if(ration.type == 24){
			NativeADDataRef nad = (NativeADDataRef) origin;
			nad.onClicked(view);
			flag = true;
		}else if(ration.type == 998){
			((a)origin).reportClick(id);
			flag = true;
		}else if(ration.type == 23){
			((NativeResponse)origin).handleClick(view);
			flag = true;
		}else if(ration.type == 6){
			flag = true;
		}else if(ration.type == 7){
			((NativeAdRef)origin).onClicked(view);
			flag = true;
		}else if(ration.type == 27){
			// Type 27 opens the link itself with ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK lets the
			// view's context start the activity even when that context is not an Activity. The
			// click is then reported to origin with a null argument.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getLink()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			view.getContext().startActivity(intent);
			((InMobiNative)origin).reportAdClick(null);
			flag = true;
		}else if(ration.type == 74){
			((NativeAdData)origin).onAdClick(view);
			flag = true;
		}else if(ration.type == 66){
			((com.suntengmob.sdk.core.NativeAd) origin).onClick(view);
			flag = true;
		}else{
			AdViewUtil.logInfo("type can not find ");
		}
		// flag stays false only for unmatched types, so the shared report is skipped for them.
		if(flag){
		    AdDataManager
            .getInstance(view.getContext())
            .report("_native", "click", ration);
		}
	}
	
	
	/**
	 * Counterpart of onClick for impressions, reporting "show". Types 6 and 7 only report here.
	 * Type 27 binds the view to origin instead of recording an impression directly.
	 */
	public void onDisplay(View view){
		boolean flag = false;
		if(ration.type == 24){
			NativeADDataRef nad = (NativeADDataRef) origin;
			nad.onExposured(view);
			flag = true;
		}else if(ration.type == 998){
			((a)origin).reportImpression(id);
			flag = true;
		}else if(ration.type == 27){
			InMobiNative inm = (InMobiNative)origin;
			InMobiNative.bind(view, inm);
			flag = true;
		}else if(ration.type == 6){
			flag = true;
		}else if(ration.type == 23){
			((NativeResponse)origin).recordImpression(view);
			flag = true;
		}else if(ration.type == 7){
			flag = true;
		}else if(ration.type == 74){
			((NativeAdData)origin).onAdShow(view);
			flag = true;
		}else if(ration.type == 66){
			((com.suntengmob.sdk.core.NativeAd)origin).onDisplay(view);
			flag = true;
		}else{
			AdViewUtil.logInfo("type can not find ");
		}
		if(flag){
		    AdDataManager
            .getInstance(view.getContext())
            .report("_native", "show", ration);
		}
		
	}


	public void setAdIconFlag(String adIconFlag) {
		this.adIconFlag = adIconFlag;
	}

	public void setAdLogoFlag(String adLogoFlag) {
		this.adLogoFlag = adLogoFlag;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public void setIconHeight(int iconHeight) {
		this.iconHeight = iconHeight;
	}


	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}


	public void setIconWidth(int iconWidth) {
		this.iconWidth = iconWidth;
	}


	public void setId(String id) {
		this.id = id;
	}


	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}


	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}


	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}


	public void setLink(String link) {
		this.link = link;
	}


	public void setOrigin(Object origin) {
		this.origin = origin;
	}


	public void setRating(String rating) {
		this.rating = rating;
	}


	public void setRation(Ration ration) {
		this.ration = ration;
	}


	public void setTitle(String title) {
		this.title = title;
	}

	
	
	
}
