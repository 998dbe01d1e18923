/*
 * Handles button clicks for several screens, choosing the action from the mode given at
 * construction and casting target to the type that mode expects. Mode 0 serves the about screen, 1
 * clears a search box, 2 toggles a player controller, and any other mode switches a password field
 * between masked and plain text.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.lorlaro.cradio.AboutActivity;
import com.lorlaro.cradio.R;
import app.textfield.PasswordToggle;
import app.textfield.PlayerController;
import app.textfield.SearchBox;

/*---------------------------------------------------------*/
//ボタンクリックリスナ
public final class ButtonClickListener implements View.OnClickListener
{
	/**
	 * Selects the switch branch; target must be of the type that branch casts to, or onClick
	 * throws ClassCastException.
	 */
	public final int mode;
	public final Object target;

	public ButtonClickListener(int mode, Object target) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onClick(View v)
	{
		switch(mode) {
		case 0://AboutActivity

			AboutActivity aac = (AboutActivity) target;

			int mid = v.getId();
			if (mid == R.id.layoutDataVer) {
				// Cycles through 0, 1 and 2: from 2 it wraps back to 0, and the value indexes
				// textId just below.
				aac.dataMode = (aac.dataMode + 1) % 3;

				final int[] textId = new int[] {
						R.string.data_version,
						R.string.data_manual,
						R.string.data_locked
				};
				TextView tv = aac.findViewById(R.id.txtDataMode);
				tv.setText(textId[aac.dataMode]);
			} else {
				if (mid == R.id.txtWebsite)
					aac.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(aac.getString(R.string.website_))));
				else if (mid == R.id.txtEmail)
					aac.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", aac.getString(R.string.email_), null)));
				else if (mid == R.id.btnBack) {
					Intent intent = new Intent();
					// The chosen mode is handed back to the caller of the about screen under the
					// "dataMode" key.
					intent.putExtra("dataMode", aac.dataMode);
					aac.setResult(Activity.RESULT_OK, intent);
					aac.finish();
				}
			}
			break;
		case 1://SearchBox// テキストをクリアする
			final SearchBox sb = (SearchBox)target;
			if(sb.editText != null) {
				Editable editable = sb.editText.getText();
				if(editable != null)
					editable.clear();
				// State is refreshed even when getText gave null, since the text may already have
				// changed.
				sb.refreshState();
			}
			break;
		case 2://PlayerController
			((PlayerController)target).toggle();
			break;

		default:// パスワード表示切替ボタン
			PasswordToggle st = (PasswordToggle)target;
			if(st.editText != null) {
				// remember end position of text cursor
				int end = st.editText.getSelectionEnd();
				TextView tv = st.editText;
				boolean isPassword = tv != null &&
						(tv.getTransformationMethod() instanceof PasswordTransformationMethod);
				// パスワード表示中なら平文に、そうでなければ伏字にする
				st.editText.setTransformationMethod(isPassword ? null : PasswordTransformationMethod.getInstance());

				// restore end position of text cursor
				if(end >= 0) {
					st.editText.setSelection(end);
				}
				st.refreshState();// 表示状態を更新
			}
		}// switch
	}// onClick

}
