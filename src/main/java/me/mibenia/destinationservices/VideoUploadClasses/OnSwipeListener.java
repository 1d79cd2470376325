/*
 * Turns a fling into one of four swipe directions, using the angle from the first touch point to
 * the last; subclasses override onSwipe to act on it and return whether it was handled.
 */
package me.mibenia.destinationservices.VideoUploadClasses;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class OnSwipeListener extends GestureDetector.SimpleOnGestureListener {

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return onSwipe(getDirection(e1.getX(), e1.getY(), e2.getX(), e2.getY()));
    }

    public boolean onSwipe(Direction direction) {
        return false;
    }

    public Direction getDirection(float x1, float y1, float x2, float y2) {
        double angle = getAngle(x1, y1, x2, y2);
        return Direction.get(angle);
    }

    public double getAngle(float x1, float y1, float x2, float y2) {
        // y1-y2 flips the screen's downward y axis, and adding π and then 180° before the modulo
        // gives back the same angle in [0, 360). Example: a straight upward fling gives atan2(d,
        // 0) = 90°, which is up.
        double rad = Math.atan2(y1-y2,x2-x1) + Math.PI;
        return (rad*180/Math.PI + 180)%360;
    }

    public enum Direction {
        up,
        down,
        left,
        right;
        /**
         * Ranges are half-open, so exactly 45 is up and exactly 135 is left; everything from 135
         * to under 225 falls through to left.
         */
        public static Direction get(double angle) {
            if (inRange(angle, 45, 135)) {
                return up;
            }
            else if (inRange(angle, 0,45) || inRange(angle, 315, 360)) {
                return right;
            }
            else if (inRange(angle, 225, 315)) {
                return down;
            }
            else {
                return left;
            }
        }
        private static boolean inRange(double angle, float init, float end) {
            return (angle >= init) && (angle < end);
        }
    }
}
