/*
 * Reacts to slider moves on the settings screen. Mode 0 updates the buffer time label and keeps
 * the value at least 1; any other mode sets the music stream volume from user drags.
 */
package app.ui;

import android.media.AudioManager;
import android.widget.SeekBar;

import com.lorlaro.cradio.R;
import com.lorlaro.cradio.SettingActivity;

/*---------------------------------------------------------*/
//Sliderを動かす
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	public final int mode;
	public final SettingActivity activity;

	public SeekBarListener(SettingActivity main, int mode)
	{
		this.mode = mode;
		activity = main;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		switch(mode) {
		case 0:// bufferTime
			// A drag to 0 is set back to 1, and the label shows 1.
			if(progress < 1) {
				progress = 1;
				seekBar.setProgress(1);
			}
			activity.bufferTimeText.setText(String.format(activity.getString(R.string.buffer_time), progress));
			return;
		default: // volume ...fromUser
			// Only user drags change the volume, so setting the progress from code does not.
			if(fromUser) {
				int volumeValue = seekBar.getProgress();
				// Flags 0 change the volume without showing the system volume panel.
				activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeValue, 0);
				if(volumeValue > 0)
					activity.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			}
		}// switch
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {}
	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {}
}
