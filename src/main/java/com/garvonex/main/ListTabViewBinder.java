/*
 * Binds one list row from a cursor for a SimpleCursorAdapter, choosing per column whether to bind
 * the view itself (return true) or only adjust visibility and let the adapter's default binding
 * also run (return false). For the word_id column it queries the phrase's words through
 * ListTabFrag.db, using ListTabFrag's current category and language. It rebuilds the row's flexbox
 * with one tagged TextView per word and records the phrase's word count in
 * ListTabFrag.phrase_word_counts. Several branches read the shared MainActivity.CATEGORY_ACTIVE
 * flag to switch between category rows and phrase rows. The learned checkmark prefers in-memory
 * state in ListTabFrag.viewStatusCheckState over the database value.
 */
package com.garvonex.main;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.SpannedString;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.garvonex.R;
import com.garvonex.classes.App;
import com.garvonex.classes.Utils;

/**
 * Binder class - sets the values of the flags for the vocab phrase words
 */
public class ListTabViewBinder implements SimpleCursorAdapter.ViewBinder {

    /**
     * Shows a fixed toast whenever it is called; the passed view is not read.
     */
    public void phrase_word(View v) {
        Utils.toast("Clicked");
    }

    @Override
    public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex) {

        // Cursor.getColumnIndex returns -1 for a column the cursor lacks, and aColumnIndex is
        // never -1, so a missing column simply never matches its branch.
        if (aColumnIndex == aCursor.getColumnIndex("image_pack_url")) {
            ImageView mImage = (ImageView) aView;
            String url = aCursor.getString(aCursor.getColumnIndex("image_pack_url"));
            // Returning true stops the adapter from also trying its default binding on the
            // ImageView.
            Utils.setIvBitmap(url, mImage, aView.getContext());
            return true;
        } // Handle Phrase words
        else if (aColumnIndex == aCursor.getColumnIndex("word_id")) {

            Context context = aView.getContext();
            // The flexbox is not the bound view itself: it is looked up from the bound view's
            // grandparent, so this relies on the row layout nesting.
            FlexboxLayout flexbox = ((View) aView.getParent().getParent()).findViewById(R.id.flexbox_layout);
            Cursor cursor;
            String id;
            String phraseWord;
            String wordFlag;

            // In category mode the row shows the Translation column instead, so the word tags are
            // hidden and no phrase query runs.
            if (MainActivity.CATEGORY_ACTIVE)
                flexbox.setVisibility(View.GONE);
            else {
                flexbox.setVisibility(View.VISIBLE);
                id = aCursor.getString(aCursor.getColumnIndex("word_id"));
                cursor = ListTabFrag.db.getPhraseVocab(ListTabFrag.catId, id, ListTabFrag.langId);
                cursor.moveToFirst();
                // List rows are recycled, so tags left from a previously bound phrase must be
                // cleared before adding this phrase's words.
                if (flexbox.getChildCount() > 0)
                    flexbox.removeAllViews();

                // Holds the word ids in phrase order, indexed by the inner cursor position, and is
                // stored as the flexbox tag after the loop.
                String[] phraseWordIds = new String[cursor.getCount()];
                String prevId = "";
                // Counts consecutive repeats of the same word_id; for ids a, a, b the count ends
                // at 1, giving a stored word count of 3 - 1 = 2.
                Integer sameCount = 0;
                while (!cursor.isAfterLast()) {
                    id = cursor.getString(cursor.getColumnIndex("word_id"));
                    phraseWordIds[cursor.getPosition()] = id;
                    phraseWord = cursor.getString(cursor.getColumnIndex("Translation"));
                    wordFlag = cursor.getString(cursor.getColumnIndex("word_learned_flag"));

                    // Only the first word of the phrase keeps its original case; every later word
                    // is lowercased.
                    if (!cursor.isFirst()) phraseWord = phraseWord.toLowerCase();

                    TextView tv = (TextView) View.inflate(context, R.layout.phrase_word, null);
                    FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                    // flexbox params
                    params.setMargins(0, 5, 4, 5);
                    tv.setLayoutParams(params);
                    tv.setText(phraseWord);
                    if (wordFlag != null) {
                        // The green tag is used only when the word is learned and the
                        // markLearnedBackground setting is on; any other flag value, or null, gets
                        // the plain tag.
                        if (wordFlag.equals("1") && MainActivity.markLearnedBackground)
                            tv.setBackground(context.getResources().getDrawable(R.drawable.roundtaggreen));
                        else
                            tv.setBackground(context.getResources().getDrawable(R.drawable.roundtag));
                    } else
                        tv.setBackground(context.getResources().getDrawable(R.drawable.roundtag));

                    // keep track of outer listcursor position
                    tv.setTag(R.id.tag_word, aCursor.getPosition());
                    // keep track of pos in phrase - used to scroll in phrase view
                    tv.setTag(R.id.word_id, cursor.getPosition());

                    flexbox.addView(tv);
                    // prevId is compared before it is updated, so only a repeat of the immediately
                    // preceding id is counted; non-adjacent duplicates are counted as separate
                    // words.
                    if (prevId.equals(id)) sameCount++;
                    cursor.moveToNext();
                    prevId = id;

                }
                flexbox.setTag(phraseWordIds);
                // Indexed by the outer list position, so the array must be at least as long as the
                // list cursor.
                ListTabFrag.phrase_word_counts[aCursor.getPosition()] = cursor.getCount() - sameCount;
                cursor.close();
            }
            // Returning false lets the adapter still apply its default binding for word_id to this
            // view.
            return false;

        } else if (aColumnIndex == aCursor.getColumnIndex("Translation")) {
            TextView tv = (TextView) aView;
            // Mirrors the flexbox branch: the translation text is visible only in category mode,
            // while phrase rows show the word tags instead.
            if (MainActivity.CATEGORY_ACTIVE)
                tv.setVisibility(View.VISIBLE);
            else
                tv.setVisibility(View.GONE);
            return false;

        } else if (aColumnIndex == aCursor.getColumnIndex("Visualisation")) {
            TextView tv = (TextView) aView;
            String html = aCursor.getString(aCursor.getColumnIndex("Visualisation"));
            // The Visualisation column holds HTML, which is rendered into styled text rather than
            // shown as raw markup.
            tv.setText(new SpannedString(Html.fromHtml(html)));
            return true;

        } else if (aColumnIndex == aCursor.getColumnIndex("sound_pack_url")) {
            TextView tv = (TextView) aView;
            View view1 = (View) tv.getParent();
            // The speaker button is a sibling found through the sound view's parent; it shows for
            // every category row, and for phrase rows only when showSpeakerForPhrases is set.
            ImageView mImage = view1.findViewById(R.id.speakerButtonList);
            if (MainActivity.CATEGORY_ACTIVE || MainActivity.showSpeakerForPhrases)
                mImage.setVisibility(View.VISIBLE);
            else
                mImage.setVisibility(View.GONE);
            return false;
        } else if (aColumnIndex == aCursor.getColumnIndex("word_learned_flag")) {
            ImageView mImage = (ImageView) aView;
            String status = aCursor.getString(aCursor.getColumnIndex("word_learned_flag"));
            Boolean check = false;
            if (status != null)
                check = status.equals("1");
            Integer pos = aCursor.getPosition();
            // The database state is kept under the checkmarkon key, separate from the displayed
            // state under R.id.checkmark, so the two can differ after a user toggle.
            mImage.setTag(R.drawable.checkmarkon, check);
            // A non-null entry in viewStatusCheckState is an in-memory override for this row and
            // wins over the stored flag.
            if (ListTabFrag.viewStatusCheckState[pos] != null)
                check = ListTabFrag.viewStatusCheckState[pos];
            if (check) {
                mImage.setImageDrawable(App.getResourcesStatic().getDrawable(R.drawable.checkmarkon));
                mImage.setTag(R.id.checkmark, true);
            } else {
                mImage.setImageDrawable(App.getResourcesStatic().getDrawable(R.drawable.checkmarkoff));
                mImage.setTag(R.id.checkmark, false);
            }
            return true;
        } else if (aColumnIndex == aCursor.getColumnIndex("image_pack_url2")) {
            // Returning true suppresses any default binding for this column, leaving the view
            // unchanged.
            return true;
        } else
            return false;
    }
}
