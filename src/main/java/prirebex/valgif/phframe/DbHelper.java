/*
 * SQLiteOpenHelper for republicgif.db at schema version 1, holding the one frame table described
 * by DbInfo.LOVE_GIF. The create statement is built from the parallel column and type arrays, and
 * an upgrade drops and recreates the table. Each public method opens the database, runs one
 * statement and closes it again. SQLiteException is swallowed, so callers get no error signal:
 * writes silently do nothing, the count reads 0 and the list comes back empty or partial.
 */
package prirebex.valgif.phframe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "republicgif.db";

	public DbHelper(Context context) {

		super(context, DATABASE_NAME, null, 1);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTable(DbInfo.LOVE_GIF.TABLE_FRAME, DbInfo.LOVE_GIF.COLUMNS, DbInfo.LOVE_GIF.TYPES, true));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Any version change discards every stored frame row before the table is recreated.
		db.execSQL("DROP TABLE IF EXISTS " + DbInfo.LOVE_GIF.TABLE_FRAME);

		onCreate(db);
	}

	/**
	 * Joins each column with its type at the same index. With the LOVE_GIF arrays the result is
	 * CREATE TABLE IF NOT EXISTS table_frame (_id INTEGER PRIMARY KEY AUTOINCREMENT, card_id
	 * INTEGER, image_url TEXT, thumb_url TEXT);. Null, empty or mismatched arrays throw.
	 */
	private String createTable(String table, String[] columns, String[] types, boolean ifNotExits) {
		if (table == null || columns == null || types == null || types.length != columns.length || types.length == 0) {
			throw new IllegalArgumentException("Invalid parameters for creating table " + table) ;
		}

		StringBuilder stringBuilder = new StringBuilder("CREATE TABLE ") ;
		if (ifNotExits) {
			stringBuilder.append("IF NOT EXISTS ") ;
		}

		stringBuilder.append(table) ;
		stringBuilder.append(" (") ;
		for (int i = 0, size = columns.length; i < size; ++i) {
			if (i > 0) {
				stringBuilder.append(", ") ;
			}
			stringBuilder.append(columns[i]).append(' ').append(types[i]) ;
		}

		stringBuilder.append(");") ;
		return stringBuilder.toString() ;
	}

	public void insertRecord(String tablename, ContentValues contentvalues) {
		// getReadableDatabase normally returns the same writable database as getWritableDatabase,
		// so the insert can proceed; the database is closed after every call.
		SQLiteDatabase db = getReadableDatabase();
		try {
			db.insert(tablename, null, contentvalues);
		} catch (SQLiteException e) {
			 
		} finally {
			if (db != null) {
				db.close();
			}
			;
		}
	}

	public void updateRecord(String tablename, ContentValues contentvalues, String s, String s1) {
		SQLiteDatabase db = getReadableDatabase();
		try {
			// Updates the rows whose column s equals s1, with the value bound as a parameter, for
			// example card_id=? with "12".
			db.update(tablename, contentvalues, s + "=?", new String[] { s1 });
		} catch (SQLiteException e) {
			 
		} finally {
			if (db != null) {
				db.close();
			}
			;
		}
	}

	/**
	 * Returns the number of rows in the frame table by counting the cursor of a full select; an
	 * empty table or an SQLiteException gives 0.
	 */
	public int checkData() {
		Cursor cursor = null;
		SQLiteDatabase db = getWritableDatabase();
		int l = 0;
		try {
			cursor = db.rawQuery("SELECT * FROM " + DbInfo.LOVE_GIF.TABLE_FRAME, null);
			if (cursor != null && cursor.getCount() > 0) {
				l = cursor.getCount();
			}
		} catch (SQLiteException e) {
			l = 0;
		} finally {
			if (db != null) {
				db.close();
			}

			if (cursor != null) {
				cursor.close();
			}
		}
		return l;

	}

	/**
	 * Builds one LoveItem per row for the given card_id, filling only the image URL and the
	 * thumb_url column.
	 */
	public ArrayList<LoveItem> getLoveGIF(int card_id) {
		SQLiteDatabase database = getWritableDatabase();
		Cursor cursor = null;
		ArrayList<LoveItem> arrayList = new ArrayList<LoveItem>();

		try {
			// card_id is an int, so concatenating it yields a plain numeric comparison on
			// card_id.
			cursor = database.rawQuery("SELECT * FROM " + DbInfo.LOVE_GIF.TABLE_FRAME + " WHERE " + DbInfo.LOVE_GIF.FRAME_ID + "=" + card_id, null);
			if (cursor != null && cursor.getCount() > 0) {
				// getCount above guarantees at least one row, so a do-while starting at the first
				// row reads every row.
				cursor.moveToFirst();
				do {
					LoveItem loveItem = new LoveItem();
					loveItem.setImage_url(cursor.getString(cursor.getColumnIndex(DbInfo.LOVE_GIF.IMAGE_URL)));
					loveItem.setHover_url(cursor.getString(cursor.getColumnIndex(DbInfo.LOVE_GIF.HOVER_URL)));
					arrayList.add(loveItem);
				} while (cursor.moveToNext());

			}

		} catch (SQLiteException _ex) {

		} finally {
			if (database != null) {
				database.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return arrayList;

	}
}
