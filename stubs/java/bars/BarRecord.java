package bars;

import java.lang.ref.WeakReference;

/** Stand-in for the Material snackbar manager's record of one bar. */
public final class BarRecord {
	public int duration;
	public final WeakReference<BarCallback> callback;

	public BarRecord(int duration, BarCallback callback) {
		this.duration = duration;
		this.callback = new WeakReference<>(callback);
	}
}
