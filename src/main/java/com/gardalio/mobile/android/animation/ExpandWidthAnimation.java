/*
 * Grows a view's layout width linearly from near zero to a given pixel target over a set duration.
 */
package com.gardalio.mobile.android.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandWidthAnimation extends Animation {
    private int targetWidth;
    private View view;

    public ExpandWidthAnimation( int targetWidth, View view, long duration) {

        this.targetWidth = targetWidth;
        this.view = view;
        // Building the animation at once sets the view to 1px and makes it visible, even before it
        // is started.
        this.view.getLayoutParams().width = 1;
        this.view.setVisibility(View.VISIBLE);
        setDuration(duration);
    }
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // With a target of 300, time 0.5 gives 150, and time 1 gives exactly 300.
        int newWidth = (int) (targetWidth * interpolatedTime);
        view.getLayoutParams().width = newWidth;
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
