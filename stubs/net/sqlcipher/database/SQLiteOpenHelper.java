/*
 * Stand-in for SQLCipher for Android's SQLiteOpenHelper: opens the file at
 * context.getDatabasePath(name), keeps it open until close, and runs onCreate or onUpgrade from
 * the file's user_version, then writes the new version.
 */
package net.sqlcipher.database;

import android.content.Context;

import java.io.File;

import net.sqlcipher.Cursor;

public abstract class SQLiteOpenHelper {
	private final Context context;
	private final String name;
	private final int version;
	private SQLiteDatabase database;

	public SQLiteOpenHelper(Context context, String name, Object factory, int version) {
		this.context = context;
		this.name = name;
		this.version = version;
	}

	public synchronized SQLiteDatabase getReadableDatabase(String password) {
		return getWritableDatabase(password);
	}

	public synchronized SQLiteDatabase getWritableDatabase(String password) {
		if (database != null && database.isOpen())
			return database;
		File file = context.getDatabasePath(name);
		file.getParentFile().mkdirs();
		database = new SQLiteDatabase(file.getPath(), password);
		Cursor cursor = database.rawQuery("PRAGMA user_version;", null);
		cursor.moveToFirst();
		int current = cursor.getInt(0);
		cursor.close();
		if (current < version) {
			if (current == 0)
				onCreate(database);
			else
				onUpgrade(database, current, version);
			// PRAGMA takes no bound values; version is an int.
			database.execSQL("PRAGMA user_version = " + version + ";");
		}
		return database;
	}

	public synchronized void close() {
		if (database != null && database.isOpen())
			database.close();
		database = null;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
