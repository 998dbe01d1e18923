/*
 * Shows a player state on the screen. Only the connecting state also refreshes the notification,
 * and it does so even when no screen listener is attached. Kinds other than 0 show waiting.
 */
package playback;

import com.lorlaro.cradio.player.PlayerService;

/** Kind 0: the player is connecting; kind 1: it waits to retry. */
public final class StreamStateTask implements Runnable {
	public final PlayerService service;
	public final int kind;

	public StreamStateTask(PlayerService service, int kind) {
		this.service = service;
		this.kind = kind;
	}

	@Override
	public final void run() {
		if (kind == 0) {
			service.refreshNotification();
		}
		status.StatusListener listener = PlayerService.callback;
		if (listener == null) {
			return;
		}
		if (kind == 0) {
			listener.showConnecting();
		} else {
			listener.showWaiting();
		}
	}
}
