/*
 * Delivers one player event to the screen listener. When no listener is attached the event is
 * dropped, and every kind other than 0 is treated as a record state.
 */
package playback;

import com.lorlaro.cradio.player.PlayerService;

/** Shows a player event on the screen: kind 0 the buffer percent, kind 1 the record state. */
public final class PlaybackEvent implements Runnable {
	public final int value;
	public final int kind;

	public PlaybackEvent(int value, int kind) {
		this.value = value;
		this.kind = kind;
	}

	@Override
	public final void run() {
		status.StatusListener listener = PlayerService.callback;
		if (listener == null) {
			return;
		}
		if (kind == 0) {
			listener.showBuffering(value);
		} else {
			listener.updateRecordState(value);
		}
	}
}
