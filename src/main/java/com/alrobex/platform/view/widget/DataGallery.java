package com.alrobex.platform.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * DataGallery.
 * 
 */
public class DataGallery extends Gallery {
    /**
     * default constructor.
     * 
     * @param context
     *            Context
     */
    public DataGallery(final Context context) {
        super(context);
    }

    /**
     * default constructor.
     * 
     * @param context
     *            Context
     * @param attrs
     *            AttributeSet
     * @param defStyle
     *            int
     */
    public DataGallery(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * default constructor.
     * 
     * @param context
     *            Context
     * @param attrs
     *            AttributeSet
     */
    public DataGallery(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every fling becomes a single dpad key press, so the gallery moves exactly one item however
     * fast the swipe. Returning true marks the fling as handled.
     */
    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2,
            final float velocityX, final float velocityY) {
        int kEvent;
        // A finger moving leftward (start x greater than end x) advances to the next item, which
        // is what dpad-right does.
        if (isScrollLeft(e1, e2)) {
            kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
        } else {
            kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
        }
        onKeyDown(kEvent, null);
        return true;
    }

    /**
     * isScrollLeft.
     * 
     * @param e1
     *            MotionEvent
     * @param e2
     *            MotionEvent
     * @return boolean
     */
    private boolean isScrollLeft(final MotionEvent e1, final MotionEvent e2) {
        final float x1 = e1.getX();
        final float x2 = e2.getX();
        return x1 > x2;
    }
}
