// Stand-in for SQLCipher's net.sqlcipher.Cursor (a stand-in, not the library): the cursors that
// net.sqlcipher.database.SQLiteDatabase and SQLiteQueryBuilder return, usable as android.database.Cursor.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
