/*
 * Runs one of two deferred UI jobs, chosen by kind, against a target whose type depends on that
 * kind.
 */
package app.ui;

import android.widget.EditText;

import com.google.android.gms.ads.AdView;
import com.lorlaro.cradio.MainActivity;
import com.lorlaro.cradio.PlayerActivity;

/** Posted work: kind 11 the delayed search of a SearchTextWatcher, 12 the player's banner. */
public final class PostedTask implements Runnable {
	public final int kind;
	public final Object target;

	public PostedTask(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void run() {
		// Kind 11 reads the keyword only when the task runs and trims it, so "  jazz " searches
		// "jazz".
		if (kind == 11) {
			MainActivity activity = ((SearchTextWatcher) target).activity;
			EditText input = activity.keywordInput;
			activity.search(input.getText().toString().trim());
		} else {
			// Every kind other than 11 casts target to PlayerActivity.
			PlayerActivity activity = (PlayerActivity) target;
			AdView view = new AdView(activity);
			activity.adLayout.addView(view);
			activity.adView = view;
		}
	}
}
