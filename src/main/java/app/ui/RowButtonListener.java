/*
 * Handles the delete and favourite buttons of each row. The row's entry is taken from the view's
 * tag, and the list is reloaded after a favourite change.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import app.playlist.ListEntry;

import com.lorlaro.cradio.R;

import storage.PlaylistStore;

/**
 * Row buttons of a RadioListAdapter. Delete asks first; the favourite button adds the station, or
 * removes it in the favourites list 99.
 */
public final class RowButtonListener implements View.OnClickListener {
	/** The clicked row's entry. */
	public ListEntry entry;
	public final RadioListAdapter adapter;

	public RowButtonListener(RadioListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		ListEntry entry = (ListEntry) view.getTag();
		// Stored in the field because the DeleteFilesListener built below is handed this listener
		// and answers only after the dialog closes.
		this.entry = entry;
		if (view.getId() == R.id.btnDelete) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(adapter.context);
			dialogBuilder.setTitle(R.string.delete_title);
			// Only the part before the first '|' is shown, so a recording's
			// "name|path|time|length" shows just its name.
			dialogBuilder.setMessage(adapter.context.getString(R.string.delete_message) + "\n" + entry.name.split("\\|")[0]);
			dialogBuilder.setPositiveButton(R.string.delete_ok, new DeleteFilesListener(this));
			dialogBuilder.setNegativeButton(R.string.delete_cancel, new DismissDialogListener(0));
			dialogBuilder.create().show();
			return;
		}
		if (adapter.data.currentId == 99) {
			PlaylistStore.delFavorite(entry);
		} else {
			PlaylistStore.addFavorite(entry);
		}
		// refresh() reloads the data before notifyDataSetChanged redraws, so the rows match the
		// list file PlaylistStore has just rewritten.
		adapter.data.refresh();
		adapter.notifyDataSetChanged();
	}
}
