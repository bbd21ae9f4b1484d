/*
 * Shrinks a view's layout width linearly to zero over a set duration, then hides the view and
 * calls refresh on each listener added through addListener; the starting width is read only once,
 * on the first frame.
 */
package com.gardalio.mobile.android.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.gardalio.mobile.android.interfaces.Refreshable;

import java.util.ArrayList;

public class CollapseWidthAnimation extends Animation {
    private View view;
    // -1 until the starting width is captured on the first frame
    private int initialWidth = -1;
    private ArrayList<Refreshable> listeners = new ArrayList<Refreshable>();

    public CollapseWidthAnimation(View view, long duration) {
        this.view = view;
        setDuration(duration);
    }
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Reading on the first frame uses the width the view has when the animation starts, not
        // when it was constructed.
        if(initialWidth == -1) {
            initialWidth = view.getLayoutParams().width;
        }
        // From a 200px start, time 0.25 gives (int)(200 * 0.75) = 150, and time 1 gives 0.
        int newWidth = (int)(initialWidth * (1 - interpolatedTime));
        view.getLayoutParams().width = newWidth;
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
