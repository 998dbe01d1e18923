/*
 * Forwards touches by mode: mode 0 hides the keyboard of the main screen and turns a finger lift
 * into a click, and any other mode toggles a player controller on each finger lift. onTouch
 * returns false in every case.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import com.lorlaro.cradio.MainActivity;
import app.textfield.PlayerController;

/*---------------------------------------------------------*/
// ViewTouchListener
public final class ViewTouchListener implements View.OnTouchListener
{
	public final int mode;
	public final Object target;

	public ViewTouchListener(int mode, Object target) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		switch(mode) {
		case 0:
		{// MainActivity
			MainActivity main = (MainActivity)target;
			// The keyboard is hidden on every touch event, not only on the lift.
			main.hideKeyboard();
			if (event.getAction() == MotionEvent.ACTION_UP)
				view.performClick();
			break;
		}
		default:
		{// PlayerController
			PlayerController ctr = (PlayerController) target;
			if (event.getAction() == MotionEvent.ACTION_UP) {
				long time = System.currentTimeMillis() - ctr.lastToggleTime;
				// toggleDirty stays true only when the last toggle was within 300 ms: taps 200 ms
				// apart keep it set, 400 ms apart clear it, and a negative gap, as when the clock
				// moved back, also clears it.
				if (time < 0 || time > 300)
					ctr.toggleDirty = false;
				ctr.toggle();
				// The flag and time are set after toggle, so that call sees the values from the
				// previous tap.
				ctr.toggleDirty = true;
				ctr.lastToggleTime = System.currentTimeMillis();
			}
		}
		} // switch

		return false; // 他の要素もタッチ動作する
	}
}
