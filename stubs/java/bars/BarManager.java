package bars;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stand-in for the Material snackbar manager: one bar is shown at a time, the next one waits, and a
 * shown bar is dismissed when its duration runs out (-1 short, 0 long, -2 never, else ms).
 */
public final class BarManager {
	public static BarManager instance;
	public final Object lock = new Object();
	public final Handler handler = new Handler(Looper.getMainLooper(), message -> {
		timeout((BarRecord) message.obj);
		return true;
	});
	public BarRecord currentRecord;
	public BarRecord nextRecord;

	public static synchronized BarManager getInstance() {
		if (instance == null) {
			instance = new BarManager();
		}
		return instance;
	}

	public boolean isCurrent(BarCallback callback) {
		return currentRecord != null && callback != null && currentRecord.callback.get() == callback;
	}

	public void scheduleTimeout(BarRecord record) {
		if (record.duration == -2) {
			return;
		}
		int delay = record.duration > 0 ? record.duration : record.duration == -1 ? 1500 : 2750;
		handler.removeCallbacksAndMessages(record);
		handler.sendMessageDelayed(Message.obtain(handler, 0, record), delay);
	}

	public boolean cancelRecord(BarRecord record, int event) {
		BarCallback callback = record.callback.get();
		if (callback == null) {
			return false;
		}
		handler.removeCallbacksAndMessages(record);
		callback.dismiss(event);
		return true;
	}

	public void showNext() {
		if (nextRecord == null) {
			return;
		}
		currentRecord = nextRecord;
		nextRecord = null;
		BarCallback callback = currentRecord.callback.get();
		if (callback == null) {
			currentRecord = null;
			return;
		}
		callback.show();
		scheduleTimeout(currentRecord);
	}

	public void dismiss(BarCallback callback, int event) {
		synchronized (lock) {
			if (isCurrent(callback)) {
				cancelRecord(currentRecord, event);
			} else if (nextRecord != null && nextRecord.callback.get() == callback) {
				// A queued bar is dropped without calling its callback's dismiss; the Material
				// manager cancels it, which calls dismiss with the event.
				nextRecord = null;
			}
		}
	}

	/** A bar whose view is gone: the next one, if any, is shown. */
	public void onDismissed(BarCallback callback) {
		synchronized (lock) {
			if (isCurrent(callback)) {
				currentRecord = null;
				showNext();
			}
		}
	}

	public void timeout(BarRecord record) {
		synchronized (lock) {
			if (currentRecord == record) {
				cancelRecord(record, 2);
			}
		}
	}
}
