/*
 * Maps a notification button's BUTTON_TAG extra to a service command: 4 for previous, 3 for
 * play/stop and 5 for next. Close calls onStopRequested instead of sending a command.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorlaro.cradio.player.PlayerService;

/** The notification's buttons: BUTTON_TAG 1 previous, 2 play/stop, 3 next, 4 close. */
public final class NotificationReceiver extends BroadcastReceiver {
	public final int kind;
	public final PlayerService service;

	public NotificationReceiver(int kind, PlayerService service) {
		this.kind = kind;
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// A missing extra reads as 0 and, like any other unknown tag, does nothing.
		switch (intent.getIntExtra("BUTTON_TAG", 0)) {
			case 1: service.handleCommand(4); break;
			case 2: service.handleCommand(3); break;
			case 3: service.handleCommand(5); break;
			case 4: service.onStopRequested(); break;
		}
	}
}
