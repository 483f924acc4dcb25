// Stand-in for com.undo.ContextualUndoAdapter (a stand-in, not the library), written from its
// caller ListTabFrag. It wraps the list's adapter: each row is the wrapped row plus an undo view.
// Swiping a row (or onViewSwiped) shows the undo view with the undo message in its place; the undo
// button brings the row back; the next swipe, a scroll or onListScrolled commits it (onDeleteItem).
package com.undo;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ContextualUndoAdapter extends BaseAdapter implements View.OnTouchListener, AbsListView.OnScrollListener {
    private final BaseAdapter mAdapter;
    private final int mUndoLayoutId, mUndoButtonId;
    private AbsListView mListView;
    private BaseSwipeListViewListener mListener = new BaseSwipeListViewListener();
    private String mUndoMessage = "", mPendingMessage = "";
    private Row mPendingView;
    private long mPendingId;
    private int mPendingPos;
    private Row mDownView;
    private int mDownPos, mSlop;
    private float mDownX, mDownY;
    private boolean mSwiping;

    public ContextualUndoAdapter(BaseAdapter adapter, int undoLayoutId, int undoButtonId) {
        mAdapter = adapter;
        mUndoLayoutId = undoLayoutId;
        mUndoButtonId = undoButtonId;
    }

    public void setAbsListView(AbsListView listView) {
        mListView = listView;
        mSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
        listView.setOnTouchListener(this);
        listView.setOnScrollListener(this);
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        mListener = listener;
    }

    /** HTML shown in the undo view of the next row swiped. */
    public void setUndoMessage(String message) {
        mUndoMessage = message;
    }

    /** Shows the undo view in place of the row (a list child), committing the pending one first. */
    public void onViewSwiped(View view, int position) {
        Row row = (Row) view;
        if (row == mPendingView) {
            return;
        }
        commit();
        mPendingView = row;
        mPendingId = row.id;
        mPendingPos = position;
        mPendingMessage = mUndoMessage;
        row.show(true);
    }

    public void onListScrolled(Integer nextScroll) {
        commit();
    }

    private void commit() {
        Row row = mPendingView;
        if (row == null) {
            return;
        }
        mPendingView = null;
        row.show(false);
        mListener.onDeleteItem(mPendingPos, row);
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    // The list observes the wrapped adapter, so its notifyDataSetChanged reaches the list.
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row = convertView instanceof Row ? (Row) convertView : new Row(parent.getContext());
        View content = mAdapter.getView(position, row.content, row);
        if (content != row.content) {
            if (row.content != null) {
                row.removeView(row.content);
            }
            row.content = content;
            row.addView(content, 0);
        }
        row.id = getItemId(position);
        // The pending row is followed by its id, since a reload can move it to another position.
        boolean pending = mPendingView != null && row.id == mPendingId;
        if (pending) {
            mPendingView = row;
            mPendingPos = position;
        }
        row.show(pending);
        return row;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mListener.onSwipeTouch((int) event.getRawX(), (int) event.getRawY());
        float dx = event.getX() - mDownX;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = event.getX();
            mDownY = event.getY();
            mDownPos = mListView.pointToPosition((int) mDownX, (int) mDownY);
            mDownView = mDownPos == AdapterView.INVALID_POSITION ? null
                    : (Row) mListView.getChildAt(mDownPos - mListView.getFirstVisiblePosition());
            if (mDownView == mPendingView) {
                mDownView = null;
            }
            return false;
        case MotionEvent.ACTION_MOVE:
            if (mDownView != null && !mSwiping && Math.abs(dx) > mSlop
                    && Math.abs(dx) > Math.abs(event.getY() - mDownY)) {
                mSwiping = true;
                mListView.requestDisallowInterceptTouchEvent(true);
                // the list itself must not go on to a click or long press
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                mListView.onTouchEvent(cancel);
                cancel.recycle();
                mListener.onStartSwipeItem(mDownView, mDownPos);
            }
            if (mSwiping) {
                mDownView.setTranslationX(dx);
            }
            return mSwiping;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!mSwiping) {
                return false;
            }
            mSwiping = false;
            mDownView.setTranslationX(0);
            // a swipe over a third of the row's width takes the row away, a shorter one is cancelled
            if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > mDownView.getWidth() / 3) {
                onViewSwiped(mDownView, mDownPos);
            } else {
                mListener.onCancelSwipeItem(mDownView, mDownPos);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE) {
            commit();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /** The first TextView of the undo view that is not (inside) the undo button. */
    private TextView findMessageView(View view) {
        if (view.getId() == mUndoButtonId) {
            return null;
        }
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findMessageView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A list row: the wrapped adapter's row with the undo view over it. */
    private class Row extends FrameLayout {
        View content;
        final View undo;
        final TextView message;
        long id;

        Row(Context context) {
            super(context);
            undo = LayoutInflater.from(context).inflate(mUndoLayoutId, this, false);
            addView(undo);
            message = findMessageView(undo);
            undo.findViewById(mUndoButtonId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPendingView = null;
                    show(false);
                    mListener.onUndoItem(Row.this);
                }
            });
        }

        void show(boolean undoShown) {
            content.setVisibility(undoShown ? INVISIBLE : VISIBLE);
            undo.setVisibility(undoShown ? VISIBLE : GONE);
            if (undoShown && message != null) {
                message.setText(Html.fromHtml(mPendingMessage));
            }
        }
    }
}
