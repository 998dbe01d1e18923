/*
 * Turns a tap on a row of the player's list into one of two actions: opening MainActivity, or
 * playing that station through the statics PlayerService shares with the rest of the app.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.playlist.ListEntry;
import app.playlist.PlaylistLoader;

import com.lorlaro.cradio.MainActivity;
import com.lorlaro.cradio.PlayerActivity;
import com.lorlaro.cradio.player.PlayerService;

/** Item clicks on the player's list: "enter list" opens the station browser, a station plays. */
public final class PlayerItemClickListener implements AdapterView.OnItemClickListener {
	public final PlayerActivity activity;

	public PlayerItemClickListener(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PlaylistLoader list = activity.radioList;
		// The click position indexes the loader's entries directly, so the rows must be in the
		// same order as entries.
		ListEntry entry = list.entries.get(position);
		// The id -990 marks the row that opens the browser. Any other id of zero or below does
		// nothing.
		if (entry.id == -990) {
			activity.startActivity(new Intent(activity, MainActivity.class));
		} else if (entry.id > 0) {
			// The service keeps the list and index, so previous and next move through it.
			PlayerService.playlist = list;
			PlayerService.playlistIndex = position;
			// currentTrack is set before command 1 is sent, because that command plays it.
			PlayerService.currentTrack = entry;
			PlayerService.sendCommand(1);
			activity.listAdapter.notifyDataSetChanged();
		}
	}
}
