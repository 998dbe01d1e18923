package app.ui;

import android.view.View;

import app.playlist.ListEntry;

import com.google.android.gms.internal.ads.ao0;
import com.lorlaro.cradio.R;

import compat.AlertParams;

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
		this.entry = entry;
		if (view.getId() == R.id.btnDelete) {
			ao0 dialogBuilder = new ao0(adapter.context);
			AlertParams params = (AlertParams) dialogBuilder.j;
			params.title = params.context.getText(R.string.delete_title);
			params.message = params.context.getString(R.string.delete_message) + "\n" + entry.name.split("\\|")[0];
			params.positiveText = params.context.getText(R.string.delete_ok);
			params.positiveListener = new DeleteFilesListener(this);
			params.negativeText = params.context.getText(R.string.delete_cancel);
			params.negativeListener = new DismissDialogListener(0);
			dialogBuilder.a().show();
			return;
		}
		if (adapter.data.currentId == 99) {
			PlaylistStore.delFavorite(entry);
		} else {
			PlaylistStore.addFavorite(entry);
		}
		adapter.data.refresh();
		adapter.notifyDataSetChanged();
	}
}
