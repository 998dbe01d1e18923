/*
 * Applies the About screen's result to the shared PlayerService.settings, saves it and updates the
 * player's pull-to-refresh switch.
 */
package callback;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;

import app.settings.RadioSettings;

import com.lorlaro.cradio.PlayerActivity;
import com.lorlaro.cradio.player.PlayerService;

/** About's result: the chosen data mode is stored and saved; pull-to-refresh is on only in mode 1. */
public final class AboutResultCallback implements ActivityResultCallback<ActivityResult> {
	public final PlayerActivity activity;

	public AboutResultCallback(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onActivityResult(ActivityResult result) {
		Intent data = result.getResultData();
		// A cancelled result, or one without data, leaves the settings untouched.
		if (result.getResultCode() != Activity.RESULT_OK || data == null) {
			return;
		}
		RadioSettings settings = PlayerService.settings;
		// A result without a "dataMode" extra keeps the current mode.
		settings.dataMode = data.getIntExtra("dataMode", settings.dataMode);
		// Saved to preferences so the choice outlives the process.
		settings.saveToPrefs(activity);
		activity.swipeRefreshLayout.setEnabled(settings.dataMode == 1);
	}
}
