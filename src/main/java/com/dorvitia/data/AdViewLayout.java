/*
 * Hosts a banner ad together with an optional close button, which sits at the right edge and is
 * centred vertically. When a touch is released, the layout checks whether it fell in a padded area
 * around that button. If it did, the close listener receives the manager and the active ration,
 * the adapter's banner is stopped, and the touch is consumed. Otherwise, for ration types outside
 * an excluded list, a banner click is tracked and the touch passes on to the children.
 * updateInterface and updateRation supply the adapter, listener and ration used by that handling.
 */
package com.dorvitia.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorvitia.data.adapters.AdViewAdapter;
import com.dorvitia.data.interfaces.AdCloseListener;
import com.dorvitia.data.manager.AdViewManager;
import com.dorvitia.data.util.AdViewUtil;
import com.dorvitia.data.util.obj.Ration;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class AdViewLayout extends RelativeLayout {
	/**
	 * Marks the close button, so removeAllViews keeps it and touch handling can tell whether it is
	 * shown.
	 */
	public static final int CLOSEBTNID = 1000001;
	private int deviceWidth = 480;
	/**
	 * Side length of the close button in pixels; it stays 38 until setCloceBtn(true) derives it
	 * from the device width.
	 */
	private int closeBtnSize = 38;
	private double density;
	/**
	 * The manager and adapter are held softly, so each use first checks get() for null.
	 */
	private SoftReference managerRef;
	private SoftReference adapterRef;
	private Ration activeRation;
	private int topOffset = 0, bottomOffset = 0;
	private AdCloseListener closeListener;

	public AdViewLayout(Context context, AdViewManager manager) {
		super(context);
		density = AdViewUtil.getDensity((Activity) context);
		deviceWidth = AdViewUtil.getDeviceWidth(context
				.getApplicationContext());

		deviceWidth = AdViewUtil.getDeviceWidth(context
				.getApplicationContext());


		this.managerRef = new SoftReference(manager);

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		boolean intercept = false;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			float xPos = ev.getX();
			float yPos = ev.getY();


			int height = getHeight();

			int padding = (int) (2.0 * this.density);
			
			int maxWidth = deviceWidth;
			int maxHeight = height;
		
			boolean inClickingArea = false;
			
			// Example: with density 2.0, padding is 4 and realPadding is 8. With width 480, button
			// 25 and height 100, the area is x 422 to 476 and y 30 to 70, since 25/2 truncates to
			// 12.
			int realPadding = padding << 1 ;
			
			// touch area around the close button, wider than the button itself
			int clickAreaLeft =  maxWidth - closeBtnSize*2 - realPadding;
			int clickAreaRight = maxWidth - realPadding/2;
			int clickAreaTop = maxHeight/2 - closeBtnSize/2 - realPadding ;
			int clickAreaBottom =  maxHeight/2 + closeBtnSize/2 + realPadding;
			
			// The area is a close only while the close button is shown.
			if (findViewById(CLOSEBTNID) != null
					&& (xPos >= clickAreaLeft && xPos <= clickAreaRight) && (yPos <= clickAreaBottom && yPos >= clickAreaTop)) {
				inClickingArea = true;
			}

			if (inClickingArea) {
				AdViewUtil.logInfo("Click the close btn");
				if (this.closeListener != null && this.managerRef.get()!=null) {
					// The ration's suffixKey goes to the listener along with the ration itself.
					closeListener.onClose((AdViewManager) managerRef.get(), this.activeRation, this.activeRation.suffixKey);
				}
				// adapterRef stays null until updateInterface has been called.
				if (adapterRef != null && this.adapterRef.get()!=null) {
					((AdViewAdapter) adapterRef.get()).setBannerStop(true);

				}
				// Returning true takes the gesture from the children, so the ad under the button
				// does not also receive the tap.
				intercept = true;
			} else {
			
				// these ad types are excluded from banner click tracking
				if (activeRation != null
						&& activeRation.type != 38
						&& activeRation.type != 25
						&& activeRation.type != 30
						&& activeRation.type != 29
						&& activeRation.type != 42
						&& activeRation.type != 28
						&& activeRation.type != 26
						&& activeRation.type != 102
						&& activeRation.type != 62
						&& activeRation.type != 59
						&& activeRation.type != 4
						&& activeRation.type != 66
						&& activeRation.type != 72
						&& activeRation.type != 74
						&& activeRation.type != 6
						&& activeRation.type != 998
						&& activeRation.type != 997
						&& activeRation.type != 995
						&& activeRation.type != 996) {

					AdViewUtil
							.logInfo("Intercepted ACTION_DOWN event 2, activeRation.type="
									+ activeRation.type);

					if(!inClickingArea){
						AdDataManager.getInstance(getContext()).trackEvent("_banner", "click", activeRation);
                    }

					// Returning false lets the ad view under the touch still handle the release.
					return false;
				}

			}
			
			break;
		default:
			break;
		}

		// Down, move and other actions are never intercepted, so children see the whole gesture.
		return intercept;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);


		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void removeAllViews() {
		// Every child except the close button is removed, so the button survives an ad being
		// swapped.
		int n = getChildCount();
		// iterate backwards so removals do not shift the remaining indices
		for (int i = n - 1; i >= 0; i--) {
			if (getChildAt(i) != null && getChildAt(i).getId()!=this.CLOSEBTNID) 
				removeViewAt(i);
		}

	}

	public void setCloceBtn(boolean show) {
		if (show) {
			// The button is a third of the width divided by 6.4: 480 gives 25, and 720 gives 37
			// after truncation.
			closeBtnSize = (int) ((deviceWidth / 6.4) / 3);
			ImageView btn = new ImageView(getContext());
			btn.setId(CLOSEBTNID);
			btn.setClickable(true);
			Drawable d = null;
			try (InputStream in = getClass().getResourceAsStream("/assets/close_ad_btn.png")) {
				d = new BitmapDrawable(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
			btn.setBackgroundDrawable(d);
			
			LayoutParams btnParams = new LayoutParams(closeBtnSize, closeBtnSize);
			// The left margin places the button's right edge 2 px short of the device width,
			// matching the horizontal bounds of the touch area.
			btnParams.leftMargin  = deviceWidth - closeBtnSize - 2;
			btnParams.addRule(CENTER_VERTICAL);
			addView(btn, btnParams);
		}else{

			
			// Hiding looks the button up by its ID, so calling this when no button is shown does
			// nothing.
			View btn = findViewById(CLOSEBTNID);
			if(btn!=null) removeView(btn);
		}
	}

	public void updateInterface(AdViewAdapter adapter,
			AdCloseListener closeListener) {
		// Each call wraps the adapter in a new soft reference, while the listener is held
		// strongly.
		this.adapterRef = new SoftReference(adapter);
		this.closeListener = closeListener;
	}
	
	public void updateRation(Ration rationActive) {
		// The ration's type decides whether clicks are tracked, and it is passed to the close
		// listener.
		this.activeRation = rationActive;

    }
}
