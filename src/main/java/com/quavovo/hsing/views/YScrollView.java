/*
 * ScrollView with a rubber-band pull. When the content is scrolled to its top or bottom, dragging
 * shifts the first child by a sixth of the finger travel through child.layout, and lifting the
 * finger slides it back over 400 ms. originalBounds holds the child's resting frame and also
 * serves as the pulled flag; an empty rect means not pulled.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class YScrollView extends ScrollView {
    private View child;
    private Rect originalBounds=new Rect();
    private float lastY;

    public YScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Only the first child is tracked; if the layout has no children, child stays null and
        // touches go straight to ScrollView.
        if (getChildCount() > 0) {
            child = getChildAt(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (child == null) {
            return super.onTouchEvent(ev);
        } else {
            handleTouch(ev);
            return super.onTouchEvent(ev);
        }
    }

    public void handleTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            //点
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
             //滑动
            case MotionEvent.ACTION_MOVE:
                final float preY = lastY;
                float nowY = ev.getY();
                // Positive when the finger moves up, negative when it moves down.
                int deltaY = (int) (preY - nowY);
                //手指移动的距离
                
                
                lastY = nowY;
                // The first move at an edge only records the resting frame; later moves shift the
                // child.
                if (isAtEdge()) {
                    //是否在边缘
                    if (originalBounds.isEmpty()) {
                        originalBounds.set(child.getLeft(), child.getTop(), child.getRight(),child.getBottom());
                    }else{
                        // Example: a 60 px drag down gives deltaY -60 and offset -10, so the child
                        // moves 10 px down; integer division turns moves under 6 px into 0.
                        int offset=deltaY/6;
                        //拉动的动画速度
                        int top=child.getTop()-offset;
                        int bottom=child.getBottom()-offset;
                        child.layout(child.getLeft(), top, child.getRight(), bottom);
                        
                    };
                }
                
               
                break;
            //抬起
            case MotionEvent.ACTION_UP:
                if (isPulled()) {
                    resetPosition();
                }
                break;
        }
    }

    public void resetPosition() {
        // TranslateAnimation deltas are relative to the restored layout, so when the resting top
        // is 0 the child appears to slide from its pulled top back to rest.
        TranslateAnimation tran = new TranslateAnimation(0, 0, child.getTop(), originalBounds.top);
        tran.setDuration(400);
        child.startAnimation(tran);
        child.layout(originalBounds.left, originalBounds.top, originalBounds.right, originalBounds.bottom);
        // Emptying the rect ends the pull, so the next move at an edge records a fresh frame.
        originalBounds.setEmpty();
    }

    public boolean isPulled() {
        return !originalBounds.isEmpty();
    }

    public boolean isAtEdge() {
        final int childHeight =  child.getMeasuredHeight();
        final int scrollHeight = getHeight();
        final int delta = childHeight-scrollHeight;
        final int scrollY = getScrollY();

        // Example: a 1500 px child in a 1000 px view gives delta 500, so scrollY 0 or 500 counts
        // as an edge; a child shorter than the view matches only at 0.
        if (scrollY == 0 || scrollY == delta) {
            return true;
        } else {
            return false;
        }

    }

}
