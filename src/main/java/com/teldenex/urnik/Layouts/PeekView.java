/*
 * Frame with two children, where the second child slides down to reveal the first and slides back
 * up to cover it. The children are looked up only on the first layout pass, so collapse, expand
 * and toggle rely on layout having happened. expanded records the state last requested, and each
 * call animates the sliding child's y over 300 ms.
 */
package com.teldenex.urnik.Layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PeekView extends FrameLayout {

    private View topView;
    private View slidingView;
    private boolean expanded;
    private boolean initialized;

    public PeekView(Context context) {
        super(context);
        reset();
    }

    public PeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reset();
    }

    public PeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        reset();
    }

    private void reset(){
        expanded = false;
        initialized = false;
    }

    /**
     * Only the first two children are used and any further ones are ignored; fewer than two throws
     * during the first layout.
     */
    private void findChildren(){

        topView = getChildAt(0);
        slidingView = getChildAt(1);

        if (topView == null || slidingView == null) {
            throw new RuntimeException("Peek view must have 2 children.");
        }

    }

    public void collapse(){
        expanded = false;
        // Moves the sliding child up to the top padding edge, where it covers the top view.
        slidingView.animate().y(getPaddingTop()).setDuration(300);
    }

    public void expand(){
        expanded = true;
        // Lowers the sliding child by the top view's current height. For example, 8 pixels of
        // padding and a 120-pixel top view put it at y = 128.
        slidingView.animate().y(getPaddingTop() + topView.getHeight()).setDuration(300);
    }

    public void toggle(){
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Children are resolved only once, so children added or replaced later are not picked up.
        if (!initialized){
            initialized = true;
            findChildren();
        }

    }
}
