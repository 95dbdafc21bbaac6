/*
 * A plain View that draws lyrics through a LyricRenderer in onDraw. Once an AudioProcessor and
 * AudioPlayerFacade are bound and the renderer has a focus line, vertical drags scroll the lyrics
 * while recording is paused. Releasing seeks playback to the chosen line and starts a countdown
 * there; if the seek fails, the line and scroll offset from before the drag are restored.
 * updateLayout() pushes the view's current size into the renderer, and initDrawer registers a
 * layout listener that is given this view.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dalravik.recording.AudioPlayerFacade;
import com.dalravik.recording.AudioProcessor;
import com.quavovo.hsing.model.LyricObject;

public class LyricView extends View
  {

    /*
     * Class members
     */
    protected LyricRenderer drawer = null;
    private AudioProcessor player;
    private AudioPlayerFacade timer;
    /*
     * Public class methods
     */
    public LyricView(Context context)
      {
        super(context);
        initDrawer(context);
      }

    public LyricView(Context context, AttributeSet attrs)
      {
        super(context, attrs);
        initDrawer(context);
      }

    /* Initializes drawing code */
    public void initDrawer(Context context)
      {
        this.drawer = new LyricRenderer(context);
        ViewTreeObserver vto = getViewTreeObserver(); 
        vto.addOnGlobalLayoutListener(new LyricViewLayoutListener(LyricView.this));
      }
    
    
    /**
     * Sets bounds and size from the current width and height, and reports whether applying the
     * normal text size changed anything. It returns false when there is no renderer.
     */
    protected boolean updateLayout() {
    	boolean modified = false;
      if (drawer != null)
      {
        drawer.setBounds(new Rect(0,0, this.getWidth(), this.getHeight()));
        drawer.setViewWidth(this.getWidth());
        drawer.setViewHeight(this.getHeight());
        modified |= drawer.applyNormalTextSize();
      }
      return modified;
    }
    
    public void reset() {
    	if (drawer != null) {
    		drawer.release();
    	}
    }

    /* Gets the underlying drawer */
    public LyricRenderer getDrawer()
      {
        return this.drawer;
      }
    
    /**
     * Until a player is bound, onTouchEvent hands every event to View's default handling.
     */
    public void bindPlayer(AudioProcessor player, AudioPlayerFacade t) {
    	this.player = player;
    	this.timer = t;
    }

    /**
     * The renderer's scroll offset captured on the first move of a drag, kept so a failed seek can
     * restore it. 0 means not yet captured, and it is reset to 0 on release.
     */
    private float dragOffset;
    /*
     * Overriden public class methods
     */
    @Override
    protected void onDraw(Canvas canvas)
      {
    	super.onDraw(canvas);
        if (drawer != null)
          {
            drawer.draw(canvas);
          }
      }

    /**
     * lastY holds the raw screen Y of the previous touch event, and downIndex holds the renderer's
     * current line at press time.
     */
    private int lastY;
    private int downIndex;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean ret = false;
    	// Drag handling needs both a bound player and a renderer focus line; otherwise the event
    	// goes to the default handling.
    	if (player != null && drawer.hasFocusLine()) {
	    	switch (event.getAction()) {
		    	case MotionEvent.ACTION_DOWN:
		    		player.pauseRecording();// 停止录音
		    		// Locks the renderer's scrolling while the finger is down.
		    		drawer.setScrollLocked(true);
		    		lastY=(int)event.getRawY();
		    		downIndex = drawer.getCurrentLine();
		    		break;
		    	case MotionEvent.ACTION_MOVE:
		                // Uses raw screen coordinates. With lastY 500 and a new raw Y of 520, y is
		                // 20, and the scroll offset grows by 20.
		                int y = (int)(event.getRawY() - lastY);
		                lastY = (int)event.getRawY();
		                // Captured before the first change so it reflects the offset from before
		                // the drag.
		                if (dragOffset == 0) { // 保存刚按下时的偏移
		                	dragOffset = drawer.getScrollOffset();
		                }
		                drawer.setScrollOffset(y + drawer.getScrollOffset());
		                break;
		    	case MotionEvent.ACTION_UP:
		    	case MotionEvent.ACTION_CANCEL:
		    		drawer.setScrollLocked(false);
		    		int lineIndex = drawer.getCurrentLine();
		    		// A release on a line outside the lyric list stops handling here, without
		    		// seeking.
		    		if(lineIndex < 0 || lineIndex >= drawer.getLyrics().size()){
			    		break;	
		    		}
		    		LyricObject obj = drawer.getLyrics().get(lineIndex);
		
			        // A part line is resolved to the entry just before it. For index 5 marked as a
			        // part, entry 4's begin time is used and the countdown starts at index 4.
			        if (obj.mIsPart)
			          {
			    		obj = drawer.getLyrics().get(--lineIndex);
			    		
			          }
			        
	                player.resumeRecording();// 重新开始录音
			        // The seek target is the line's begin time, given along with the timer's
			        // current position. Success starts the countdown at that line; failure puts
			        // back the press-time line and the captured offset.
			        if(player.seekTo(obj.begintime, timer.getPosition())){
		    			drawer.startCountdown(lineIndex,obj.begintime);
		    		}else{
		    			drawer.setCurrentLine(downIndex);
		    			drawer.setScrollOffset(dragOffset);
		    		}
		    		dragOffset = 0;
		    		break;
	    	}
	    	// Every event handled here triggers a redraw and is consumed.
	    	invalidate();
	    	ret = true;
    	} else {
    		ret = super.onTouchEvent(event);
    	}
    	return ret;
    }
  }
