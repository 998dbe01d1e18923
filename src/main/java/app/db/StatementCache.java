/*
 * Hands out compiled SQLite statements for the SQL a subclass builds, keeping one cached statement
 * that only one caller at a time may hold. acquire claims the cache through the inUse flag, or
 * compiles a fresh statement when another caller holds it. release clears the flag only for the
 * cached statement, so every acquire must be followed by release.
 */
package app.db;

import app.sqlite.DatabaseConnection;
import app.sqlite.SqlStatement;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SQLiteStatementの共通化処理。
 */
public abstract class StatementCache
{
	/** {@link #cachedStatement}がすでにスレッドに提供済みならtrue。 */
	public final AtomicBoolean inUse = new AtomicBoolean(false);
	/** 頻繁に使うSQLiteStatementを保持しておく。 */
	public volatile SqlStatement cachedStatement;

	public final DatabaseProvider database;

	public StatementCache(DatabaseProvider database) {
		super();
		this.database = database;
	}

	/**
	 * SQLを構築して返す（派生クラスで実装）。
	 */
	public abstract String createSql();

	/**
	 * SQLiteStatementを取得。
	 * キャッシュが未使用ならキャッシュ（未作成ならコンパイルして保持）を返し、
	 * 使用中なら新しくコンパイルしたものを返す。
	 *
	 * @see #release
	 */
	public final SqlStatement acquire()
	{
		this.database.assertNotMainThread();

		// The compare-and-set lets exactly one caller claim the cache; that caller compiles the
		// statement on first use, and later claimants reuse it.
		if(this.inUse.compareAndSet(false, true)) {
			if(this.cachedStatement == null) {
				String sql = createSql();
				this.database.assertNotMainThread();
				this.database.assertNotSuspendingTransaction();
				DatabaseConnection connection = (DatabaseConnection) this.database.openHelper.getWritableDatabase();
				this.cachedStatement = new SqlStatement(connection.delegate.compileStatement(sql));
			}
			return this.cachedStatement;
		} else {
			// The cache is held by another caller, so this caller gets a separately compiled
			// statement that is not stored.
			String sql = createSql();
			this.database.assertNotMainThread();
			this.database.assertNotSuspendingTransaction();
			DatabaseConnection connection = (DatabaseConnection) this.database.openHelper.getWritableDatabase();
			return new SqlStatement(connection.delegate.compileStatement(sql));
		}
	}

	/**
	 * 取得したSQLiteStatementの利用を終了する。
	 * 常にfinallyブロックで呼び出すようにすること。
	 */
	public final void release(SqlStatement stmt)
	{
		// The check is by identity: releasing a separately compiled statement leaves the flag of
		// the cached one alone.
		if(stmt == this.cachedStatement)
			this.inUse.set(false);
	}
}
