package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** Plain stand-in for a banner view: an empty view that shows no ad. */
public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
