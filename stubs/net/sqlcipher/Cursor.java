/*
 * Stand-in for SQLCipher for Android's Cursor (its native code runs only on Android): the rows of
 * one query, read in full, served as an android.database.Cursor.
 */
package net.sqlcipher;

import android.database.MatrixCursor;

public class Cursor extends MatrixCursor {
	public Cursor(String[] columnNames) {
		super(columnNames);
	}
}
