/*
 * Refreshes the notification first and then tells the screen. Each step is skipped when its
 * service instance or screen listener is null.
 */
package playback;

import com.lorlaro.cradio.player.PlayerService;

/** The player has stopped. */
public final class StreamEndedTask implements Runnable {
	@Override
	public final void run() {
		PlayerService service = PlayerService.instance;
		if (service != null) {
			service.refreshNotification();
		}
		status.StatusListener listener = PlayerService.callback;
		if (listener != null) {
			listener.showStopped();
		}
	}
}
