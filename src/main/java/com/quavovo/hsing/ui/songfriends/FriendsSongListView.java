/*
 * ListView that shares vertical drags with an enclosing ScrollView. On touch down, once the list's
 * top on screen has reached listViewMaxTop, it stops the ScrollView from intercepting so the list
 * scrolls itself. During a move, a downward finger motion while the first item is visible hands
 * interception back to the ScrollView. listViewMaxTop starts at 0 until setListViewMaxTop supplies
 * a screen y.
 */
package com.quavovo.hsing.ui.songfriends;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

// 响应嵌套滑动
public class FriendsSongListView extends ListView {
    /**
     * Screen y in pixels that the list's top must reach or pass before the list claims drags.
     */
    private int listViewMaxTop;
    /**
     * Raw screen y of the previous touch event; reset to 0 between gestures.
     */
    private int lastTouchY;
    private ScrollView scrollView;

    public FriendsSongListView(Context context, ScrollView scroll) {
        super(context);
        scrollView = scroll;
        setDivider(null); // 去掉分割线
    }

    public void setListViewMaxTop(int top) {
        listViewMaxTop = top;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int[] location = new int[2];
                getLocationOnScreen(location);
                // The check happens on touch down, so the decision covers the whole gesture until
                // a move gives it back.
                if (location[1] <= listViewMaxTop) {
                    requestParentDisallowIntercept(true);
                }
                break;

            }
            default:
                break;
        }
        // The ListView's own logic still decides whether to intercept.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchY = (int) event.getRawY();
        switch (event.getAction()) {

            case MotionEvent.ACTION_MOVE: {
                int[] location = new int[2];
                getLocationOnScreen(location);
                if (location[1] <= listViewMaxTop) {// 上滑到不能再上滑的时候
                    // lastTouchY - touchY < 0 means the finger moved down; for example, 400 then
                    // 430 gives -30. With item 0 visible, the scroll view may take the drag again.
                    if (lastTouchY - touchY < 0
                            && getFirstVisiblePosition() == 0) {
                        requestParentDisallowIntercept(false);
                    }
                }
                // Updated on every move, so each direction test compares only consecutive events.
                lastTouchY = touchY;
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                lastTouchY = touchY;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                lastTouchY = 0;
                break;
            }
            case MotionEvent.ACTION_UP: {
                lastTouchY = 0;
                break;
            }
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Acts on the ScrollView passed to the constructor rather than on the direct parent.
     */
    private void requestParentDisallowIntercept(boolean disallowIntercept) {
        scrollView.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}
