/*
 * Keeps an encrypted SQLCipher database that ships in the app's assets and is copied into the
 * app's databases directory when no copy exists there. The constructor loads the native libraries,
 * sets DB_PATH, copies the asset if the file is absent and opens the database, which lets
 * SQLiteOpenHelper call onUpgrade when the stored version is lower than DB_VERSION. onUpgrade only
 * sets mNeedUpdate, and a later call to updateDataBase does the replacement. That replacement
 * reads the user's flags, positions and settings from the old file into static lists and fields,
 * deletes the file, copies the fresh asset and writes the saved values back. GetUserDataFromOldDB
 * must therefore run before InsertUserDataToNewDB.
 */
package test.mythology;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/*
	Helper class for data base operations
*/

public class DatabaseHelper extends SQLiteOpenHelper {

	// For encrypt
	private static final String dbPassword = Other.GetStr("vy7lfj9g");
	
	// db version
	private static final int DB_VERSION = 6;
    // db path
    private static String DB_PATH = "";
    // db name
    private static String DB_NAME = "world.db";
    
    // Database
    private SQLiteDatabase mDataBase;
    // flag for update db
    private boolean mNeedUpdate = false; 
    // Context
    private final Context mContext;
    
    //user stories
    public static ArrayList<Integer> idListStories;
    /**
     * The story lists are parallel: index i of idListStories, flagListStories and
     * positionListStories all describe the same ListStories row, because each row appends to all
     * three together.
     */
    public static ArrayList<Integer> positionListStories;
    public static ArrayList<Integer> flagListStories;
    /**
     * idMenu and positionMenu are parallel in the same way, while idCategoriesNoAds holds the Menu
     * ids whose Ads column was 0 in the old file.
     */
    public static ArrayList<Integer> idMenu;
    public static ArrayList<Integer> positionMenu;
    public static ArrayList<Integer> idCategoriesNoAds;
    
    //Settings
    public static int position;
    /**
     * These settings values are copied from the old Settings row and written back unchanged; lang
     * and lastShow are written as quoted SQL text.
     */
    public static String lang;
    public static int needRate;
    public static int stars;
    public static String lastShow;
    
