package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Stand-in for the AndroidX coordinator layout: a plain FrameLayout that hosts the snackbar. */
public class CoordinatorLayout extends FrameLayout {
	public CoordinatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
