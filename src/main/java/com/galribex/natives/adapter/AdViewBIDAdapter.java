/*
 * Connects a native ad source to the mediation framework. load registers this adapter under the
 * key "998_native" if the class can be loaded. initAdapter stores the ration key and its activity,
 * and handle then builds the source and requests as many ads as the manager gives for that key.
 * Callbacks from the source go on to the base class reports, and received maps are first turned
 * into NativeAdInfo objects.
 */
package com.galribex.natives.adapter;

import android.app.Activity;

import com.kuaiyou.b.a;
import com.kuaiyou.callback.NativeAdListener;
import com.galribex.AdViewAdRegistry;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.manager.AdViewManager;
import com.galribex.natives.NativeAdInfo;
import com.galribex.util.AdViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdViewBIDAdapter extends AdViewAdapter implements NativeAdListener
{
	private static int getAdType()
	{
		return 998;
	}
	
	public static void load(AdViewAdRegistry adRegistry) 
	{
		try 
		{
			// register only when the SDK class is present
			Class c = Class.forName("com.kuaiyou.b.a");
			if (c != null) 
			{
				// The key joins the type code with a suffix: 998 gives "998_native".
				adRegistry.registerAdapter(getAdType()+"_native", AdViewBIDAdapter.class);
			}
			
		}
		catch (ClassNotFoundException e) 
		{
			e.printStackTrace();
		}
	}
	
	private Activity activity;
	private a adSource;
	private String rationKey;
	
	@Override
	public void handle() 
	{
		super.handle();
		
		// Relies on initAdapter having run first, because activity and rationKey are set there;
		// this adapter is passed in as the listener for the callbacks below.
		adSource = new a(activity, ration.key,ration.key2,this);
		adSource.requestAds(((AdViewManager) managerRef.get()).getAdCount(rationKey));
		
		
	}
	
	@Override
	public void initAdapter(AdViewManager adViewManager, com.galribex.util.obj.Ration ration) 
	{
		super.initAdapter(adViewManager, ration);
		rationKey = ration.rationKey;
		// The cast assumes the context stored for this key is an Activity; any other context type
		// throws ClassCastException here.
		activity =  (Activity)AdViewManager.getAdRationContext(rationKey);
	}
	
	
	
	
	@Override
	public void onDownloadStatusChange(int p0) 
	{
		super.reportDownloadStatus(rationKey, ration, p0);
		
	}

	@Override
	public void onNativeAdReceiveFailed(String p0) 
	{
		try
		{
			AdViewUtil.logInfo("AdviewBID failure, ErrorCode=" + p0);
			super.reportNativeAdFailed(rationKey, ration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public void onNativeAdReceived(List p0)
    {
    	try
    	{
			// If conversion fails, toNativeInfoList returns null, and that null is what gets
			// reported as received.
			super.reportNativeAdReceived(rationKey, ration, toNativeInfoList(p0));
    	} catch (Exception e) {
			e.printStackTrace();
		}                 
	}
	
	/**
	 * Each list element must be a HashMap whose values are strings. A missing key just leaves that
	 * field unset, but any cast or JSON parse failure throws away the whole list and returns null
	 * instead of a partial list.
	 */
	public List toNativeInfoList (List p0)
    {
		List<NativeAdInfo> nativeInfoList = new ArrayList<NativeAdInfo>();
    	try
    	{

			for(int i = 0;i<p0.size();i++)
			{
				HashMap map = (HashMap) p0.get(i);
				NativeAdInfo adInfo = new NativeAdInfo();
				adInfo.setRation(ration);
				adInfo.setOrigin(adSource);
				adInfo.setId((String)map.get("adId"));
				adInfo.setAdLogoFlag((String)map.get("adLogoFlag"));
				adInfo.setAdIconFlag((String)map.get("adIconFlag"));
				AdViewUtil.logInfo("desc "+map.containsKey("desc"));
				if (map.containsKey("desc"))
				{
					adInfo.setDescription((String)map.get("desc"));
				}
				AdViewUtil.logInfo("title "+map.containsKey("title"));
				if(map.containsKey("title"))
				{
					adInfo.setTitle((String)map.get("title"));
				}
				if(map.containsKey("images"))
				{
					String imageString = (String)map.get("images");
					// Only the first entry of the images array is used, and an empty array "[]"
					// has length 0, so no image fields are set.
					JSONArray imageJsonArray = new JSONArray(imageString);
					
					if(imageJsonArray!=null&&imageJsonArray.length()>0)
					{
						JSONObject imageJsonObject = (JSONObject)imageJsonArray.get(0);
						if(imageJsonObject.has("url"))
						{
							adInfo.setImageUrl(imageJsonObject.getString("url"));
						}
						if(imageJsonObject.has("height"))
						{
							adInfo.setImageHeight(imageJsonObject.getInt("height"));
						}
						if(imageJsonObject.has("width"))
						{
							adInfo.setImageWidth(imageJsonObject.getInt("width"));
						}
					}
				}
				
				AdViewUtil.logInfo("icon "+map.containsKey("icon"));
				if (map.containsKey("icon"))
				{
					String iconString = (String)map.get("icon");
					// Unlike images, the icon value is parsed as a single JSON object rather than
					// an array.
					JSONObject iconObject = new JSONObject(iconString);
					if(iconObject.has("url"))
					{
						adInfo.setIconUrl(iconObject.getString("url"));
					}
					if(iconObject.has("height"))
					{
						adInfo.setIconHeight(iconObject.getInt("height"));
					}
					if(iconObject.has("width"))
					{
						adInfo.setIconWidth(iconObject.getInt("width"));
					}
				}
				nativeInfoList.add(adInfo);
			}
    	}
    	catch(Exception e)
    	{
			e.printStackTrace();
			nativeInfoList=null;
    	}
    	return nativeInfoList;
    	
    }

}
