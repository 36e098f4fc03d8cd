/*
 * Frame layout that holds one view and ties the adaptor's view session to window attachment:
 * attaching to a window starts a session and detaching ends it. A child added without its own
 * layout parameters is centred and sized to its content.
 */
package com.rentavik.lib.component.networkcomponent;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.util.LoggerExt;

/**
 * Define behavior of layout containing view of SDK component.
 *
 */
public class HierarchyAwareLayout  extends FrameLayout {

    private static final LoggerExt LOG = LoggerExt.getInstance();

    private final IRentavikAdaptor mAdaptor;

    /**
     * The adaptor must be non-null, since both window callbacks call it without a check.
     */
    public HierarchyAwareLayout(Context context, View view, IRentavikAdaptor adaptor) {
        super(context);
        mAdaptor = adaptor;
        addView(view);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Applies to the view added in the constructor when that view has no layout parameters of
        // its own.
        return new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The logged right and bottom edges equal the width and height only when left and top are
        // zero.
        LOG.logDebug(
                "HierarchyAwareLayout", "Adding view (w: {0}, h: {1}) to RentavikLayout",
                String.valueOf(right), String.valueOf(bottom)
        );
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDetachedFromWindow() {
        // now we are off-screen, generate end-view, if needed... 
        super.onDetachedFromWindow();
        mAdaptor.endViewSession();        
    }

    @Override
    protected void onAttachedToWindow() {
        // we are now visible!  So, let's kick off
        // any tracking we might need to!
        super.onAttachedToWindow();
        mAdaptor.startViewSession();        
    }
}
