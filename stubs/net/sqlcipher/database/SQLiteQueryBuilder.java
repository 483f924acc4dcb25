// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteQueryBuilder (a stand-in, not the library):
// builds and runs the query with android.database.sqlite.SQLiteQueryBuilder.
package net.sqlcipher.database;

import net.sqlcipher.Cursor;

public class SQLiteQueryBuilder {
    private final android.database.sqlite.SQLiteQueryBuilder qb = new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String inTables) {
        qb.setTables(inTables);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
            String groupBy, String having, String sortOrder) {
        return query(db, projectionIn, selection, selectionArgs, groupBy, having, sortOrder, null);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
            String groupBy, String having, String sortOrder, String limit) {
        return SQLiteDatabase.wrap(qb.query(db.db, projectionIn, selection, selectionArgs, groupBy, having, sortOrder, limit));
    }
}
