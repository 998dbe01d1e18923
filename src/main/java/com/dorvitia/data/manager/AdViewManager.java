/*
 * Base for the per-ad-type managers: it holds static state shared by every subclass (the
 * configuration, an AdRation per key, an LRU of adapters, soft-referenced layouts and one listener
 * map per type suffix) plus the helpers they use to pick a ration, lay out its view and call
 * listeners. init2 stores the configuration, creates the maps and asks AdDataManager to load
 * configs. hasRation and getRation see a key only once an AdRation is stored in rations under key
 * plus suffix. Listeners are found by key plus suffix and called by reflection with a method name,
 * and destroy clears all of this shared state at once.
 */
package com.dorvitia.data.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvitia.data.AdDataManager;
import com.dorvitia.data.AdViewLayout;
import com.dorvitia.data.InitConfiguration;
import com.dorvitia.data.adapters.AdViewAdapter;
import com.dorvitia.data.interfaces.AdViewBannerListener;
import com.dorvitia.data.interfaces.AdViewInstlListener;
import com.dorvitia.data.interfaces.AdViewNativeListener;
import com.dorvitia.data.interfaces.AdViewSpreadListener;
import com.dorvitia.data.interfaces.AdViewVideoListener;
import com.dorvitia.data.sub.display.ConnectionChecker;
import com.dorvitia.data.util.AdViewUtil;
import com.dorvitia.data.util.obj.AdExtra;
import com.dorvitia.data.util.obj.AdRation;
import com.dorvitia.data.util.obj.Ration;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

public abstract class AdViewManager {
	/**
	 * Event tags passed to AdDataManager.reportEvent; AdEventDispatcher uses the same literal
	 * strings.
	 */
	public static final String REQUEST_TYPE = "req";
	public static final String REQUEST_SUCCESSED_TYPE = "sreq";
	public static final String REQUEST_FALIED_TYPE = "freq";
	public static final String CLICK_TYPE = "click";
	public static final String IMPRESSION_TYPE = "show";
	/**
	 * Type suffixes appended to a key to form the ration and listener key, e.g. "abc" becomes
	 * "abc_banner"; stripSuffix removes them again.
	 */
	public static final String BANNER_SUFFIX = "_banner";
	public static final String INSTL_SUFFIX = "_instl";
	public static final String SPREAD_SUFFIX = "_spread";
	public static final String NATIVE_SUFFIX = "_native";
	public static final String VIDEO_SUFFIX = "_video";
	protected Context appContext;
	private static InitConfiguration configuration;
	/**
	 * Package-visible so InitRunnable can set the active ration directly; keyed by key plus suffix
	 * and created by init2, which must run before the lookups that do not check for a null map.
	 */
	static HashMap<String, AdRation> rations;
	private static LruCache<String, AdViewAdapter> adapterCache;
	/**
	 * Values are soft references, so a cached layout can be reclaimed and is then rebuilt by
	 * obtainLayout.
	 */
	private static HashMap<String, SoftReference<AdViewLayout>> layoutCache = new HashMap<String, SoftReference<AdViewLayout>>();
	protected Handler mainHandler = null;
	
