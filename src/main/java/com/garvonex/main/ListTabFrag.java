/*
 * Shows the vocabulary words or phrases of one category and language as a swipeable list, and
 * turns taps and swipes into learned-flag writes and selection changes. getMainCursor loads rows
 * from DBAccess into a static cursor, and setInitState sizes the per-row highlight and
 * pending-check arrays to match. The row adapter reads those arrays while binding, and the undo
 * wrapper commits a checkmark change only when a swipe completes. Row taps are routed by the last
 * touch point to the checkmark, to the select region, or to opening the word. Every change ends by
 * reporting the current word-id list and refresh needs to the host activity through
 * OnListTabActionListener.
 */
package com.garvonex.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.flexbox.FlexboxLayout;
import com.garvonex.R;
import com.garvonex.classes.App;
import com.garvonex.classes.CursorPersist;
import com.garvonex.classes.DBAccess;
import com.garvonex.classes.Utils;
import com.undo.BaseSwipeListViewListener;
import com.undo.ContextualUndoAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Most state is static, so the static helpers selectMark, clickListViewHandler and initWordList
 * share one cursor, adapter, word list and set of per-row arrays with the fragment.
 */
public class ListTabFrag extends Fragment {
	/**
	 * Duration in milliseconds for each half of the tick shrink and grow, and for each row slide
	 * in moveView.
	 */
	private static final int MOVE_DURATION = 150;
	public static ListView listView;
	/**
	 * Current rows, either vocabulary or phrases. getMainCursor replaces it, and the adapter, the
	 * hit handlers and findPosForWordId all read it.
	 */
	private static Cursor cat_vocab_cursor;
	public static DBAccess db;
	private static SimpleCursorAdapter adapter;
	/**
	 * Kept so that onWordStatusChanged reloads the same filtered rows after a flag change.
	 */
	private static String searchString;
	private static boolean searchMode;
	private static String undoMessage, undoMessageRestore;
	public static String catId, langId;
	/**
	 * Word ids sent to onWordsLearnNeedUpdate. initWordList fills it by default with unlearned
	 * words, and once a selection starts it holds only the highlighted ids that selectMark adds.
	 */
	private static List<String> wordSelList;
	private static List<String> wordSkipList;
	/**
	 * Maps word id to a row's top pixel before a reload. animateRemoval fills it, reads it in its
	 * pre-draw pass, then clears it.
	 */
	private static HashMap<String, Integer> itemIdTopMap = new HashMap<String, Integer>();
	/**
	 * Last touch point reported by the swipe listener. onItemClick tests it against the global
	 * visible rectangles of a row's parts.
	 */
	private static int hitx = 0, hity = 0;
	/**
	 * Pending learned state per cursor position, or null when nothing is queued.
	 * toggleSelectedCheckedStatus fills it, and clearSelected writes it to the database.
	 */
	public static Boolean[] viewStatusCheckState;
	/**
	 * Highlight flag per cursor position. All three arrays hold one slot more than the cursor has
	 * rows.
	 */
	public static boolean[] viewStatusHighLighted;
	public static String[] viewStatuscheckWordId;
	/**
	 * Phrase mode only: number of words in each phrase row, used to turn a row position into a
	 * flat word position. Created anew whenever a phrase cursor is loaded.
	 */
	public static int[] phrase_word_counts;

	private ContextualUndoAdapter contextualUndoAdapter;
	private static final View wordIcon = null;
	/**
	 * Per instance, so the select-region showcase appears at most once for each fragment object.
	 */
	private Boolean showCaseSeen = false;

	/**
	 * Callback interface
	 */
	static OnListTabActionListener mCallback;

	private static View view;
	/**
	 * Saved in onCreateOptionsMenu so that taps on the select region can refresh its icon.
	 */
	private static MenuItem checkMenuItem;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.log("List", "Create");
		// Retaining the instance keeps the fragment object, and with it showCaseSeen and the
		// adapter references, across activity recreation.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		undoMessage = App.getResourcesStatic().getString(R.string.undoMessage);
		undoMessageRestore = App.getResourcesStatic().getString(
				R.string.undoMessageRestore);
		catId = this.getArguments().getString("catId");
		langId = this.getArguments().getString("langId");
		Utils.log("List", "Search String = " + searchString);
		searchMode = false;

		// Reuses the activity's database helper and opens its own only when that one is null.
		db = MainActivity.db;
		if (db == null) {
			db = new DBAccess(getActivity(), MainActivity.DATABASE_VERSION);
		}
		wordSelList = new ArrayList<String>();
		pCursor = CursorPersist.getInstance(App.getAppContext());
			
		// The cursor must be loaded before setInitState, because the per-row arrays are sized from
		// its row count.
		getMainCursor(searchString);
		
