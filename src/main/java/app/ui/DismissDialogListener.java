/*
 * Closes a dialog when one of its buttons is pressed: mode 0 dismisses it, and any other mode
 * cancels it, which also runs the dialog's cancel listener.
 */
package app.ui;

import android.content.DialogInterface;

/*---------------------------------------------------------*/
//ダイアログを閉じるだけのリスナ
public final class DismissDialogListener implements DialogInterface.OnClickListener
{
	public final int mode;
	public DismissDialogListener(int mode) {
		this.mode = mode;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		switch(mode) {
		case 0: {
			dialog.dismiss();
			break;
		}

		default:
			dialog.cancel();
		}

	}
}
