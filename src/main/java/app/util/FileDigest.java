/*
 * Hashes a file's bytes with MD5, streaming them in 8 KB chunks, and returns the 16-byte digest as
 * 32 hex characters.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** File digest helper of the app. */
public final class FileDigest {
	/** The md5 of a file in lower-case hex, "" when it can't be read. */
	public static String md5(File file) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				digest.update(buffer, 0, count);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// %02x prints a Byte as unsigned, so -1 becomes "ff" and 10 becomes "0a".
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
