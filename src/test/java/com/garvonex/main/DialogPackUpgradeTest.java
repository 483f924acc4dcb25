/*
 * Robolectric tests that start MainActivity and exercise its options-menu dialogs, its
 * language-pack check and import, its database upgrade and its tab-delimited file import, then
 * check Utils.dialog's views, the started intents and rows read back with raw SQL. installPack
 * fakes an installed pack. It pads five tab-delimited rows with row, encrypts them with AES under
 * DBAccess.DTC, zips them as assets into a cache file and registers that file in the shadow
 * PackageManager with a version code, installer and signature. Tests install a pack before start
 * or before an explicit setupLanPacks call. count and packFlag use the static MainActivity.db, so
 * they need start to have run first.
 */
package com.garvonex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import com.garvonex.R;
import com.garvonex.classes.DBAccess;
import com.garvonex.classes.Utils;

import net.sqlcipher.SQLException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * start, controller, prefs, idle and click are not declared here; they come from AppTest.
 */
public class DialogPackUpgradeTest extends AppTest {

    /**
     * The asset entries in installPack are named with this package plus a suffix, and the pack's
     * market link in the update dialog ends with it.
     */
    private static final String PACK = "com.app.garvonex.malaypack1";
    /** The certificate bytes "garvonex-release", whose Base64 SHA-1 the lan_packs rows store. */
    private static final Signature RELEASE = new Signature("676172766f6e65782d72656c65617365");

