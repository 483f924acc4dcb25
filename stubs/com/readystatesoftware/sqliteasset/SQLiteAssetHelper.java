// Stand-in for com.readystatesoftware.sqliteasset.SQLiteAssetHelper in its SQLCipher form (a stand-in,
// not the library): opens the database copied from assets/databases/<name> through the
// net.sqlcipher.database.SQLiteDatabase stand-in. No encryption: the password is not used.
package com.readystatesoftware.sqliteasset;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class SQLiteAssetHelper {
    private final Context mContext;
    private final String mName;
    private final CursorFactory mFactory;
    private final int mNewVersion;
    private int mForcedUpgradeVersion = 0;
    private SQLiteDatabase mDatabase;

    public SQLiteAssetHelper(Context context, String name, String password, CursorFactory factory, int version) {
        mContext = context;
        mName = name;
        mFactory = factory;
        mNewVersion = version;
    }

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** The next open replaces a stored database older than version with a fresh copy from assets. */
    public void setForcedUpgrade(int version) {
        mForcedUpgradeVersion = version;
    }

    /**
     * Opens the database once and keeps it open until close(). A missing file, or one whose stored
     * version is below the forced-upgrade version, is copied from assets; a kept file of another
     * version goes through onUpgrade. The requested version is then stored.
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        if (mDatabase != null) {
            return mDatabase;
        }
        File file = mContext.getDatabasePath(mName);
        SQLiteDatabase db = null;
        if (file.exists()) {
            db = SQLiteDatabase.openOrCreateDatabase(file, mFactory);
            if (db.getVersion() < mForcedUpgradeVersion) {
                db.close();
                db = null;
                mContext.deleteDatabase(mName);
            }
        }
        if (db == null) {
            copyDatabaseFromAssets(file);
            db = SQLiteDatabase.openOrCreateDatabase(file, mFactory);
        } else if (db.getVersion() != mNewVersion) {
            onUpgrade(db, db.getVersion(), mNewVersion);
        }
        db.setVersion(mNewVersion);
        mDatabase = db;
        return db;
    }

    /**
     * The library falls back to a read-only open when the writable one fails; this stub has no
     * such fallback.
     */
    public SQLiteDatabase getReadableDatabase() {
        return getWritableDatabase();
    }

    public synchronized void close() {
        if (mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }
    }

    private void copyDatabaseFromAssets(File file) {
        file.getParentFile().mkdirs();
        try {
            // open(), not openFd(): the asset may be stored compressed
            InputStream in = mContext.getAssets().open("databases/" + mName);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            throw new SQLiteException("Missing databases/" + mName + " file in assets", e);
        }
    }
}
