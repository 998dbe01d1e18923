/*
 * Runs when a timer fires and turns it into service commands: 1 to play, 6 to record, 2 to stop.
 */
package playback;

import com.lorlaro.cradio.player.PlayerService;

/** Kind 0: timed play, and recording when timingRecord is set; kind 1: timed stop. */
public final class AlarmTask implements Runnable {
	public final PlayerService service;
	public final int kind;

	public AlarmTask(PlayerService service, int kind) {
		this.service = service;
		this.kind = kind;
	}

	@Override
	public final void run() {
		if (kind == 0) {
			service.handleCommand(1);
			if (PlayerService.settings.timingRecord) {
				// Recording is requested only after the play command, in the same run.
				service.handleCommand(6);
			}
		} else {
			service.handleCommand(2);
		}
	}
}
