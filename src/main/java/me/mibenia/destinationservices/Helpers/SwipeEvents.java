/*
 * Turns a fling on a view into one of four swipe callbacks. detect builds a GestureDetector whose
 * listener classifies each fling. It then installs a touch listener that feeds every event to the
 * detector and returns false.
 */
package me.mibenia.destinationservices.Helpers;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports flings on a view as swipes in four directions. The touches are still passed on, so a
 * scroll view keeps scrolling.
 */
public class SwipeEvents {

    /**
     * The minimum travel in pixels along the deciding axis, and the minimum speed in pixels per
     * second along it; a fling must exceed both.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    public interface SwipeCallback {
        void onSwipeTop();

        void onSwipeRight();

        void onSwipeBottom();

        void onSwipeLeft();
    }

    public static void detect(View view, final SwipeCallback swipeCallback) {
        final GestureDetector gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Either event can be null; such a fling is ignored.
                if (e1 == null || e2 == null) return false;
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();
                // The longer axis decides the direction.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // Example: a fling 150 px right and 40 px up at 800 px/s fires onSwipeRight.
                    // Equal travel on both axes goes to the vertical test.
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            swipeCallback.onSwipeRight();
                        } else {
                            swipeCallback.onSwipeLeft();
                        }
                        return true;
                    }
                } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    // a finger moving up is a swipe to the top
                    if (diffY > 0) {
                        // View y grows downward, so a positive diffY is a downward swipe.
                        swipeCallback.onSwipeBottom();
                    } else {
                        swipeCallback.onSwipeTop();
                    }
                    return true;
                }
                // A fling too short or too slow along its axis reports nothing and is not
                // consumed.
                return false;
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
    }
}
