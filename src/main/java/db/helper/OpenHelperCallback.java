/*
 * Callback contract with a database-creation hook and an identity-hash getter.
 */
package db.helper;

import sqliteimpl.DatabaseProgram;

public interface OpenHelperCallback {
	void onCreate(DatabaseProgram db);
	String getIdentityHash();
}
