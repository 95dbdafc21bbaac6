/*
 * A transparent SurfaceView that owns a LyricRenderer and passes its own measured size to it. It
 * tracks through its SurfaceHolder callbacks whether the drawing surface currently exists. It
 * starts invisible and registers a global layout listener that is given this view.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;

public class LyricSurfaceView extends SurfaceView implements
                                                 SurfaceHolder.Callback
{

  /*
   * Class members
   */
  LyricRenderer drawer = null;
  private Thread renderThread = null;
  private Canvas canvas = null;
  private SurfaceHolder holder = null;
  private boolean drawingEnabled = false;
  private boolean surfaceValid = false;

  /*
   * Public class methods
   */
  public LyricSurfaceView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initDrawer(context);
  }

  /* Initializes drawing code */
  public void initDrawer(Context context)
  {
	// Hidden until something else makes it visible.
	setVisibility(View.INVISIBLE);
    this.drawer = new LyricRenderer(context);
    holder = getHolder();
    holder.addCallback(this);
    // A transparent pixel format lets views behind the surface show through wherever nothing is
    // drawn.
    holder.setFormat(PixelFormat.TRANSPARENT);
    
    ViewTreeObserver vto = getViewTreeObserver();
    vto.addOnGlobalLayoutListener(new LyricSurfaceLayoutListener(LyricSurfaceView.this));
  }

  /* Gets the underlying drawer */
  public LyricRenderer getDrawer()
  {
    return this.drawer;
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	
	// Sizing is applied only while the renderer reports a line height of 0. Once it reports a
	// nonzero height, later measure passes leave its size and text size alone.
	if (drawer != null && drawer.getLineHeight() == 0) {
		// MeasureSpec.getSize strips the mode bits, so an AT_MOST spec of 1080px gives 1080
		// whatever the mode.
		drawer.setViewWidth(MeasureSpec.getSize(widthMeasureSpec));
		drawer.setViewHeight(MeasureSpec.getSize(heightMeasureSpec));
		drawer.applyNormalTextSize();
	}
  }

  /*
   * Overriden public class methods
   */
  public void surfaceCreated(SurfaceHolder holder)
  {
    // surfaceValid is true only between surfaceCreated and surfaceDestroyed.
    surfaceValid = true;
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int width,
                             int height)
  {
  }

  public void surfaceDestroyed(SurfaceHolder holder)
  {
    surfaceValid = false;
  }
}
