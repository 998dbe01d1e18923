/*
 * The kind picks which static StreamPlayer method runs on the given player; every kind other than
 * 0 runs playLoop.
 */
package playback;

import com.lorlaro.cradio.player.StreamPlayer;

/** A player thread's work: kind 0 connects and reads the stream, kind 1 plays the PCM. */
public final class StreamRunner implements Runnable {
	public final StreamPlayer player;
	public final int kind;

	public StreamRunner(StreamPlayer player, int kind) {
		this.player = player;
		this.kind = kind;
	}

	@Override
	public final void run() {
		if (kind == 0) {
			StreamPlayer.connect(player);
		} else {
			StreamPlayer.playLoop(player);
		}
	}
}
