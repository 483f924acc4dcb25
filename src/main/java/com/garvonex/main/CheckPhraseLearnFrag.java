/*
 * Runs a phrase-ordering exercise. The shared vocabulary cursor is moved to this page's row and
 * supplies the prompt and image. A database query then supplies the phrase's words in their
 * correct order. The words are shuffled into a tappable bank laid over a beige copy of itself.
 * Tapping a bank word slides it into the answer row ahead of an invisible placeholder, and tapping
 * an answer word slides it back. checkAns compares the answer row slot by slot with the stored
 * order and shows a right, wrong or more-words message. A static animating flag, shared by both
 * tap listeners and checkAns, lets only one slide run at a time and blocks checking mid-slide.
 */
package com.garvonex.main;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.garvonex.R;
import com.garvonex.classes.App;
import com.garvonex.classes.CursorPersist;
import com.garvonex.classes.DBAccess;
import com.garvonex.classes.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The hosting activity must implement OnCheckPhraseTabActionListener, or onAttach throws.
 */
public class CheckPhraseLearnFrag extends Fragment {

    private Integer myPos;
    private String catId;
    private String langId;
    private String pageType;
    /**
     * Row of the shared cursor that holds this page's phrase; it is used with moveToPosition
     * before any column is read.
     */
    private Integer cursor_pos;
/**
 * Shared by every instance and both click listeners, so only one word can be in flight at a time;
 * each click sets it, and each animation end or page view destroy clears it.
 */
static Boolean animating = false;
    /**
     * Phrase words in query order; checkAns treats this order as the correct answer.
     */
    String[] phraseAnswer = null;
    /**
     * The same words after shuffling, in the order they appear in the bank.
     */
    String[] wordsArray = null;
    View iView = null;
    RelativeLayout messageArea = null;
    /**
     * Beige copies of the bank words at the same positions, left showing when a bank word is
     * hidden.
     */
    FlexboxLayout backgroundWords;
    FlexboxLayout words = null;
    private static DBAccess db;
    /**
     * Static, so it holds the shared cursor last fetched by any instance; each page moves it to
     * its own row before reading.
     */
    private static Cursor cat_vocab_cursor;
    private static Cursor cat_vocab_cursor_new;
    private CursorPersist pCursor;
    /**
     * Slide length in milliseconds; moveView fades the message over half of it, 100 ms.
     */
    static final int ANI_SPEED = 200;

    OnCheckPhraseTabActionListener mCallback;


    /**
     * Callback the host activity must provide; onAttach stores the activity cast to it.
     */
    public interface OnCheckPhraseTabActionListener {
        public void onPhraseCheckButtonClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.log("Flick Learning", "On Create");
        myPos = getArguments().getInt("position");
        catId = getArguments().getString("catId");
        langId = getArguments().getString("langId");
        pageType = getArguments().getString("pagetype");
        // Bundle.getInt gives 0 for a missing key, so a missing position shows the first row.
        cursor_pos= getArguments().getInt("cursorpos");
        pCursor = CursorPersist.getInstance(getActivity());
        // Other pages share this cursor and move it too, so it is positioned in onCreateView
        // rather than here.
        cat_vocab_cursor= pCursor.getSharedCursor();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        Utils.log("Phrase Check", "On Create View");
        iView = inflater.inflate(R.layout.learn_tab_phrase_frag, container, false);
        messageArea = iView.findViewById(R.id.messageArea);
        backgroundWords =iView.findViewById(R.id.flexbox_vocab_back);

        words = iView.findViewById(R.id.flexbox_vocab);

        //Get the word
        cat_vocab_cursor.moveToPosition(cursor_pos);

        // Read right after the move so the columns come from this page's row, since another page's
        // onCreateView moves the same cursor.
        TextView word_origin = iView.findViewById(R.id.origin);
        word_origin.setText(getColumnString("phrase_origin",cat_vocab_cursor));
        ImageView iv = iView.findViewById(R.id.wordIcon);
        Utils.setIvBitmap(getColumnString("phrase_image_pack_url", cat_vocab_cursor), iv, iView.getContext());



