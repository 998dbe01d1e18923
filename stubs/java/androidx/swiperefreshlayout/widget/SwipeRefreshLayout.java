package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import refresh.RefreshListener;

/**
 * Stand-in for the AndroidX swipe-refresh layout: while enabled, pulling its content down from the
 * top by 64dp or more tells the listener to refresh. It draws no spinner.
 */
public class SwipeRefreshLayout extends FrameLayout {
	public RefreshListener listener;
	public float startY;
	public boolean pulling;

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(RefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			View child = getChildAt(0);
			startY = event.getY();
			pulling = isEnabled() && (child == null || !child.canScrollVertically(-1));
			return false;
		}
		return pulling && pulled(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			onInterceptTouchEvent(event);
		} else if (action == MotionEvent.ACTION_UP && pulling && pulled(event)) {
			// The listener is told as soon as the finger lifts, and there is no refreshing state;
			// the AndroidX layout stays refreshing until setRefreshing(false).
			pulling = false;
			if (listener != null) {
				listener.onRefresh();
			}
		}
		return pulling;
	}

	public boolean pulled(MotionEvent event) {
		return event.getY() - startY >= 64 * getResources().getDisplayMetrics().density;
	}
}
