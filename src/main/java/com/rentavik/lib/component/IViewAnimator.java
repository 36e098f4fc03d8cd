/*
 * A one-method contract for starting a view's animation.
 */
package com.rentavik.lib.component;

/**
 * Animates a view.
 */
public interface IViewAnimator {

    void startAnimation();
}
