/*
 * Holds the radio player's state and its timed play, record and stop options as plain public
 * fields. saveToPrefs writes most of them to the private "cradio" SharedPreferences; radioUrl and
 * language are not written.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

public final class RadioSettings {
  public int curRadioId;
  public String curRadioName;
  public String radioUrl;
  public boolean playerStarted;
  public int bufferTimeMS;
  public int dataMode;
  /** Station data category: "chs", "cht" or "eng". */
  public String language;

  public boolean timingPlay;
  public boolean timingRecord;
  public int timingPlayTime;
  public boolean timingStop;
  public int timingStopTime;

  /**
   * Each field is saved under a fixed key name. Anything that reads these settings back must use
   * the same names and types.
   */
  public final void saveToPrefs(Context ctx) {
    SharedPreferences.Editor editor=ctx.getSharedPreferences("cradio", Context.MODE_PRIVATE).edit();
    editor.putBoolean("isTimingPlay", timingPlay);
    editor.putBoolean("isTimingRecord", timingRecord);
    editor.putInt("timingPlayTime", timingPlayTime);
    editor.putBoolean("isTimingStop", timingStop);
    editor.putInt("timingStopTime", timingStopTime);
    editor.putInt("curRadioId", curRadioId);
    editor.putString("curRadioName", curRadioName);
    editor.putBoolean("playerStarted", playerStarted);
    editor.putInt("bufferTimeMS", bufferTimeMS);
    editor.putInt("dataMode", dataMode);
    // apply() writes the changes in the background and does not report whether the write
    // succeeded.
    editor.apply();
  }


}
