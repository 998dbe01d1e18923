/*
 * Closeable helper contract giving the database name, a write-ahead logging switch and a writable
 * database.
 */
package db.helper;

import java.io.Closeable;

public interface SupportOpenHelper extends Closeable {
	String getDatabaseName();
	void setWriteAheadLoggingEnabled(boolean paramBoolean);
	SupportDatabase getWritableDatabase();
}
