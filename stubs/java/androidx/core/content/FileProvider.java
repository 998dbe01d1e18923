package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stand-in for AndroidX's FileProvider: content uris for the files in the app's files folder,
 * which the apps that a uri is granted to open for reading.
 */
public class FileProvider extends ContentProvider {
	/** content://authority/files/path below the files folder; a file outside it is refused. */
	public static Uri getUriForFile(Context context, String authority, File file) {
		String path = relativePath(context, file);
		if (path == null) {
			throw new IllegalArgumentException("Not in the files folder: " + file);
		}
		return new Uri.Builder().scheme("content").authority(authority).path("files/" + path).build();
	}

	/** The path of file below the files folder, or null when it is not inside it. */
	private static String relativePath(Context context, File file) {
		try {
			String root = context.getFilesDir().getCanonicalPath() + "/";
			String path = file.getCanonicalPath();
			return path.startsWith(root) ? path.substring(root.length()) : null;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String path = uri.getPath();
		// The mode argument is ignored and the file is always opened read-only, while AndroidX's
		// FileProvider opens it in the requested mode.
		File file = new File(getContext().getFilesDir(), path.startsWith("/files/") ? path.substring(7) : path);
		if (relativePath(getContext(), file) == null) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// No cursor here; AndroidX's FileProvider answers with the file's display name and size.
		return null;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type here; AndroidX's FileProvider derives one from the file extension.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Throws here, while AndroidX's FileProvider deletes the file and returns 1 or 0.
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
