/*
 * Shows one category's words or phrases in an expandable list grouped by review status, and lets
 * the user reveal translations, mark items learned, reset them or open a learn dialog. The group
 * cursor comes from onCreate or updateReview, and CustomAdapter fetches one child cursor per group
 * from the group's vocab_status value. CustomViewBinder fills each row, and getChildView lays the
 * row out from vStatus and wires its buttons. Most state is static and shared by the static
 * helpers, the adapter, the listeners and the dialog, so onCreate and onCreateView must run before
 * updateReview, showHideIcon or any click handler.
 */
package com.garvonex.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannedString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.garvonex.R;
import com.garvonex.classes.App;
import com.garvonex.classes.DBAccess;
import com.garvonex.classes.ExpandAni;
import com.garvonex.classes.Utils;

/**
 * State is held in static fields so that the public static updateReview and showHideIcon and the
 * static phrase_word_click can reach the list, adapter, cursor and dialog without an instance;
 * creating a second instance overwrites that shared state.
 */
public class ReviewTabFrag extends Fragment {
    private static String catId;
    private static String langId;
    public static final String EXPAND_POS = "expandpos";
    public static final String EXPAND_STATE = "expandstate";
    /**
     * Bottom margin given to a hidden translation panel in getChildView; a shown panel gets 0.
     */
    public static final Integer bottomPos = -320;
    /**
     * Shown or hidden flag for each translation, indexed [group position][child position];
     * setInitState sizes it to noGroups + 1 by noRows + 1 and sets every entry to false.
     */
    private static Boolean[][] vStatus;
    /**
     * When true the binder swaps the Origin and Translation texts; updateReview and
     * setInitState-based resets set it back to false or leave it as toggled by the switch button.
     */
    private static Boolean switchLan = false;
    /**
     * Last value applied by the show-all button; showHideIcon picks its icon from it.
     */
    private static Boolean allShown = false;
    /**
     * Upper child index used when filling vStatus; the show-all button replaces it with the list's
     * current row count.
     */
    private static Integer noRows;
    private static Integer noGroups;
    private static ImageView iv = null;
    private static DBAccess db;
    private static Cursor vocab_status_cursor;
    private static int selectedItem;
    private static ExpandableListView expListView;
    private static SimpleCursorTreeAdapter adapter;
    OnReviewTabActionListener mCallback;
    private static View view;
    /**
     * Static so that showVis, which runs from the static phrase_word_click, can find the dialog's
     * views.
     */
    public static Dialog dialog;
    private static boolean instanceSaved;
    private static boolean[] groupExpandedArray;
    private Cursor childCursor = null;
    private Cursor childCursor1 = null;


    /**
     * Host activity contract, enforced in onAttach; the adapter's learned and reset buttons report
     * through onWordLearnedorUnlearned, and onCreateOptionsMenu calls resetMenu.
     */
    public interface OnReviewTabActionListener {
        void onWordLearnedorUnlearned(String word_id, boolean update);

        void onWordsLearnNeedUpdateSameList();

        void onRefreshListTab();

        void onWordsGameNeedUpdate();

        void resetMenu();

    }

