/*
 * A ViewPager that turns down all touch input, so swiping never changes pages, and whose
 * one-argument setCurrentItem switches pages without animation.
 */
package com.lanvivel.bcelone.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class B1ViewPager extends ViewPager {
    /**
     * The page shown when the view is attached. Set it with setCurrentTab before attachment,
     * because a later change takes effect only at the next attach.
     */
    public int currentTab = 0;
    public B1ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setCurrentItem(currentTab, false);  // set tab แรกทันที
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);// ปิดอนิเมชั่น
    }

    public void setCurrentTab(int tab)
    {
        currentTab = tab;
    }
}
