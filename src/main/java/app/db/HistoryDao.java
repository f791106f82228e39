/*
 * Stores calculation results in one SQLite table and turns its rows into History objects and back.
 * The helper creates the table on first open. queryAll reads every row through History(Cursor),
 * and insert writes History.toContentValues. delete and deleteByIds remove rows by _id, the key
 * History carries as rowId.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syteza.calculator.db.History;

import java.util.LinkedList;
import java.util.List;

/**
 * The calculation history in SQLite, in the column order that History(Cursor) reads.
 */
public class HistoryDao extends SQLiteOpenHelper {

    private static final String TABLE = "history";

    public HistoryDao(Context context) {
        // Opening is lazy: the file and table are made at the first getReadableDatabase or
        // getWritableDatabase call, not here.
        super(context, "history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " formula TEXT, result TEXT, created_at TEXT, spans TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Newest first.
     */
    public LinkedList<History> queryAll() {
        LinkedList<History> histories = new LinkedList<>();
        // try-with-resources closes the cursor even if a History constructor throws; AUTOINCREMENT
        // keeps _id rising, so descending _id puts the newest row first.
        try (Cursor cursor = getReadableDatabase().query(TABLE,
                new String[] {"_id", "formula", "result", "created_at", "spans"},
                null, null, null, null, "_id DESC")) {
            while (cursor.moveToNext()) {
                histories.add(new History(cursor));
            }
        }
        return histories;
    }

    /**
     * The new row id, or -1 on failure.
     */
    public long insert(History history) {
        return getWritableDatabase().insert(TABLE, null, History.toContentValues(history));
    }

    public boolean delete(History history) {
        // A null history returns false without opening the database; otherwise the result is true
        // only when a row with its rowId existed.
        return history != null && getWritableDatabase().delete(TABLE, "_id = ?",
                new String[] {String.valueOf(history.rowId)}) > 0;
    }

    public boolean deleteByIds(List<Long> ids) {
        SQLiteDatabase db = getWritableDatabase();
        int deleted = 0;
        // One transaction covers all ids: if any delete throws, setTransactionSuccessful is
        // skipped and endTransaction rolls every delete back. An empty list, or ids that match no
        // row, returns false. A repeated id counts once, since its second delete finds nothing.
        db.beginTransaction();
        try {
            for (Long id : ids) {
                deleted += db.delete(TABLE, "_id = ?", new String[] {String.valueOf(id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return deleted > 0;
    }
}
