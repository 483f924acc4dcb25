// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (a stand-in, not the library).
// SQLCipher's native library cannot load on the JVM, so every call is handed to
// android.database.sqlite.SQLiteDatabase (plain SQLite, no encryption).
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import java.io.File;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;

public class SQLiteDatabase {
    final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** Nothing to load: android.database.sqlite does the work. */
    public static void loadLibs(Context context) {
    }

    /**
     * No key is taken or set, so the file opens and is created as an ordinary unencrypted SQLite
     * database, unlike SQLCipher, where the password given when opening encrypts the file and is
     * needed to read it.
     */
    public static SQLiteDatabase openOrCreateDatabase(File file, CursorFactory factory) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory));
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public void close() {
        db.close();
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        try {
            db.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage());
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return wrap(db.rawQuery(sql, selectionArgs));
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    static Cursor wrap(android.database.Cursor cursor) {
        return new Wrapped(cursor);
    }

    private static class Wrapped extends CursorWrapper implements Cursor {
        Wrapped(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
