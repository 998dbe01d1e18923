package androidx.activity;

import android.widget.EditText;

import com.google.android.gms.ads.AdView;
import com.lorlaro.cradio.MainActivity;
import com.lorlaro.cradio.PlayerActivity;

import app.ui.SearchTextWatcher;

/** Posted work: kind 11 the delayed search of a SearchTextWatcher, 12 the player's banner. */
public final class e_2 implements Runnable {
	public final int kind;
	public final Object target;

	public e_2(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void run() {
		if (kind == 11) {
			MainActivity activity = ((SearchTextWatcher) target).activity;
			EditText input = activity.keywordInput;
			activity.search(input.getText().toString().trim());
		} else {
			PlayerActivity activity = (PlayerActivity) target;
			AdView view = new AdView(activity);
			activity.adLayout.addView(view);
			activity.adView = view;
		}
	}
}
