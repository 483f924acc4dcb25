/*
 * Shows one vocabulary card. The shared cursor is moved to this page's row and supplies the image,
 * origin, translation, visualisation and note texts, plus the speaker's sound path. When
 * MainActivity.CATEGORY_ACTIVE is false, the card also lists the words of the row's phrase from a
 * database query. It lower-cases all but the first and highlights the one whose id matches the
 * row's vocab id. Otherwise the phrase area is hidden and the note shown. All of this is read in
 * one pass from onCreateView, right after the cursor is moved.
 */
package com.garvonex.main;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannedString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.garvonex.R;
import com.garvonex.classes.CursorPersist;
import com.garvonex.classes.DBAccess;
import com.garvonex.classes.Utils;

import java.util.ArrayList;
import java.util.List;

public class FlickLearnFrag extends Fragment {

    private Integer myPos;
    private String catId;
    private String langId;
    /**
     * Static and overwritten by each instance's onCreate from the count argument.
     */
    private static int[] seenWords;
    private String pageType;
    private Integer cursor_pos;
    private String wordurl = null;
    private List<String> wordCheckList;
    private static final Integer NewWordDelay = 400;
    private static String[] checks = new String[]{"word", "sound"};
    private static DBAccess db;
    private static Cursor cat_vocab_cursor;
    private static Cursor cat_vocab_cursor_new;
    private CursorPersist pCursor;

    private static String sound_pack_url;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.log("Flick Learning", "On Create");
        myPos = getArguments().getInt("position");
        catId = getArguments().getString("catId");
        langId = getArguments().getString("langId");
        pageType = getArguments().getString("pagetype");
        cursor_pos = getArguments().getInt("cursorpos");
        seenWords = getArguments().getIntArray("count");
        // Static, so every instance points at the activity's database object.
        db = MainActivity.db;
        wordCheckList = new ArrayList<>();
        pCursor = CursorPersist.getInstance(getActivity());
        // Shared with other pages, so onCreateView moves it to this page's row before reading.
        cat_vocab_cursor = pCursor.getSharedCursor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.log("Flick Learning", "On Create View");


        // Must come before showVis, which reads every column from the current row.
        cat_vocab_cursor.moveToPosition(cursor_pos);
        View iView = inflater.inflate(R.layout.learn_tab_word_frag, container, false);

        ImageButton sb = iView.findViewById(R.id.speakerButton);
        sb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Plays the path stored in the button's tag; showVis sets it before the view is
                // returned, so it is in place before any tap.
                Utils.playAudio(v.getTag().toString(), getActivity(), false);
            }
        });

        showVis(iView);

        return iView;
    }


    private void showVis(View iView) {
        ImageView img_effect = iView.findViewById(R.id.img_effect);
        wordurl = getColumnString("image_pack_url", cat_vocab_cursor);
        Utils.setIvBitmap(wordurl, img_effect, iView.getContext());

        settextview(iView, R.id.word_origin, getColumnString("Origin", cat_vocab_cursor));
        settextview(iView, R.id.word_translation, getColumnString("Translation", cat_vocab_cursor));
        settextview(iView, R.id.word_visualisation, getColumnString("Visualisation", cat_vocab_cursor));
        settextview(iView, R.id.word_notes, getColumnString("Note", cat_vocab_cursor));
        final ImageButton spk = iView.findViewById(R.id.speakerButton);
        sound_pack_url = getColumnString("sound_pack_url", cat_vocab_cursor);
        // The tag carries the sound path to the click listener attached in onCreateView.
        spk.setTag(sound_pack_url);
        final Context cont = iView.getContext();
        final LinearLayout ll = iView.findViewById(R.id.learn_phrase);
        final TextView word_notes = iView.findViewById(R.id.word_notes);
        final TextView phrase_origin = iView.findViewById(R.id.phrase_origin);

        // This branch runs after settextview, so it overrides the visibility that settextview gave
        // the note view.
        if (MainActivity.CATEGORY_ACTIVE) {
            ll.setVisibility(View.GONE);
            word_notes.setVisibility(View.VISIBLE);
        } else {
            word_notes.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);
            phrase_origin.setText(cat_vocab_cursor.getString(cat_vocab_cursor.getColumnIndex("phrase_origin")));
            //Get the word id
            Cursor vocab_cursor;
            String word_id;
            word_id = cat_vocab_cursor.getString(cat_vocab_cursor.getColumnIndex("word_id"));
            // Same phrase query as the check page; the rows come in phrase order.
            vocab_cursor = ListTabFrag.db.getPhraseVocab(catId, word_id, langId);
            vocab_cursor.moveToFirst();
            FlexboxLayout fl = iView.findViewById(R.id.flexbox_learn_layout);

            // Clears any children first so the words are not added twice.
            if (fl.getChildCount() > 0)
                fl.removeAllViews();

            while (!vocab_cursor.isAfterLast()) {
                String phrase_word = vocab_cursor.getString(vocab_cursor.getColumnIndex("Translation"));
                String phrase_word_id = vocab_cursor.getString(vocab_cursor.getColumnIndex("word_id"));
                // Read on each pass, though it comes from the page's own row, which does not
                // change inside the loop.
                String current_vocab_id = getColumnString("vocab_id", cat_vocab_cursor);
                // Only the first word keeps its case, so Hello, World shows as Hello world.
                if (!vocab_cursor.isFirst())
                    phrase_word = phrase_word.toLowerCase();
                TextView tv = (TextView) View.inflate(cont, R.layout.phrase_word, null);
                FlexboxLayout.LayoutParams fv = new FlexboxLayout.LayoutParams(
                        new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT));
                fv.setMargins(0, 5, 8, 5);
                tv.setLayoutParams(fv);

                tv.setText(phrase_word);
                // Highlight the phrase word that is the current vocabulary item
                if (current_vocab_id.equals(phrase_word_id))
                    tv.setBackground(getResources().getDrawable(R.drawable.roundtagblue));
                fl.addView(tv);
                vocab_cursor.moveToNext();
            }
            // Closed once every phrase word has been added to the layout.
            vocab_cursor.close();
        }
    }


    /**
     * Html.fromHtml parses the value as HTML, so markup in the text shows as styling. For the note
     * field a null value hides the label and sets a space, and any other value is wrapped in
     * brackets, e.g. formal becomes (formal).
     */
    private void settextview(View iView, Integer field, String value) {
        String newlocText = "";
        TextView label = (TextView) iView.findViewById(field);
        if (field == R.id.word_notes) {
            if (value != null) {
                label.setVisibility(View.VISIBLE);
                newlocText = "(" + value + ")";
            } else {
                label.setVisibility(View.INVISIBLE);
                newlocText = " ";
            }
        } else {
            newlocText = value;
        }

        label.setText(new SpannedString(Html.fromHtml(newlocText)));
    }


    /**
     * getColumnIndex gives -1 for a column name the cursor lacks.
     */
    private String getColumnString(String column, Cursor cursor) {

        return cursor.getString(cursor.getColumnIndex(column));

    }

    private Integer getColumnInt(String column, Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(column));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v("Frag Destroy", "destroying Flick");
    }


}
