// Stand-in for com.undo.BaseSwipeListViewListener (a stand-in, not the library): the callbacks
// ContextualUndoAdapter makes; each does nothing unless overridden. Views passed are list rows.
package com.undo;

import android.view.View;

public class BaseSwipeListViewListener {

    /** A horizontal swipe has started on the row. */
    public void onStartSwipeItem(View view, int position) {
    }

    /** The undo button was pressed: the row is shown again. */
    public void onUndoItem(View view) {
    }

    /** The swipe ended too short: the row stays. */
    public void onCancelSwipeItem(View view, int position) {
    }

    /** The undo window closed: the swiped row's change is to be committed. */
    public void onDeleteItem(int position, View view) {
    }

    /** Raw screen coordinates of every touch event on the list. */
    public void onSwipeTouch(int x, int y) {
    }
}
