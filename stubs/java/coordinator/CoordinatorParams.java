package coordinator;

import android.widget.FrameLayout;

/** Stand-in for the AndroidX coordinator layout params: wrap_content with a gravity. */
public final class CoordinatorParams extends FrameLayout.LayoutParams {
	public CoordinatorParams() {
		super(WRAP_CONTENT, WRAP_CONTENT);
	}
}
