/*
 * Stand-in for SQLCipher for Android's SQLiteDatabase (its native code runs only on Android), with
 * the members the app calls. It hands on to sqlite-jdbc, which opens SQLCipher 3 files.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.SQLException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import net.sqlcipher.Cursor;

public class SQLiteDatabase {
	private final Connection connection;

	SQLiteDatabase(String path, String password) {
		try {
			connection = DriverManager.getConnection("jdbc:sqlite:file:" + path + "?cipher=sqlcipher&legacy=3&key=" + password);
		} catch (java.sql.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	/** sqlite-jdbc loads its own native library. */
	public static void loadLibs(Context context) {
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		// Here rawQuery copies every row into memory and closes the statement before it returns,
		// whereas SQLCipher for Android returns a cursor that reads its rows window by window as
		// it moves.
		try (PreparedStatement statement = prepare(sql, selectionArgs); ResultSet rows = statement.executeQuery()) {
			ResultSetMetaData meta = rows.getMetaData();
			String[] columns = new String[meta.getColumnCount()];
			for (int i = 0; i < columns.length; i++)
				columns[i] = meta.getColumnLabel(i + 1);
			Cursor cursor = new Cursor(columns);
			while (rows.next()) {
				Object[] row = new Object[columns.length];
				for (int i = 0; i < row.length; i++)
					row[i] = rows.getObject(i + 1);
				cursor.addRow(row);
			}
			return cursor;
		} catch (java.sql.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public void execSQL(String sql) {
		execSQL(sql, null);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		try (PreparedStatement statement = prepare(sql, bindArgs)) {
			statement.execute();
		} catch (java.sql.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	private PreparedStatement prepare(String sql, Object[] args) throws java.sql.SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; args != null && i < args.length; i++)
			statement.setObject(i + 1, args[i]);
		return statement;
	}

	public boolean isOpen() {
		try {
			return !connection.isClosed();
		} catch (java.sql.SQLException e) {
			return false;
		}
	}

	public void close() {
		try {
			connection.close();
		} catch (java.sql.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}
}
