/*
 * Shrinks a view's layout height linearly to zero over a set duration, then hides the view and
 * calls refresh on each listener added through addListener; the starting height is read only once,
 * on the first frame.
 */
package com.gardalio.mobile.android.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.gardalio.mobile.android.interfaces.Refreshable;

import java.util.ArrayList;

public class CollapseHeightAnimation extends Animation {
    private View view;
    // -1 until the starting height is captured on the first frame
    private int initialHeight = -1;
    private ArrayList<Refreshable> listeners = new ArrayList<Refreshable>();

    public CollapseHeightAnimation(View view, long duration) {
        this.view = view;
        setDuration(duration);
    }
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Reading on the first frame uses the height the view has when the animation starts, not
        // when it was constructed.
        if(initialHeight == -1) {
            initialHeight = view.getLayoutParams().height;
        }
        // From a 200px start, time 0.25 gives (int)(200 * 0.75) = 150, and time 1 gives 0.
        int newHeight = (int)(initialHeight * (1 - interpolatedTime));
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
        // Only a frame whose interpolated time is exactly 1 hides the view and runs the listeners,
        // in the order they were added.
        if (interpolatedTime == 1) {
            view.setVisibility(View.GONE);
            for (Refreshable listener : listeners) {
                listener.refresh();
            }
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    public void addListener(Refreshable listener) {
        listeners.add(listener);
    }
}
