package bars;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import com.google.android.material.snackbar.SnackbarContentLayout;

/** Stand-in for the Material snackbar: a bar in its parent that the BarManager shows and dismisses. */
public class TransientSnackbar {
	/** The theme attributes that choose the bar's layout. */
	public static final int[] THEME_ATTRS = {android.R.attr.colorPrimary, android.R.attr.colorAccent};
	public final ViewGroup parent;
	public final BarLayout view;
	public final AccessibilityManager accessibilityManager;
	public int duration;
	public final BarCallback managerCallback = new BarCallback() {
		@Override
		public void show() {
			// The view is added with no slide-in, and dismiss removes it at once; the Material bar
			// animates both.
			parent.addView(view);
		}

		@Override
		public void dismiss(int event) {
			parent.removeView(view);
			BarManager.getInstance().onDismissed(this);
		}
	};

	public TransientSnackbar(Context context, ViewGroup parent, View content, SnackbarContentLayout contentViewCallback) {
		this.parent = parent;
		view = new BarLayout(context);
		view.addView(content);
		accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
	}

	public void dispatchDismiss(int event) {
		BarManager.getInstance().dismiss(managerCallback, event);
	}
}
