/*
 * Links a producing player thread to this writer thread through a one-slot handoff: write() fills
 * pending and waits while it is full, and run() empties it and plays it. Both sides wait and
 * notify on this object. track.write runs outside the lock, so the producer can prepare its next
 * block while a block plays.
 */
package playback;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.lorlaro.cradio.player.AudioConfig;
import com.lorlaro.cradio.player.PlayerService;

/**
 * Writes the PCM blocks handed over by the player to an AudioTrack on its own thread, and reports
 * the play time and the recording's length to the service. It ends once finished is set and the
 * last block is written.
 */
public final class AudioWriter extends Thread {
	public final PcmSource source;
	public final AudioTrack track;
	public final int bytesPerSecond;
	public volatile boolean finished = false;
	public byte[] pending;
	public int pendingSize;
	public long written = 0;

	public AudioWriter(int sampleRate, int channels, int bufferSize, PcmSource source) {
		this.source = source;
		// Two bytes per 16-bit sample, so 44100 Hz in 2 channels gives 176400 bytes a second.
		bytesPerSecond = sampleRate * channels * 2;
		track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioConfig.channelToConfig(channels),
				AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
	}

	/** Hands one block to the writer thread, waiting while the previous one is still pending. */
	public final synchronized void write(int size, byte[] buffer) {
		while (pending != null && !finished) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
		// The array is kept, not copied, until the writer thread takes it.
		pending = buffer;
		pendingSize = size;
		notifyAll();
	}

	@Override
	public final void run() {
		track.play();
		while (true) {
			byte[] block;
			int size;
			synchronized (this) {
				while (pending == null && !finished) {
					try {
						wait();
					} catch (InterruptedException e) {
						break;
					}
				}
				if (pending == null) {
					// Reached only when nothing is pending, once finished is set or the wait is
					// interrupted. A block handed over before finishing is still played.
					break;
				}
				block = pending;
				size = pendingSize;
				pending = null;
				notifyAll();
			}
			track.write(block, 0, size);
			written += size;
			// Play time in ms comes from the bytes written: 352800 bytes at 176400 bytes a second
			// is 2000 ms.
			report(written * 1000 / bytesPerSecond, source.getDuration());
		}
		track.stop();
		track.release();
	}

	/** Posts the times to the service while this writer's player is the current one. */
	public final void report(long playTime, long recordTime) {
		PlayerService service = PlayerService.instance;
		// A writer whose player has been replaced posts nothing, so it can't overwrite the new
		// player's times.
		if (service != null && PlayerService.streamPlayer == source) {
			service.handler.post(() -> service.onPlayProgress(playTime, recordTime, true));
		}
	}
}
