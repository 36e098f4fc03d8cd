/*
 * Scales a single view up to 1.5 times its size around its own centre over 500 ms each time
 * startAnimation is called, reusing the one Animation object built in the constructor.
 */
package com.rentavik.lib.component.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.rentavik.lib.component.IViewAnimator;

public class BaseViewAnimation implements IViewAnimator {

    private final View mView;
    private final Animation mAnimation;

    public BaseViewAnimation(View view) {
        mView = view;
        mAnimation = getAnimation(view);
    }

    private static Animation getAnimation(View view) {
        // Pivot values of 0.5 relative to the view itself put the scaling origin at the view's
        // centre.
        Animation anim = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(500);

        return anim;
    }

    @Override
    public void startAnimation() {
        mView.startAnimation(mAnimation);
    }

}
