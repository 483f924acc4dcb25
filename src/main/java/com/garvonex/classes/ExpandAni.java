/*
 * Each frame moves the bottom margin linearly from its value at construction toward the target and
 * requests layout so the parent reflows. Whether to expand or collapse is fixed by the view's
 * visibility when the animation is built, and the view must already carry MarginLayoutParams.
 */
package com.garvonex.classes;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Expands a hidden view (GONE, negative bottom margin) to VISIBLE with margin 0, or collapses a
 * shown one (margin 0) back to a negative margin of its height, ending GONE.
 */
public class ExpandAni extends Animation {

    private View mView;
    private ViewGroup.MarginLayoutParams mParams;
    private int mMarginStart, mMarginEnd;
    private boolean mHideAtEnd;
    private boolean mEnded = false;

    public ExpandAni(View view, int duration) {
        setDuration(duration);
        mView = view;
        mParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        mHideAtEnd = (view.getVisibility() == View.VISIBLE);
        mMarginStart = mParams.bottomMargin;
        // The collapse target uses the current height, e.g. a 120 px view slides from margin 0 to
        // -120.
        mMarginEnd = (mHideAtEnd ? -view.getHeight() : 0);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            mParams.bottomMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
            mView.requestLayout();
        } else if (!mEnded) {
            mParams.bottomMargin = mMarginEnd;
            mView.requestLayout();
            if (mHideAtEnd) {
                mView.setVisibility(View.GONE);
            }
            mEnded = true;
        }
    }
}
