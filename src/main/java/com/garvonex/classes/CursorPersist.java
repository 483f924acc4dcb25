package com.garvonex.classes;

import android.content.Context;
import android.database.Cursor;

/**
 * Keeps the cursors shared between fragments: the learn list's cursor, read by its page fragments,
 * and the cursor whose rows the picture credits dialog lists.
 */
public class CursorPersist {

    private static CursorPersist instance;
    private Cursor sharedCursor;
    private Cursor creditsCursor;

    /**
     * There is only one instance. The context argument of getInstance is not used.
     */
    private CursorPersist() {
    }

    public static synchronized CursorPersist getInstance(Context context) {
        if (instance == null) {
            instance = new CursorPersist();
        }
        return instance;
    }

    public Cursor getSharedCursor() {
        return sharedCursor;
    }

    /**
     * The cursor is stored as given. Replacing one does not close the old one, so closing stays
     * with the caller.
     */
    public void setSharedCursor(Cursor cursor) {
        sharedCursor = cursor;
    }

    public Cursor getCreditsCursor() {
        return creditsCursor;
    }

    public void setCreditsCursor(Cursor cursor) {
        creditsCursor = cursor;
    }
}
