/*
 * RelativeLayout that lets an InterceptWatcher decide interception for touches that start above a
 * band at its bottom. The band is as tall as the visible watch view. Both the watcher and the
 * watch view must be set, or the layout never intercepts.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 类描述: 按下位置在监视View以上时交由watcher决定是否拦截touch事件
 */
public class InterceptRelativeLayout extends RelativeLayout {
    public interface InterceptWatcher {
        public boolean onIntercept();
    }

    private View watchView;
    private InterceptWatcher watcher;

    public InterceptRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InterceptRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptRelativeLayout(Context context) {
        super(context);
    }

    /**
     * 设置监视的View
     *
     * @param view 监视的View
     */
    public void setWatchView(View view) {
        watchView = view;
    }

    /**
     * 设置touch拦截事件
     *
     * @param watcher touch拦截事件
     */
    public void setWatcher(InterceptWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is considered. Every other action returns false, so the layout never
        // takes over a gesture part-way through.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (watcher != null && watchView != null) {
                if (watchView.getVisibility() == View.VISIBLE) {
                    // For example, with a layout 1000px high and a watch view 300px high, a down
                    // at y below 700 asks the watcher, and a down in the bottom band gets default
                    // handling.
                    if (getHeight() - watchView.getHeight() - ev.getY() > 0) {
                        return watcher.onIntercept();
                    }
                    return super.onInterceptTouchEvent(ev);
                }
            }
        }
        return false;
    }
}