        //Get the phrase
        Cursor vocab_cursor;
        String word_id;
        // The word id of this row selects the phrase's words, and the query's row order becomes
        // the correct answer order.
        word_id = cat_vocab_cursor.getString(cat_vocab_cursor.getColumnIndex("word_id"));
        vocab_cursor = ListTabFrag.db.getPhraseVocab(catId, word_id, langId);
        vocab_cursor.moveToFirst();

        int i = 0;
        // Sized from the row count, so an empty query gives an empty answer and an empty bank.
        phraseAnswer = new String[vocab_cursor.getCount()];
        List<String> wordCheckList = new ArrayList<String>();
        // Each row adds the same word to both the answer array and the list to be shuffled, so the
        // bank holds exactly the answer's words, duplicates included.
        while (!vocab_cursor.isAfterLast()) {
                        String word = getColumnString("Translation", vocab_cursor);
                phraseAnswer[i] = word;
                        wordCheckList.add(word);


            i++;
                vocab_cursor.moveToNext();
            }
        // Closed here since all its data has been copied into the array and list.
        vocab_cursor.close();
        // Only the list is shuffled and phraseAnswer keeps the query order, so for the answer I,
        // am, here the bank might read here, I, am.
        Collections.shuffle(wordCheckList);



        wordsArray = new String[wordCheckList.size()];
            wordCheckList.toArray(wordsArray);
            build_words(wordsArray);

       return iView;
    }



    /**
     * Returns true only for a full correct answer, and returns false without showing anything
     * while a slide runs.
     */
    public Boolean checkAns() {
        Boolean ret = false;
        if (!animating) {
            FlexboxLayout fp = iView.findViewById(R.id.flexbox_answer_layout);
            Integer correct = 0;
            // The last child is the invisible placeholder, so it is not counted
            Integer no_words = fp.getChildCount()-1;
            logNew("No words = ", no_words.toString());
            // Compares slot by slot, so a right word in the wrong slot does not count; the bound
            // check skips placed words beyond the answer length.
            for (int i = 0; i < no_words; i++) {
                String word = (String) ((TextView) fp.getChildAt(i)).getText();
                if (i < phraseAnswer.length) {
                    if (word.equals(phraseAnswer[i])) {
                        correct++;
                    }
                }
            }
            //Display effects
            ImageView iv = iView.findViewById(R.id.messageBackground);
            TextView info = iView.findViewById(R.id.infoMessage);
            TextView hinfo = iView.findViewById(R.id.helpMessage);
            ImageView icon = iView.findViewById(R.id.messageIcon);

            // Fewer placed words than the answer has gives the more-words message before
            // correctness is weighed, e.g. 2 of 3 placed.
            if (phraseAnswer.length > no_words) {
                   iv.setImageDrawable(iv.getContext().getResources().getDrawable(R.drawable.wrong));
                info.setText(App.getResourcesStatic().getString(R.string.moreWordsMessage));
                hinfo.setVisibility(View.INVISIBLE);
                logNew("Correct ", "NO");
            } else if (correct == phraseAnswer.length && correct== fp.getChildCount()-1) {
                iv.setImageDrawable(App.getResourcesStatic().getDrawable(R.drawable.right));
                info.setText(App.getResourcesStatic().getString(R.string.correctMessage));
                hinfo.setVisibility(View.INVISIBLE);
                ret = true;
                logNew("Correct ", "YES");

            } else {
                iv.setImageDrawable(iv.getContext().getResources().getDrawable(R.drawable.wrong));
                info.setText(App.getResourcesStatic().getString(R.string.incorrectMessage));
                hinfo.setVisibility(View.VISIBLE);
                hinfo.setText(App.getResourcesStatic().getString(R.string.closeMessage));
                logNew("Correct ", "NO");

            }

            // The message stays visible after its animation; moveView fades it out on the next
            // tap.
            final Animation a = AnimationUtils.loadAnimation(App.getAppContext(), R.anim.messageanim);
            messageArea.setVisibility(View.VISIBLE);
            messageArea.startAnimation(a);

        }
        return ret;
    }

