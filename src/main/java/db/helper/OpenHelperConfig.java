/*
 * Holds the settings for building an open helper: a context, a database name, a callback and a
 * no-backup flag. Only the context is final.
 */
package db.helper;

import android.content.Context;

import androidx.appcompat.widget.e0_2;

public final class OpenHelperConfig {

	public final Context context;
	public String name;
	public e0_2 callback;
	public boolean noBackup;

	public OpenHelperConfig(Context mContext, String mName, e0_2 mCallback, boolean mNoBackup) {
		this.context = mContext;
		this.name = mName;
		this.callback = mCallback;
		this.noBackup = mNoBackup;
	}
}
