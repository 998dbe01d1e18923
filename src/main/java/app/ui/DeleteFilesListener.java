/*
 * After the user confirms, dismisses the dialog, deletes the record held in the owning row
 * listener's entry, and on success reloads the adapter's data and redraws the list.
 */
package app.ui;

import android.content.DialogInterface;

import storage.PlaylistStore;

/*---------------------------------------------------------*/
public final class DeleteFilesListener implements DialogInterface.OnClickListener
{
	public final RowButtonListener owner;

    public DeleteFilesListener(RowButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // 指定のIDに割り当てられたファイルを削除
        boolean success = PlaylistStore.delRecord(owner.entry);
        if(success) {
            RadioListAdapter adapter = owner.adapter;
            adapter.data.refresh();
            adapter.notifyDataSetChanged();
        }
    }
}