    /**
     * Each word gets two views sharing one layout params object: a clickable one in the bank and a
     * beige copy in the background layout, which keeps the slot visible once the bank word is
     * hidden.
     */
    private void build_words(String[] words_array) {

        for (int i = 0; i < words_array.length; i++) {
            TextView tv = (TextView) View.inflate(words.getContext(), R.layout.phrase_word_check, null);
            tv.setOnClickListener(new phraseWordAvailClick());

            FlexboxLayout.LayoutParams vl = new FlexboxLayout.LayoutParams(
                    new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT));
            vl.setMargins(0, 0, 20, 8);
            tv.setLayoutParams(vl);
            tv.setText(words_array[i]);
            // The index is the view's child position in the bank, which phraseWordAnsClick later
            // uses with getChildAt to find this view again, so the bank must keep the order added
            // here.
            tv.setTag(R.id.tag_word, i);

            TextView tvt = (TextView) View.inflate(words.getContext(), R.layout.phrase_word_check, null);
            tvt.setTextColor(tvt.getContext().getResources().getColor(R.color.Beige));
            tvt.setLayoutParams(vl);
            tvt.setText(words_array[i]);


            backgroundWords.addView(tvt);
            words.addView(tv);
        }
        // Draws the clickable bank over the beige copies.
        words.bringToFront();
    }



    /**
     * Starts a slide of view from its current screen position to the screen point (toX, toY) and
     * returns the animation so the caller can attach its end handler; e.g. a view at (100, 400)
     * sent to (300, 200) moves 200 across and 200 up. A TranslateAnimation does not change layout,
     * so callers replace or reset views when the slide ends.
     */
    private static TranslateAnimation moveView(View view, int toX, int toY) {
        //If the messageArea is visible, then it needs to be made invisible
        final RelativeLayout messageA = view.getRootView().findViewById(R.id.messageArea);
        // Any shown result message is faded out, as the answer is changing.
        if (messageA.getVisibility()== View.VISIBLE) {
            final AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
            aa.setDuration(ANI_SPEED/2);
            messageA.startAnimation(aa);
            aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hidden only after the fade, since the fade alone does not change visibility.
                    messageA.setVisibility(View.INVISIBLE);}
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        int[] location = new int[2];

        view.getLocationOnScreen(location);
        // The start position is stored under the view's plain tag, apart from the keyed tags the
        // listeners use.
        view.setTag(location);


        TranslateAnimation animation = new TranslateAnimation( 0,toX - location[0],0,toY - location[1]);
        animation.setDuration(ANI_SPEED);

        // Tension 0.8 lets the view pass its target slightly before settling.
        animation.setInterpolator(new OvershootInterpolator(0.8f));
        view.startAnimation(animation);
        return animation;

    }

    /**
     * Handles taps on words in the answer row: slides the word back to its bank position and, at
     * the end, removes it from the row and shows the hidden bank word again.
     */
    public static class phraseWordAnsClick implements View.OnClickListener {

        @Override

        public void onClick(final View iView) {
            if (!animating) {
                animating = true;
                // The bank screen position saved on this view when phraseWordAvailClick created
                // it.
                final int[] location = (int[]) iView.getTag(R.id.flexbox_vocab);

                View rootView = iView.getRootView();
                final FlexboxLayout answer  =  rootView.findViewById(R.id.flexbox_answer_layout);
                final FlexboxLayout words =  rootView.findViewById(R.id.flexbox_vocab);
                Integer wordpos=(Integer) iView.getTag(R.id.tag_word);
                // The hidden bank view, found by the child index stored in the tag.
                final TextView word = (TextView) words.getChildAt(wordpos);

                TranslateAnimation animation = moveView(iView,   location[0], location[1]);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removing only this view keeps the placeholder last, so later words still
                        // land at the end of the row.
                        answer.removeView(iView);
                        word.setVisibility(View.VISIBLE);
                        animating = false;

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

            }

        }
    }

    /**
     * Handles taps on bank words: hides the word, slides it toward the answer row's placeholder,
     * and at the end adds a new clickable answer view followed by a fresh placeholder.
     */
    public static class phraseWordAvailClick implements View.OnClickListener {

        @Override

        public void onClick(final View iView) {
            if (!animating) {
                animating = true;
                final TextView word = (TextView) iView;
                final Integer word_pos = (Integer) word.getTag(R.id.tag_word);
                logNew("Word pos ", word_pos.toString());

                final View rootView = iView.getRootView();
                FlexboxLayout answer  =  rootView.findViewById(R.id.flexbox_answer_layout);

                // The last child is the invisible placeholder, whose screen position marks where
                // the next word goes.
                TextView last = (TextView) answer.getChildAt(answer.getChildCount() - 1);
                int[] location = new int[2];
                last.getLocationOnScreen(location);
                int[] own_location = new int[2];
                // The bank position is taken before the slide and saved on the new answer view so
                // a tap there can slide it back.
                iView.getLocationOnScreen(own_location);

                word.setVisibility(View.INVISIBLE);
                TranslateAnimation animation = moveView(iView, location[0], location[1]);
                // The placeholder is removed now and onAnimationEnd adds one after the new word,
                // so the row has none mid-slide and checkAns is held off by the flag.
                answer.removeView(last);

                Animation.AnimationListener al = new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        FlexboxLayout.LayoutParams vl = new FlexboxLayout.LayoutParams(
                                new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT));
                        vl.setMargins(0, 0, 20, 8);
                        // A new view is built rather than moving the bank view, so the bank keeps
                        // its child order for the index lookup.
                        TextView new_word = (TextView) View.inflate(App.getAppContext(), R.layout.phrase_word_check, null);
                        new_word.setOnClickListener(new phraseWordAnsClick());
                        new_word.setText(word.getText());
                        new_word.setTag(R.id.tag_word,word_pos);
                        new_word.setLayoutParams(vl);

                        new_word.setTag(R.id.flexbox_vocab, own_location);
                        answer.addView(new_word);
                        TextView blank = (TextView) View.inflate(App.getAppContext(), R.layout.phrase_word_check, null);
                        // Hidden text that only gives the placeholder a size and a position.
                        blank.setText("XX");
                        blank.setLayoutParams(vl);
                        answer.addView(blank);
                        blank.setVisibility(View.INVISIBLE);
                        // Drops the finished slide from the hidden bank view so it sits at its own
                        // slot again.
                        word.clearAnimation();
                        animating = false;
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }


                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                };
                animation.setAnimationListener(al);
            }
        }
    }

    private class myAniListener implements Animation.AnimationListener {

        myAniListener() {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }

    public static void logNew(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, at attach time.
            mCallback = (OnCheckPhraseTabActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }


    /**
     * Plays url through Utils.playAudio when the ringer is in normal mode and Utils.app_sound is
     * set; the condition groups as (normal && app_sound) || override.
     */
    private void playAutoSound(final String url, final Boolean loop, Boolean override) {
        final Context cnt = App.getAppContext();
        AudioManager audioManager = (AudioManager) cnt.getSystemService(Context.AUDIO_SERVICE);

        // An override plays the sound whatever the ringer mode
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && Utils.app_sound || override) {
            Utils.playAudio(url, cnt, loop);
        }
    }

private String getColumnString(String column, Cursor cursor) {

    // getColumnIndex gives -1 for a column the cursor lacks, so the name must match a column of
    // the query.
    return cursor.getString(cursor.getColumnIndex(column));

}

    /**
     * Same lookup as getColumnString, reading the column as an int.
     */
    private Integer getColumnInt(String column, Cursor cursor) {
    return cursor.getInt(cursor.getColumnIndex(column));

}

  @Override
    public void onDestroyView() {
        super.onDestroyView();
      Log.v("Frag Destroy", "Phrase Check");
      // A slide cut off with the view never ends, so its flag is cleared here.
      animating = false;
    }


}
