package com.quavovo.hsing.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A RecyclerView nested in a ScrollView: once the list reaches the top of the screen area
 * (listViewMaxTop) it scrolls itself, and a downward drag at its first item hands the gesture back to
 * the ScrollView. The RecyclerView form of ui.songfriends.FriendsSongListView.
 */
public class ScrollRecyclerView extends RecyclerView {

    private int listViewMaxTop;
    private int lastTouchY;
    private ScrollView scrollView;

    public ScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setListViewMaxTop(int top) {
        listViewMaxTop = top;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isPinned()) {
            requestParentDisallowIntercept(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // A downward move while the first item is fully shown goes back to the ScrollView.
                if (isPinned() && lastTouchY - touchY < 0 && !canScrollVertically(-1)) {
                    requestParentDisallowIntercept(false);
                }
                lastTouchY = touchY;
                break;
            case MotionEvent.ACTION_DOWN:
                lastTouchY = touchY;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                lastTouchY = 0;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean isPinned() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return location[1] <= listViewMaxTop;
    }

    private void requestParentDisallowIntercept(boolean disallowIntercept) {
        if (scrollView != null) {
            scrollView.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }
}
