package contract;

import android.app.Instrumentation.ActivityResult;
import android.content.Intent;

/** Stand-in for the AndroidX "start activity for result" contract. */
public final class StartForResult {
	public ActivityResult parseResult(int resultCode, Intent data) {
		return new ActivityResult(resultCode, data);
	}
}
