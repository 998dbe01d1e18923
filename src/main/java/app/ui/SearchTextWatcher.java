/*
 * Delays searching until typing pauses: each edit cancels the pending task and posts it again one
 * second later, so it runs only after 1000 ms with no further edit.
 */
package app.ui;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import com.lorlaro.cradio.MainActivity;

//インクリメンタルサーチ
public final class SearchTextWatcher implements TextWatcher
{
	public final Handler handler;
	public final PostedTask delayedSearch;
	public final MainActivity activity;
	public SearchTextWatcher(MainActivity ma)
	{
		activity = ma;
		// A Handler made with no arguments uses the looper of the thread that runs the
		// constructor, so the watcher must be built on a thread that has one.
		handler = new Handler();
		delayedSearch = new PostedTask(11, this);
	}

	@Override
	public final void afterTextChanged(Editable s)
	{
		// 1秒後に検索を実施
		handler.postDelayed(delayedSearch, 1000);
	}

	@Override
	public final void beforeTextChanged(CharSequence charsequence, int start, int count, int after) {}
	@Override
	public final void onTextChanged(CharSequence charsequence, int start, int before, int count) {
		// 検索処理キャンセル
		handler.removeCallbacks(delayedSearch);
	}
}
