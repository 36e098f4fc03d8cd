/*
 * Builds a half-second fade-out combined with a 1.5x scale-up around each child's centre, and
 * installs it as the layout animation of the given view group rather than starting any view's
 * animation directly.
 */
package com.rentavik.lib.component.animation;

import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;

import com.rentavik.lib.component.IViewAnimator;

public class BaseLayoutAnimation implements IViewAnimator {

    private final ViewGroup mGroup;

    public BaseLayoutAnimation(ViewGroup group) {
        mGroup = group;
    }

    @Override
    public void startAnimation() {
        // true makes both animations in the set share the set's interpolator.
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(500);
        set.addAnimation(animation);

        animation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        set.addAnimation(animation);

        // A delay of 0 starts every child's animation at the same moment instead of staggering
        // them one after another.
        LayoutAnimationController controller = new LayoutAnimationController(set, 0);
        mGroup.setLayoutAnimation(controller);
    }

}