    /**
     * Order matters here: the libraries must be loaded before any open, DB_PATH must be set before
     * copyDataBase builds the file path, and the final open decrypts with dbPassword and triggers
     * onUpgrade when the stored version is older.
     */
    public DatabaseHelper(Context context) {
    	super(context, DB_NAME, null, DB_VERSION);
    	SQLiteDatabase.loadLibs(context);
    	//Define path for db
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
    		DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        } else {
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        }
    	this.mContext = context;
    	copyDataBase();
    	this.getReadableDatabase();
    }
 
    /**
     * Перед обновлением сохраняем настройки от предыдущей версии, удаляем ее и копируем новую, затем вставляем
     * данные от предыдущей копии
     */
    public void updateDataBase() throws IOException {
        // mNeedUpdate is set only in onUpgrade, so this method does nothing unless opening the
        // database found a version below DB_VERSION.
        if (mNeedUpdate) {
            File dbFile = new File(DB_PATH + DB_NAME);
            boolean isExists = dbFile.exists();
            // Deleting the file makes checkDataBase return false, so the copyDataBase call below
            // really copies the asset again.
            if (isExists) {
				GetUserDataFromOldDB();
				dbFile.delete();
			}
            copyDataBase();
 
            mNeedUpdate = false;
            
            // isExists decides the write-back because the static lists are only created when old
            // data was read; without this check they could still be null.
            if (isExists) {
            	InsertUserDataToNewDB();
			}
        }
    }
    
    /**
     * This is left empty because the schema and the content come from the copied asset file, not
     * from SQL run here.
     */
    public void onCreate(SQLiteDatabase db) {  
    }
    
    // Сохранение данных пользователя в предыдущей версии
    private void GetUserDataFromOldDB(){
    	idListStories = new ArrayList<Integer>();
    	positionListStories = new ArrayList<Integer>();
    	flagListStories = new ArrayList<Integer>();
    	idMenu = new ArrayList<Integer>();
    	positionMenu = new ArrayList<Integer>();
    	idCategoriesNoAds = new ArrayList<Integer>();
        SQLiteDatabase db = this.getReadableDatabase();
        
        // Only stories with a positive Flag or Position are kept. For example, a row with Flag 1
        // and Position 0 is saved, and a row with both 0 is skipped.
        String selectQuery = "SELECT _id, Flag, Position FROM ListStories WHERE Flag > 0 OR Position > 0;";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()){
			do{
				idListStories.add(cursor.getInt(0));
				flagListStories.add(cursor.getInt(1));
				positionListStories.add(cursor.getInt(2));
			}while (cursor.moveToNext());
		}
		cursor.close();
		
		// If either Menu query fails, the exception is swallowed and the lists keep whatever was
		// added so far, so the update continues without those values.
		try {
			selectQuery = "SELECT Id, Position FROM Menu WHERE Position > 0;";
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()){
				do{
					idMenu.add(cursor.getInt(0));
					positionMenu.add(cursor.getInt(1));
				}while (cursor.moveToNext());
			}
			cursor.close();
		} 
		catch (Exception e) {}
		
		try {
			selectQuery = "SELECT Id FROM Menu WHERE Ads=0;";
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()){
				do{
					idCategoriesNoAds.add(cursor.getInt(0));
				}while (cursor.moveToNext());
			}
			cursor.close();
		} 
		catch (Exception e) {}
		
		// Columns are read by index from SELECT *, so the order must be language, need-rate,
		// stars, last-show, position. Only the first row is used, and position falls back to 0
		// when column 4 cannot be read.
		selectQuery = "SELECT * FROM Settings;";
		cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()){
			lang = cursor.getString(0);
			needRate = cursor.getInt(1);
			stars = cursor.getInt(2);
			lastShow = cursor.getString(3); 
			try {
				position = cursor.getInt(4);
			} catch (Exception e) {
				position = 0; 
			}
		}
		cursor.close();
		db.close();
    }
    
    // Вставка данных пользователя в новую версие
    private void InsertUserDataToNewDB(){
    	SQLiteDatabase db = this.getWritableDatabase();
    	
    	// The loop index addresses both idMenu and positionMenu, which relies on their equal
    	// lengths.
    	for (int i=0; i < idMenu.size(); i++) 
    		db.execSQL("UPDATE Menu SET Position = " + String.valueOf(positionMenu.get(i)) + " WHERE Id = " + String.valueOf(idMenu.get(i)) + ";");
    	
    	for (int i=0; i < idCategoriesNoAds.size(); i++)
    		db.execSQL("UPDATE Menu SET Ads=0 WHERE Id = " + String.valueOf(idCategoriesNoAds.get(i)) + ";");
    	
    	// Each story update has its own try, so one failing row does not stop the rest.
    	for (int i=0; i < idListStories.size(); i++){
    		try {
    			db.execSQL("UPDATE ListStories SET Position = " + String.valueOf(positionListStories.get(i)) + ", Flag = " + String.valueOf(flagListStories.get(i)) + " WHERE _id = " + String.valueOf(idListStories.get(i)) + ";");
			} catch (Exception e) { }
    	}
    	
		// There is no WHERE clause, so every Settings row gets these values.
		db.execSQL("UPDATE Settings Set NeedRate = " + needRate + ", Stars = " + stars + ", Position = " + position + ", Lang = '" + lang + "', LastShow = '" + lastShow + "';");
    	db.close();
    }
     
    // Проверка существует ли DB
    private boolean checkDataBase() {
    	File dbFile = new File(DB_PATH + DB_NAME);
    	return dbFile.exists();
    }
 
    // Копирование db из папки assets 
    private void copyDataBase() {
    	// When the file is absent, opening and closing the helper first creates the database file
    	// at this path. copyDBFile then overwrites that file with the asset.
    	if (!checkDataBase()) {
    		this.getReadableDatabase();
    		this.close();
            try {
                copyDBFile();
            } catch (IOException mIOException) {
                // An IOException becomes an unchecked Error, so the constructor fails instead of
                // running without data. The partial file goes, so the next start copies again.
                new File(DB_PATH + DB_NAME).delete();
                // The Error is unchecked, so it propagates out of the constructor.
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }
 
    // Копирование db из папки assets (собственно - сам процесс копирования)
    private void copyDBFile() throws IOException {
        // Try-with-resources closes both streams even when a read or write throws. The loop copies
        // 1024-byte chunks until read returns -1 at end of stream.
        try (InputStream mInput = mContext.getAssets().open(DB_NAME);
             OutputStream mOutput = new FileOutputStream(DB_PATH + DB_NAME)) {
        byte[] mBuffer = new byte[1024];
        int mLength;
        while ((mLength = mInput.read(mBuffer))>0)
        {
            mOutput.write(mBuffer, 0, mLength);
        }
        mOutput.flush();
        }
    }
 
    // close selected db
    @Override
    public synchronized void close() {
        if(mDataBase != null)
            mDataBase.close();
        super.close();
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// The replacement is left to updateDataBase; this callback only records that the stored
    	// version is lower.
    	if (newVersion > oldVersion)
            mNeedUpdate = true;
    }
 
    /**
     * Both overrides pass dbPassword, so every no-argument open in this class decrypts with the
     * same key.
     */
    public SQLiteDatabase getReadableDatabase() {
       return super.getReadableDatabase(dbPassword);
    }
 
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase(dbPassword);
     }
}
