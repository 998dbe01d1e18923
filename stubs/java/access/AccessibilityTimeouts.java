package access;

import android.view.accessibility.AccessibilityManager;

/** Stand-in for the AndroidX accessibility helper: the user's recommended timeout for a bar. */
public final class AccessibilityTimeouts {
	public static int recommendedTimeout(AccessibilityManager manager, int duration) {
		return manager == null ? duration
				: manager.getRecommendedTimeoutMillis(duration, AccessibilityManager.FLAG_CONTENT_TEXT);
	}
}
