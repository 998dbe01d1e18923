/*
 * Player events reach the service through these methods. AudioWriter, for example, posts
 * onPlayProgress on the service's handler with playing set to true and both times in ms.
 */
package playback;

/**
 * What a StreamPlayer and the UpdateChecker report to their owner, the PlayerService, which hands
 * the events on to the screen.
 */
public interface StatusListener {
	void onConnecting();
	void onStopped();
	void onRetry();
	void onBuffering(int percent);
	/** Record state of the player: 0 idle, 1 starting, 2 recording, 3 stopping. */
	void onStateChanged(int state);
	void onUiRefresh();
	void onStopRequested();
	/** Update check: 0 start, 1 new data, 2 current data, 3 app update, 4 done. */
	void onStatus(int status, String link, String version);
	void onPlayProgress(long playTime, long recordTime, boolean playing);
}
