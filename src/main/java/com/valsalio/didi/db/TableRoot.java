/*
 * Base for table wrappers: a subclass supplies its table name and create statement, and inherits
 * query, insert, update, delete and existence helpers over a shared MyDataBase. Call order
 * matters. open() must run before any helper, because db stays null until then and the helpers
 * would throw NullPointerException. Each open() should be paired with close() so the shared
 * reference count returns to zero.
 */
package com.valsalio.didi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.Vector;

public abstract class TableRoot {
	
	/**
	 * Evaluated once when the class loads, so it holds that moment in epoch milliseconds, not the
	 * time of each update.
	 */
	public static final long DEFAULT_UPDATE_TIME_FUNCTION = new Date().getTime();

	/**
	 * Default filter matching rows whose delete_tag column is 0; subclasses may reassign it.
	 */
	protected String condition = "delete_tag=0";
	
	protected Context context;

	protected MyDataBase db;

	public TableRoot(Context context) {
		this.context = context;
	}

	/**
	 * 
	 * @return table name
	 */
	public abstract String getTableName();

	/**
	 * 
	 * @return the create sql string
	 */
	public abstract String createTable();

	/**
	 * The base version inserts nothing and returns -1; a subclass overrides it to write a row.
	 */
	public long insertRow(Vector row) {
		return -1;
	}

	public void insertRows(Vector<Vector> rows) {
		// All insertRow calls run in one transaction, committed when endTransaction follows
		// setTransactionSuccessful.
		SQLiteDatabase db = this.db.getDb(true);
		db.beginTransaction();
		for (Vector vector : rows) {
			this.insertRow(vector);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public boolean deleteDatas() {
		SQLiteDatabase db = this.db.getDb(true);
		// A null where clause removes every row; the method returns false when the table was
		// already empty.
		int effect = db.delete(getTableName(), null, null);
		return effect > 0;
	}

	// ---open the database---
	public void open() throws SQLException {
		db = MyDataBase.open(context);
	}

	// ---close the database---
	public void close() {
		if (db != null)
			db.close();
	}

	public Cursor query(String[] columns, String selection) {
		SQLiteDatabase db = this.db.getDb(false);
		Cursor cursor = db.query(getTableName(), columns, selection, null, null, null, null);
		return cursor;
	}

	public Cursor query(String[] columns, String selection, String orderBy) {
		SQLiteDatabase db = this.db.getDb(false);
		Cursor cursor = db.query(getTableName(), columns, selection, null, null, null, orderBy);
		return cursor;
	}

	public Cursor query(String[] columns, String selection, String orderBy, String limit) {
		SQLiteDatabase db = this.db.getDb(false);
		Cursor cursor = db.query(getTableName(), columns, selection, null, null, null, orderBy, limit);
		return cursor;
	}

	public long insert(String tableName, String nullColumnHack, ContentValues values) {
		SQLiteDatabase db = this.db.getDb(true);

		// CONFLICT_REPLACE removes a row that clashes on a unique key and then inserts the new
		// one. The result is the new row id, or -1 on error.
		return db.insertWithOnConflict(tableName, nullColumnHack, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public long delete(String tableName, String whereClause) {
		SQLiteDatabase db = this.db.getDb(true);
		// No bind arguments are passed, so any values must already be written into whereClause; a
		// null clause deletes every row.
		return db.delete(tableName, whereClause, null);

	}

	public long update(String tableName, ContentValues values, String whereClause) {
		SQLiteDatabase db = this.db.getDb(true);
		return db.update(tableName, values, whereClause, null);

	}

	/**
	 * 查询该数据库表是否存在
	 * 
	 * @return 若存在返回true否则false
	 */
	public synchronized boolean isTableExist() {
		SQLiteDatabase db = this.db.getDb(false);
		return isTableExist(db, this.getTableName());
	}

	public synchronized void createNewTable() {
		String sql = createTable();
		try {
			SQLiteDatabase db = this.db.getDb(true);
			// SQLException is caught and only printed, so a caller cannot tell from this method
			// whether the table was created.
			db.execSQL(sql);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
	}

	private synchronized boolean isTableExist(SQLiteDatabase db, String tableName) {
		int cnt = 0;
		Cursor cursor = null;

		try {
			// Counts sqlite_master entries of type table with this name. An existing table gives 1
			// and the method returns true; a missing one gives 0 and false.
			String sql = "select COUNT(*) as count from sqlite_master where type = 'table' and name = '%s'";
			sql = String.format(sql, tableName);
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					cnt = cursor.getInt(0);
				}
			}
		} finally {
			// Closing happens in finally, so the cursor is released even if the query or read
			// throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return cnt == 0 ? false : true;
	}

}