	protected AdViewManager(final Context context) {
        // Only the application context is kept; per-request contexts go into the AdRation through
        // setRationContext.
        this.appContext = context.getApplicationContext();
        if (this.mainHandler == null) {
        	// Bound to the main looper so posted runnables such as ActivateRunnable run on the UI
        	// thread.
        	this.mainHandler = new Handler(Looper.getMainLooper());
        }
    }
	void setRationContext(String key,Context context) {
		// No-op when the key has no ration.
		if(rations.size() == 0 || rations.get(key) == null){
        	return;
        }
        rations.get(key).setContextReference(context);
	}
	public static Context getAdRationContext(String key) {
		if(rations.get(key) == null){
        	return null;
        }else{
        	return rations.get(key).getContextReference();
        }
	}
	public static InitConfiguration getConfiguration(){
		return AdViewManager.configuration;
	}
	protected synchronized AdViewLayout obtainLayout(final Context context, final AdViewManager manager, final String key) {
        AdViewLayout layout = null;
        try {
        	if(AdViewManager.layoutCache == null){
        		AdViewManager.layoutCache = new HashMap();
        	}
        	// Reuses the cached layout while its soft reference still holds one; otherwise builds
        	// a new layout, sets its close button from bannerSwitcher and caches it under the key.
        	SoftReference<AdViewLayout> layoutRef = null;
            if (AdViewManager.layoutCache.get(key) != null) {
            	layoutRef = (SoftReference<AdViewLayout>)AdViewManager.layoutCache.get(key);
                layout = layoutRef.get();
            }
            if (layout == null) {
                layout = new AdViewLayout(context, manager);
                if (AdViewManager.configuration.bannerSwitcher == InitConfiguration.BannerSwitcher.CANCLOSED) {
                    layout.setCloceBtn(true);
                }
                else {
                    layout.setCloceBtn(false);
                }
                layoutRef = new SoftReference<AdViewLayout>(layout);
                AdViewManager.layoutCache.put(key, layoutRef);
            }
            // Runs for cached and new layouts alike, so a reused layout is also moved to the
            // current active ration.
            final Ration ration = this.getActiveRation2(key);
            if (ration != null) {
                layout.updateRation(ration);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return layout;
    }
	protected AdViewAdapter getAdapter(final String key) {
		AdViewAdapter adapter = null;
		if(AdViewManager.adapterCache == null){
			// LruCache without an overridden sizeOf counts entries, so this is a maximum entry
			// count: with 256 MB max memory it allows 33554432 adapters.
			int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
			AdViewUtil.logInfo("cache size is : "+cacheSize);
			AdViewManager.adapterCache = new LruCache(cacheSize);
			// The call that recreates the cache returns null, since the new cache is empty.
			AdViewUtil.logInfo("cache has been released,init again");
		}else{
			// Logs every cached key and adapter before the lookup.
			Iterator ite = AdViewManager.adapterCache.snapshot().keySet().iterator();
			for(int i = 0 ; i<AdViewManager.adapterCache.size();i++){
				String key1 = (String)ite.next();
				AdViewUtil.logInfo("getAdpter Maps "+key1+" : "+AdViewManager.adapterCache.get(key1));
			}
			if(AdViewManager.adapterCache.get(key) == null){
				adapter = null;
			}else{
				adapter = AdViewManager.adapterCache.get(key);
			}
		}
		return adapter;
	}
	protected synchronized Ration pickRation(final AdRation adRation) {
        if (adRation == null) {
            AdViewUtil.logInfo("getRation is null");
        }
        // Weighted mode compares a draw in [0, 100) with the running sum of weights, e.g. weights
        // 30, 50, 20 and a draw of 65 give sums 30 then 80, so the second ration wins.
        final double ration = new Random().nextDouble() * 100.0;
        double total = 0.0;
        Iterator iterator;
        // dispatchMode 0 walks the whole ration list; any other mode takes the next entry from the
        // stored rollover iterator, which advances it for the following call.
        if (AdViewUtil.dispatchMode == 0) {
            iterator = adRation.getRation().iterator();
        }
        else {
            iterator = adRation.getRollovers();
        }
        Ration next = null;
        while (iterator.hasNext()) {
            next = (Ration) iterator.next();
            if (AdViewUtil.dispatchMode != 0) {
                break;
            }
            total += next.weight;
            if (total >= ration) {
                break;
            }
        }
        // If the weights sum to less than the draw the last ration is returned; an empty list or
        // an exhausted rollover iterator gives null.
        return next;
    }
	protected synchronized Ration nextRation(final Iterator iterator) {
        if (iterator != null && iterator.hasNext()) {
            return (Ration) iterator.next();
        }
        return null;
    }
	protected List addFillRation(final List rationList, final String key, final String suffix, final int adfillCount, final int commonCount, final double adfillPercent) {
		int index = 0;
		// total counts requests so far; when it is 0 the division is skipped and the fill ration
		// goes last whenever the list is not empty.
		final int total = commonCount + adfillCount;
		for (int i = 0; i < rationList.size(); i++) {
			// Only the first entry of type 997 is removed before one fill ration is inserted.
			if (((Ration) rationList.get(i)).type == 997) {
				rationList.remove(i);
				break;
			}
		}
		// the fill ration goes last once fill requests exceed their share, otherwise first
		if (total != 0 ? (double) adfillCount / total > adfillPercent && !rationList.isEmpty() : !rationList.isEmpty()) {
			// E.g. 3 fill requests of 10 with a 0.2 share gives 0.3, so it goes last; 1 of 10
			// gives 0.1 and it goes first.
			index = rationList.size();
		}
		// The list is changed in place and also returned.
		rationList.add(index, AdDataManager.getInstance(this.appContext).getAdFillRation(key, suffix));
		return rationList;
	}
	protected abstract void loadAdWithCount(final Context p0, final String p1, final int p2);
    protected abstract void loadAd(final Context p0, final String p1);
    protected abstract void displayAd(final Context p0, final String p1);
    protected abstract void prepareAd(final Context p0, final String p1);
    protected abstract void onRequestFailed(final Context p0, final String p1);
	protected synchronized void prepareRation(final AdRation adRation) {
        try {
            // Class.forName throws rather than returning null when the class is absent, so fill
            // rations are added only when that class can be loaded.
            if (Class.forName("com.dorvitia.data.sub.util.AdViewUtils") != null) {
                if (adRation.isHasAdFill()) {
                    // The banner fill counters and share are used for every ad type.
                    addFillRation(adRation.getRation(), adRation.getKey(), adRation.getSuffix(), AdViewUtil.adfill_count_banner, AdViewUtil.common_count_banner, AdViewUtil.adfill_precent_banner);
                }
            }
        }
        catch (ClassNotFoundException ex) {}
        finally {
            // In finally so the rollover iterator is reset even when the class is missing, and
            // created after addFillRation changed the list so that change cannot invalidate it.
            adRation.setRollovers(adRation.getRation().iterator());

        }
    }
	protected boolean hasRation(final String key) {
        return rations != null && rations.size() != 0 && rations.get(key) != null;
    }
	protected void registerListener(final String key, final String suffix, final Object o) {
		// Listeners go under key plus suffix in the map for that suffix; registering the same key
		// again replaces the earlier listener, and the cast throws if o does not implement that
		// suffix's interface.
		final String leperKey = key+suffix;
        if (suffix.equals("_banner")) {
            if (AdViewManager.bannerListeners == null) {
            	AdViewManager.bannerListeners = new HashMap();
            }
            AdViewManager.bannerListeners.put(leperKey, (AdViewBannerListener)o);
            return;
        }
        if (suffix.equals("_instl")) {
            if (AdViewManager.instlListeners == null) {
                AdViewManager.instlListeners = new HashMap();
            }
            AdViewManager.instlListeners.put(leperKey, (AdViewInstlListener)o);
            return;
        }
        if (suffix.equals("_spread")) {
            if (AdViewManager.spreadListeners == null) {
                AdViewManager.spreadListeners = new HashMap();
            }
            AdViewManager.spreadListeners.put(leperKey, (AdViewSpreadListener)o);
            return;
        }
        if (suffix.equals("_native")) {
            if (AdViewManager.nativeListeners == null) {
                AdViewManager.nativeListeners = new HashMap();
            }
            AdViewManager.nativeListeners.put(leperKey, (AdViewNativeListener)o);
            return;
        }
        if (suffix.equals("_video")) {
            if (AdViewManager.videoListeners == null) {
                AdViewManager.videoListeners = new HashMap();
            }
            AdViewManager.videoListeners.put(leperKey, (AdViewVideoListener)o);
            return;
        }
        // Unknown suffixes register nothing.
        AdViewUtil.logInfo("error suffix");
    }
	/**
	 * Clears the static state shared by all managers, not only this one, and shuts down
	 * AdDataManager's scheduler; the first exception skips the remaining clears.
	 */
	public void destroy() {
        try {
            if (this.getScheduler2() != null) {
                this.getScheduler2().shutdownNow();
            }
            if (AdViewManager.layoutCache != null) {
                AdViewManager.layoutCache.clear();
            }
            if (AdViewManager.rations != null) {
                AdViewManager.rations.clear();
            }
            if (AdViewManager.adapterCache != null) {
                AdViewManager.adapterCache.evictAll();
            }
            if (AdViewManager.bannerListeners != null) {
                AdViewManager.bannerListeners.clear();
            }
            if (AdViewManager.instlListeners != null) {
                AdViewManager.instlListeners.clear();
            }
            if (AdViewManager.spreadListeners != null) {
                AdViewManager.spreadListeners.clear();
            }
            if (AdViewManager.nativeListeners != null) {
                AdViewManager.nativeListeners.clear();
            }
            if (AdViewManager.videoListeners != null) {
                AdViewManager.videoListeners.clear();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	protected ScheduledExecutorService getScheduler2() {
        return AdDataManager.getInstance(this.appContext).getScheduler();
    }
	/**
	 * Raw maps from key plus suffix to the listener of the matching interface, one map per ad
	 * type.
	 */
	private static HashMap bannerListeners;
    private static HashMap instlListeners;
    private static HashMap spreadListeners;
    private static HashMap nativeListeners;
    private static HashMap videoListeners;
	protected Class getListenerClass(final String s) {
        if (s.equals("_banner")) {
            return AdViewBannerListener.class;
        }
        if (s.equals("_instl")) {
            return AdViewInstlListener.class;
        }
        if (s.equals("_spread")) {
            return AdViewSpreadListener.class;
        }
        if (s.equals("_native")) {
            return AdViewNativeListener.class;
        }
        if (s.equals("_video")) {
            return AdViewVideoListener.class;
        }
        // Any other suffix gives null, and invokeListener then calls nothing.
        return null;
    }
	protected void invokeMethod(final Class clazz, final String s, final Object o, final Object[] array) {
        try {
            if (o == null) {
                AdViewUtil.logInfo("interfaces is null");
                return;
            }
            // Parameter types come from each argument's runtime class, with Integer looked up as
            // int, e.g. {"abc", 3} finds name(String, int); getMethod needs a public method with
            // exactly those types, and any failure, including a null argument, is printed rather
            // than thrown.
            final Class[] array2 = new Class[array.length];
            for (int i = 0; i < array.length; ++i) {
                if (array[i].getClass() == Integer.class) {
                    array2[i] = Integer.TYPE;
                }
                else {
                    array2[i] = array[i].getClass();
                }
            }
            clazz.getMethod(s, (Class<?>[])array2).invoke(o, array);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	/**
	 * Both assume a ration exists for key.
	 */
	public int getAdCount(String key){
		return rations.get(key).getAdCount();
	}
	protected void setAdCount2(String key,int adcount){
		rations.get(key).setAdCount(adcount);
	}
	public Object getAdInteface(String key, String suffix) {
		AdViewUtil.logInfo(key+"  :  "+suffix);
		// The suffix is appended only when key does not already end in a type suffix, e.g. "abc"
		// with "_banner" becomes "abc_banner" and "abc_banner" stays as is.
		if(!TextUtils.isEmpty(suffix)){
			if(!(key.endsWith(AdViewManager.BANNER_SUFFIX) || key.endsWith(AdViewManager.INSTL_SUFFIX) || key.endsWith(AdViewManager.SPREAD_SUFFIX) || key.endsWith(AdViewManager.NATIVE_SUFFIX) || key.endsWith(AdViewManager.VIDEO_SUFFIX))){
				key += suffix;
			}
		}
		Object rtvListener = null;
		if (suffix.equals("_banner")) {
			rtvListener = AdViewManager.bannerListeners.get(key);
        }
        else if (suffix.equals("_instl")) {
        	rtvListener =  AdViewManager.instlListeners.get(key);
        }
        else if (suffix.equals("_spread")) {
        	rtvListener =  AdViewManager.spreadListeners.get(key);
        }
        else if (suffix.equals("_native")) {
        	rtvListener =  AdViewManager.nativeListeners.get(key);
        }
        else if (suffix.equals("_video")) {
        	rtvListener =  AdViewManager.videoListeners.get(key);
        }else{
        	// A suffix of no known type returns null.
        	AdViewUtil.logInfo("error suffix");
        }
		return rtvListener;
	}
	protected synchronized Ration getActiveRation2(String key) {
		return rations.get(key) == null?null:rations.get(key).getActiveRation();
	}
	protected synchronized AdRation getRation(String key) {
		return rations.get(key);
	}
	private String[] adKeys;
	protected void init2(InitConfiguration configuration, String[] keys,String suffix){
		// Stored statically, so the configuration from the latest init2 applies to every manager.
		AdViewManager.configuration = configuration;
		// Duplicate keys are dropped via a HashSet, which does not keep their order.
		Set<String> set = new HashSet<String>(Arrays.asList(keys));
		adKeys = new String[set.size()];
		set.toArray(adKeys);
		if(AdViewManager.rations==null){
			AdViewManager.rations = new HashMap();
		}
		if (AdViewManager.adapterCache == null) {
			int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
			AdViewUtil.logInfo("cache size is : "+cacheSize);
			AdViewManager.adapterCache = new LruCache(cacheSize);
		}
		if(AdViewManager.layoutCache == null){
			AdViewManager.layoutCache = new HashMap();
		}
		if(AdViewManager.bannerListeners == null){
			AdViewManager.bannerListeners = new HashMap();
		}
		if(AdViewManager.instlListeners == null){
			AdViewManager.instlListeners = new HashMap();
		}
		if(AdViewManager.spreadListeners == null){
			AdViewManager.spreadListeners = new HashMap();
		}
		if(AdViewManager.nativeListeners == null){
			AdViewManager.nativeListeners = new HashMap();
		}
		if(AdViewManager.videoListeners == null){
			AdViewManager.videoListeners = new HashMap();
		}
		// EVERYTIME passes true to loadConfig and any other update mode passes false; results come
		// back through a ConfigLoadCallback for this manager.
		if(configuration.updateMode == InitConfiguration.UpdateMode.EVERYTIME){
			AdDataManager.getInstance(this.appContext).loadConfig(adKeys,suffix,true, new ConfigLoadCallback(this));
		}else{
			AdDataManager.getInstance(this.appContext).loadConfig(adKeys,suffix,false, new ConfigLoadCallback(this));
		}
	}
	public AdExtra getExtra(final String key) {
        return rations.get(key).getExtra();
    }
	/**
	 * Removes every occurrence of each type suffix anywhere in the string, e.g. "abc_banner" gives
	 * "abc".
	 */
	protected String stripSuffix(final String s) {
        return s.replace("_banner", "").replace("_instl", "").replace("_spread", "").replace("_native", "").replace("_video", "");
    }
	public synchronized AdViewLayout getView(final AdViewManager manager,final String key) {
        // Uses the context recorded in the key's AdRation by setRationContext, or null when no
        // ration exists for the key.
        return obtainLayout(getAdRationContext(key),manager,key);
    }
	public synchronized AdViewLayout getView(final AdViewManager manager,final String key,final boolean isBanner) {
		AdViewLayout layout = null;
        try {
        	// Banners always get a fresh layout that replaces the cached one, while other types
        	// reuse one via obtainLayout.
        	if(isBanner){
        		if(AdViewManager.layoutCache == null){
            		AdViewManager.layoutCache = new HashMap();
            	}
        		layout = new AdViewLayout(getAdRationContext(key), manager);
                if (AdViewManager.configuration.bannerSwitcher == InitConfiguration.BannerSwitcher.CANCLOSED) {
                    layout.setCloceBtn(true);
                }
                else {
                    layout.setCloceBtn(false);
                }
                SoftReference<AdViewLayout> layoutRef = null;
                layoutRef = new SoftReference<AdViewLayout>(layout);
                AdViewManager.layoutCache.put(key, layoutRef);
                final Ration ration = this.getActiveRation2(key);
                if (ration != null) {
                    layout.updateRation(ration);
                }
        	}else{
        		layout = obtainLayout(getAdRationContext(key),manager,key);
        	}
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return layout;
    }

	protected void invokeListener(final AdViewManager manager, final String key, final String suffix, final String s, final Object[] array) {
        final Class listenerClass = this.getListenerClass(suffix);
        if (listenerClass != null) {
            // The listener is looked up through manager, not this, from key and suffix.
            invokeMethod(listenerClass, s, manager.getAdInteface(key,suffix), array);
        }
    }
	public void addSubView(final AdViewLayout layout,final View view,final String key) {
        if (layout == null) {
            return;
        }
        if (view == null) {
            return;
        }
        // Old children are removed first, so a missing active ration leaves the layout empty.
        layout.removeAllViews();
        // Active rations are stored under the banner key, so the suffix is added when key lacks
        // it.
        final String leperKey = (key.endsWith(AdViewManager.BANNER_SUFFIX)) ? key : (key + AdViewManager.BANNER_SUFFIX);
        final Ration ration = this.getActiveRation2(leperKey);
        if (ration == null) {
            AdViewUtil.logInfo("activaRtion is null");
            return;
        }
        // -2 and -1 are WRAP_CONTENT and MATCH_PARENT and rule 13 is CENTER_IN_PARENT; types 33
        // and 42 also add an empty LinearLayout and center the view at wrap size.
        RelativeLayout.LayoutParams layoutParams;
        LinearLayout linearLayout;
        if (ration.type == 33 || ration.type == 42) {
        	linearLayout = new LinearLayout(layout.getContext());
            layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            layoutParams.addRule(13);
            layout.addView(linearLayout);
        }
        else {
            if (ration.type == 59) {
            	switch (configuration.adGdtSize) {
	            	case BANNER: {
	                    // Type 59 with adGdtSize BANNER gets a fixed height of 50 dp scaled by
	                    // density, e.g. 100 px at density 2.
	                    layoutParams = new RelativeLayout.LayoutParams(-1, (int)(50.0 * ConnectionChecker.getDensity(layout.getContext())));
	                    layoutParams.addRule(13, -1);
	                    break;
	                }
	            	default: {
	                    layoutParams = new RelativeLayout.LayoutParams(-1, -2);
	                    layoutParams.addRule(13, -1);
	                    break;
	                }
            	}
            } else {
            	layoutParams = new RelativeLayout.LayoutParams(-1, -2);
            	layoutParams.addRule(13, -1);
            }
        }
        layout.addView(view, 0, layoutParams);
        layout.updateRation(ration);
    }
	
	public void pushSubView(final AdViewLayout layout,final View view,final Ration ration) {
		if (layout == null) {
			return;
		}
		if (view == null) {
			return;
		}
		try {
			final Context context = layout.getContext();
			layout.removeAllViews();
			// With a null ration the layout is only cleared and the view is not added.
			if (ration != null) {
				RelativeLayout.LayoutParams layoutParams;
				if (ration.type == 28 || ration.type == 24) {
					layoutParams = new RelativeLayout.LayoutParams(-1, -2);
				}
				else if (ration.type == 7 || ration.type == 64) {
					layoutParams = new RelativeLayout.LayoutParams(-1, (int)(ConnectionChecker.getDensity(context) * 50.0));
				}
				else if (ration.type == 3) {
					final float density = layout.getContext().getResources().getDisplayMetrics().density;
					// 320 by 50 dp rounded to pixels, e.g. 960 by 150 at density 3.
					layoutParams = new RelativeLayout.LayoutParams(Math.round(320.0f * density), Math.round(50.0f * density));
					layoutParams.addRule(13);
				}
				else if (ration.type == 998 || ration.type == 997) {
					int h = 0;
					int w = 0;
					switch (getConfiguration().adSize) {
	                case BANNER_AUTO_FILL: {
	                    w = AdViewUtil.getDeviceWidth(context);
	                    // Full device width at a 6.4 ratio, e.g. width 1080 gives height 168 after
	                    // truncating 168.75.
	                    h = (int)(w / 6.4);
	                    break;
	                }
	                case BANNER_480X75: {
	                    // Fixed sizes are dp values scaled by density and truncated, e.g. 480x75
	                    // at density 2 gives 960 by 150; unlisted sizes fall back to 320 by 50.
	                    w = (int)(480.0 * ConnectionChecker.getDensity(context));
	                    h = (int)(ConnectionChecker.getDensity(context) * 75.0);
	                    break;
	                }
	                case BANNER_728X90: {
	                    w = (int)(728.0 * ConnectionChecker.getDensity(context));
	                    h = (int)(ConnectionChecker.getDensity(context) * 90.0);
	                    break;
	                }
	                default: {
	                    w = (int)(320.0 * ConnectionChecker.getDensity(context));
	                    h = (int)(ConnectionChecker.getDensity(context) * 50.0);
	                    break;
	                }
	            }
					layoutParams = new RelativeLayout.LayoutParams(w, h);
				}else {
					layoutParams = new RelativeLayout.LayoutParams(-1, -2);
				}
				// Every branch is centered in the parent before the view is added at index 0 and
				// the layout redrawn.
				layoutParams.addRule(13);
				layout.addView(view, 0, layoutParams);
				layout.updateRation(ration);
				layout.invalidate();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected void putAdapter(final String key, final AdViewAdapter adViewAdapter) {
		if (AdViewManager.adapterCache == null) {
			int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
			AdViewUtil.logInfo("cache size is : "+cacheSize);
			AdViewManager.adapterCache = new LruCache(cacheSize);
			AdViewUtil.logInfo("cache has been released,init again");
		}
		// An adapter already under key is replaced, and the whole cache is then logged.
		AdViewManager.adapterCache.put(key, adViewAdapter);
		AdViewUtil.logInfo("adapter size is : "+AdViewManager.adapterCache.size());
		Iterator ite = AdViewManager.adapterCache.snapshot().keySet().iterator();
		for(int i= 0 ;i<AdViewManager.adapterCache.size();i++){
			String key1 = (String)ite.next();
			AdViewUtil.logInfo("adapter has key="+key1+" adapter ="+AdViewManager.adapterCache.get(key1));
		}
	}
}
