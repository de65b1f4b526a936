package com.solberen.nrt;

import android.view.MotionEvent;
import android.view.View;

/**
 * Classifies the gesture on ACTION_UP and always returns false, so the view's own click handling
 * still runs. Callers read getAction afterwards.
 */
public class SwipeDetector implements View.OnTouchListener {

    private static final int MIN_DISTANCE = 100;
    private static final String logTag = "SwipeDetector";
    private float downX, downY, upX, upY;
    private Action mSwipeDetected = Action.None;

    public boolean swipeDetected() {
        return mSwipeDetected != Action.None;
    }

    public Action getAction() {
        return mSwipeDetected;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                mSwipeDetected = Action.None;
                return false; // allow other events like Click to be processed
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();

                // Only horizontal travel counts. A positive deltaX means the finger moved left,
                // giving RL. Exactly 100 px is still a Click. TB and BT are never set here.
                float deltaX = downX - upX;

                // swipe horizontal?
                if (Math.abs(deltaX) > MIN_DISTANCE ) {
                    // left or right
                    if (deltaX < 0) {
                        this.mSwipeDetected = Action.LR;
                        return false;
                    }
                    if (deltaX > 0) {
                        this.mSwipeDetected = Action.RL;
                        return false;
                    }
                }

                this.mSwipeDetected = Action.Click;
                return false; // allow other events like Click to be processed
        }
        // Other actions such as MOVE or CANCEL leave the last result unchanged.
        return false;
    }

    public enum Action {
        LR, // Left to Right
        RL, // Right to Left
        TB, // Top to bottom
        BT, // Bottom to Top
        None,// when no action was detected
        Click
    }
}
