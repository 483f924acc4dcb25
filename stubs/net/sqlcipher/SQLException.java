// Stand-in for SQLCipher's net.sqlcipher.SQLException (a stand-in, not the library): thrown by
// net.sqlcipher.database.SQLiteDatabase.execSQL when a statement fails.
package net.sqlcipher;

public class SQLException extends RuntimeException {
    public SQLException(String error) {
        super(error);
    }
}
