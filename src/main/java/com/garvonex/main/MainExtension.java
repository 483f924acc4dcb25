/*
 * Activity base that, on creation, splits its own versionCode into app, database and minor parts
 * and compares them with the versions stored in shared preferences. It then either restores the
 * previous state from the saved Bundle, or opens the database through DBAccess and syncs installed
 * language packs. When the stored versions differ from the installed app, it exports the vocab
 * status rows to a file, forces a database upgrade and imports those rows back. setupLanPacks
 * walks a language's package rows, checking each pack's install, signature and version, then
 * imports its data files or marks it removed. Most state lives in public static fields, which
 * persist across activity instances in the same process.
 */
package com.garvonex.main;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.garvonex.R;
import com.garvonex.classes.App;
import com.garvonex.classes.CursorPersist;
import com.garvonex.classes.DBAccess;
import com.garvonex.classes.Utils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import net.sqlcipher.database.SQLiteDatabase;

public class MainExtension extends AppCompatActivity {

    /**
     * Keys for the saved-instance Bundle; onCreate reads LANG_ID, CAT_ID, CAT_NAME and WORD_LIST
     * back from it.
     */
    public static final String SEARCH_STRING = "searchString";
    public static final String WORD_LIST = "wordlist";
    public static final String POSITION = "position";
    public static final String PAGE_TYPE = "pagetype";
    public static final String SEARCH_STATUS = "searchStatus";
    public static final String CAT_ID = "catId";
    public static final String SAV_CAT_ID = "catSavId";
    public static final String COUNT = "count";
    public static final String CAT_NAME = "catName";
    public static final String CURSOR_POS = "cursorpos";
    public static final String LANG_ID = "langId";
    public static String PACKAGE_NAME;
    public static String CurrCatid;
    public static String CurrCatName;
    public static String savCatId;
    public static String currLanguageId;
    /**
     * Defaults only; onCreate replaces both with the values stored in preferences before any
     * comparison.
     */
    public static int DATABASE_VERSION = 1;
    public static int APP_VERSION = 1;
    public static Boolean CATEGORY_ACTIVE;
    public static DBAccess db;
    public static String[] wordArray;
    /**
     * Filled by getPackVersion and getAppVersion from a versionCode split as major * 10000 + data
     * * 100 + minor.
     */
    public static Integer packVersion;
    public static Integer packDataVersion;
    public static Integer appVersion;
    public static Integer packMinVersion;
    public static Integer appDBVersion;
    public static Integer appMinVersion;
    public Cursor cat_cursor;
    public SharedPreferences prefs;
    CursorPersist pCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PACKAGE_NAME = App.getAppContext().getPackageName();
        // Retrieve previous volatile mem objects
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        pCursor = CursorPersist.getInstance(this);
        currLanguageId = App.getResourcesStatic().getString(R.string.language);
        DATABASE_VERSION = prefs.getInt("DatabaseVersion", 1);
        // The AppVersion default is 2, unlike the DatabaseVersion default of 1, so a first run
        // compares against app major version 2.
        APP_VERSION = prefs.getInt("AppVersion", 2);
        CATEGORY_ACTIVE = prefs.getBoolean("catMode", true);
        // Must run before the restore check below, which compares against appDBVersion and
        // appVersion.
        getAppVersion();
        MainActivity.isDebuggable = (0 != (this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        // State is restored only when the database is still open in this process and the stored
        // versions still match the installed app; otherwise (a new process, or any version
        // mismatch) the full setup path runs.
        if (savedInstanceState != null && db != null && DATABASE_VERSION == appDBVersion && APP_VERSION >= appVersion) {
            currLanguageId = savedInstanceState.getString(LANG_ID);
            get_cats_data(CATEGORY_ACTIVE);
            CurrCatid = savedInstanceState.getString(CAT_ID);
            CurrCatName = savedInstanceState.getString(CAT_NAME);
            wordArray = savedInstanceState.getStringArray(WORD_LIST);
            CATEGORY_ACTIVE = prefs.getBoolean("catMode", true);
        } else {
            SQLiteDatabase.loadLibs(this);
            if (DATABASE_VERSION == appDBVersion && APP_VERSION >= appVersion) {
                // DBAccess receives a combined version; for database version 3 and app version 2
                // it is 3 + 100 * 2 = 203.
                db = new DBAccess(this, DATABASE_VERSION + 100 * APP_VERSION);
                get_cats_data(CATEGORY_ACTIVE);
                setupLanPacks(currLanguageId);
            } else {
                Utils.log("Main", " DB Changed");
                // The new versions are saved first, so the next launch takes the matching-version
                // path even though this run rebuilds the database.
                prefs.edit().putInt("DatabaseVersion", appDBVersion).commit();
                prefs.edit().putInt("AppVersion", appVersion).commit();
                db = new DBAccess(this, (DATABASE_VERSION) + 100 * APP_VERSION);
                String exportStatusPath = this.getApplicationInfo().dataDir + "/databases/" + PACKAGE_NAME + "status_export";
                // Writes the current vocab status rows to a tab-delimited file in the app's
                // databases directory before the forced upgrade, so the learned and seen flags can
                // be reloaded afterwards.
                Utils.exportCursorToTabDelimFile(db.getVocabStatus(currLanguageId), exportStatusPath);

                db.close();
                db.setForcedUpgrade(appDBVersion + 100 * appVersion); //force onUpgraded to be called
                try {

                    // Reads the file written above back into vocab_pack_status; the PACKAGE_NAME
                    // and "status_export" pair names the same exported file.
                    db.importTabDelimFileToDB(this, PACKAGE_NAME, "status_export", "vocab_pack_status", "word_id,lang_id,word_seen_flag,word_seen_date,word_learned_flag, word_learned_date,word_check_date,word_check_flag,word_last_seen_date,word_last_checked_date,word_correct_flag,word_correct_date,type", false);
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Category data and packs are reloaded only after the import, so both use the
                // rebuilt database.
                get_cats_data(CATEGORY_ACTIVE);
                setupLanPacks(currLanguageId);
                DATABASE_VERSION = appDBVersion;

            }
            // The first category row supplies the defaults when no current category has been saved
            // in preferences yet.
            cat_cursor.moveToFirst();
            CurrCatid = prefs.getString("CurrCatid", cat_cursor.getString(cat_cursor.getColumnIndex("cat_id")));
            CurrCatName = prefs.getString("CurrCatName", cat_cursor.getString(cat_cursor.getColumnIndex("Category")));
            // Records the current time for the current category in the database on every fresh
            // setup path.
            db.updateTrackingDate(CurrCatid, System.currentTimeMillis(), CATEGORY_ACTIVE);
            pCursor.setCreditsCursor(cat_cursor);
        }
    }

    private void get_cats_data(Boolean cat_mode) {
        // Phrase categories are loaded when category mode is off, plain categories when it is on.
        if (!cat_mode)
            cat_cursor = db.getPhraseCats(currLanguageId);
        else
            cat_cursor = db.getCats(currLanguageId);
    }

    public void setupLanPacks(String lanId) {
        String com_package_name;
        String lan_pack_id;
        Integer pack_active;
        Cursor cursor1;
        boolean packfound = false;
        Utils.log("Main Pack install", "Setup Lan Packs");
        cursor1 = db.getPackages(lanId);
        // Positions before the first row so that the moveToNext loop visits every row, including
        // the first.
        cursor1.moveToPosition(-1);
        String appSig = "N";
        while (cursor1.moveToNext()) {
            com_package_name = cursor1.getString(cursor1.getColumnIndex("com_package_name"));
            lan_pack_id = cursor1.getString(cursor1.getColumnIndex("lan_pack_id"));
            pack_active = cursor1.getInt(cursor1.getColumnIndex("pack_active"));
            String lan_pack_desc = cursor1.getString(cursor1.getColumnIndex("lan_pack_desc"));
            String lang = cursor1.getString(cursor1.getColumnIndex("Language"));
            String sig = cursor1.getString(cursor1.getColumnIndex("signature"));
            // The row with lan_pack_id "0" only sets appSig; rows read before it are judged with
            // the default "N" and therefore take the removal branch.
            if (lan_pack_id.equals("0")) {
                appSig = Utils.checkAppSignature(this, com_package_name, sig);
                continue;
            }
            if (!isAppInstalled(com_package_name) || !appSig.equals("Y")) {
                // A pack already flagged -1 is skipped, so removal work happens only once per
                // pack.
                if (pack_active == -1) continue;
                Utils.log("Main Ext Pack being Removed", com_package_name);
                db.updatePackageFlag(lanId, lan_pack_id, -1);
                // A removed pack may have owned the current category, so the selection is reset to
                // the first category and saved.
                cat_cursor.moveToFirst();
                CurrCatid = cat_cursor.getString(cat_cursor.getColumnIndex("cat_id"));
                CurrCatName = cat_cursor.getString(cat_cursor.getColumnIndex("Category"));
                prefs.edit().putString("CurrCatid", CurrCatid).commit();
                prefs.edit().putString("CurrCatName", CurrCatName).commit();
                Utils.log("Main Ext", lang + " " + lan_pack_desc + " " + App.getResourcesStatic().getString(R.string.lan_pack_removed));
                continue;

            } else {
                packfound = true;
                Utils.logNew("Main ext - Pack Found", com_package_name);
                    // Sets the static packVersion, packDataVersion and packMinVersion, which the
                    // comparisons below read.
                    getPackVersion(com_package_name);
                    if (appVersion == packVersion) { // compare app version number with package installed

                        db.updateFreePackagePack(lanId, com_package_name);
                        Utils.log("Main Ext Versions ", pack_active + ":" + packDataVersion + ":" + appDBVersion);
                        // Data is reimported when the pack was previously removed, when its stored
                        // data version differs from the installed pack's, or when the database
                        // version changed.
                        if (pack_active == -1 || (pack_active != packDataVersion ||DATABASE_VERSION!=appDBVersion)) {
                            Utils.log("Adding Pack", com_package_name);
                            if (Utils.verifyInstaller(this, com_package_name) && Utils.checkAppSignature(this, com_package_name, sig).equals("Y")) {
                                // Old phrase cross-references for the language are removed before
                                // the pack files are imported again.
                                db.removePhraseXrefData(lanId);
                                // The pack flag is set to the data version only if every import
                                // succeeded; otherwise it keeps its old value and is retried on a
                                // later run.
                                if (insertOrUpdatePackageData(com_package_name))
                                    db.updatePackageFlag(lanId, lan_pack_id, packDataVersion);
                                Utils.log("Main Ext", lang + " " + lan_pack_desc + " " + App.getResourcesStatic().getString(R.string.lan_pack_installed));
                            }
                        }
                    } else {
                        // The side with the lower major version gets the update prompt: the app
                        // itself when it is older, otherwise the pack.
                        if (appVersion<packVersion)
                            Utils.showUpdate(this,PACKAGE_NAME);
                        else
                            Utils.showUpdate(this,com_package_name);
                        // A version mismatch stops the loop, so packs in later rows are not
                        // processed in this run.
                        break;
                    }
            }
        }
        cursor1.close();
        // With no usable pack installed, the app's own package is passed to updateFreePackagePack.
        if (!packfound) {
            db.updateFreePackagePack(lanId, App.getAppContext().getPackageName());
        }
    }

    private boolean insertOrUpdatePackageData(String com_package_name) {
        try {
            // Each table is loaded from the pack package's file with the given suffix, in a fixed
            // column order; any failure is logged and returns false, so later files in the same
            // try block are skipped and the pack is not recorded as installed.
            db.importTabDelimFileToDB(this, com_package_name, ".enc", "vocab", "word_id, type_id, Origin,  image_url, credit_name, credit_url, Credit_Type, Special_Order, cap_flag, ext_id1,ext_id2, vocab1,vocab2", true);
            db.importTabDelimFileToDB(this, com_package_name, "_vp.enc", "vocab_pack", "word_id, lang_id, lan_pack_id,  Translation,soundfile, gender_id, Pronounciation, Literal, Connector, Note, Visualisation, Illustration_url, link_id, tip_id, ext_id1,ext_id2,vocab_pack1,vocab_pack2", true);
            db.importTabDelimFileToDB(this, com_package_name, "_p.enc", "phrases", "phrase_id, phrase_origin, image_url, credit_name, credit_url, filter, free", true);
            db.importTabDelimFileToDB(this, com_package_name, "_lp.enc", "lan_phrases", "lang_id,phrase_id,phrase_trans,phrase_literal,phrase_fav,phrase_notes,phrase_soundfile", true);
            db.importTabDelimFileToDB(this, com_package_name, "_lpx.enc", "lan_phrases_vocab_xref", "phrase_word_xref_id,lang_id,phrase_id,word_id,phrase_word_order", true);
            return true;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = true;
        try {
            // Only the lookup's success matters; NameNotFoundException marks the package as not
            // installed.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    private void getPackVersion(String com_package_name) {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(com_package_name, 0);
            // For a versionCode of 20315: major 20315 / 10000 = 2, data (20315 - 20000) / 100 = 3,
            // minor 20315 - 20000 - 300 = 15.
            packVersion = packInfo.versionCode / 10000;
            packDataVersion = (packInfo.versionCode - packVersion * 10000) / 100;
            packMinVersion = (packInfo.versionCode - packVersion * 10000 - packDataVersion * 100);
            Utils.logNew("Main Pack Version ", packVersion + ":" + packDataVersion + ":" + packMinVersion);

        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure the static pack version fields keep their previous values.
            e.printStackTrace();
        }
    }

    private void getAppVersion() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            appVersion = packInfo.versionCode / 10000;
            // The middle two digits are the database version compared with the stored
            // DatabaseVersion preference; for a versionCode of 20315 it is 3.
            appDBVersion = (packInfo.versionCode - appVersion * 10000) / 100;
            appMinVersion = (packInfo.versionCode - appVersion * 10000 - appDBVersion * 100);
            Utils.logNew("Main App Version ", appVersion + ":" + appDBVersion + ":" + appMinVersion);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


}
