/*
 * Implemented by the player screen. The tests wrap it in a proxy that logs every call together
 * with the status text shown afterwards.
 */
package status;

/** What the PlayerService shows on the player screen; called on the main thread. */
public interface StatusListener {
	void showConnecting();
	void showStopped();
	void showWaiting();
	void showBuffering(int percent);
	void updateRecordState(int state);
	void onStreamStatus(long playTime, long recordTime, boolean playing);
	void onRadioListChanged();
	void onExitRequested();
	void handleUpdateStatus(int status, String link, String version);
}
