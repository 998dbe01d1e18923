package w;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

/** Stand-in for the AndroidX notification builder: builds a platform Notification. */
public final class o {
	public final Context context;
	public final String channelId;
	public final Notification q = new Notification();
	public PendingIntent g;
	public RemoteViews m;
	public RemoteViews n;
	public int h;
	public int flags;

	public o(Context context, String channelId) {
		this.context = context;
		this.channelId = channelId;
	}

	/** Sets a Notification flag, such as 2, FLAG_ONGOING_EVENT. */
	public void c(int flag) {
		flags |= flag;
	}

	@SuppressWarnings("deprecation")
	public Notification a() {
		Notification notification = new Notification.Builder(context, channelId)
				.setSmallIcon(q.icon)
				.setContentIntent(g)
				.setCustomContentView(m)
				.setCustomBigContentView(n)
				.setPriority(h)
				.build();
		notification.flags |= flags;
		return notification;
	}
}
