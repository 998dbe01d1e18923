/*
 * Handles the update dialog's button. It dismisses the dialog, then either opens the installer for
 * the downloaded package at apkPath or, when the path is empty, opens the app's store page. Each
 * start is wrapped in a catch that prints the error, so a failure leaves the screen open with
 * nothing shown.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.lorlaro.cradio.PlayerActivity;

import java.io.File;

public final class UpdateDialogListener implements DialogInterface.OnClickListener
{
	public final PlayerActivity activity;
	public final String apkPath;
	public UpdateDialogListener(PlayerActivity main, String path)
	{
		activity = main;
		apkPath = path;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// アップデートボタン
		{
			Activity ownerActivity = activity;
			dialog.dismiss();
			// An empty path means no package was downloaded, so the store page is opened instead.
			if (apkPath.length() > 0) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The installer gets a content uri that it may read: a plain file path is
					// refused on Android 7 and later.
					intent.setDataAndType(FileProvider.getUriForFile(ownerActivity, "com.lorlaro.cradio.fileprovider", new File(apkPath)),
							"application/vnd.android.package-archive");
					// Without this flag the installer could not read the content uri.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					ownerActivity.startActivity(intent);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {
				try {
					ownerActivity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.lorlaro.cradio")));
				} catch(Exception e) {
					e.printStackTrace();
					// マーケットを開けない場合はWebページを開く
					try {
						// The web page is tried only when the store link could not be opened.
						ownerActivity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id=com.lorlaro.cradio")));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}
}
