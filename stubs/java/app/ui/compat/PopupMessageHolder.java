package app.ui.compat;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/** Stand-in for an AndroidX dialog controller's buttons and messages; this app never creates one. */
public final class PopupMessageHolder {
	public View positiveButton;
	public View negativeButton;
	public View neutralButton;
	public Message positiveMessage;
	public Message negativeMessage;
	public Message neutralMessage;
	public Handler handler;
	public Object owner;
}
