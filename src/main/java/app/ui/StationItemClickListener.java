/*
 * Handles a tap on a list row: an entry with a negative id is a group that is pushed onto the
 * history and opened, and any other entry is handed to the player service, which is told to play
 * before this screen closes.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import app.playlist.ListEntry;
import com.lorlaro.cradio.MainActivity;
import com.lorlaro.cradio.player.PlayerService;

public final class StationItemClickListener implements AdapterView.OnItemClickListener
{
	public final MainActivity activity;
	public StationItemClickListener(MainActivity main) {
		activity = main;
	}

	/**
	 * グループなら中身を表示し、局なら再生を開始して画面を閉じる。
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		MainActivity ma = activity;
		ListEntry le = ma.radioSource.entries.get(position);
		if(le.id < 0) {
			MainActivity.history.add(le);
			ma.showEntry(le);
			return;
		} else {
			// The playlist, index and current track are set before the command is sent, so all
			// three describe the tapped entry.
			PlayerService.playlist = ma.radioSource;
			PlayerService.playlistIndex = position;
			PlayerService.currentTrack = ma.radioSource.entries.get(position);
			PlayerService.sendCommand(1);
			ma.finish();
			return;
		}
	}
}
