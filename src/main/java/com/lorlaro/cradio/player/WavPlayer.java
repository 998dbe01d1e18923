/*
 * Plays a WAV file on its own thread by streaming its samples into an AudioTrack. myStart stores
 * the file name and starts the thread. run reads the header, sizes the track from its minimum
 * buffer and feeds it chunk by chunk, starting playback once enough is queued. At the end it
 * drains the track and releases it. myStop sets a volatile flag that the feed and drain loops
 * poll, and 200 ms position notifications report through the callback, which needCallback silences
 * along with PlayerService.playerStarted.
 */
package com.lorlaro.cradio.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.AudioTrack.OnPlaybackPositionUpdateListener;
import android.util.Log;

import java.io.IOException;

public class WavPlayer extends Thread implements OnPlaybackPositionUpdateListener {
	private static final String tag = "WavPlayer";
	private boolean isPlaying;
	private String filename;
	private PlayerCallback playerCallback;
	private volatile boolean stopped = false;
	private boolean needCallback = true;
	private int sampleRate;
	private int channels;
	private int bufferSizeInBytes;
	private int bufferSizeInMs;
	/**
	 * Counts samples summed over channels, not frames or bytes.
	 */
	protected long writtenTotal = 0;
	/**
	 * Written but not yet played samples; onPeriodicNotification reads this to report time.
	 */
	protected long buffered = 0;
	
	public WavPlayer(PlayerCallback playerCallback) {
		this.playerCallback = playerCallback;
	}

	public void myStart(String filename) {
		this.filename = filename;
		start();
	}

	/**
	 * Only flags the loops in run and doesn't wait for the thread, so the stop callback comes
	 * later from run's finally block.
	 */
	public synchronized void myStop(boolean needCallback) {
		setNeedCallback(needCallback);
		stopped = true;
		notify();
	}

	public void setNeedCallback(boolean needCallback) {
		this.needCallback = needCallback;
	}
	
	public PlayerCallback getPlayerCallback() {
		return playerCallback;
	}

	public void setPlayerCallback(PlayerCallback playerCallback) {
		this.playerCallback = playerCallback;
	}
	
	private void onPlayerStarted() {
		if (needCallback) {
			PlayerService.playerStarted = true;
			if (playerCallback != null) {
				playerCallback.playerStarted();
			}
		}
	}

	private void onPlayerStoped(int flag) {
		if (needCallback) {
			PlayerService.playerStarted = false;
			if (playerCallback != null) {
				playerCallback.playerStopped(flag);
			}
		}
	}

	@Override
	public void run() {
		onPlayerStarted();
		WavFile wavReader = null;
		AudioTrack atrack = null;
		try {
			wavReader = new WavFile(filename);
			sampleRate = wavReader.nSamplesPerSec;
			channels = wavReader.nChannels;
			int channelConfig = AudioConfig.channelToConfig(channels);
			int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			// Any sample size other than 16 bits is played as 8-bit PCM.
			if (wavReader.wBitsPerSample == 16) {
				audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			} else {
				audioFormat = AudioFormat.ENCODING_PCM_8BIT;
			}
			bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
			bufferSizeInMs = PCMPlayer.bytesToMs(bufferSizeInBytes, sampleRate, channels);
			Log.d(tag, "sampleRate="+sampleRate+", channels="+channels+", bufferSizeInBytes="+bufferSizeInBytes+" ("+bufferSizeInMs+" ms)");
			atrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
											sampleRate, 
											channelConfig,
											audioFormat, 
											bufferSizeInBytes,
											AudioTrack.MODE_STREAM);
			atrack.setPlaybackPositionUpdateListener(this);
			atrack.setPositionNotificationPeriod(PCMPlayer.msToSamples(200, sampleRate, channels));
			isPlaying = false;
			Log.d(tag, "play end. ");

			// The read buffer is twice the track's minimum buffer, so one chunk may take several
			// writes.
			byte[] buffer = new byte[bufferSizeInBytes*2];
			while (!stopped) {
				int len = wavReader.read(buffer);
				if (len <= 0) {
					break;
				}
				int writtenNow = 0;
				while (len > 0) {
					// A previous write took only part of this chunk, so a 50 ms wait gives
					// playback time to free room before the rest is written from offset
					// writtenNow.
					if (writtenNow > 0) {
						Log.d(tag, "too fast for playback, sleeping...");
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
						}
					}
					if (stopped) {
						break;
					}
					int written = atrack.write(buffer, writtenNow, len);
					// A negative result is an AudioTrack error code; setting stopped ends feeding
					// and skips the drain.
					if (written < 0) {
						Log.e(tag, "error in playback feed: "+written);
						stopped = true;
						break;
					}
					// written counts bytes; writtenTotal counts samples.
					writtenTotal += written * 8 / wavReader.wBitsPerSample;
					long headPosition = atrack.getPlaybackHeadPosition();
					if (headPosition < 0) {
						headPosition = -headPosition;
					}
					// The head counts frames, so it is scaled by channels to match writtenTotal.
					headPosition *= channels;
					buffered = writtenTotal - headPosition;
					// E.g. with bufferSizeInBytes 8000 and 16-bit samples, play starts once 2000
					// samples (4000 bytes) are pending.
					if (!isPlaying) {
						// Playback starts only after about half the track buffer is queued, to
						// avoid an immediate underrun; buffered samples are turned into bytes.
						if ((buffered * wavReader.wBitsPerSample / 8 * 2) >= bufferSizeInBytes) {
							Log.d(tag, "start of AudioTrack - buffered "+buffered+" samples");
							atrack.play();
							isPlaying = true;
						} else {
							Log.d(tag, "start buffer not filled enough - AudioTrack not started yet");
						}
					}
					writtenNow += written;
					len -= written;
				}
			}
			
			// At the end of the file, a track that never reached its start level is started, and
			// the queued audio is played out before the track is released.
			if (!stopped) {
				if (!isPlaying) {
					atrack.play();
					isPlaying = true;
				}
				// Polls every 50 ms until the head, in samples, has reached everything written, or
				// until myStop.
				while (!stopped && atrack.getPlaybackHeadPosition() * (long) channels < writtenTotal) {
					Thread.sleep(50);
				}
			}
			Log.d(tag, "play end. ");
		} 
		catch (Exception e) { 
			e.printStackTrace(); 
		}
		finally {
			// Closed, released and reported whether playback ended, was stopped or failed.
			try {
				if (wavReader != null) {
					wavReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (atrack != null) {
				// Flushing drops audio still queued, so a stop cuts playback at once.
				atrack.flush();
				atrack.setPlaybackPositionUpdateListener(null);
				atrack.release();
			}
			// Reported with flag 0 however run ends, errors included.
			onPlayerStoped(0);
		}
	}

	@Override
	public void onMarkerReached(AudioTrack track) {
	}

	@Override
	public void onPeriodicNotification(AudioTrack track) {
		if (needCallback && playerCallback != null) {
			// The time passed is the length of audio still queued, converted from samples.
			int ms = PCMPlayer.samplesToMs(buffered, sampleRate, channels);
			Log.d(tag, "playtime(ms)="+ms);
			playerCallback.playerPlaying(isPlaying, ms);
		}
	}
}
