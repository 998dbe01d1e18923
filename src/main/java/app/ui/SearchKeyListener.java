/*
 * Starts a search when Enter is pressed in the keyword field, hiding the keyboard and searching
 * the trimmed text.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.lorlaro.cradio.MainActivity;

/*---------------------------------------------------------*/
//インクリメンタルサーチ
public final class SearchKeyListener implements View.OnKeyListener
{
	public final MainActivity activity;
	public SearchKeyListener(MainActivity ma) {
		this.activity = ma;
	}

	@Override
	public final boolean onKey(View view, int i, KeyEvent keyEvent)
	{
		// エンターキー処理
		if(KeyEvent.KEYCODE_ENTER == i &&
				keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			MainActivity ma = activity;
			ma.hideKeyboard();
			// Returning true consumes the key-down; the key-up and every other key return false
			// and get normal handling.
			ma.search(ma.keywordInput.getText().toString().trim());
			return true;
		}
		return false;
	}
}
