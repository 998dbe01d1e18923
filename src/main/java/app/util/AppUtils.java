/*
 * Static helpers shared by the app. initDirs must run first, because dataDir and recordDir stay
 * null until it does and PlaylistStore builds every list path from dataDir. The stream readers
 * collect all bytes before decoding them as UTF-8. The file and network reads turn any IOException
 * into "".
 */
package app.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The app's own helpers: its folders, time texts, file and network reads and unzipping. */
public final class AppUtils {
	/** The data folder, ending in "/"; set by initDirs(). */
	public static String dataDir;
	/** The recordings folder, ending in "/"; set by initDirs(). */
	public static String recordDir;

	/** Sets and creates the data and recordings folders. */
	public static void initDirs(Context context) throws IOException {
		File data = context.getFilesDir();
		File records = new File(data, "records");
		// An existing folder is kept. If mkdirs fails on a missing folder, this throws and leaves
		// both fields as they were.
		if (!records.isDirectory() && !records.mkdirs()) {
			throw new IOException("Cannot create " + records);
		}
		dataDir = data.getAbsolutePath() + "/";
		recordDir = records.getAbsolutePath() + "/";
	}

	/** A duration in ms as "HH:mm:ss". */
	public static String formatDuration(long ms) {
		long seconds = ms / 1000;
		// Hours are not wrapped at 24: 3725000 ms is 3725 s, giving "01:02:05", and 100 hours
		// gives "100:00:00".
		return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/** The current date and time as "yyyy-MM-dd HH:mm:ss". */
	public static String currentDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
	}

	/** The text of a file, "" when it can't be read. */
	public static String readFile(String path) {
		try (InputStream in = new FileInputStream(path)) {
			return readText(in);
		} catch (IOException e) {
			// A missing file and an empty one both give "", so callers can't tell them apart.
			return "";
		}
	}

	/** The text at a url, "" on failure. */
	public static String downloadText(String url) {
		try (InputStream in = openConnection(url).getInputStream()) {
			return readText(in);
		} catch (IOException e) {
			return "";
		}
	}

	public static URLConnection openConnection(String url) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		// Connecting waits up to 10 s and each read up to 20 s. A timeout surfaces as an
		// IOException, which downloadText turns into "".
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		return connection;
	}

	/** Unzips a stream into dir; true on success. The stream is closed. */
	public static boolean unzip(InputStream stream, String dir) {
		try (ZipInputStream zip = new ZipInputStream(stream)) {
			ZipEntry entry;
			// Each entry is written under dir by its name. Folder entries are created, and so is a
			// file's parent folder.
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					copy(zip, out);
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		// The bytes are decoded only after all are read, so a character split across two reads
		// stays intact.
		return out.toString("UTF-8");
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until end of stream. Neither stream is closed here.
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}
}
