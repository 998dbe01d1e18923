/*
 * Carries one update-check status, with its link and version, to the screen's handleUpdateStatus.
 * With no screen attached the status is dropped, but status 4 still clears the checker.
 */
package playback;

import com.lorlaro.cradio.player.PlayerService;

/** Hands an update check status to the screen; status 4 ends the check, so a later one can start. */
public final class MessageTask implements Runnable {
	public final int status;
	public final String link;
	public final String version;

	public MessageTask(int status, String link, String version) {
		this.status = status;
		this.link = link;
		this.version = version;
	}

	@Override
	public final void run() {
		if (status == 4) {
			PlayerService.updateChecker = null;
		}
		status.StatusListener listener = PlayerService.callback;
		if (listener != null) {
			listener.handleUpdateStatus(status, link, version);
		}
	}
}
