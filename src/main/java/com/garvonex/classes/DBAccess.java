/*
 * Reads and writes the learning data of a language app in an encrypted SQLite database opened
 * through an asset helper. Most methods open the database on each call and build a WHERE clause by
 * joining caller strings into SQL. Readers query views and return a cursor already moved to its
 * first row. Writers keep one row per word, language and type in vocab_pack_status: they update
 * it, and insert it when no row matched. Two import routines load data from asset or storage
 * files, either tab-delimited rows or SQL statements split on semicolons.
 */
package com.garvonex.classes;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class DBAccess  extends SQLiteAssetHelper {

	/**
	 * Database name passed to the superclass constructor; the helper opens the database under this
	 * name.
	 */
	private static final String DATABASE_NAME = "indoglyphsenc";
	private static final String DATABASE_PASSWORD = "YOUR_DB_PASSWORD";
	/**
	 * Holds 13 column names with type last; passed as the columns to importTabDelimFileToDB, a row
	 * of 12 tab fields gets 'vocab' added as its type.
	 */
	public static final String vocabStatusColumns = "word_id,lang_id,word_seen_flag,word_seen_date,word_learned_flag, word_learned_date,word_check_date,word_check_flag,word_last_seen_date,word_last_checked_date,word_correct_flag,word_correct_date,type";
	/**
	 * Its bytes, in the platform default charset, become the AES key in importTabDelimFileToDB;
	 * AES accepts only 16, 24 or 32 key bytes, and Cipher.init throws InvalidKeyException for any
	 * other length.
	 */
	public static final String DTC = "YOUR_AES_KEY_16B";


	/**
	 * db_version goes to the helper, which compares it with the version stored in the database; a
	 * higher value is what leads to onUpgrade.
	 */
	public DBAccess(Context context, int db_version) {
		super(context, DATABASE_NAME, DATABASE_PASSWORD, null, db_version);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs the new version, so raising db_version changes no table or view here.
		Utils.logNew("Database Upgrade",String.valueOf(newVersion));
	}

	public void updatePackageFlag(String lang_id, String package_id, Integer active) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("pack_active", active);
		// Sets pack_active on the single pack row for this language and pack id; lang_id and
		// package_id are joined into the SQL as they stand, so they must be numeric text.
		db.update("lan_packs", values, "lang_id = " + lang_id + " and lan_pack_id = " + package_id, null);

	}


	public void updateFreePackagePack(String lang_id, String file_name) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("com_package_name", file_name);
		// Pack id 0 is the row this method treats as the free pack, and only its com_package_name
		// changes.
		db.update("lan_packs", values, "lang_id = " + lang_id + " and lan_pack_id = 0", null);

	}

	public void removePackageData(String lang_id, String package_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Deletes the vocab_pack rows of one pack and leaves its lan_packs row and any status rows
		// alone.
		db.delete("vocab_pack", "lang_id = " + lang_id + " and lan_pack_id = " + package_id, null);
		return;
	}

	public void removePhraseXrefData(String lang_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Deletes every phrase-to-word link of the language, so getPhraseWordIds returns nothing
		// for its phrases until the links are loaded again.
		db.delete("lan_phrases_vocab_xref", "lang_id = " + lang_id, null);
		return;
	}


	public void updateCheckFlag(String word_id, String lang_id, Integer word_check_flag) {
		SQLiteDatabase db = this.getWritableDatabase();
		// One timestamp in milliseconds is used for both the check date and the last-checked date,
		// so the two stay equal after a check.
		long check_time = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("word_check_flag", word_check_flag);
		values.put("word_check_date", check_time);
		values.put("word_last_checked_date", check_time);
		String where = "word_id = " + word_id + " and lang_id = " + lang_id + " and type = 'vocab'";
		Integer success = db.update("vocab_pack_status", values, where, null);
		success = db.update("vocab_pack_status", values, where, null);
		// Nothing matched, so a new status row is inserted, typed 'vocab' as the update expects.
		if(success == 0) {
			values.put("word_id", word_id);
			values.put("lang_id", lang_id);
			values.put("type", "vocab");
			db.insert("vocab_pack_status", null, values);
		}
	}

	public void updateSeenFlag(String word_id, String lang_id, Boolean vocab) {
		// Same update-then-insert pattern as updateCheckFlag, but the type is chosen by the vocab
		// argument; a null Boolean throws NullPointerException when it is unboxed for the
		// comparison.
		SQLiteDatabase db = this.getWritableDatabase();
		long check_time = System.currentTimeMillis();
		Integer success;
		String type;
		if (vocab == false) {
			type = "phrase";
		} else {
			type = "vocab";
		}
		ContentValues values = new ContentValues();
		// Seen is always set to 1 here; clearing it happens only in updateLearnedFlag or
		// clearAllFlags.
		values.put("word_seen_flag", 1);
		values.put("word_seen_date", check_time);
		values.put("word_last_seen_date", check_time);
		// The type literal keeps vocab and phrase rows with the same word_id and lang_id separate.
		String where = "word_id = " + word_id + " and lang_id = " + lang_id + " and type = '" + type + "'";
		success = db.update("vocab_pack_status", values, where, null);
		// When no row matched, the key columns are added to the same ContentValues, so the
		// inserted row carries the seen fields as well.
		if(success == 0) {
			values.put("word_id", word_id);
			values.put("lang_id", lang_id);
			values.put("type", type);
			db.insert("vocab_pack_status", null, values);
		}
	}

	public void updateTrackingDate(String cat_id, long tracking_date,Boolean vocab) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("tracking_date", tracking_date);
		String where;
		String table;
		// Vocab categories live in category under cat_id and phrase categories in phrase_category
		// under phrase_cat_id; cat_id fills whichever key applies.
		if (vocab == true) {
			where = "cat_id = " + cat_id;
			table = "category";
		} else {
			where = "phrase_cat_id = " + cat_id;
			table = "phrase_category";
		}
		// No insert follows, so a category id with no row is left unchanged without an error.
		db.update(table, values, where, null);

	}

	public void updateLearnedFlag(String word_id, String lang_id, Boolean word_learned_flag,Boolean vocab) {
		SQLiteDatabase db = this.getWritableDatabase();
		long check_time = System.currentTimeMillis();
		Integer success;
		Utils.logNew("ID = ", word_id);
		String type;
		if (vocab == false) {
			type = "phrase";
		} else {
			type = "vocab";
		}
		ContentValues values = new ContentValues();
		// Marking learned stamps the learned date and nulls the check and seen fields, so the word
		// drops out of seen-based queries such as getCatVocabSeenOrLearned unless the learned flag
		// is set.
		if(word_learned_flag == true) {
			values.put("word_learned_flag", 1);
			values.put("word_learned_date", check_time);
			values.putNull("word_check_flag");
			values.putNull("word_check_date");
			values.putNull("word_seen_flag");
			values.putNull("word_seen_date");
		} else {
			// Unmarking nulls only the learned fields, so getCatVocab again sorts the word with
			// the unlearned rows, whose null flags come first.
			values.putNull("word_learned_flag");
			values.putNull("word_learned_date");
		}
		String where = "word_id = " + word_id + " and lang_id = " + lang_id + " and type = '" + type + "'";
		success = db.update("vocab_pack_status", values, where, null);
		// On insert the row also gets the nulls written above, so a new row starts with only the
		// learned state set.
		if(success == 0) {
			values.put("word_id", word_id);
			values.put("lang_id", lang_id);
			values.put("type", type);
			db.insert("vocab_pack_status", null, values);
		}

	}

	public void clearAllFlags(String word_id, String lang_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// No type filter here, so both the vocab row and the phrase row for the word and language
		// are deleted.
		String where = "word_id = " + word_id + " and lang_id = " + lang_id;
		db.delete("vocab_pack_status", where, null);
	}

	/**
	 * Builds a comma-separated list of bind markers; for len 3 the builder is sized 2*3-1=5 and
	 * returns "?,?,?". A len below 1 throws instead of returning an empty list.
	 */
	String makePlaceholders(int len) {
		if (len < 1) {
			throw new RuntimeException("No placeholders");
		} else {
			StringBuilder sb = new StringBuilder(len * 2 - 1);
			sb.append("?");
			for (int i = 1; i < len; i++) {
				sb.append(",?");
			}
			return sb.toString();
		}
	}

	public Cursor getActionMenu() {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder queryBuilder_Action_Menu = new SQLiteQueryBuilder();
		// The whole select list is one string passed as a single array entry; the query builder
		// joins the entries with commas, so the string is used as written.
		String sqlSelectAction_Menu = "_id, menu_text,menu_icon";
		queryBuilder_Action_Menu.setTables("action_menu");

		Cursor cursor_Menu = queryBuilder_Action_Menu.query(db,
				new String[] {sqlSelectAction_Menu},
				null, null, null, null, null);
		// Every reader in this class positions its cursor on the first row before returning it; on
		// an empty result moveToFirst returns false and there is no row to read, so callers should
		// check the count.
		cursor_Menu.moveToFirst();
		return cursor_Menu;
	}

	public Cursor getPackages(String lang_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qbPacks = new SQLiteQueryBuilder();
		String sqlSelectPacks = "lang_id,lan_pack_id,pack_active,com_package_name,lan_pack_desc,Language,signature";
		String sqlWherePacks = "lang_id = " + lang_id;
		qbPacks.setTables("vw_lan_packs");
		Cursor cursor_lanPacks = qbPacks.query(db, new String[] {sqlSelectPacks},
				sqlWherePacks, null, null, null, "lang_id, lan_pack_id");
		cursor_lanPacks.moveToFirst();
		return cursor_lanPacks;
	}

	public Cursor getIntroInfo(String lang_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qbLangInfo = new SQLiteQueryBuilder();
		String sqlSelectLangInfo = "screen_id,heading,body" +
				",footing,extra,instruction,image_url1,image_url,website,word_id";
		String sqlWhereLangInfo = "lang_id = " + lang_id;
		qbLangInfo.setTables("vw_intro_info");
		Cursor cursor_langInfo = qbLangInfo.query(db, new String[] {sqlSelectLangInfo},
				sqlWhereLangInfo, null, null, null, null);
		cursor_langInfo.moveToFirst();
		return cursor_langInfo;
	}

	public Cursor getCats(String lang_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qbCats = new SQLiteQueryBuilder();
		// The constant 0 aliased as _id gives each row the _id column that Android cursor adapters
		// require; every row has the same value. Rows with a null lang_id are shared and are
		// returned for every language.
		String sqlSelectCats = "0 _id, cat_id,Category,Category_Desc,image_url,credit_name,credit_url,credit_name,credit_url,cat_count,learned_count,image_pack_url";
		String sqlWhereCats = "lang_id = " + lang_id + " or lang_id is null";
		qbCats.setTables("vw_category_count");
		Cursor cursor_cats = qbCats.query(db, new String[] {sqlSelectCats},
				sqlWhereCats, null, null, null, null);
		cursor_cats.moveToFirst();
		return cursor_cats;
	}

	public Cursor getPhraseCats(String lang_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qbCats = new SQLiteQueryBuilder();
		// Phrase category columns are aliased to the names getCats uses, so the same row-reading
		// code can handle either cursor.
		String sqlSelectCats = "0 _id, phrase_cat_id as cat_id,phrase_category as Category,phrase_cat_desc as Category_Desc,image_url,credit_name,credit_url,cat_count,learned_count,image_pack_url";
		String sqlWhereCats = "lang_id = " + lang_id + " or lang_id is null";
		qbCats.setTables("vw_phrase_category_count");
		Cursor cursor_cats = qbCats.query(db, new String[] {sqlSelectCats},
				sqlWhereCats, null, null, null, null);
		cursor_cats.moveToFirst();
		return cursor_cats;
	}

	public Cursor getPhraseVocab(String s, String word_id, String lang_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qbPhraseVocab = new SQLiteQueryBuilder();
		String sqlSelectPhraseVocab = "0 _id,word_id,sound_pack_url,Origin,Translation,Visualisation,image_pack_url,credit_name,credit_url,word_learned_flag";
		// word_id is compared with phrase_id, so here it holds a phrase id and the rows are the
		// words of that one phrase.
		String sqlWherePhraseVocab = "phrase_id = " + word_id + " and lang_id = " + lang_id;
		qbPhraseVocab.setTables("vw_phrase_words_final_cats");
		Cursor cursor_phrase_vocab = qbPhraseVocab.query(db, new String[] {sqlSelectPhraseVocab},
				sqlWherePhraseVocab, null, null, null, null);
		cursor_phrase_vocab.moveToFirst();
		return cursor_phrase_vocab;
	}

	public Cursor getPhraseWordsList(String s, String lang_id, String[] word_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qbLesVocab = new SQLiteQueryBuilder();
		// The phrase id is renamed word_id and the word's own id is returned as vocab_id, so each
		// row is one word of one phrase.
		String sqlSelectLesVocab = "0 _id, phrase_id as word_id,sound_pack_url,Origin,Translation,Visualisation,image_pack_url,Note,credit_name,credit_url,word_learned_date,word_learned_flag,word_seen_flag,word_check_date,word_check_flag,word_id as vocab_id,phrase_origin,phrase_image_pack_url,phrase_sound_pack_url";
		// TextUtils.join builds the IN list from the raw ids; for {"3","7"} the clause ends
		// "phrase_id in (3, 7)". Values must be numeric or already quoted.
		String sqlWhereLesVocab = "lang_id = " + lang_id + " and phrase_id in (" + TextUtils.join(", ",word_id) + ")";
		qbLesVocab.setTables("vw_phrase_words_final_cats");
		Cursor cursor_lesson_vocab = qbLesVocab.query(db, new String[] {sqlSelectLesVocab},
				sqlWhereLesVocab, null, null, null, "phrase_origin");
		cursor_lesson_vocab.moveToFirst();
		return cursor_lesson_vocab;
	}

	public Cursor getPhrases(String cat_id, String lang_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qbPhrases = new SQLiteQueryBuilder();
		String sqlSelectPhrases = "0 _id, phrase_id as word_id,sound_pack_url,phrase_origin as Origin,Translation,image_pack_url,credit_name,credit_url,phrase_word_learned_date as word_learned_date,phrase_word_learned_flag as word_learned_flag";
		String sqlWherePhrases = "phrase_cat_id = " + cat_id + " and lang_id = " + lang_id;
		qbPhrases.setTables("vw_phrase_cats");
		Cursor cursor_phrases = qbPhrases.query(db, new String[] {sqlSelectPhrases},
				sqlWherePhrases, null, null, null, "phrase_word_learned_flag, phrase_origin");
		cursor_phrases.moveToFirst();
		return cursor_phrases;
	}

	public Cursor getPhraseWordIds(String phrase_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qbLesVocab = new SQLiteQueryBuilder();
		String sqlSelectLesVocab = "0 _id, word_id";
		// Reads the xref table directly, so it returns the linked word ids whatever the language.
		String sqlWhereLesVocab = "phrase_id = " + phrase_id;
		qbLesVocab.setTables("lan_phrases_vocab_xref");
		Cursor cursor_lesson_vocab = qbLesVocab.query(db, new String[] {sqlSelectLesVocab},
				sqlWhereLesVocab, null, null, null, null);
		cursor_lesson_vocab.moveToFirst();
		return cursor_lesson_vocab;
	}

	public Cursor getCatVocab(String cat_id,String lang_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qbLesVocab = new SQLiteQueryBuilder();
		String sqlSelectLesVocab = "0 _id, word_id,sound_pack_url,Origin,Translation,Visualisation,image_pack_url,image_pack_url as image_pack_url2,Note,credit_name,credit_url,word_learned_date,word_learned_flag,word_check_date,word_check_flag";
		String sqlWhereLesVocab = "cat_id = " +  cat_id + " and lang_id = " + lang_id;
		qbLesVocab.setTables("vw_vocab_final_cats");
		Cursor cursor_lesson_vocab = qbLesVocab.query(db, new String[] {sqlSelectLesVocab},
				sqlWhereLesVocab, null, null, null, "word_learned_flag , Special_Order, Origin");
		cursor_lesson_vocab.moveToFirst();
		return cursor_lesson_vocab;
	}
	public Cursor getCatVocabFiltered(String cat_id, String lang_id, String regExp) {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qbLesVocab = new SQLiteQueryBuilder();
		String sqlSelectLesVocab = "0 _id, word_id, sound_pack_url, Origin, Translation, Visualisation,image_pack_url,image_pack_url as image_pack_url2,Note,credit_name,credit_url,word_learned_date,word_learned_flag,word_check_date,word_check_flag";
		// Twelve patterns in six pairs, each pair used once for Origin and once for Translation;
		// for "cat" they are "cat", "% cat%", "% cat %", "%/cat%", "%/cat/%" and "cat%", matching
		// the text exactly, at a word start after a space or slash, as a whole spaced or slashed
		// word, or at the start.
		String[] selectionArgs = {regExp, regExp, "% " + regExp + "%","% " + regExp + "%", "% " + regExp + " %","% " + regExp + " %","%/" + regExp + "%","%/" + regExp + "%","%/" + regExp + "/%","%/" + regExp + "/%", regExp + "%", regExp + "%"};
		String sqlWhereLesVocab = "cat_id = " +  cat_id + " and lang_id = " + lang_id + " and (Origin like ? or Translation like ?)";
		// One copy of the condition per pair of selection arguments
		for (int i= 1; i < selectionArgs.length/2; i++) {
			// Each copy repeats the category and language filter because AND binds tighter than OR
			// in SQL, so every OR branch must restrict the rows itself; five copies join the
			// first, giving six conditions for the twelve arguments.
			sqlWhereLesVocab = sqlWhereLesVocab + " or " + "cat_id = " +  cat_id + " and lang_id = " + lang_id + " and (Origin like ? or Translation like ?)";
		}
		qbLesVocab.setTables("vw_vocab_final_cats");
		Cursor cursor_lesson_vocab = qbLesVocab.query(db, new String[] {sqlSelectLesVocab},
				sqlWhereLesVocab, selectionArgs, null, null, "word_learned_flag , Special_Order, Origin");
		cursor_lesson_vocab.moveToFirst();
		return cursor_lesson_vocab;
	}

	public Cursor getCatPhraseFiltered(String cat_id, String lang_id, String regExp) {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qbLesVocab = new SQLiteQueryBuilder();
		String sqlSelectLesVocab = "0 _id, phrase_id as word_id,sound_pack_url,phrase_origin as Origin,phrase_trans as Translation,image_pack_url,credit_name,credit_url,phrase_word_learned_date as word_learned_date,phrase_word_learned_flag as word_learned_flag";
		// Same six pattern pairs as getCatVocabFiltered, applied to phrase_origin and
		// phrase_trans.
		String[] selectionArgs = {regExp, regExp, "% " + regExp + "%","% " + regExp + "%", "% " + regExp + " %","% " + regExp + " %","%/" + regExp + "%","%/" + regExp + "%","%/" + regExp + "/%","%/" + regExp + "/%", regExp + "%", regExp + "%"};
		String sqlWhereLesVocab = "phrase_cat_id = " +  cat_id + " and lang_id = " + lang_id + " and (phrase_origin like ? or phrase_trans like ?)";
		// One copy of the condition per pair of selection arguments
		for (int i= 1; i < selectionArgs.length/2; i++) {
			// Like the vocab version, each OR branch carries its own category and language filter
			// so that the placeholders and arguments line up in order.
			sqlWhereLesVocab = sqlWhereLesVocab + " or " + "phrase_cat_id = " +  cat_id + " and lang_id = " + lang_id + " and (phrase_origin like ? or phrase_trans like ?)";
		}
		qbLesVocab.setTables("vw_phrase_cats");
		Cursor cursor_lesson_vocab = qbLesVocab.query(db, new String[] {sqlSelectLesVocab},
				sqlWhereLesVocab, selectionArgs, null, null, "phrase_word_learned_flag ,phrase_origin");
		cursor_lesson_vocab.moveToFirst();
		return cursor_lesson_vocab;
	}

	public Cursor getCatsList(String cat_id, String lang_id, String[] word_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qbCatVocab = new SQLiteQueryBuilder();
		String sqlSelectCatVocab = "0 _id, word_id,sound_pack_url,Origin,Translation,Visualisation,image_pack_url,Note,credit_name,credit_url,word_learned_date,word_learned_flag,word_seen_flag,word_check_date,word_check_flag";
		String sqlWhere = "cat_id = " +  cat_id + " and lang_id = " + lang_id + " and word_id in (" + TextUtils.join(", ",word_id) + ")";
		qbCatVocab.setTables("vw_vocab_final_cats");
		Cursor cursor_catVocab = qbCatVocab.query(db, new String[] {sqlSelectCatVocab},
				sqlWhere, null, null, null, "date(word_learned_date / 1000, 'unixepoch', 'localtime'), Special_Order, Origin");
		cursor_catVocab.moveToFirst();
		return cursor_catVocab;
	}

	public Cursor getCatVocabSeenOrLearned(String cat_id,String lang_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qbLesVocab = new SQLiteQueryBuilder();
		String sqlSelectLesVocab = "0 _id, word_id,sound_pack_url,Origin,Translation,Visualisation,image_pack_url,image_pack_url as image_pack_url2,Note,credit_name,credit_url,word_check_date,word_check_flag";
		String sqlWhereLesVocab = "cat_id = " +  cat_id + " and lang_id = " + lang_id;
		qbLesVocab.setTables("vw_vocab_final_cats");
		// The seen-or-learned condition is appended to the base clause, and the order puts earlier
		// learned dates and then earlier seen dates first.
		Cursor cursor_lesson_vocab = qbLesVocab.query(db, new String[] {sqlSelectLesVocab},
				sqlWhereLesVocab + " and (word_learned_flag =1 or word_seen_flag =1)", null, null, null, "word_learned_date, word_seen_date,Special_Order, Origin");
		cursor_lesson_vocab.moveToFirst();
		return cursor_lesson_vocab;
	}

	public Cursor getCatPhraseReview(String cat_id,String lang_id, String status) {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qbCatVocab = new SQLiteQueryBuilder();
		// The constant 'Phrase Vis' and 'Phrase Note' columns and the aliases give this cursor the
		// same fifteen column names, in the same order, as getCatVocabReview.
		String sqlSelectCatVocab = "0 _id, phrase_id as word_id,sound_pack_url,phrase_origin as Origin,Translation,'Phrase Vis' as Visualisation,image_pack_url,'Phrase Note' as Note,credit_name,credit_url,phrase_word_learned_flag as word_learned_flag,just_seen,vocab_status,phrase_origin as Origin1, image_pack_url as image_pack_url1";
		// status is placed inside a quoted literal without escaping, so a value containing a
		// single quote breaks the statement.
		String sqlWhere = "phrase_cat_id = " +  cat_id + " and lang_id = " + lang_id + " and vocab_status = '" + status + "'";
		qbCatVocab.setTables("vw_phrase_cats");
		Cursor cursor_catVocab = qbCatVocab.query(db, new String[] {sqlSelectCatVocab},
				sqlWhere, null, null, null, "phrase_origin");
		cursor_catVocab.moveToFirst();
		return cursor_catVocab;
	}

	public Cursor getCatVocabReview(String cat_id,String lang_id, String status) {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qbCatVocab = new SQLiteQueryBuilder();
		String sqlSelectCatVocab = "0 _id, word_id,sound_pack_url,Origin,Translation,Visualisation,image_pack_url,Note,credit_name,credit_url,word_learned_flag,just_seen,vocab_status,Origin as Origin1, image_pack_url as image_pack_url1";
		String sqlWhere = "cat_id = " +  cat_id + " and lang_id = " + lang_id + " and vocab_status = '" + status + "'";
		qbCatVocab.setTables("vw_vocab_final_cats");
		Cursor cursor_catVocab = qbCatVocab.query(db, new String[] {sqlSelectCatVocab},
				sqlWhere, null, null, null, "Special_Order, Origin");
		cursor_catVocab.moveToFirst();
		return cursor_catVocab;
	}

	public Cursor getCatPhraseVocabGame(String cat_id,String lang_id,String[] word_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qbCatVocab = new SQLiteQueryBuilder();
		String sqlSelectCatVocab = "0 _id, word_id,sound_pack_url,Origin,Translation,Visualisation,image_pack_url,image_pack_url as image_pack_url2,Note,credit_name,credit_url,word_check_date,word_check_flag";
		String sqlWhere = "phrase_cat_id = " +  cat_id + " and lang_id = " + lang_id + " and word_id in (" + TextUtils.join(", ",word_id) + ")";
		qbCatVocab.setTables("vw_phrase_game_words_cat");
		Cursor cursor_catVocab = qbCatVocab.query(db, new String[] {sqlSelectCatVocab},
				sqlWhere, null, null, null, "random()", "9");
		cursor_catVocab.moveToFirst();
		return cursor_catVocab;
	}

	public Cursor getCatPhraseVocabGameFor(String cat_id,String lang_id,String words) {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qbLesVocab = new SQLiteQueryBuilder();
		String sqlSelectLesVocab = "0 _id, word_id,sound_pack_url,Origin,Translation,Visualisation,image_pack_url,image_pack_url as image_pack_url2,Note,credit_name,credit_url,word_check_date,word_check_flag";
		// words is a raw SQL condition added after "and"; a condition with a top-level OR needs
		// its own parentheses, or rows from other categories and languages can match.
		String sqlWhereLesVocab = "phrase_cat_id = " +  cat_id + " and lang_id = " + lang_id + " and " + words;
		qbLesVocab.setTables("vw_phrase_game_words_cat");
		Cursor cursor_lesson_vocab = qbLesVocab.query(db, new String[] {sqlSelectLesVocab},
				sqlWhereLesVocab, null, null, null, null);
		cursor_lesson_vocab.moveToFirst();
		return cursor_lesson_vocab;
	}

	public Cursor getCatVocabGame(String cat_id,String lang_id,String[] word_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qbCatVocab = new SQLiteQueryBuilder();
		String sqlSelectCatVocab = "0 _id, word_id,sound_pack_url,Origin,Translation,Visualisation,image_pack_url,image_pack_url as image_pack_url2,Note,credit_name,credit_url,word_check_date,word_check_flag";
		String sqlWhere = "cat_id = " +  cat_id + " and lang_id = " + lang_id + " and word_id in (" + TextUtils.join(", ",word_id) + ")";
		qbCatVocab.setTables("vw_vocab_final_cats");
		Cursor cursor_catVocab = qbCatVocab.query(db, new String[] {sqlSelectCatVocab},
				sqlWhere, null, null, null, "random()", "9");
		cursor_catVocab.moveToFirst();
		return cursor_catVocab;
	}


	public Cursor getCatVocabGameFor(String cat_id,String lang_id,String words) {
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qbLesVocab = new SQLiteQueryBuilder();
		String sqlSelectLesVocab = "0 _id, word_id,sound_pack_url,Origin,Translation,Visualisation,image_pack_url,image_pack_url as image_pack_url2,Note,credit_name,credit_url,word_check_date,word_check_flag";
		// Same contract as getCatPhraseVocabGameFor: words must be a complete SQL condition,
		// wrapped in parentheses if it uses OR.
		String sqlWhereLesVocab = "cat_id = " +  cat_id + " and lang_id = " + lang_id + " and " + words;
		qbLesVocab.setTables("vw_vocab_final_cats");
		Cursor cursor_lesson_vocab = qbLesVocab.query(db, new String[] {sqlSelectLesVocab},
				sqlWhereLesVocab, null, null, null, null);
		cursor_lesson_vocab.moveToFirst();
		return cursor_lesson_vocab;
	}

	public Cursor getPhraseStatusGroup(String cat_id, String lang_id) {
		Utils.log("Get Vocab Status", "Cat = " + cat_id + " Lang = " + lang_id);
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qbVocStatus = new SQLiteQueryBuilder();
		String sqlSelectVocStatus = "0 _id, phrase_cat_id as cat_id, vocab_status, phrase_status_desc as vocab_status_desc";
		String sqlWhereVocStatus = "phrase_cat_id = " +  cat_id + " and lang_id = " + lang_id;
		// Phrase status columns are aliased to the names getVocabStatusGroup returns, so both
		// cursors can be read the same way.
		qbVocStatus.setTables("vw_phrase_status_group");
		Cursor cursor_vocStatus = qbVocStatus.query(db, new String[] {sqlSelectVocStatus},
				sqlWhereVocStatus, null, null, null, null);
		cursor_vocStatus.moveToFirst();
		return cursor_vocStatus;
	}

	public Cursor getVocabStatusGroup(String cat_id, String lang_id) {
		Utils.log("Get Vocab Status", "Cat = " + cat_id + " Lang = " + lang_id);
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteQueryBuilder qbVocStatus = new SQLiteQueryBuilder();
		String sqlSelectVocStatus = "0 _id, cat_id, vocab_status, vocab_status_desc";
		String sqlWhereVocStatus = "cat_id = " +  cat_id + " and lang_id = " + lang_id;
		qbVocStatus.setTables("vw_vocab_status_group");
		Cursor cursor_vocStatus = qbVocStatus.query(db, new String[] {sqlSelectVocStatus},
				sqlWhereVocStatus, null, null, null, null);
		cursor_vocStatus.moveToFirst();
		return cursor_vocStatus;
	}

	public Cursor getVocabStatus(String lang_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = "select * from vocab_pack_status where lang_id = ?";
		// The only reader here that binds lang_id as an argument rather than joining it into the
		// SQL.
		Cursor cursor_vocStatus = db.rawQuery(sqlQuery, new String[]{lang_id});
		cursor_vocStatus.moveToFirst();
		return cursor_vocStatus;
	}

	public void importTabDelimFileToDB(Context context, String packname, String FileName, String table, String columns,Boolean encrypt) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IOException {
		InputStream in = null;
		InputStream dbStream = null;
		// Encrypted files are read from the pack's assets under packname + FileName; plain files
		// come from the app's databases directory under the same name.
		if(encrypt) {
			dbStream = Utils.getPackageAssets(context,packname).open(packname + FileName);
			Key key = null;
			String keyString = DTC;
			// An AES key is built from the raw bytes of DTC.
			key = new SecretKeySpec(keyString.getBytes(), "AES");
			// Plain "AES" uses the provider's default mode and padding, which must match how the
			// asset was encrypted, or reading fails or yields garbage.
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, key);

			in = new CipherInputStream(dbStream, cipher);

		} else {
			//We are not decrypting - get file from internal storage
			String FilePath = context.getApplicationInfo().dataDir  + "/databases/" + packname + FileName;
			// Path is dataDir/databases/ followed by packname and FileName joined with no
			// separator.
			File database = new File(FilePath);
			try {
				in = new FileInputStream(database);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// The exception is printed and thrown again, so a missing file reaches the caller
				// and no transaction is started.
				throw e;
			}
		}
		// Lines are decoded as UTF-8 after decryption, when there is any.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in,Charset.forName("UTF-8")));
		// INSERT OR REPLACE means a row whose unique key already exists is replaced, so importing
		// the same file twice leaves one copy.
		String insertStatement = "INSERT OR REPLACE INTO "+ table+" ("+ columns +") values(";
		SQLiteDatabase db = this.getWritableDatabase();
		// The whole file is written in one transaction, so the rows are committed together when
		// setTransactionSuccessful runs. If a statement throws, the transaction is never marked
		// successful and is rolled back.
		db.beginTransaction();
		try {
		// Counts the commas in columns, which is the index of the last column: 13 names give 12.
		Integer SizeInsertCol = (columns.split(",", -1).length -1);
		Integer lastField;
		String line;
		while ((line = reader.readLine()) != null) {
			// Single quotes are doubled so each field can sit inside a quoted SQL literal; O'Brien
			// becomes 'O''Brien'.
			line = line.replace("'","''");
			StringBuilder insertCommand = new StringBuilder(insertStatement);
			// The -1 limit keeps trailing empty fields, so "a\tb\t" gives three tokens with the
			// last one empty, which becomes null.
			String[] tokens = line.split("\t", -1);
			lastField = tokens.length - 1;
			// Every field but the last gets a trailing comma; an empty field is written as null,
			// not as an empty string.
			for (int i = 0; i <tokens.length-1; i++) {
				if(tokens[i].length() == 0) {
					insertCommand.append("null,");
				} else {
					insertCommand.append("'"+tokens[i]+"',");
				}
			}
			// An empty line gives a single empty token, so it is written as one null value.
			if(tokens[lastField].length() == 0) {
				insertCommand.append("null");
			} else {
				insertCommand.append("'"+tokens[lastField]+"'");
			}

			// Rows with one field fewer than the column list get the type column filled in
			if(SizeInsertCol > lastField) {
				// With 13 columns and 12 fields, lastField is 11 and 12 > 11, so one 'vocab' is
				// added; a row short by two or more still gets only one extra value.
				insertCommand.append(",'vocab'");
			}
			insertCommand.append(");");
			// Any failing statement throws out of the loop, the transaction is not marked
			// successful, and no row from the file is kept.
			db.execSQL(insertCommand.toString());
		}
		db.setTransactionSuccessful();
		} finally {
		// Ends the transaction and closes the reader's source stream whether or not the import
		// succeeded.
		db.endTransaction();
		in.close();
		// The asset stream is closed as well only on the encrypted path; on the plain path in is
		// the file stream itself.
		if(encrypt) {
			dbStream.close();
		}
		}
	}

	public void processSqlFromTabDelimFile(String file_name) {
		// Opens an asset of the app itself through the application context, not a pack's assets;
		// if it cannot be opened the method returns without touching the database.
		AssetManager am = App.getAppContext().getAssets();
		InputStream is = null;
		try {
			is = am.open(file_name);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,Charset.forName("UTF-8")));
		Log.d("Sql", "About to get db");
		// Statements run one at a time with no transaction, so each takes effect as soon as it
		// runs.
		SQLiteDatabase db = getWritableDatabase();
		String line;
		String query = "";
		try {
			while ((line = reader.readLine()) != null) {
				// A line ending in ";" completes a statement and runs it with the text gathered so
				// far; lines are joined with a space, so a statement can span many lines.
				if (line.endsWith(";")) {
					db.execSQL(query + line);
					query = "";
				} else if (!line.startsWith("--")) {
					// Lines starting with "--" are skipped as SQL comments; text after the last
					// ";" is never run.
					query += line + " ";
				}
			}
		} catch (SQLException e) {
			// A failing statement stops the loop; statements already run stay applied and later
			// lines are not read.
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// The asset stream is closed after success or after a caught error.
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
