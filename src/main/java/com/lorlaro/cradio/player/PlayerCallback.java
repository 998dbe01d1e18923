/*
 * Events a player reports to its listener; WavPlayer calls playerStarted, playerStopped with flag
 * 0 and playerPlaying.
 */
package com.lorlaro.cradio.player;

public interface PlayerCallback {
	void playerReconnecting();
	void playerStarted();
	void playerStopped(int flag);
	void playerPlaying(boolean isPlaying, int playtime);
	void playerBuffering(int percent);
	void playerRecording(int recordSize);
	void playerTimer(long timerDelay);
	void updateData(int currentItem, String param2, String param3);
}
