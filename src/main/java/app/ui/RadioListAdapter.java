/*
 * Builds the rows of the station and recording list from a PlaylistLoader's entries. Positive ids
 * are shown as recordings or stations, and any other id as a group header. Delete and favorite
 * buttons are added only while editable is set, and all of them share one RowButtonListener that
 * finds its row through the view tag.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import app.playlist.ListEntry;
import app.playlist.PlaylistLoader;
import com.lorlaro.cradio.R;
import com.lorlaro.cradio.player.PlayerService;
import storage.PlaylistStore;

import java.text.MessageFormat;

// 局、録音の一覧アダプタ
public final class RadioListAdapter extends BaseAdapter
{
	public final PlaylistLoader data;
	public final Context context;
	public boolean editable = true;
	/**
	 * A single listener serves every row; the entry stored as each button's tag tells it which row
	 * was pressed.
	 */
	public final RowButtonListener clickListener = new RowButtonListener(this);
	public RadioListAdapter(PlaylistLoader pl, Context c)
	{
		data = pl;
		context = c;
	}

	@Override
	public final int getCount()
	{
		return data.entries.size();
	}

	@Override
	public final Object getItem(int i) {
		return data.entries.get(i);
	}

	@Override
	public final long getItemId(int i) {
		// The position is the id, so ids change whenever the entries are reloaded.
		return i;// positionを返す
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = LayoutInflater.from(context);

		ListEntry entry = (ListEntry)getItem(position);
		View view;

		int dbId = entry.id;
		String text = entry.name;

		if(dbId > 0) {// 局

			ListEntry curr = PlayerService.currentTrack;
			// The row is highlighted when it has the same id as the track the player service is
			// on.
			boolean playing = curr != null && dbId == curr.id;

			TextView text1;
			if(PlaylistStore.isRecord(dbId)) {// 録音ファイル

				view = inflater.inflate(R.layout.item_record_file, parent, false);
				text1 = view.findViewById(R.id.itemName);
				TextView text2 = view.findViewById(R.id.itemSubName);
				// A recording name holds '|'-separated fields: "A|x|10:00|5:00" shows "A" and a
				// second line with the start time label, 10:00, the length label and 5:00; field 1
				// is not shown, and with fewer than four fields the whole text is used as the
				// name.
				String[] phase = text.split("\\|");
				if(phase.length >= 4) {
					text1.setText(phase[0]);
					text2.setText(MessageFormat.format("{0}{1}   {2}{3}",
							context.getString(R.string.start_time),
							phase[2],
							context.getString(R.string.length),
							phase[3]));
				} else
					text1.setText(text);

				// 削除ボタン
				if(this.editable) {
					ImageButton deleteButton = view.findViewById(R.id.btnDelete);
					if(deleteButton != null) {
						deleteButton.setTag(entry);
						deleteButton.setOnClickListener(clickListener);
						deleteButton.setVisibility(View.VISIBLE);
					}
				}

			} else {
				// db_id is Audio Stream
				view = inflater.inflate(this.editable ? R.layout.item_radio_edit : R.layout.item_radio, null);

				text1 = view.findViewById(R.id.itemName);
				text1.setText(text);

				if(this.editable) {
					// favorite
					ImageButton favoriteButton = view.findViewById(R.id.btbFavorite);
					if(favoriteButton != null) {
						// When list 99 is the one being shown, the button is wired to the
						// delete-favorite action with its icon.
						if (data.currentId == 99) {
							favoriteButton.setTag(entry);
							favoriteButton.setOnClickListener(clickListener);
							favoriteButton.setImageResource(R.drawable.ic_favorite_del);
						} else {
							// Favorite ids are loaded from list 99 only once, on the first row
							// that needs them.
							if (PlaylistStore.favoriteIds == null)
								PlaylistStore.loadFavorites(PlaylistStore.readList(99));
							// A station already in favorites gets no add button.
							if (PlaylistStore.favoriteIds.contains(dbId))
								favoriteButton.setVisibility(View.GONE);// 登録済み
							else {
								favoriteButton.setTag(entry);
								favoriteButton.setOnClickListener(clickListener);
							}
						}
					}
				}
			}

			if(playing)
				text1.setTextColor(context.getResources().getColor(R.color.textColorPlaying));

		} else {// グループ

			// Ids of zero or below are shown as group headers.
			view = inflater.inflate(R.layout.item_group, parent, false);
			TextView tv = view.findViewById(R.id.itemName);
			tv.setText(text);
		}

		return view;
	}
}
