/*
 * Drags the floating "LOG" button, saving the new position to preferences and moving every shown
 * button there. A press records where it started. Moves within 5 px of that point in both axes are
 * ignored once. Any larger move repositions the buttons. Releasing after a move of more than 5 px
 * is consumed so that it does not also count as a click.
 */
package com.wa.sdk.wa.common.logcat;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class FlowButtonDragListener implements View.OnTouchListener {
    final WALogcat logcat;
    final Button button;
    /**
     * Touch point inside the button at press time, kept so the button does not jump under the
     * finger.
     */
    float x;
    float y;
    float downX;
    float downY;
    /**
     * Top of the visible display frame, such as a status bar height, taken off the y position.
     */
    int top;
    boolean isDown;

    FlowButtonDragListener(WALogcat logcat, Button button) {
        this.logcat = logcat;
        this.button = button;
        this.x = 0.0f;
        this.y = 0.0f;
        this.downX = 0.0f;
        this.downY = 0.0f;
        this.top = 0;
        this.isDown = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    x = event.getX();
                    y = event.getY();
                    Rect frame = new Rect();
                    button.getWindowVisibleDisplayFrame(frame);
                    top = frame.top;
                    isDown = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // Consume the up event after a drag so it is not treated as a click
                    return Math.abs(event.getRawX() - downX) > 5.0f || Math.abs(event.getRawY() - downY) > 5.0f;
                case MotionEvent.ACTION_MOVE:
                    // Only the first move after a press is checked, because isDown is cleared
                    // here, so later small moves still reposition the button.
                    if (isDown && Math.abs(event.getRawX() - downX) < 5.0f && Math.abs(event.getRawY() - downY) < 5.0f) {
                        isDown = false;
                        return true;
                    }

                    // Example: a raw touch at (300, 500), pressed 20, 30 inside the button, with
                    // top 60, gives x 280 and y 410.
                    int x = (int) (event.getRawX() - this.x);
                    int y = (int) (event.getRawY() - this.y - this.top);
                    logcat.sharedPref.saveInt("debug_flow_button_x", x);
                    logcat.sharedPref.saveInt("debug_flow_button_y", y);

                    logcat.moveFlowButton(x, y);
                    return true;
            }
        } catch (Exception ignore) {
        }
        // Returning false leaves the event to the button's own handling, so a press without a drag
        // still reaches its click listener.
        return false;
    }
}
