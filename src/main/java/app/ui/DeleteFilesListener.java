package app.ui;

import android.content.DialogInterface;

import app.playlist.ListEntry;
import storage.PlaylistStore;

import java.io.File;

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
        ListEntry entry = owner.entry;
        boolean success = false;
        String data = PlaylistStore.readList(95);
        // The first line is a header kept as-is; every later line is one record.
        String[] parts = data.split("\n");
        if(parts.length > 1) {
            data = parts[0];
            String path = null;
            for(int i = 1; i < parts.length; i++) {
                String[] phase = parts[i].split("\\|");
                // Lines with fewer than 4 fields, or an id part with fewer than 4 segments, are
                // dropped from the saved list too.
                if(phase.length >= 4) {
                    String[] info = phase[0].split("/");
                    if(info.length >= 4) {
                        // The third "/" segment is the record id; e.g. "a/b/42/c" matches entry
                        // 42.
                        if (Integer.valueOf(info[2]) == entry.id) {
                            // Backslashes become slashes, so Windows-style paths still point at
                            // the file.
                            path = phase[1].replace('\\', '/');
                            new File(path).delete();
                        } else
                            data += "\n" + parts[i];
                    }
                }
            }
            // ファイルが消えていて一覧の保存にも成功した場合のみ成功
            success = path != null && !(new File(path)).exists() && PlaylistStore.writeList(data, 95);
        }
        if(success) {
            RadioListAdapter adapter = owner.adapter;
            adapter.data.refresh();
            adapter.notifyDataSetChanged();
        }
    }
}
