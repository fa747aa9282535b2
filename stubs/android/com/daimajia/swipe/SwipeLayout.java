// Stand-in for the swipe layout library: a row whose last child (the surface) is dragged sideways.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The surface follows a horizontal drag. Released past half its width it stays open (moved by its
 * full width) and the listeners get onOpen once; otherwise it snaps back.
 */
public class SwipeLayout extends FrameLayout {

    public interface SwipeListener {
        void onOpen(SwipeLayout layout);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private float downX, downY, startX;
    private boolean open;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void removeAllSwipeListener() {
        listeners.clear();
    }

    /** Puts the surface back in place at once; the row no longer counts as open. */
    public void close(boolean smooth) {
        surface().setTranslationX(0);
        open = false;
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            startX = surface().getTranslationX();
            return false;
        }
        // Takes the gesture over from the children once it is a horizontal drag.
        float dx = Math.abs(ev.getX() - downX);
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && dx > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dx > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View surface = surface();
        int width = surface.getWidth();
        float x = Math.max(-width, Math.min(width, startX + ev.getX() - downX));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startX = surface.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                surface.setTranslationX(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasOpen = open;
                open = Math.abs(x) > width / 2f;
                surface.setTranslationX(open ? Math.signum(x) * width : 0);
                if (open && !wasOpen) {
                    for (SwipeListener listener : new ArrayList<>(listeners)) listener.onOpen(this);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