		setInitState();

	}

	/**
	 * Picks a query by search text and the category flag: vocabulary when the flag is set, phrases
	 * otherwise, each filtered when searchText is non-empty. In phrase mode it allocates a new
	 * zero-filled phrase_word_counts of the row count. It returns the cursor and also stores it in
	 * the static field.
	 */
	private Cursor getMainCursor(String searchText) {
		
		if (searchText != null && (searchText.length() !=0)) {
			
			if ((MainExtension.CATEGORY_ACTIVE)) { 
				cat_vocab_cursor = db.getCatVocabFiltered(catId, langId, searchText);
			}
			else {
				cat_vocab_cursor = db.getCatPhraseFiltered(catId, langId, searchText);
				Integer wordCount = cat_vocab_cursor.getCount();
				phrase_word_counts = new int[wordCount];
			}
				
		
		} else
		{ 
			if ((MainExtension.CATEGORY_ACTIVE)) {
				cat_vocab_cursor = db.getCatVocab(catId, langId);
			}
				else {
					cat_vocab_cursor = db.getPhrases(catId, langId);
					phrase_word_counts = new int[cat_vocab_cursor.getCount()];  // not required to set all zero type
				}
				
		}
		pCursor = CursorPersist.getInstance(App.getAppContext());
		// The cursor goes to the CursorPersist singleton only once a "first" preference exists.
		if (!is_first_time ()) {
			pCursor.setCreditsCursor(cat_vocab_cursor);
		}
		
		
		return cat_vocab_cursor;
	}

	/**
	 * Converts a tapped row into the index passed to onWordSelected, after stopping any playing
	 * audio. With nothing highlighted, an unchecked row opens at its own position, adjusted in
	 * phrase mode by the word counts of earlier rows. A checked row is sent alone as a temporary
	 * list at index 0. With a selection, only highlighted rows open, at an index counted within
	 * the selection.
	 */
	private static void clickListViewHandler(View itemView, int pos, int startPos) {
		int wordpos = -1;
		Utils.stopAudio();
		boolean anyHighlighted = atLeastOneHighlighted();
		if (!anyHighlighted) {
			ImageView checkboxview = (ImageView) itemView
					.findViewById(R.id.checkmark);
			boolean isChecked = (Boolean) checkboxview
					.getTag(R.id.checkmark);
			if (!isChecked) {
				if (MainActivity.CATEGORY_ACTIVE)
				{	
					mCallback.onWordSelected(pos);
					}
				else {
					Integer words = 0;
					// Example: pos 2 with phrase_word_counts {3, 1, ...} gives words = 4, so the index
					// is startPos + 2 + 4.
					for (int i= 0; i<=pos-1; i++ ) {
						words += phrase_word_counts[i];
					}
					
					mCallback.onWordSelected(startPos+pos+words);
				
				}
			} else {
				final String[] wordIdArray;
				TextView wordIDview = (TextView) itemView
						.findViewById(R.id.word_id);
				wordIdArray = new String[] { wordIDview.getText()
						.toString() };
				mCallback.onWordListTempChanged(wordIdArray);
				mCallback.onWordSelected(0);
			}
		} else {
			// Counts non-highlighted rows from 0 to pos. With highlights {F,T,F,T} and pos 3,
			// occurence is 2, so wordpos is 1, the tapped row's index among highlighted rows.
			Integer occurence = 0;
			for (int i = 0; i <= pos; i++) {
				if (!(viewStatusHighLighted[i]) && (i <= pos)) {
					++occurence;
				}
			}
			if (viewStatusHighLighted[pos]) {
				if ((MainActivity.CATEGORY_ACTIVE)) {
					wordpos = pos - occurence;
					
					mCallback.onWordSelected(wordpos);
				}
				else  // need to add all phrase words in upto this point too
				{
					// Adds only the word counts of highlighted rows before pos. The result then
					// drops the non-highlighted rows through occurence.
					Integer words = 0;
					for (int i = 0; i<=pos-1; i++) {
						if (viewStatusHighLighted[i]) {
							words += phrase_word_counts[i];
							
							}
							
					
					}
					
					mCallback.onWordSelected(startPos+pos+words - occurence);
				
				}
					
				
				
			} else {
				Utils.toast("Please choose a selected word");
			}
		}
	}

	/**
	 * True while the default preferences hold no "first" string. Any stored value, including an
	 * empty string, counts as not first.
	 */
	private boolean is_first_time () {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
		String first = sharedPref.getString("first", null);
		if ( first == null) {
			 return true;
		}
		else
		{   return false;
		}
	}
	/**
	 * Discards all highlight and pending-check state and rebuilds the default word list for the
	 * current cursor.
	 */
	private void setInitState() {
		int cursorCount = cat_vocab_cursor.getCount();
		// The extra slot lets loops run to length-1. someUnChecked and toggleSelectedCheckedStatus
		// stop at length-2, so they never ask the adapter for a row past the cursor.
		viewStatusHighLighted = new boolean[cursorCount + 1];
		viewStatusCheckState = new Boolean[cursorCount + 1];
		viewStatuscheckWordId = new String[cursorCount + 1];

		for (int i = 0; i <= cursorCount; i++) {
			viewStatusHighLighted[i] = false;
			viewStatusCheckState[i] = null;
			viewStatuscheckWordId[i] = null;
		}

		initWordList();

		// initWordList leaves the cursor past its last row, so it is moved back to the first row.
		cat_vocab_cursor.moveToFirst();
	}

	/**
	 * Builds the row adapter and wraps it in the undo adapter. The wrapper handles swipes and
	 * delays commits until a swipe finishes. Tap routing and search filtering are wired to the
	 * same static cursor.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.log("List", "Create view");
		view = inflater.inflate(R.layout.list_tab_frag, container, false);

		String[] cols = new String[] { "word_id",
				"sound_pack_url", "Translation",
				"Origin", "image_pack_url", "word_learned_flag" };

		// These are the View resids that the columns go into cursor
		int[] to = { R.id.word_id, R.id.soundfile, R.id.translation,
				R.id.origin, R.id.wordIcon, R.id.checkmark };

		// Create the adapter using the cols cursor
		adapter = new CustomAdapter(getActivity(), R.layout.list_tab_items,
				cat_vocab_cursor, cols, to);
		adapter.setViewBinder(new ListTabViewBinder());

		/* ----------------- Listener defintion for contextualUndoAdapter -------------------- */

		listView = (ListView) view.findViewById(R.id.listview);
		// The undo adapter is the one the ListView sees, and removeUndos later casts
		// listView.getAdapter() back to this type.
		contextualUndoAdapter = new ContextualUndoAdapter(adapter,
				R.layout.undo_row, R.id.undo_row_undobutton);
		contextualUndoAdapter.setAbsListView(listView);
		listView.setAdapter(contextualUndoAdapter);
		contextualUndoAdapter
				.setSwipeListViewListener(new BaseSwipeListViewListener() {
					// At swipe start the checkmark shows the state the row would switch to. The
					// undo message is chosen from the stored tag, which still holds the current
					// state.
					@Override
					public void onStartSwipeItem(View view, int position) {
						ImageView checkbox2 = (ImageView) view
								.findViewById(R.id.checkmark);
						TextView word = (TextView) view
								.findViewById(R.id.origin);

						String wordFiller = word.getText().toString();

						// keep only the part before the first '/'
						int slashIndex = wordFiller.indexOf('/');
						// "casa/hogar" becomes "casa". A slash at index 0 leaves the text whole,
						// because slashIndex must be above 0.
						if (slashIndex > 0) {
							wordFiller = wordFiller.substring(0, slashIndex);
						}

						if (!(Boolean) checkbox2.getTag(R.id.checkmark)) {
							checkbox2.setImageDrawable(getResources()
									.getDrawable(R.drawable.checkmarkon));
						} else {
							checkbox2.setImageDrawable(getResources()
									.getDrawable(R.drawable.checkmarkoff));

						}
						// A tag of true means the word is learned now, so the swipe would unlearn
						// it and the restore text is used. Otherwise the plain undo text is used.
						String undoMessageCheckbox = ((Boolean) checkbox2
								.getTag(R.id.checkmark) ? getUndoMessage(false,
								wordFiller) : getUndoMessage(true, wordFiller));
						contextualUndoAdapter
								.setUndoMessage(undoMessageCheckbox);
					}

					// Undo and cancel both put the checkmark image back to the state held in its
					// tag, reversing the preview drawn at swipe start.
					@Override
					public void onUndoItem(View view) {
						ImageView checkbox2 = (ImageView) view
								.findViewById(R.id.checkmark);
						if ((Boolean) checkbox2.getTag(R.id.checkmark)) {
							checkbox2.setImageDrawable(getResources()
									.getDrawable(R.drawable.checkmarkon));
						} else {
							checkbox2.setImageDrawable(getResources()
									.getDrawable(R.drawable.checkmarkoff));

						}
					}

					@Override
					public void onCancelSwipeItem(View view, int position) {
						Utils.log("Swipe Listener", "Canceled");
						ImageView checkbox2 = (ImageView) view
								.findViewById(R.id.checkmark);
						if ((Boolean) checkbox2.getTag(R.id.checkmark)) {
							checkbox2.setImageDrawable(getResources()
									.getDrawable(R.drawable.checkmarkon));
						} else {
							checkbox2.setImageDrawable(getResources()
									.getDrawable(R.drawable.checkmarkoff));

						}
					}

					// Runs when a swipe is committed. It writes the inverted learned flag, reloads
					// the list and shifts highlights, and then asks the host to refresh its review
					// data.
					@Override
					public void onDeleteItem(int position, View view) {
						ImageView checkbox2 = (ImageView) view.findViewById(R.id.checkmark);
						String wordId = getWordId(view);
						Boolean newCheckboxState = !(Boolean) checkbox2.getTag(R.id.checkmark);
						db.updateLearnedFlag(wordId, langId,
								 newCheckboxState, MainActivity.CATEGORY_ACTIVE);
						onWordStatusChanged(position, wordId, newCheckboxState);
						// In phrase mode, with the activity's updateVocabwithPhrases flag on, the
						// flexbox tag holds the ids of the phrase's words, and each one gets the
						// same new flag.
						if (!MainActivity.CATEGORY_ACTIVE &&
								MainActivity.updateVocabwithPhrases) 
						{
							String[] items = (String[]) ((FlexboxLayout)(
									view.findViewById(R.id.flexbox_layout))).getTag();
							for (int k=0; k< items.length; k++) {
								Utils.logNew("Word to set learned",items[k]);
								 db.updateLearnedFlag(items[k], langId,
										 newCheckboxState, !MainActivity.CATEGORY_ACTIVE);
							}
						}
						mCallback.onWordsReviewNeedUpdate();
					}

					// Records where the finger went down. onItemClick relies on it because its own
					// arguments carry no coordinates.
					@Override
					public void onSwipeTouch(int x, int y) {
						hitx = x;
						hity = y;
					}
				});

		// setting on click listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Routes a tap by the last touch point: the checkmark area toggles learned through the
			// undo flow, the select region toggles highlight, and anything else opens the word.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Utils.log("ListView clicked", "********************************");
				Rect rectItem = new Rect();
				view.getGlobalVisibleRect(rectItem);
				
				Rect rectCheckmark = new Rect();
				View checkmark = view.findViewById(R.id.checkmark);
				checkmark.getGlobalVisibleRect(rectCheckmark);
				// Widens the checkmark target by 10 px on each side and 20 px downward, so near
				// misses still count.
				rectCheckmark.set(rectCheckmark.left-10, rectCheckmark.top, 
						rectCheckmark.right+10, rectCheckmark.bottom+20);
				Rect rectSelectmark = new Rect();

				view.findViewById(R.id.relSelectItem)
						.getGlobalVisibleRect(rectSelectmark);
				if (rectCheckmark.contains(hitx, hity)) {
					// -------------Button Pressed on checkbox------------
					Utils.log("Checkmark clicked", "********************************Rect");
					checkMarkClicked(view);
				} else if (rectSelectmark.contains(hitx, hity)) {
					// hitRect succeeded
					// -------------Button Pressed on selectbox------------
					Utils.showKeyboard(false, (Activity) view.getContext()); // hide
																		// keyboard
					setMenuCheckIcon(checkMenuItem);
					
					// Starting a selection empties the default list, so the list then holds only
					// ids that selectMark adds for highlighted rows.
					if (!atLeastOneHighlighted()) {
						wordSelList.clear();
					}
					// The flag must flip before selectMark, which reads it to decide whether to
					// add or remove the id and which tick animation to run.
					viewStatusHighLighted[position] = !(viewStatusHighLighted[position]);

					selectMark(view, position, true); // instant
					adapter.notifyDataSetChanged();
					
					mCallback.onWordsLearnNeedUpdate(Utils
							.convertToStringArray(wordSelList));
					mCallback.refreshmenu(atLeastOneHighlighted());
					
					if (!showCaseSeen) {
						View relView = view.findViewById(R.id.relSelectItem);
						
						Utils.createShowCases(R.string.learnEachTitle, R.string.learnEachText, 
								new ViewTarget(relView), R.id.relSelectItem,
												null, getActivity());
						showCaseSeen = true;
					}

				} else {
					// Plain taps pass 0 as startPos, so the phrase index starts at the row's own
					// position.
					clickListViewHandler(view, position, 0);
				}
			}
		});

		// Sets the filterQueryProvider aka Query provider for the
		// CursorAdapter
		adapter.setFilterQueryProvider(new FilterQueryProvider() {
			// The filter reloads the cursor for the constraint and resets all selection state,
			// since the row positions no longer match the old arrays.
			@Override
			public Cursor runQuery(CharSequence constraint) {
				Cursor cursor = getMainCursor(constraint.toString());
				setInitState();
				mCallback.onWordsLearnNeedUpdate(Utils
						.convertToStringArray(wordSelList));
				return cursor;
			}
		});
		return view;
	}

	/**
	 * Prefixes the word in HTML bold and quotes. true selects undoMessage, false selects
	 * undoMessageRestore.
	 */
	@SuppressWarnings("WeakerAccess")
	private String getUndoMessage(Boolean newCheckboxState, String wordFiller) {
		String undoMessageCheckbox = newCheckboxState ? "<b>'"+ wordFiller+ "'</b> "
				+ undoMessage : "<b>'"+ wordFiller+ "'</b> "
				+ undoMessageRestore;
		return undoMessageCheckbox;
	}

	/**
	 * Forwards the value, null included, to the undo adapter's onListScrolled.
	 */
	public void removeUndos(@Nullable Integer nextScroll) {
		if (nextScroll == null) {
			ContextualUndoAdapter adapter = (ContextualUndoAdapter) listView.getAdapter();
			adapter.onListScrolled(nextScroll); 
		} else {
			ContextualUndoAdapter adapter = (ContextualUndoAdapter) listView.getAdapter();
			adapter.onListScrolled(nextScroll);
		}
	}

	/**
	 * Search text passed on by the activity, the Filter query provider does the
	 * rest.
	 */

	public void searchText(String searchString) {
		Utils.log("List", "Search " + searchString);
		searchMode = true;
		ListTabFrag.searchString = Utils.trimTrailing(searchString);

		// runQueryOnBackgroundThread calls the filter provider set in onCreateView on the current
		// thread. changeCursor then swaps in the result and closes the old cursor.
		adapter.changeCursor(adapter.runQueryOnBackgroundThread(ListTabFrag.searchString));
	}

	/*
	 * Reloads the cursor after a word's learned flag changed and shifts the
	 * highlight states so they follow the new row order.
	 */
	public void onWordStatusChanged(int pos, String wordId, Boolean newCheckboxState) {

		if (searchMode) {
			getMainCursor(searchString);
		} else {
			getMainCursor(null);
		}

		// A newly learned word, or any word while a selection exists, is only dropped from the
		// list. An unlearned word with no selection rebuilds the default list, which can now
		// include it again.
		if (newCheckboxState || atLeastOneHighlighted()) {
			removeFromWordsToLearnList(wordId);
		} else {
			initWordList();
		}

		// If the word id is not found in the reloaded cursor, nPos stays 0.
		Integer nPos = 0; // just to prevent null
		if (atLeastOneHighlighted()) {
			cat_vocab_cursor.moveToFirst();

			for (int i = 0; i <= cat_vocab_cursor.getCount() - 1; i++) {
				String wordLevelID = cat_vocab_cursor
						.getString(cat_vocab_cursor
								.getColumnIndex("word_id"));
				if (wordLevelID.equals(wordId)) {
					nPos = i;
					break;
				}
				cat_vocab_cursor.moveToNext();
			} // nPos has the equivalent position in cursor

			// Moves highlight flags to follow the changed row. With pos 1, nPos 3 and flags
			// [F,T,F,T,F], indexes 1 and 2 take their neighbours' values, giving [F,F,T,T,F], and
			// then index 3 is cleared. When nPos is below pos, the second loop shifts the other
			// way.
			for (int index = pos; index <= nPos - 1; index++) {
				viewStatusHighLighted[index] = viewStatusHighLighted[index + 1];
			}

			for (int index = pos; index >= nPos + 1; index--) {
				viewStatusHighLighted[index] = viewStatusHighLighted[index - 1];
			}

			viewStatusHighLighted[nPos] = false;

			// case just one item is done and another is clicked
			if (!atLeastOneHighlighted()) {
				resetSelectedItems();
			}
		}

		// changeCursor closes the adapter's previous cursor and attaches the reloaded one before
		// the host is told to refresh its learn list and game data.
		adapter.changeCursor(cat_vocab_cursor);
		adapter.notifyDataSetChanged();
		mCallback.onWordsLearnNeedUpdate(Utils
				.convertToStringArray(wordSelList));
		mCallback.onWordsGameNeedUpdate();
	}

	/**
	 * Starts the undo flow for a checkmark tap.
	 */
	private void checkMarkClicked(View view) {
		// Previews the toggled checkmark and then hands the row to the undo adapter as if it were
		// swiped. The database write happens later in onDeleteItem.
		ImageView checkbox = (ImageView) view
				.findViewById(R.id.checkmark);
		Boolean newCheckboxState = !(Boolean) checkbox
				.getTag(R.id.checkmark);
		ImageView wordIcon = (ImageView) view
				.findViewById(R.id.wordIcon);
		TextView word = (TextView) view.findViewById(R.id.origin);

		if (newCheckboxState) {
			
			checkbox.setImageDrawable(getResources().getDrawable(
					R.drawable.checkmarkon));
		} else {
			checkbox.setImageDrawable(getResources().getDrawable(
					R.drawable.checkmarkoff));
		}
		// The position comes from the tag bindView puts on the word icon, which is the row's
		// cursor position.
		Integer position = (Integer) wordIcon.getTag();
		String wordFiller = word.getText().toString();

		String undoMessageCheckbox = getUndoMessage(newCheckboxState,
				wordFiller);
		contextualUndoAdapter.setUndoMessage(undoMessageCheckbox);
		contextualUndoAdapter.onViewSwiped(view, position);

	}
	
	/**
	 * Ends a selection. For visible highlighted rows it redraws the tick state, and if
	 * updateListView is set it writes pending learned states to the database and animates the
	 * affected rows away. Every highlight and pending entry is then cleared, and the list is
	 * reloaded only if something was written.
	 */
	public void clearSelected(Boolean updateListView) {
		// apply changes to regular selection first
		boolean dbCheckUpdated = false;

		removeUndos(null);  // removes all pending undos

		// iterate on list get view, for that view, get word position if the
		// item is highlighted there

		for (int i = 0; i <= listView.getChildCount() - 1; i++) {
			View childView = listView.getChildAt(i);
			ImageView wordIcon = (ImageView) childView
					.findViewById(R.id.wordIcon);
			Integer position = (Integer) wordIcon.getTag();

			if (viewStatusHighLighted[position]) {
				// Clearing the flag first makes selectMark take its unhighlight branch. Setting it
				// back afterwards lets the later passes still find the row.
				viewStatusHighLighted[position] = false;
				// make it false so that it doesn't get set again 

				ImageView target = (ImageView) childView
						.findViewById(R.id.checkmark);
				// Compares the two tag objects by reference, not by value.
				boolean alreadySet = (target.getTag(R.id.checkmark) == target
						.getTag(R.drawable.checkmarkon));

				if (!alreadySet) {
					// an unchecked state reversing back to checked needs
					// updating
					if (updateListView) {
						db.updateLearnedFlag(
								viewStatuscheckWordId[position], langId,
								viewStatusCheckState[position],
								MainActivity.CATEGORY_ACTIVE);
						dbCheckUpdated = true;
						selectMark(childView, position, false); // no select
																// animation
					}
				} else {
					selectMark(childView, position, true); // select animation
				}
				viewStatusHighLighted[position] = true;

			}
		}

		// Second pass over the visible rows. A highlighted row whose tag does not match gets the
		// removal animation, and its pending state is cleared so the final pass does not write it
		// a second time.
		if (updateListView) {
			for (int i = 0; i <= listView.getChildCount() - 1; i++) {
				View childView = listView.getChildAt(i);
				ImageView wordIcon = (ImageView) childView
						.findViewById(R.id.wordIcon);
				Integer position = (Integer) wordIcon.getTag();

				ImageView target = (ImageView) childView
						.findViewById(R.id.checkmark);
				boolean alreadySet = (target.getTag(R.id.checkmark) == target
						.getTag(R.drawable.checkmarkon));

				if (viewStatusHighLighted[position] && !alreadySet) {
					animateRemoval(childView);
					viewStatusCheckState[position] = null;
				}
			}
		}

		// Final pass over every cursor position, including off-screen rows. It clears each
		// highlight and writes any remaining pending state when updateListView is set.
		for (int i = 0; i <= viewStatusHighLighted.length - 1; i++) {
			if (viewStatusHighLighted[i]) {
				viewStatusHighLighted[i] = false;
				if (updateListView
						&& viewStatusCheckState[i] != null) {
					db.updateLearnedFlag(viewStatuscheckWordId[i], langId,
							viewStatusCheckState[i],
							MainActivity.CATEGORY_ACTIVE);
					dbCheckUpdated = true;
				}
				viewStatuscheckWordId[i] = null;
				viewStatusCheckState[i] = null;
			}

		}
		// only refresh if DB was updated , else just need remove indications
		if (dbCheckUpdated) {
			getMainCursor(null);
			adapter.changeCursor(cat_vocab_cursor);

		}
		adapter.notifyDataSetChanged();
	}

        
	/**
	 * Builds each highlighted row and stops at the first checkmark tag that is false. Highlighted
	 * tags [true,false] return true, all true returns false, and no highlights at all also return
	 * false.
	 */
	private Boolean someUnChecked() // true if at least one highlighted item is not checked
	{
		Boolean unCheck = true;
		for (int i = 0; i <= viewStatusHighLighted.length - 2; i++) {
			if (viewStatusHighLighted[i]) {
				// Asks the adapter for a new row with no convert view, so the tag comes from
				// binding the cursor at that position rather than from a visible row.
				View itemView = adapter.getView(i, null, null);
				ImageView checkbox = (ImageView) itemView
						.findViewById(R.id.checkmark);
				unCheck = (Boolean) checkbox.getTag(R.id.checkmark);
				if (!unCheck) {
					break;
					// break at false and return true, else end of loop returns false
				}
			}

		}
		return !unCheck;
	}

	/**
	 * Queues one learned state for every highlighted row: true if any of them is unlearned,
	 * otherwise false. clearSelected writes it later.
	 */
	private void toggleSelectedCheckedStatus() {
		Boolean checkStatus = someUnChecked();  // if at least one is unchecked, all checks will be marked, else all unchecks are marked
		for (int i = 0; i <= viewStatusHighLighted.length - 2; i++) {
			if (viewStatusHighLighted[i]) {
				View itemView = adapter.getView(i, null, null); // absolute
																// position in
																// cursor
				TextView word = (TextView) itemView
						.findViewById(R.id.word_id);
				viewStatuscheckWordId[i] = word.getText().toString();
				viewStatusCheckState[i] = checkStatus;
			}

		}
		adapter.notifyDataSetChanged();

	}

	/**
	 * The allLearned item is shown only while rows are highlighted.
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.listab, menu);
		Boolean highLighted = atLeastOneHighlighted();
		if (menu != null) {
			checkMenuItem = menu.findItem(R.id.allLearned);
			checkMenuItem.setVisible(highLighted);
			setMenuCheckIcon(checkMenuItem);
		}
	}

	/**
	 * The off icon shows when no highlighted row is unlearned, and the on icon when at least one
	 * is.
	 */
	private void setMenuCheckIcon(MenuItem checkItem) {
		if (!someUnChecked()) {
			checkItem
					.setIcon(App.getResourcesStatic().getDrawable(
							R.drawable.checkmarkoff));
		} else {
			checkItem.setIcon(App.getResourcesStatic().getDrawable(
					R.drawable.checkmarkon));
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Handle item selection
		switch (item.getItemId()) {

		// Home is consumed only to end a selection. Otherwise false lets the host handle it.
		case android.R.id.home:
			if (atLeastOneHighlighted()) {
				resetSelectedItems();
				return true;
			} else {
				return false;
			}

		case R.id.allLearned:
			toggleSelectedCheckedStatus();
			setMenuCheckIcon(item);
			return true;

		default:

			return false;

		}
	}

	/**
	 * Commits and clears the selection, then restores the default list and tells the host that
	 * nothing is highlighted.
	 */
	private void resetSelectedItems() {
		clearSelected(true);
		initWordList();
		mCallback.onWordsLearnNeedUpdate(Utils
				.convertToStringArray(wordSelList));
		mCallback.refreshmenu(false);
	}

	// -------------------------------------- Utilities------------------------------------- //

	public class CustomAdapter extends SimpleCursorAdapter {
		public CustomAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {

			super(context, layout, c, from, to, 0);
			Utils.log("List", "Custom Adapter");
		}

		/**
		 * The row id is word_id parsed as a long. A non-numeric value throws
		 * NumberFormatException.
		 */
		@Override
		public long getItemId(int position) {
			Cursor item = (Cursor) getItem(position);
			return Long.parseLong(item.getString(item
					.getColumnIndex("word_id")));
		}

		/**
		 * After standard column binding, it wires the speaker and checkmark clicks. It tags the
		 * icon with the cursor position and styles the row from viewStatusHighLighted.
		 */
		@Override
		public void bindView(final View rowView, final Context context,
				final Cursor cursor) {
			super.bindView(rowView, context, cursor);

			// additional binding of listeners etc happens here
			rowView.findViewById(R.id.speakerButtonList).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TextView soundfileTv = (TextView) rowView
									.findViewById(R.id.soundfile);
							String soundfileUrl = soundfileTv.getText()
									.toString();
							Utils.logNew("Speaker clicked ", soundfileUrl);
							Utils.playAudio(soundfileUrl, getActivity(), false);
						}
					});

			rowView.findViewById(R.id.checkmark).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Uses rowView's parent as the row handed to checkMarkClicked.
							View itemView = (View) rowView.getParent();
							checkMarkClicked(itemView);
						}

					});

			// checkMarkClicked, clearSelected and selectMark's callers all read this tag to map a
			// view back to its cursor position.
			Integer position = cursor.getPosition();
			rowView.findViewById(R.id.wordIcon).setTag(position);

			View relLayoutView = rowView.findViewById(R.id.vcLayout);
			ImageView tickIconView = (ImageView) rowView
					.findViewById(R.id.tickIcon);
			LinearLayout wordsLayout = (LinearLayout) rowView
					.findViewById(R.id.wordsLayout);
			// Highlighted rows get the highlight colour and a visible tick. Other rows are dimmed
			// to 0.8 alpha only while some row is highlighted.
			if (viewStatusHighLighted[position]) {
				relLayoutView.setBackgroundColor(
						getResources().getColor(R.color.list_hilight));
				tickIconView.setVisibility(View.VISIBLE);
				wordsLayout.setAlpha(1f);
			} else {
				if (atLeastOneHighlighted()) {
					wordsLayout.setAlpha(0.8f);
				} else {
					wordsLayout.setAlpha(1f);
				}
				relLayoutView.setBackgroundColor(Color.TRANSPARENT);
				tickIconView.setVisibility(View.INVISIBLE);
			}

		}
	}

	/**
	 * Only "1" becomes true, any other non-null string becomes false, and null stays null.
	 * {"1","0",null} gives {true,false,null}.
	 */
	public static Boolean[] stringToBoolArray(String[] dataString) {
		Boolean[] dataBool = new Boolean[dataString.length];
		for (int i = 0; i < dataString.length; i++) {
			if (dataString[i] == null) {
				dataBool[i] = null;
			} else {
				dataBool[i] = "1".equals(dataString[i]) ? true : false;
			}
		}
		return dataBool;
	}

	/**
	 * The inverse mapping: {true,false,null} gives {"1","0",null}.
	 */
	public static String[] boolToStringArray(Boolean[] dataBool) {
		String[] dataString = new String[dataBool.length];
		for (int i = 0; i < dataBool.length; i++) {
			if (dataBool[i] == null) {
				dataString[i] = null;
			} else {
				dataString[i] = (dataBool[i] ? "1" : "0");
			}
		}
		return dataString;
	}
	
	/**
	 * Switches to another category and language. It drops pending undos and the search, reloads
	 * and resets state, scrolls to the top, and sets a layout animation for the new rows.
	 */
	public void updateListview(String catId, String langId) {
		Utils.logNew("List", "Update");
		removeUndos(null);
		ListTabFrag.catId = catId;  
		ListTabFrag.langId = langId;
		searchMode = false;
		searchString = null;
		pCursor = CursorPersist.getInstance(App.getAppContext());
		
		// notifyDataSetInvalidated fired to invalidate and disable UI 
		// while changing cursor and then re-enabling
		// adapter stays same but gets same layout and but new data
		adapter.notifyDataSetInvalidated();
		getMainCursor(null);
		setInitState();
		adapter.changeCursor(cat_vocab_cursor);
		adapter.notifyDataSetChanged();
		// Returns the list to its first row for the new data.
		listView.setSelection(0);
		// to create a fade in and move down effect
		AnimationSet anim = new AnimationSet(true); // Animation taken care off
													// by LayoutAnimController
		Animation fade = new AlphaAnimation(0.0f, 1.0f);
		fade.setDuration(200);
		anim.addAnimation(fade);
		Animation move = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		move.setDuration(200);
		anim.addAnimation(move);
		// Rows fade in and slide down from one row-height above over 200 ms. The 0.25 delay
		// staggers each row by a quarter of that, 50 ms.
		LayoutAnimationController controller = new LayoutAnimationController(
				anim, 0.25f); // create a layoutanimationcontroller for the
								// set of fx
		listView.setLayoutAnimation(controller); // tell listview to execute fx
		
	}

	/**
	 * The host activity implements this; onAttach enforces it.
	 */
	public interface OnListTabActionListener {
		public void onWordSelected(int position);

		public void refreshmenu(Boolean isHighlighted);

		public void setMenuHome(Boolean enabled);
		
		public void onWordsReviewNeedUpdate();
		public void onWordsGameNeedUpdate();
		public void onWordsLearnNeedUpdate(String[] wordIdArray);
		public void onWordListTempChanged(String[] wordIdArray);

	}

	/**
	 * Returns the cursor index of the first row with this word id, or the row count if none
	 * matches. With 5 rows and an absent id it returns 5.
	 */
	public int findPosForWordId(String wordId) {
		cat_vocab_cursor.moveToPosition(-1);
		int pos = 0;
		while (cat_vocab_cursor.moveToNext()) {
			String wordLevelID = cat_vocab_cursor
					.getString(cat_vocab_cursor
							.getColumnIndex("word_id"));
			if (wordLevelID.equals(wordId)) {
				break;
			}
			pos++;
		}
		return pos;
	}

	/**
	 * Applies the current highlight flag of a row to its tick, background and the word list. The
	 * animation flag only controls whether the icon and tick animations run.
	 */
	public static void selectMark(View rowView, Integer position,
			Boolean animate) { // animate boolean is kept false when just
								// translation or getting and setting away from
								// UI

		ImageView wordIcon = (ImageView) rowView.findViewById(R.id.wordIcon);
		if (animate) {
			wordIcon.startAnimation(makeTickAnimationSet());
		}

		ImageView tick = (ImageView) rowView.findViewById(R.id.tickIcon);

		TextView idView = (TextView) rowView.findViewById(R.id.word_id);
		View relLayoutView = rowView.findViewById(R.id.vcLayout);
		if (viewStatusHighLighted[position]) {
			addToWordsToLearnList(idView.getText().toString());
			relLayoutView.setBackgroundColor(App.getResourcesStatic()
					.getColor(R.color.list_hilight));
			tick.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(
					App.getAppContext(), R.anim.grow_from_middle);
			// The tick grows only after the icon's 150 ms shrink half has finished.
			anim.setStartOffset(MOVE_DURATION);
			anim.setDuration(MOVE_DURATION);
			if (animate) {
				tick.startAnimation(anim);
			}
		} else {
			removeFromWordsToLearnList(idView.getText().toString());
			relLayoutView.setBackgroundColor(Color.TRANSPARENT);
			Animation anim = AnimationUtils.loadAnimation(
					App.getAppContext(), R.anim.shrink_to_middle);
			anim.setDuration(MOVE_DURATION);
			// Fill-after keeps the tick shrunk until the end listener hides it, so it does not
			// flash back to full size first.
			anim.setFillEnabled(true);
			anim.setFillAfter(true);
			anim.setAnimationListener(new AnimationListenerAdapter() {
				@Override
				public void onAnimationEnd(Animation animation) {
					tick.setVisibility(View.GONE);
					animation.setFillAfter(false);
				}
			});
			if (animate) {
				tick.startAnimation(anim);
			}
		}

	}

	/**
	 * Flips the icon: it shrinks over 150 ms, then grows from 150 ms to 300 ms.
	 */
	private static AnimationSet makeTickAnimationSet() {
		Animation shrink = AnimationUtils.loadAnimation(
				App.getAppContext(), R.anim.shrink_to_middle);

		shrink.setDuration(MOVE_DURATION);
		shrink.setFillEnabled(true);
		shrink.setFillAfter(false);

		Animation grow = AnimationUtils.loadAnimation(
				App.getAppContext(), R.anim.grow_from_middle);
		grow.setStartOffset(MOVE_DURATION);
		grow.setDuration(MOVE_DURATION);
		grow.setFillEnabled(true);
		grow.setFillBefore(false);

		AnimationSet animation = new AnimationSet(true);
		animation.addAnimation(shrink);
		animation.addAnimation(grow);

		return animation;
	}

	/**
	 * Scans every slot, including the extra one.
	 */
	public static Boolean atLeastOneHighlighted() {
		Boolean highlighted = false;
		
		for (int i = 0; i <= viewStatusHighLighted.length - 1; i++) {
			if (viewStatusHighLighted[i]) {
				highlighted = true;
				break;
			}

		}
		return highlighted;
	}
	
	/**
	 * Collects the ids of rows with a null learned flag. If none are null, every id is collected.
	 * Flags [null,"1",null] give rows 0 and 2, and an empty cursor gives an empty list.
	 */
	private static void initWordList() {

		wordSelList.clear();
		Boolean allFlagged = true;
		// only include words without a learned flag; if every word has one,
		// include all the words

		cat_vocab_cursor.moveToPosition(-1);
		while (cat_vocab_cursor.moveToNext()) {
			if (cat_vocab_cursor
					.getString(cat_vocab_cursor
							.getColumnIndex("word_learned_flag")) == null) {
				allFlagged = false;
				break;
			}
		}

		cat_vocab_cursor.moveToPosition(-1);
		while (cat_vocab_cursor.moveToNext()) {
			if (cat_vocab_cursor.getString(cat_vocab_cursor
					.getColumnIndex("word_learned_flag")) != null && !allFlagged) {
				continue;
			}
			String wordLevelID = cat_vocab_cursor
					.getString(cat_vocab_cursor
							.getColumnIndex("word_id"));

			wordSelList.add(wordLevelID);
		}
	}

	private static void addToWordsToLearnList(String wordId) {
		
		wordSelList.add(wordId);
	}

	/**
	 * Removes the first matching id. An emptied list is refilled with the defaults, so the host
	 * never gets an empty list from this path.
	 */
	private static void removeFromWordsToLearnList(String wordId) {
		
		
		wordSelList.remove(wordId);
		if (wordSelList.size() == 0) {
			initWordList();
		}
	}

	/**
	 * Stores the host as the shared callback and throws ClassCastException, naming the host, when
	 * it does not implement the interface.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// this listener. If not, it throws an exception
		try {
			mCallback = (OnListTabActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	/**
	 * Empty listener methods, so selectMark can override only onAnimationEnd.
	 */
	static class AnimationListenerAdapter implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	private String getWordId(View view) {
		TextView wordIDview = (TextView) view
				.findViewById(R.id.word_id);
		return wordIDview.getText().toString();
	}

	/**
	 * Slides the remaining rows into their new places after a reload. It records the old top of
	 * every other visible row, swaps in the new cursor, and on the next pre-draw animates each row
	 * from its old offset to zero.
	 */
	private void animateRemoval(final View viewToRemove) {
		for (int i = 0; i < listView.getChildCount(); i++) {
			View child = listView.getChildAt(i);

			String wordLevelID = getWordId(child);

			if (child != viewToRemove) {
				itemIdTopMap.put(wordLevelID, child.getTop());
			}
		}

		getMainCursor(null);
		adapter.changeCursor(cat_vocab_cursor);
		adapter.notifyDataSetChanged();
		final ViewTreeObserver observer = listView.getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				// Removed at once so the offsets are applied only to this one layout pass.
				observer.removeOnPreDrawListener(this);
				boolean firstAnimation = true;
				for (int i = 0; i < listView.getChildCount(); i++) {
					final View child = listView.getChildAt(i);

					TextView word = (TextView) child
							.findViewById(R.id.word_id);
					String wordLevelID = word.getText().toString();

					Integer startTop = itemIdTopMap.get(wordLevelID);

					int top = child.getTop();
					int delta;
					if (startTop != null) {
						delta = startTop - top;
					} else {
						// Animate new views along with the others. The catch
						// is that they did not
						// exist in the start state, so we must calculate their
						// starting position
						// based on neighboring views.
						int childHeight = child.getHeight()
								+ listView.getDividerHeight();
						// A row with no recorded top starts one row-height below its final spot,
						// or above it when it is the first visible row.
						startTop = (i > 0) ? top + childHeight : top
								- childHeight;
						delta = startTop - top;
					}

					if (delta != 0) {
						Runnable endAction = null;
						// Animate the first row moving to its new position
						// could run action at the end of the animation of the
						// first view
						if (firstAnimation) {
							// Only the first moving row gets the end action that re-enables the
							// list.
							endAction = new Runnable() {
								@Override
								public void run() {
									listView.setEnabled(true);
								}
							};
							firstAnimation = false;
						}
						// translationY goes from delta to 0. With delta 48 the row appears 48 px
						// lower, at its old place, and slides up.
						moveView(child, 0, 0, delta, 0, endAction);
					}

				}

				itemIdTopMap.clear();
				return true;
			}
		});
	}

	private void moveView(View view, float fromX, float toX, float fromY,
			float toY, Runnable endAction) {
		// set animation
		view.animate().setDuration(MOVE_DURATION);

		// if the actual coordinates are different, process the animation
		if (fromX != toX) {
			// animation works over the translation property
			ObjectAnimator translationAnimation = ObjectAnimator.ofFloat(view,
					"translationX", fromX,
					toX);
			translationAnimation.setDuration(MOVE_DURATION);
			translationAnimation.start();
			setAnimatorEndAction(translationAnimation, endAction);
			// If an X animation already took the end action, the Y animation starts without one,
			// so the action runs once.
			endAction = null;
		}
		if (fromY != toY) {
			// animation works over the translation property
			ObjectAnimator translationAnimation = ObjectAnimator.ofFloat(view,
					"translationY", fromY,
					toY);
			translationAnimation.setDuration(MOVE_DURATION);
			translationAnimation.start();
			setAnimatorEndAction(translationAnimation, endAction);
		}

	}

	/**
	 * Adds the end listener only when there is an action to run.
	 */
	private void setAnimatorEndAction(Animator translationAnimation,
			final Runnable endAction) {
		if (endAction != null) {
			translationAnimation.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					endAction.run();
				}

			});
		}
	}
	
	/**
	 * CursorPersist singleton, fetched again in onCreate, getMainCursor and updateListview.
	 */
	CursorPersist pCursor;

	@Override
	public void onDestroy() {

		Log.v("List", "destroying List");

		super.onDestroy();
	}

}
