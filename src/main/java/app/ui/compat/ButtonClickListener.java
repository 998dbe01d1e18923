/*
 * One click listener serving several screens, with kind choosing the branch and how target is
 * cast: 0 a popup message holder, 1 a Toolbar, 2 MainActivity, 3 PlayerActivity, 4
 * SettingActivity, and any other value a MaterialCalendar. Within the activity branches the
 * clicked view's id picks the action, and ids with no branch do nothing. Kind and target must
 * match, since a mismatched target throws ClassCastException on the first click.
 */
package app.ui.compat;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.datepicker.MaterialCalendar;

import menu.ExpandableMenuItem;
import app.playlist.ListEntry;
import storage.PlaylistStore;

import com.lorlaro.cradio.AboutActivity;
import com.lorlaro.cradio.MainActivity;
import com.lorlaro.cradio.PlayerActivity;
import com.lorlaro.cradio.R;
import com.lorlaro.cradio.SettingActivity;
import com.lorlaro.cradio.player.PlayerService;
import com.lorlaro.cradio.player.StreamPlayer;

public final class ButtonClickListener implements View.OnClickListener {

    public final int kind;

    public final Object target;

    public ButtonClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                PopupMessageHolder holder = (PopupMessageHolder) target;
                Message message = null;
                Message message2;
                // Only the clicked button fires, and only if it has a stored Message;
                // Message.obtain sends a copy, so the stored one can be sent again on later
                // clicks.
                if (view == holder.positiveButton && (message2 = holder.positiveMessage) != null) {
                    message = Message.obtain(message2);
                } else if (view == holder.negativeButton && (message2 = holder.negativeMessage) != null) {
                    message = Message.obtain(message2);
                } else if (view == holder.neutralButton && (message2 = holder.neutralMessage) != null) {
                    message = Message.obtain(message2);
                }
                if (message != null) {
                    message.sendToTarget();
                }
                // Sent on every click, whichever button it was and even when no button message
                // went out, carrying the owner with what 1.
                holder.handler.obtainMessage(1, holder.owner).sendToTarget();
                return;
            }
            case 1: {
                Toolbar.ExpandedActionViewMenuPresenter presenter = ((Toolbar) target).expandedMenuPresenter;
                // A missing presenter or no expanded item makes the click a no-op.
                ExpandableMenuItem menuItemImpl = presenter == null ? null : presenter.currentExpandedItem;
                if (menuItemImpl != null) {
                    menuItemImpl.collapseActionView();
                    return;
                }
                return;
            }
            case 2: {
                MainActivity mainActivity = (MainActivity) target;
                // Runs before the id check, so any click through this listener hides the keyboard.
                mainActivity.hideKeyboard();
                int resId = view.getId();
                if (resId == R.id.btnBack) {
                    mainActivity.goBack();
                    return;
                }
                if (resId == R.id.btnSearch) {
                    mainActivity.searchBar.setVisibility(mainActivity.searchBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    // Showing the bar re-runs the search with the text already typed and sets the
                    // static searchMode flag; hiding it searches with null and clears the flag.
                    if (mainActivity.searchBar.getVisibility() == View.VISIBLE) {
                        mainActivity.search(mainActivity.keywordInput.getText().toString());
                        MainActivity.searchMode = true;
                        return;
                    } else {
                        mainActivity.search(null);
                        MainActivity.searchMode = false;
                        return;
                    }
                }
                return;
            }
            case 3: {
                int resId = view.getId();
                if (resId == R.id.btnList) {
                    Context context = (PlayerActivity) target;
                    context.startActivity(new Intent(context, MainActivity.class));
                    return;
                }
                if (resId == R.id.btnPlay) {
                    ((PlayerActivity) target).playButton.setEnabled(false);
                    // The play button stays disabled after the command is sent; nothing in this
                    // branch enables it again.
                    PlayerService.sendCommand(3);
                    return;
                }
                if (resId == R.id.btnRecord) {
                    ((PlayerActivity) target).recordButton.setEnabled(false);
                    StreamPlayer player = PlayerService.streamPlayer;
                    // With no player the state counts as 0, so the command is 6; any nonzero
                    // player state gives 7.
                    PlayerService.sendCommand((player != null ? player.state : 0) == 0 ? 6 : 7);
                    return;
                }
                if (resId == R.id.imgLogo) {
                    PlayerActivity playerActivity = (PlayerActivity) target;
                    Intent intent = new Intent(playerActivity, AboutActivity.class);
                    // The current dataMode setting goes along as the "dataMode" extra, and the
                    // intent is launched through aboutLauncher rather than startActivity.
                    intent.putExtra("dataMode", PlayerService.settings.dataMode);
                    playerActivity.aboutLauncher.launch(intent);
                    return;
                }
                if (resId == R.id.btnAddFavo) {
                    ListEntry radio = PlayerService.currentTrack;
                    // Marks a favorite only when a track is current and addFavorite reports it
                    // added (1).
                    if (radio != null && PlaylistStore.addFavorite(radio) > 0) {
                        ((PlayerActivity) target).loadRadioList(true);
                        ((PlayerActivity) target).showSnackbar("[ " + radio.name + "  ] " + ((PlayerActivity) target).getString(R.string.add_favorite_ok));
                        ((PlayerActivity) target).updateFavoriteButton();
                        return;
                    }
                    return;
                }
                if (resId == R.id.btnSetup) {
                    PlayerActivity playerActivity = (PlayerActivity) target;
                    playerActivity.startActivity(new Intent(playerActivity, SettingActivity.class));
                    return;
                }
                if (resId == R.id.txtRadioName) {
                    // Clicking the name flips between marquee scrolling and end truncation; any
                    // ellipsize other than MARQUEE, null included, becomes MARQUEE.
                    if (((PlayerActivity) target).radioNameView.getEllipsize() == TextUtils.TruncateAt.MARQUEE) {
                        ((PlayerActivity) target).radioNameView.setEllipsize(TextUtils.TruncateAt.END);
                        return;
                    } else {
                        ((PlayerActivity) target).radioNameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        return;
                    }
                }
                return;
            }
            case 4: {
                int id = view.getId();
                if (id == R.id.btnBack) {
                    ((SettingActivity) target).saveSettings();
                    return;
                }
                if (id == R.id.ckbTimingPlay) {
                    SettingActivity activity = (SettingActivity) target;
                    // The play-timing checkbox enables or disables both the record-timing checkbox
                    // and the play-time picker, while the stop checkbox affects only its own
                    // picker.
                    boolean enable = activity.timingPlayToggle.isChecked();
                    activity.timingRecordCheck.setEnabled(enable);
                    activity.timingPlayPicker.setEnabled(enable);
                    return;
                }
                if (id == R.id.ckbTimingStop) {
                    SettingActivity activity = (SettingActivity) target;
                    boolean enable = activity.timingStopToggle.isChecked();
                    activity.timingStopPicker.setEnabled(enable);
                    return;
                }
                if (id == R.id.btnVolDown) {
                    SettingActivity activity = (SettingActivity) target;
                    // The music stream is lowered one step, and flag 0 shows no system UI.
                    activity.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                    // The seek bar is reset from the level the AudioManager reports, so at the top
                    // or bottom of the range it shows the unchanged level rather than drifting.
                    activity.volumeSeekBar.setProgress(activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    return;
                }
                if (id == R.id.btnVolUp) {
                    SettingActivity activity = (SettingActivity) target;
                    activity.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                    activity.volumeSeekBar.setProgress(activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    return;
                }
                return;
            }
            default: {
                MaterialCalendar calendar = (MaterialCalendar) target;
                int selector = calendar.calendarSelector;
                // Swaps selector 2 to 1 and 1 to 2; any other value leaves the calendar as it is.
                if (selector == 2) {
                    calendar.setSelector(1);
                    return;
                } else {
                    if (selector == 1) {
                        calendar.setSelector(2);
                        return;
                    }
                    return;
                }
            }
        }
    }
}
