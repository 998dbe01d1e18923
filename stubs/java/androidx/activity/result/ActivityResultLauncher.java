package androidx.activity.result;

import android.app.Activity;
import android.content.Intent;

import contract.StartForResult;

/** Stand-in for an AndroidX activity-result launcher. */
public final class ActivityResultLauncher {
	public final Activity owner;
	public final StartForResult contract;
	public final ActivityResultCallback callback;
	public final int requestCode;

	public ActivityResultLauncher(Activity owner, StartForResult contract, ActivityResultCallback callback, int requestCode) {
		this.owner = owner;
		this.contract = contract;
		this.callback = callback;
		this.requestCode = requestCode;
	}

	public void launch(Intent intent) {
		// Starts the activity straight from the owner with this launcher's request code; the
		// AndroidX launcher hands the launch to its registry.
		owner.startActivityForResult(intent, requestCode);
	}

	@SuppressWarnings("unchecked")
	public void deliver(int resultCode, Intent data) {
		callback.onActivityResult(contract.parseResult(resultCode, data));
	}
}
