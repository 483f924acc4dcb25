package com.garvonex.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

//ViewPager that lets the parent take swipes beyond the first and last page.

public class ViewPagerFix extends ViewPager {

    public ViewPagerFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public ViewPagerFix(Context context) {
        super(context);
    }

    /**
     * The parent may intercept only when the swipe at the first page moves toward earlier pages or
     * the swipe at the last page moves toward later pages. Every other swipe stays with the pager.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            //when there is a new event
            case MotionEvent.ACTION_DOWN:
                //dont allow parent to intercept touch events
                this.getParent().requestDisallowInterceptTouchEvent(true);
                // Each new gesture starts by blocking the parent and recording the start x.
                lastX = ev.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                //if current item is first
                if (getCurrentItem() == 0) {
                    //check if moving towards the next page
                    if (((lastX > ev.getX()) || slidingRight) && this.getAdapter().getCount() > 1) {
                        slidingRight = true;
                        lastX = ev.getX();
                        //dont allow parent to intercept touch events
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        this.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else if (getCurrentItem() == this.getAdapter().getCount() - 1) {
                    //if current item is last
                    if (((lastX < ev.getX()) || slidingLeft)) {
                        slidingLeft = true;
                        lastX = ev.getX();
                        //dont allow parent to intercept touch events
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        this.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                //allow parent to intercept touch events
                this.getParent().requestDisallowInterceptTouchEvent(false);
                // Both flags are cleared when the gesture ends or is cancelled.
                lastX = ev.getX();
                slidingLeft = false;
                slidingRight = false;
                break;
        }
        // Always reports the event as consumed, whatever the pager returns.
        super.onTouchEvent(ev);
        return true;
    }

    /**
     * Touch state carried between events of one gesture.
     */
    private float lastX;
    private boolean slidingLeft;
    private boolean slidingRight;

}
