/*
 * Edits the timing, buffer and volume options in PlayerService.settings. onCreate copies those
 * values into the widgets. saveSettings, run on back press, copies them back, writes them to
 * preferences, sends command 8 to PlayerService and finishes. Times are kept as minutes since
 * midnight and buffer time in milliseconds, while the widgets show hours and minutes and whole
 * seconds. Volume is read from AudioManager rather than from the settings.
 */
package com.lorlaro.cradio;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import app.settings.RadioSettings;

import com.lorlaro.cradio.player.PlayerService;

import compat.BaseActivity;
import app.ui.compat.ButtonClickListener;

import app.ui.SeekBarListener;

public class SettingActivity extends BaseActivity {
   public AudioManager audioManager;
   public final ButtonClickListener buttonClickListener = new ButtonClickListener(4, this);
   public TimePicker timingPlayPicker;
   public TimePicker timingStopPicker;
   public CheckBox timingRecordCheck;
   public ToggleButton timingStopToggle;
   public ToggleButton timingPlayToggle;
   public SeekBar bufferSeekBar;
   public SeekBar volumeSeekBar;
   public TextView bufferTimeText;
   public final SeekBarListener bufferSeekListener = new SeekBarListener(this, 0);
   public final SeekBarListener volumeSeekListener = new SeekBarListener(this, 1);

   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.setContentView(R.layout.settings);
      ButtonClickListener listener = this.buttonClickListener;
      this.bindClick(R.id.btnBack, listener);
      this.timingPlayToggle = (ToggleButton) this.bindClick(R.id.ckbTimingPlay, listener);
      this.timingRecordCheck = (CheckBox)this.bindClick(R.id.ckbTimingRecord, listener);
      this.timingStopToggle = (ToggleButton)this.bindClick(R.id.ckbTimingStop, listener);
      this.timingPlayPicker = this.findViewById(R.id.tpTimingPlayTime);
      this.timingStopPicker = this.findViewById(R.id.tpTimingStopTime);
      this.timingPlayPicker.setIs24HourView(true);
      this.timingStopPicker.setIs24HourView(true);
      this.bufferTimeText = this.findViewById(R.id.txtBufferTime);
      this.bufferSeekBar = this.findViewById(R.id.sbBufferTime);
      this.bufferSeekBar.setOnSeekBarChangeListener(this.bufferSeekListener);
      RadioSettings settings = PlayerService.settings;
      this.timingPlayToggle.setChecked(settings.timingPlay);
      // The record option and play time picker start enabled only when timed play is on.
      this.timingRecordCheck.setEnabled(settings.timingPlay);
      this.timingRecordCheck.setChecked(settings.timingRecord);
      this.timingPlayPicker.setEnabled(settings.timingPlay);
      // Minutes since midnight are split for the picker, so 450 shows as 7:30.
      this.timingPlayPicker.setCurrentHour(settings.timingPlayTime / 60);
      this.timingPlayPicker.setCurrentMinute(settings.timingPlayTime % 60);
      this.timingStopToggle.setChecked(settings.timingStop);
      this.timingStopPicker.setEnabled(settings.timingStop);
      this.timingStopPicker.setCurrentHour(settings.timingStopTime / 60);
      this.timingStopPicker.setCurrentMinute(settings.timingStopTime % 60);
      // Integer division drops any remainder: 5500 ms shows as 5 seconds and is saved back as
      // 5000.
      int bufferSeconds = settings.bufferTimeMS / 1000;
      this.bufferSeekBar.setProgress(bufferSeconds);
      this.bufferTimeText.setText(String.format(this.getString(R.string.buffer_time), bufferSeconds));
      this.audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
      // The slider range follows the music stream's maximum on this device.
      int streamVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      this.volumeSeekBar = this.findViewById(R.id.sbVolume);
      this.volumeSeekBar.setMax(this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
      this.volumeSeekBar.setProgress(streamVolume);
      this.volumeSeekBar.setOnSeekBarChangeListener(this.volumeSeekListener);
      this.bindClick(R.id.btnVolDown, listener);
      this.bindClick(R.id.btnVolUp, listener);
   }

   public final void saveSettings() {
      RadioSettings settings = PlayerService.settings;
      settings.timingPlay = this.timingPlayToggle.isChecked();
      settings.timingRecord = this.timingRecordCheck.isChecked();
      // The pickers are joined back into minutes since midnight, so 7:30 saves as 450.
      settings.timingPlayTime = this.timingPlayPicker.getCurrentHour() * 60 + this.timingPlayPicker.getCurrentMinute();
      settings.timingStop = this.timingStopToggle.isChecked();
      settings.timingStopTime = this.timingStopPicker.getCurrentHour() * 60 + this.timingStopPicker.getCurrentMinute();
      // Slider progress is in seconds, so 5 saves as 5000 ms.
      settings.bufferTimeMS = this.bufferSeekBar.getProgress() * 1000;
      settings.saveToPrefs(this.getApplicationContext());
      PlayerService.sendCommand(8);
      // The screen closes only after the settings are stored and the command is sent.
      this.finish();
   }

   public final View bindClick(int id, ButtonClickListener listener) {
      View view = this.findViewById(id);
      view.setOnClickListener(listener);
      return view;
   }

   @Override
   public final void onBackPressed() {
      this.saveSettings();
   }

   @Override
   public final void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
   }

   @Override
   public final boolean onKeyDown(int keyCode, KeyEvent event) {
      if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
         // The key's step is applied here, before the slider is resynced, so that the slider
         // shows the volume after the key and not before it.
         this.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
         this.volumeSeekBar.setProgress(this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
         // Returning true consumes the key, so the system does not change the volume a second
         // time; other keys go to super.
         return true;
      }

      return super.onKeyDown(keyCode, event);
   }

   @Override
   public final void onPause() {
      super.onPause();
   }

   @Override
   public final void onResume() {
      super.onResume();
   }
}
