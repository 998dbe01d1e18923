package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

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
			// An empty path means no downloaded package; the store listing is opened instead.
			if (apkPath.length() > 0) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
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