    /**
     * Returning true means the binder has filled the view itself; returning false lets
     * SimpleCursorTreeAdapter apply its default binding for that column.
     */
    private class CustomViewBinder implements SimpleCursorTreeAdapter.ViewBinder {

        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            // The speaker icon sits two levels above the sound file view; it is shown in category
            // mode or when phrase speakers are enabled, and returning false still lets the URL be
            // written into the soundfile text that the speaker click later reads.
            if (columnIndex == cursor.getColumnIndex("sound_pack_url")) {
                View parent = (View) view.getParent();
                View parentOfParent = (View) parent.getParent();
                ImageView imageView = (ImageView) parentOfParent.findViewById(R.id.speaker_img);
                if (MainActivity.CATEGORY_ACTIVE || MainActivity.showSpeakerForPhrases) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
                return false;
            } else if (columnIndex == cursor.getColumnIndex("image_pack_url")) {
                // The URL is loaded into the icon and also stored as its tag.
                String bitmap_url = cursor.getString(cursor.getColumnIndex("image_pack_url"));
                ImageView ivWordIcon = (ImageView) view;
                Utils.setIvBitmap(bitmap_url, ivWordIcon, view.getContext());
                ivWordIcon.setTag(bitmap_url);
                return true;
            } else if (columnIndex == cursor.getColumnIndex("Translation") && switchLan) {
                TextView tv = (TextView) view;
                tv.setText(cursor.getString(cursor.getColumnIndex("Origin")));
                return true;
            } else if (columnIndex == cursor.getColumnIndex("Translation")) {
                TextView tv = (TextView) view.findViewById(R.id.translation);
                String word_id = cursor.getString(cursor.getColumnIndex("word_id"));
                View parent = (View) view.getParent();
                // Category mode uses the plain translation text with default binding; phrase mode
                // hides it and builds one tag per word of the phrase with createFlexBox.
                FlexboxLayout flexboxLayout = (FlexboxLayout) parent.findViewById(R.id.flexbox_review_layout);
                //Check if categories don't use phrase translations.
                if (MainActivity.CATEGORY_ACTIVE) {
                    tv.setVisibility(View.VISIBLE);
                    flexboxLayout.setVisibility(View.GONE);
                    return false;
                } else {
                    tv.setVisibility(View.GONE);
                    flexboxLayout.setVisibility(View.VISIBLE);
                    createFlexBox(flexboxLayout, word_id);
                    return true;
                }
            } else if (columnIndex == cursor.getColumnIndex("Origin") && switchLan) {
                // Mirror of the Translation swap, so with switchLan on the two columns trade
                // places.
                TextView tv = (TextView) view;
                tv.setText(cursor.getString(cursor.getColumnIndex("Translation")));
                return true;
            } else if (columnIndex == cursor.getColumnIndex("word_learned_flag")) {
                ImageView ivCheckmark = (ImageView) view;
                // Only the string "1" counts as learned; null or any other value gives the off
                // checkmark, and the tag under R.id.checkmark records which one was set.
                String word_learned_flag = cursor.getString(cursor.getColumnIndex("word_learned_flag"));
                Boolean flag = false;
                if (word_learned_flag != null) {
                    flag = word_learned_flag.equals("1");
                }
                if (flag) {
                    Drawable drawable = App.getResourcesStatic().getDrawable(R.drawable.checkmarkon);
                    ivCheckmark.setImageDrawable(drawable);
                    ivCheckmark.setTag(R.id.checkmark, true);
                } else {
                    Drawable drawable = App.getResourcesStatic().getDrawable(R.drawable.checkmarkoff);
                    ivCheckmark.setImageDrawable(drawable);
                    ivCheckmark.setTag(R.id.checkmark, false);

                }
                return true;
            }
            return false;
        }

    }


    /**
     * Retains the instance across configuration changes, reads the category and language, reuses
     * the activity's database if it has one, and opens the group cursor that onCreateView hands to
     * the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        Bundle bundle = this.getArguments();
        // The fragment must be created with an arguments bundle holding catId and langId;
        // getArguments() returning null makes this line throw.
        catId = bundle.getString("catId");
        langId = bundle.getString("langId");

        instanceSaved = false;

        db = MainActivity.db;
        if (db == null) {
            db = new DBAccess(this.getActivity(), MainActivity.DATABASE_VERSION);
        }
        setHasOptionsMenu(true);
        // Resets the shown flags before the first list is built, so every translation starts
        // hidden.
        setInitState();
        vocab_status_cursor = MainActivity.CATEGORY_ACTIVE ? db.getVocabStatusGroup(catId, langId) : db.getPhraseStatusGroup(catId, langId);
    }


    /**
     * Resets every translation to hidden: noGroups 4 and noRows 5000 give a 5 by 5001 array, so
     * valid indexes are groups 0 to 4 and children 0 to 5000.
     */
    private static void setInitState() {
        noRows = 5000;
        noGroups = 4;
        allShown = false;
        vStatus = new Boolean[noGroups + 1][noRows + 1];

        for (int g = 0; g <= noGroups; g++) {
            for (int c = 0; c <= noRows; c++) {
                vStatus[g][c] = allShown;
            }
        }
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.review_tab_frag, container, false);
        // Kept static so showHideIcon and setShowHideTranslation can change the show-all icon.
        iv = (ImageView) view.findViewById(R.id.imageViewAll);


        // The from and to arrays pair by index, for example "word_id" fills R.id.word_id and
        // "image_pack_url1" fills R.id.imageurl1; hidden views such as word_id, note and origin1
        // exist so click handlers can read these values back from the row.
        String[] groupFrom = new String[]{"vocab_status_desc"};
        int[] groupTo = new int[]{R.id.reviewGroupTv};

        String[] childFrom = new String[]{"word_id", "sound_pack_url", "Translation", "Origin", "image_pack_url",
                "word_learned_flag", "Visualisation", "Note", "Origin1", "image_pack_url1"};
        int[] childTo = new int[]{R.id.word_id, R.id.soundfile, R.id.translation, R.id.origin, R.id.wordIcon,
                R.id.checkmark, R.id.visualisation, R.id.note, R.id.origin1, R.id.imageurl1};


        // The group cursor must already exist from onCreate or updateReview; the adapter asks
        // getChildrenCursor for each group's rows.
        adapter = new CustomAdapter(getActivity(),
                vocab_status_cursor,
                R.layout.review_tab_group,
                groupFrom,
                groupTo,
                R.layout.review_tab_items,
                childFrom,
                childTo);

        adapter.setViewBinder(new CustomViewBinder());

        expListView = (ExpandableListView) view.findViewById(R.id.listview);
        expListView.setAdapter(adapter);

        // Groups are expanded only on a fresh creation, not when the view is rebuilt with saved
        // state.
        if (savedInstanceState == null) {
            Utils.log("Review", "Save State null");
            expandGroups();
        }

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view,
                                        int groupPosition, int childPosition, long id) {
                // Passing the clicked view as the convert view rebinds that row; the flag is then
                // flipped and the panel animated with updateView false, so no requery follows.
                final View childView = adapter.getChildView(groupPosition, childPosition, false, view, parent);
                setShowHideTranslation(groupPosition, childPosition);
                hideShowAnimation(groupPosition, childPosition, childView, false);
                return true;
            }
        });


        // Each press flips allShown and writes it into every flag for groups 0 to noGroups and
        // children 0 to the list's current row count, then redraws all rows.
        ImageView showHideButton = (ImageView) view.findViewById(R.id.imageViewAll);
        showHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allShown = !allShown;
                noRows = expListView.getCount();
                for (int g = 0; g <= noGroups; g++) {
                    for (int c = 0; c <= noRows; c++) {
                        vStatus[g][c] = allShown;
                    }

                }
                adapter.notifyDataSetChanged();

            }
        });

        // Swapping languages also hides every translation, because setInitState clears vStatus and
        // allShown before the redraw.
        View SwitchLanButton = view.findViewById(R.id.imageSwitchLan);
        SwitchLanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switchLan = !switchLan;
                setInitState();
                adapter.notifyDataSetChanged();
            }
        });


        return view;
    }

    /**
     * Phrase mode shows the phrase and one tag per word, with the first word's details shown at
     * once; category mode shows the word's own fields. OK applies the same toggle and animation as
     * tapping the row.
     */
    private void showLearnDlg(Context context, String origin, String translation, String visualisation,
                              String notes, String image_url, int groupPos, int childPos, final View childView, String word_id) {
        final int clickedGroup = groupPos;
        final int clickedChild = childPos;
        // Replaces the static dialog, so only the most recent dialog is reachable by showVis and
        // cancelled in onDestroy.
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.learn_word_dialog);
        dialog.setCancelable(true);
        dialog.setTitle("Learn");

        //Check if categories don't use phrase translations.
        if (MainActivity.CATEGORY_ACTIVE) {

            dialog.findViewById(R.id.learn_phrase).setVisibility(View.GONE);
            settextview(dialog, R.id.word_origin, origin);
            settextview(dialog, R.id.word_translation, translation);
            settextview(dialog, R.id.word_visualisation, visualisation);
            settextview(dialog, R.id.word_notes, notes);
            dialog.findViewById(R.id.word_notes).setVisibility(View.VISIBLE);
        } else {

            settextview(dialog, R.id.phrase_origin, origin);
            dialog.findViewById(R.id.word_notes).setVisibility(View.GONE);
            dialog.findViewById(R.id.learn_phrase).setVisibility(View.VISIBLE);
            FlexboxLayout flexboxLayout = (FlexboxLayout) dialog.findViewById(R.id.flexbox_learn_layout);
            // Builds the word tags, then gives each a click listener; calling showVis on index 0
            // fills the dialog with the first word and highlights its tag.
            createFlexBox(flexboxLayout, word_id);
            for (int i = 0; i < flexboxLayout.getChildCount(); i++) {
                TextView child_tv = (TextView) flexboxLayout.getChildAt(i);
                child_tv.setOnClickListener(new phrase_word_click());
                if (i == 0) {
                    showVis(child_tv);
                }
            }

        }

        Button okBut = (Button) dialog.findViewById(R.id.buttonok);
        okBut.setVisibility(View.VISIBLE);
        ImageView ImageLearn = (ImageView) dialog.findViewById(R.id.img_effect);
        Utils.setIvBitmap(image_url, ImageLearn, context);


        // Captured positions are used, so the toggle applies to the row that opened the dialog
        // even if the list has moved.
        okBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                setShowHideTranslation(clickedGroup, clickedChild);
                hideShowAnimation(clickedGroup, clickedChild, childView, false);
            }
        });

        dialog.show();
    }

    /**
     * Fills the dialog with one word of a phrase: the clicked tag's word_id is looked up, its
     * image, origin, translation and visualisation are shown, and the highlight moves to that tag.
     */
    private static void showVis(View view) {
        // The tag is the word_id set in createFlexBox, quoted into an SQL filter such as word_id =
        // '42'.
        String filter = "word_id = " + "'" + view.getTag() + "'";
        Cursor cursor = db.getCatPhraseVocabGameFor(catId, langId, filter);
        // Assumes the lookup returns at least one row; with no row the column reads below fail.
        cursor.moveToFirst();

        ImageView imageLearn = (ImageView) dialog.findViewById(R.id.img_effect);
        Utils.setIvBitmap(getColumnString("image_pack_url", cursor), imageLearn, App.getAppContext());

        settextview(dialog, R.id.word_origin, getColumnString("Origin", cursor));
        settextview(dialog, R.id.word_translation, getColumnString("Translation", cursor));
        settextview(dialog, R.id.word_visualisation, getColumnString("Visualisation", cursor));
        cursor.close();

        FlexboxLayout flexboxLayout = (FlexboxLayout) dialog.findViewById(R.id.flexbox_learn_layout);

        // Every tag is reset to yellow first, so exactly the clicked tag ends up blue.
        for (int i = 0; i < flexboxLayout.getChildCount(); i++) {
            TextView child_tv = (TextView) flexboxLayout.getChildAt(i);
            child_tv.setBackground(ContextCompat.getDrawable(App.getAppContext(), R.drawable.roundtagyellow));
        }
        view.setBackground(ContextCompat.getDrawable(App.getAppContext(), R.drawable.roundtagblue));


    }

    /**
     * Static so it needs no fragment instance; it works through the static dialog, db, catId and
     * langId.
     */
    public static class phrase_word_click implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showVis(v);
        }


    }


    /**
     * Reads a column of the cursor's current row by name.
     */
    private static String getColumnString(String string, Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(string));

    }


    /**
     * Rebuilds a flexbox with one tag per word of a phrase, taken from ListTabFrag's database and
     * ids, and stores the word ids in order as the flexbox tag.
     */
    private static void createFlexBox(FlexboxLayout flexboxLayout, String word_id) {

        Cursor cursor = ListTabFrag.db.getPhraseVocab(ListTabFrag.catId, word_id, ListTabFrag.langId);
        cursor.moveToFirst();
        // Row views are reused by the adapter, so old tags are removed before new ones are added.
        if (flexboxLayout.getChildCount() > 0) {
            flexboxLayout.removeAllViews();
        }

        // Sized from the row count so each cursor position stores its word_id; an empty result
        // leaves an empty array and no tags.
        String[] tag = new String[cursor.getCount()];
        while (!cursor.isAfterLast()) {
            word_id = cursor.getString(cursor.getColumnIndex("word_id"));
            tag[cursor.getPosition()] = word_id;
            String translation = cursor.getString(cursor.getColumnIndex("Translation"));
            String learned_flag = cursor.getString(cursor.getColumnIndex("word_learned_flag"));

            // Only the first word keeps its case, for example "Good", "Morning" become "Good" and
            // "morning".
            if (!cursor.isFirst()) {
                translation = translation.toLowerCase();
            }

            View view = View.inflate(App.getAppContext(), R.layout.phrase_word, null);
            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                    FlexboxLayout.LayoutParams.WRAP_CONTENT,
                            FlexboxLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins(0, 5, 2, 5);
            view.setLayoutParams(layoutParams);
            TextView tv = (TextView) view;
            tv.setText(translation);
            view.setTag(word_id);

            tv.setBackground(ContextCompat.getDrawable(App.getAppContext(), R.drawable.roundtagyellow));

            // Learned words, flag "1", are green; all others stay yellow.
            if (learned_flag != null && learned_flag.equals("1")) {

                tv.setBackground(ContextCompat.getDrawable(App.getAppContext(), R.drawable.roundtaggreen));
            }

            flexboxLayout.addView(tv);
            cursor.moveToNext();
        }
        // The checked button reads this array to mark every word of the phrase learned.
        flexboxLayout.setTag(tag);
        cursor.close();
    }


    /**
     * Requires onCreateView to have set iv; otherwise iv is null.
     */
    public static void showHideIcon() {
        if (allShown == true) {
            iv.setImageResource(R.drawable.showall);
        } else {
            iv.setImageResource(R.drawable.hideall);
        }
    }

    private static void setShowHideTranslation(Integer groupPos, Integer childPos) {

        // Flips the one flag for this row; getChildView and hideShowAnimation read it to choose
        // the panel state and arrow icon.
        Boolean status = !vStatus[groupPos][childPos];
        vStatus[groupPos][childPos] = status;
        int g = 0;
        int c = 0;
        for (g = 0; g <= noGroups; g++) {
            for (c = 0; c <= noRows - 1 && vStatus[g][c].booleanValue() == status.booleanValue(); c++) {
            }
        }
        if (c == noRows && g == noGroups) {
            allShown = status;
            if (allShown == true) {
                iv.setImageResource(R.drawable.showall);
            } else {
                iv.setImageResource(R.drawable.hideall);
            }
        }

    }


    /**
     * Reads the word_id column bound into the row's hidden word_id text view.
     */
    private String getWordId(View view) {
        TextView wordView = (TextView) view.findViewById(R.id.word_id);
        return wordView.getText().toString();
    }

    /**
     * Sets the arrow icon from the row's current flag and starts the expand animation on the
     * translation panel; with updateView true, the end of the animation calls updateReview so the
     * list is requeried and a changed item moves to its new status group.
     */
    private static void hideShowAnimation(int group, int child, final View childView,
                                          Boolean updateView) {
        //show hide translation
        ImageView showHideImageArrow = (ImageView) childView.findViewById(R.id.imageShow);
        if (vStatus[group][child]) {
            showHideImageArrow.setImageResource(R.drawable.show);
        } else {
            showHideImageArrow.setImageResource(R.drawable.hide);
        }
        final View reviewLayout = childView.findViewById(R.id.reviewLayout);

        final ExpandAni showAni = new ExpandAni(reviewLayout, 500);

        final View revItem = childView.findViewById(R.id.revLinLay);
        final ExpandAni closeAni = new ExpandAni(revItem, 500);

        Animation.AnimationListener closeListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                closeAni.setAnimationListener(null);
                revItem.setVisibility(View.VISIBLE);


                updateReview(catId, langId, false);
            }


        };


        Animation.AnimationListener showListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                updateReview(catId, langId, false);
            }


        };

        // Without this listener no requery happens, which is the case for plain row taps and the
        // dialog's OK button.
        if (updateView) {
            showAni.setAnimationListener(showListener);

        }

        reviewLayout.startAnimation(showAni);


    }


    /**
     * Fills a dialog text view from HTML text; the notes view gets special handling.
     */
    private static void settextview(Dialog dialog, Integer viewId, String string) {

        TextView tv = (TextView) dialog.findViewById(viewId);
        // Non-empty notes are wrapped in brackets, for example "formal" becomes "(formal)"; empty
        // notes hide the view but keep its space and set a single blank.
        if (viewId == R.id.word_notes) {
            if (!string.equals("")) {
                tv.setVisibility(View.VISIBLE);
                string = "(" + string + ")";
                Utils.log("Notes", string);
            } else {
                tv.setVisibility(View.INVISIBLE);
                string = " ";
            }
        }
        tv.setText(new SpannedString(Html.fromHtml(string)));
    }


    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Any host activity that does not implement OnReviewTabActionListener makes attaching
            // fail with ClassCastException.
            mCallback = (OnReviewTabActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    /**
     * No menu items are inflated here; the host resets its own menu instead.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if (menu != null) {
            mCallback.resetMenu();
        }
        return;
    }

    /**
     * Static entry point that reloads the list for a category and language: the old group cursor
     * is closed, a new one is queried by mode, the language swap and shown flags are reset, and,
     * once the adapter exists, the adapter is pointed at the new cursor and the default groups are
     * expanded again.
     */
    public static void updateReview(String catId, String langId, Boolean expand) {

        Utils.logNew("Review", "Update");

        ReviewTabFrag.catId = catId;
        ReviewTabFrag.langId = langId;
        // Guarded so a cursor that is already closed or missing is not closed again.
        if (vocab_status_cursor != null && !vocab_status_cursor.isClosed()) {
            vocab_status_cursor.close();
        }
        if (MainActivity.CATEGORY_ACTIVE) {
            vocab_status_cursor = db.getVocabStatusGroup(ReviewTabFrag.catId, ReviewTabFrag.langId);
        } else {
            vocab_status_cursor = db.getPhraseStatusGroup(ReviewTabFrag.catId, ReviewTabFrag.langId);
        }

        switchLan = false;
        setInitState();
        // Before onCreateView has run there is no adapter; only the cursor and state are
        // refreshed, and onCreateView later builds the adapter from this cursor.
        if (adapter != null) {
            adapter.notifyDataSetInvalidated();
            adapter.notifyDataSetChanged(true);
            adapter.changeCursor(vocab_status_cursor);
            // Group 0 is collapsed and then expanded again by expandGroups; expand true also
            // scrolls back to the top.
            expListView.collapseGroup(0);
            expandGroups();
            if (expand) {
                expListView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Expands groups by count: group 0 always, group 1 too when there are 3 or 4 groups, and group
     * 2 too when there are 4; the last group is not expanded here.
     */
    private static void expandGroups() {

        if (!expListView.isGroupExpanded(0)) expListView.expandGroup(0);
        if (adapter.getGroupCount() == 2 && !expListView.isGroupExpanded(1)) {
            expListView.collapseGroup(1);
        }

        if (adapter.getGroupCount() == 3) {
            if (!expListView.isGroupExpanded(1)) expListView.expandGroup(1);
            if (!expListView.isGroupExpanded(2)) expListView.collapseGroup(2);
        }
        if (adapter.getGroupCount() == 4) {
            if (!expListView.isGroupExpanded(1)) expListView.expandGroup(1);
            if (!expListView.isGroupExpanded(2)) expListView.expandGroup(2);
            if (!expListView.isGroupExpanded(3)) expListView.collapseGroup(3);
        }


    }

    /**
     * Releases in order: the dialog, the adapter's cursors, the group cursor, the last child
     * cursor and then the database.
     */
    @Override
    public void onDestroy() {

        if (dialog != null) dialog.cancel();
        // Dropping the group cursor makes the adapter close every child cursor it holds.
        adapter.changeCursor(null);
        vocab_status_cursor.close();
        // no child cursor exists if no group was ever expanded
        if (childCursor != null) {
            childCursor.close();
        }
        db.close();
        super.onDestroy();


    }


    /**
     * Extends the tree adapter with per-status row styling, per-group child queries, show or hide
     * layout from vStatus and the row's button handlers.
     */
    public class CustomAdapter extends SimpleCursorTreeAdapter {

        public CustomAdapter(Context context, Cursor cursor, int groupLayout,
                             String[] groupFrom, int[] groupTo, int childLayout,
                             String[] childFrom, int[] childTo) {
            super(context, cursor, groupLayout, groupFrom, groupTo, childLayout, childFrom, childTo);
        }

        /**
         * Rows are recycled, so every styled view is reset to the default checkmark and alpha 1.0
         * before the status is applied.
         */
        @Override
        public void bindChildView(final View inView, Context context,
                                  Cursor cursor, boolean isLastChild) {
            super.bindChildView(inView, context, cursor, isLastChild);

            // Plays the URL held in the row's soundfile text, which the binder filled from
            // sound_pack_url.
            final ImageView speaker = (ImageView) inView.findViewById(R.id.speaker_img);
            speaker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView tv = (TextView) inView.findViewById(R.id.soundfile);
                    String URL = tv.getText().toString();
                    Utils.playAudio(URL, getActivity(), false);
                }
            });

            // Vocab separator
            View layout = inView.findViewById(R.id.vcrLayout);

            // words / statuses
            String status = cursor.getString(cursor.getColumnIndex("vocab_status"));
            String status_change_flag= cursor.getString(cursor.getColumnIndex("just_seen"));
            LinearLayout checked = (LinearLayout) inView.findViewById(R.id.checked);
            LinearLayout recycle = (LinearLayout) inView.findViewById(R.id.recycle);

            // The alpha values set here double as state: the checked handler acts only at 1.0 or
            // 0.7, and the recycle handler only at 1.0.
            ImageView cb = (ImageView) inView.findViewById(R.id.checkBox);
            cb.setImageDrawable(App.getResourcesStatic().getDrawable(R.drawable.checkmarkoff));
            checked.setAlpha(1.0f);
            recycle.setAlpha(1.0f);

            // set background vocab separator
            if (status.equals("Review")) {
                // Review rows get yellow, dimmed checked at 0.7 and the on checkmark, so they can
                // still be marked learned.
                layout.setBackgroundColor(getResources().getColor(R.color.LightYellow));
                checked.setAlpha(0.7f);
                cb.setImageDrawable(App.getResourcesStatic().getDrawable(R.drawable.checkmarkon));
            } else if (status.equals("Learned")) {
                layout.setBackgroundColor(getResources().getColor(R.color.PastelGreen));
                checked.setAlpha(0.6f);
                cb.setImageDrawable(App.getResourcesStatic().getDrawable(R.drawable.checkmarkon));
            } else if (status_change_flag.equals("Now")) {
                layout.setBackgroundColor(getResources().getColor(R.color.list_hilight));
            } else if (status.equals("Seen")) {
                layout.setBackgroundColor(getResources().getColor(R.color.list_hilight));
            } else {
                // Items with any other status cannot be reset, since recycle is dimmed to 0.6.
                layout.setBackgroundColor(Color.TRANSPARENT);
                recycle.setAlpha(0.6f);
            }


        }

        /**
         * Called per group with the group cursor on that group's row; the child query uses its
         * vocab_status and the mode. The field keeps only the most recently created child cursor.
         */
        @Override
        protected Cursor getChildrenCursor(Cursor cursor) {


            String status = cursor.getString(cursor.getColumnIndex("vocab_status"));
            if (MainActivity.CATEGORY_ACTIVE) {
                childCursor = db.getCatVocabReview(catId, langId, status);
            } else {
                childCursor = db.getCatPhraseReview(catId, langId, status);
            }
            return childCursor;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View inView, ViewGroup parent) {

            //Grab the expandable item
            final View childView = super.getChildView(groupPosition, childPosition,
                    isLastChild, inView, parent);
            //Retrieve the expandable item

            View reviewLayout = childView.findViewById(R.id.reviewLayout);
            //Image for show/hide of translation
            ImageView showHideImageArrow = (ImageView) childView.findViewById(R.id.imageShow);


            final LinearLayout.LayoutParams params;
            params = (LinearLayout.LayoutParams) reviewLayout.getLayoutParams();
            // A shown row gets margin 0 and a visible panel; a hidden one gets margin bottomPos
            // (-320) and a gone panel, so the layout matches vStatus after any rebind.
            if (vStatus[groupPosition][childPosition]) {

                params.bottomMargin = 0;
                reviewLayout.setVisibility(View.VISIBLE);
                showHideImageArrow.setImageResource(R.drawable.show);
            } else

            {
                params.bottomMargin = bottomPos;
                reviewLayout.setVisibility(View.GONE);
                showHideImageArrow.setImageResource(R.drawable.hide);
            }


            // Marks the item learned when checked is at alpha 1.0 or 0.7: the checkmark is set,
            // the translation toggled, the flag written to the database, the host told, and the
            // list requeried when the animation ends.
            childView.findViewById(R.id.checked).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Boolean refresh = true;

                    if (view.getAlpha() == 1.0f || view.getAlpha() == 0.7f) {

                        String word_id = getWordId(childView);
                        ImageView cb = (ImageView) childView.findViewById(R.id.checkBox);
                        cb.setImageDrawable(App.getResourcesStatic().getDrawable(R.drawable.checkmarkon));
                        setShowHideTranslation(groupPosition, childPosition);
                        hideShowAnimation(groupPosition, childPosition, childView, refresh);
                        // In phrase mode, when phrase updates also update vocabulary, each word id
                        // stored on the row's flexbox is marked learned as well.
                        db.updateLearnedFlag(word_id, langId, refresh, MainActivity.CATEGORY_ACTIVE);
                        View parent = (View) view.getParent();
                        View grandparent = (View) parent.getParent();
                        if (!MainActivity.CATEGORY_ACTIVE && MainActivity.updateVocabwithPhrases) {
                            FlexboxLayout flexboxLayout = (FlexboxLayout) grandparent.findViewById(R.id.flexbox_review_layout);
                            String[] tag = (String[]) flexboxLayout.getTag();
                            for (int i = 0; i < tag.length; i++) {
                                db.updateLearnedFlag(tag[i], langId, refresh, refresh);
                            }
                        }
                        mCallback.onWordLearnedorUnlearned(word_id, refresh);

                    } else { //Already checked
                        // Learned rows, at alpha 0.6, change no data; the animation still runs
                        // with refresh, so the list is requeried at its end.
                        hideShowAnimation(groupPosition, childPosition, childView, refresh);
                    }

                }
            });
            // Only rows whose recycle is at alpha 1.0 react: all flags for the word are cleared,
            // the host is told with false, and the list is requeried after the animation.
            childView.findViewById(R.id.recycle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Boolean refresh = true;

                    String word_id = getWordId(childView);

                    if (view.getAlpha() == 1.f) {
                        setShowHideTranslation(groupPosition, childPosition);
                        hideShowAnimation(groupPosition, childPosition, childView, refresh);
                        db.clearAllFlags(word_id, langId);
                        mCallback.onWordLearnedorUnlearned(word_id, !refresh);
                    }

                }
            });

            childView.findViewById(R.id.review).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The review button is nested, so the translation and the word id are read
                    // three levels up (after a language switch the origin view holds the translation).
                    View parent = (View) ((View) view.getParent()).getParent();

                    String origin = Utils.getTextFromView(view, R.id.origin1);
                    String visualisation = Utils.getTextFromView(view, R.id.visualisation);
                    String notes = Utils.getTextFromView(view, R.id.note);
                    String image_url = Utils.getTextFromView(view, R.id.imageurl1);
                    String translation = Utils.getTextFromView((View) parent.getParent(), switchLan ? R.id.origin : R.id.translation);
                    String word_id = Utils.getTextFromView((View) parent.getParent(), R.id.word_id);
                    Context context = view.getContext();

                    // Positions and the row view are passed on so the dialog's OK button can
                    // toggle this same row.
                    showLearnDlg(context, origin, translation, visualisation, notes, image_url, groupPosition, childPosition, childView, word_id);

                }
            });

            return childView;
        }
    }
}
