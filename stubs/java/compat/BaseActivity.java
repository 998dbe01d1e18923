package compat;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import contract.StartForResult;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the AndroidX activity base class: a platform Activity with an activity-result
 * registry whose launchers start an activity for a result and hand the result to their callback.
 */
public class BaseActivity extends Activity {
	public static final AtomicInteger nextRequestCode = new AtomicInteger();
	public final Registry activityResultRegistry = new Registry();

	public final class Registry {
		public final ArrayList<ActivityResultLauncher> launchers = new ArrayList<>();

		/** The request code of a launcher is its place in this registry. */
		public ActivityResultLauncher register(String key, Activity owner, StartForResult contract, ActivityResultCallback callback) {
			// Request codes count up from 0 and the key is unused; AndroidX keys launchers by it
			// and draws random request codes.
			ActivityResultLauncher launcher = new ActivityResultLauncher(owner, contract, callback, launchers.size());
			launchers.add(launcher);
			return launcher;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode >= 0 && requestCode < activityResultRegistry.launchers.size()) {
			activityResultRegistry.launchers.get(requestCode).deliver(resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