    @Test
    public void menuOpensAboutSupportCreditsAndGoPro() {
        MainActivity activity = start(true);
        ShadowActivity shadow = Shadows.shadowOf(activity);
        choose(activity, 1);
        assertEquals("Version 3.10.66", text(R.id.tvDialogVer));
        closesWith(R.id.buttonAboutOk);
        choose(activity, 2);
        assertEquals("Version 3.10.66", text(R.id.tvDialogVer));
        closesWith(R.id.buttonAboutOk);
        choose(activity, 3);
        ListView credits = Utils.dialog.findViewById(R.id.pclv);
        // one row per word of the list's cursor
        assertEquals(MainActivity.db.getCatVocab(MainActivity.CurrCatid, MainActivity.currLanguageId).getCount(), credits.getCount());
        // Clicking credits row 1 opens a view intent for that row's source link, read back as the
        // next started activity.
        credits.performItemClick(credits.getAdapter().getView(1, null, credits), 1, 0);
        assertEquals("https://example.com/pictures", shadow.getNextStartedActivity().getDataString());
        closesWith(R.id.button10);
        choose(activity, 4);
        click(Utils.dialog.findViewById(R.id.buttonGoPro));
        assertEquals("market://details?id=com.app.garvonex.malaypro", shadow.getNextStartedActivity().getDataString());
        closesWith(R.id.buttonNotNow);
        choose(activity, 5);
        assertEquals(IntroTabsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void installedPackIsImportedAndShown() throws Exception {
        // Version 31201, the store installer and the release signature are the combination the
        // later tests vary one at a time; here the pack is accepted.
        installPack(31201, "com.android.vending", RELEASE);
        MainActivity activity = start(true);
        assertEquals(12, packFlag());
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(12, list.getCount());
        TextView origin = list.getChildAt(0).findViewById(R.id.origin);
        assertEquals("Asian elephant", origin.getText().toString());
        // The _lpx row written by installPack links phrase 10 to word 11, so the cross-reference
        // table must now hold exactly that pair.
        assertEquals(1, count("select * from lan_phrases_vocab_xref where phrase_id = 10 and word_id = 11"));
    }

    @Test
    public void upgradeKeepsLearnedAndSeenFlags() {
        start(true);
        MainActivity.db.updateLearnedFlag("3", "3", true, true);
        MainActivity.db.updateSeenFlag("4", "3", true);
        MainActivity.db.getWritableDatabase().execSQL("update vocab set Origin = 'Old' where word_id = 1");
        // The activity is torn down before the version preference changes, so the second start
        // reads the lowered value from scratch.
        controller.pause().stop().destroy();
        prefs.edit().putInt("DatabaseVersion", 9).commit();
        start(true);
        assertEquals(10, prefs.getInt("DatabaseVersion", 0));
        assertEquals(1, count("select * from vocab where word_id = 1 and Origin = 'Cat'"));
        assertEquals(1, count("select * from vw_vocab_final_cats where cat_id = 1 and word_id = 3 and word_learned_flag = 1"));
        assertEquals(1, count("select * from vw_vocab_final_cats where cat_id = 1 and word_id = 4 and word_seen_flag = 1"));
    }

    @Test
    public void importTurnsEmptyFieldsToNullDoublesQuotesAndFillsTheType() throws Exception {
        MainActivity activity = start(true);
        String dir = activity.getApplicationInfo().dataDir + "/databases/rules";
        // Row 40 has empty fields and 'phrase' in its last column; row 41 leaves the last column
        // empty. The asserts expect empty fields stored as NULL and a missing type filled with
        // 'vocab'.
        write(dir + "_status", "40\t3\t\t\t1\t5\t\t\t\t\t\t\tphrase\n41\t3\t1\t7\t\t\t\t\t\t\t\t\n");
        MainActivity.db.importTabDelimFileToDB(activity, "rules", "_status", "vocab_pack_status", DBAccess.vocabStatusColumns, false);
        assertEquals(1, count("select * from vocab_pack_status where word_id = 40 and type = 'phrase' and word_seen_flag is null and word_learned_flag = 1"));
        assertEquals(1, count("select * from vocab_pack_status where word_id = 41 and type = 'vocab' and word_seen_flag = 1"));
        write(dir + "_vocab", "42\tO'Brien's cat\n");
        // The single quotes in the file must reach the table intact; the check query doubles them
        // only because they sit inside an SQL literal.
        MainActivity.db.importTabDelimFileToDB(activity, "rules", "_vocab", "vocab", "word_id, Origin", false);
        assertEquals(1, count("select * from vocab where word_id = 42 and Origin = 'O''Brien''s cat'"));
    }

    @Test
    public void packBranches() throws Exception {
        // A non-first category is saved before start, so the reset to "1" caused by the missing
        // pack can be seen.
        prefs.edit().putString("CurrCatid", "2").putString("CurrCatName", "Food and Drink").commit();
        MainActivity activity = start(true);
        // not installed: flagged -1, category reset to the first
        assertEquals(-1, packFlag());
        assertEquals("1", MainActivity.CurrCatid);
        assertEquals("1", prefs.getString("CurrCatid", null));
        // major version differs: the update dialog names the older side
        installPack(21201, "com.android.vending", RELEASE);
        // Language id 3 is the one packFlag queries.
        activity.setupLanPacks("3");
        assertTrue(Utils.dialog.isShowing());
        assertEquals(activity.getString(R.string.app_update_lan_pack_heading), text(R.id.tvDialogCR));
        click(Utils.dialog.findViewById(R.id.buttonGoPro));
        assertEquals("market://details?id=" + PACK, Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
        // With 21201 the heading asks to update the pack; with 41201 it asks to update the app.
        installPack(41201, "com.android.vending", RELEASE);
        activity.setupLanPacks("3");
        assertEquals(activity.getString(R.string.app_update_app_heading), text(R.id.tvDialogCR));
        // same major, but another installer or another signature: nothing imported
        installPack(31201, "com.other.store", RELEASE);
        activity.setupLanPacks("3");
        installPack(31201, "com.android.vending", new Signature("0102"));
        activity.setupLanPacks("3");
        assertEquals(-1, packFlag());
        assertEquals(0, count("select * from vocab where Origin = 'Asian elephant'"));
    }

    /**
     * A fresh menu is filled through onCreateOptionsMenu, and only the group-1 entry with the
     * given id is selected; an id with no match selects nothing. The idle lets the resulting
     * dialog or intent appear.
     */
    private static void choose(MainActivity activity, int id) {
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.pager)).getMenu();
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getGroupId() == 1 && item.getItemId() == id) {
                activity.onOptionsItemSelected(item);
            }
        }
        idle();
    }

    private static String text(int id) {
        return ((TextView) Utils.dialog.findViewById(id)).getText().toString();
    }

    /**
     * The dialog must be showing before the click and gone after it.
     */
    private static void closesWith(int buttonId) {
        assertTrue(Utils.dialog.isShowing());
        click(Utils.dialog.findViewById(buttonId));
        assertFalse(Utils.dialog.isShowing());
    }

    /**
     * Returns the row count of any query and closes the cursor before returning.
     */
    private static int count(String sql) {
        Cursor cursor = MainActivity.db.getReadableDatabase().rawQuery(sql, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    /**
     * Reads pack_active for language 3, pack 1. moveToFirst's result is not checked, so the row is
     * expected to exist.
     */
    private static int packFlag() {
        Cursor cursor = MainActivity.db.getReadableDatabase().rawQuery(
                "select pack_active from lan_packs where lang_id = 3 and lan_pack_id = 1", null);
        cursor.moveToFirst();
        int flag = cursor.getInt(0);
        cursor.close();
        return flag;
    }

    private static void write(String path, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(path);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /** Row with tabs added up to the given number of fields. */
    private static String row(String fields, int n) {
        // A limit of -1 keeps trailing empty fields in the count. For example, "a\tb" with n = 4
        // splits into 2 fields, so two tabs are added to give "a\tb\t\t\n".
        while (fields.split("\t", -1).length < n) {
            fields += "\t";
        }
        return fields + "\n";
    }

    /**
     * Installs pack 1 as an app package: its version code, installer and signature; its five
     * files encrypted in its assets. The app itself is signed with the release certificate.
     */
    private static void installPack(int versionCode, String installer, Signature signature) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // The pairs are asset-name suffix and plain row, padded to 13, 18, 7, 7 and 5 fields.
        String[][] files = {{".enc", row("11\t\tAsian elephant\timages/elephant.png", 13)},
                {"_vp.enc", row("11\t3\t1\tGajah\tgajah.mp3", 18)},
                {"_p.enc", row("10\tBig elephant\timages/p_big_elephant.png\t\t\t\t1", 7)},
                {"_lp.enc", row("3\t10\tGajah besar\t\t\t\tgajah_besar.mp3", 7)},
                {"_lpx.enc", row("30\t3\t10\t11\t1", 5)}};
        // Plain "AES" uses the provider's default mode and padding, under the same key the app
        // reads with.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DBAccess.DTC.getBytes(), "AES"));
        // The file name is built from version code and installer.
        // packWhoseFilesCannotBeReadIsNotRecordedAsInstalled rebuilds
        // "31201com.android.vending.apk" to overwrite it.
        File apk = new File(app.getCacheDir(), versionCode + installer + ".apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        for (String[] file : files) {
            zip.putNextEntry(new ZipEntry("assets/" + PACK + file[0]));
            zip.write(cipher.doFinal(file[1].getBytes("UTF-8")));
        }
        zip.close();
        PackageInfo info = new PackageInfo();
        info.packageName = PACK;
        info.versionCode = versionCode;
        info.signatures = new Signature[]{signature};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACK;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        Shadows.shadowOf(pm).installPackage(info);
        pm.setInstallerPackageName(PACK, installer);
        // The app's own package gets the release signature too, so the pack's signature can be
        // compared against the app's.
        Shadows.shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{RELEASE};
    }

    @Test
    public void upgradeWhoseStatusCannotBeSavedStillStarts() {
        MainActivity activity = start(true);
        MainActivity.db.updateLearnedFlag("3", "3", true, true);  // a status row to save
        controller.pause().stop().destroy();
        File export = new File(activity.getApplicationInfo().dataDir + "/databases/" + MainActivity.PACKAGE_NAME + "status_export");
        export.delete();
        export.mkdir();  // a folder where the status file should go
        prefs.edit().putInt("DatabaseVersion", 9).commit();
        start(true);
        assertEquals(10, prefs.getInt("DatabaseVersion", 0));
        assertEquals(1, count("select * from vocab where word_id = 1 and Origin = 'Cat'"));
    }

    @Test
    public void importStoppedByABadLineLeavesTheDatabaseFree() throws Exception {
        MainActivity activity = start(true);
        String dir = activity.getApplicationInfo().dataDir + "/databases/rules";
        // Three fields against vocabStatusColumns must make the import throw SQLException.
        write(dir + "_status", "40\t3\t1\n");
        try {
            MainActivity.db.importTabDelimFileToDB(activity, "rules", "_status", "vocab_pack_status", DBAccess.vocabStatusColumns, false);
            fail();
        } catch (SQLException expected) {
        }
        // After the failed import, a seen-flag write on another thread has to finish within five
        // seconds. Making the thread a daemon keeps a stuck write from holding the test JVM open.
        Thread other = new Thread(() -> MainActivity.db.updateSeenFlag("4", "3", true));
        other.setDaemon(true);
        other.start();
        other.join(5000);
        assertFalse(other.isAlive());
    }

    @Test
    public void packWhoseFilesCannotBeReadIsNotRecordedAsInstalled() throws Exception {
        installPack(31201, "com.android.vending", RELEASE);
        // The pack's apk is overwritten with a zip holding only an unrelated entry, so none of the
        // five encrypted assets can be found.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "31201com.android.vending.apk")));
        zip.putNextEntry(new ZipEntry("assets/none"));
        zip.close();
        start(true);
        assertEquals(0, packFlag());  // as before, so the next start imports it again
    }
}
