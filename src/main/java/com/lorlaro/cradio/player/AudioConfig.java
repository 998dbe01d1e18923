/*
 * Holds fixed PCM output settings of 16-bit stereo at 44100 Hz and turns them into the Android
 * constants and minimum buffer size an AudioTrack needs.
 */
package com.lorlaro.cradio.player;

import android.media.AudioFormat;
import android.media.AudioTrack;

/** Audio format info. */
public final class AudioConfig {
	private int bitsPerSample = 16;
	private int channels = 2;

	private int fileFormat = 0;

	private int samplesPerSec = 44100;

	public static int channelToConfig(int channelCount) {
		// Any channel count other than 2, including 0 or 6, maps to mono.
		return (channelCount == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO);
	}
	
	public int audioFormat() {
		return AudioFormat.ENCODING_PCM_16BIT;
	}
	
	public int bufferSizeInBytes() {
		// AudioTrack may return a negative error code here instead of a size.
		return AudioTrack.getMinBufferSize(
				this.sampleRateInHz(), channelConfig(), audioFormat());
	}

	public int channelConfig() {
		return channelToConfig(channels);
	}

	public int getBitsPerSample() {
		return bitsPerSample;
	}

	public int getChannels() {
		return channels;
	}

	public int getFileFormat() {
		return fileFormat;
	}

	public int sampleRateInHz() {
		return samplesPerSec;
	}

	public void setFileFormat(int fileFormat) {
		this.fileFormat = fileFormat;
	}
	
}
