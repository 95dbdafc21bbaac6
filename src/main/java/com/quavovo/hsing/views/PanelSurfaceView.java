/*
 * Runs a photo slideshow on a TextureView. Each photo URL in a list is loaded from the image
 * loader's disk cache, scaled to 480x480, and brought on screen by one of 14 transition effects
 * lasting ten frames. Each effect builds its frame in the 480x480 mBigFrameBmpt through
 * mMemCanvas; some first set the photo into frame artwork held in the 560x640 mSmallFrameBmpt.
 * postFrame then scales that buffer onto the surface. animate advances the frame counter; after
 * the tenth frame it moves to the next image and effect, so the shown image shifts into mPreBitmap
 * for the effects that need two images. The canvases exist only after onSurfaceTextureAvailable,
 * and the last six effects must run in order because each starts from a snapshot left by the one
 * before.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.BitmapUtils;
import com.quavovo.hsing.utils.DensityUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class PanelSurfaceView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Set by startAnimation, cleared by stopAnimation, and read through isRunning.
     */
    boolean running = false;
    /**
     * True before a texture arrives and after onSurfaceTextureDestroyed; false while a texture is
     * live.
     */
    boolean surfaceReleased = true;
    private Surface surface;
    private SurfaceTexture surfaceTexture;
    private Bitmap mCurrBitmap; //当前Bitmap
    /**
     * The image shown before mCurrBitmap, which the two-image wipes push out. It is null right
     * after setImageList and can be the same object as mCurrBitmap after a fallback.
     */
    private Bitmap mPreBitmap;
    /**
     * Frame within the current transition, 1 to 10. It indexes the 11-entry step tables, so it
     * must stay within 0..10.
     */
    private int mFrameStepCnt = 1;
    /**
     * The effect is mAniType % 14, and mAniType grows by one per image, so the effects cycle in
     * switch order.
     */
    private int mAniType = 0;
    private int mStepLenght = 0;
    /**
     * Index into mPhotoList of the image that decodeNextImage loads next.
     */
    int mCurrImgCnt = 0;
    private Rect mRectDest = new Rect(); //绘制的画布区域
    private RectF mRectDestF = new RectF(); //绘制的画布区域
    /**
     * Source area of mBigFrameBmpt used by postFrame; while it is null, the whole buffer is scaled
     * onto mRectDest.
     */
    Rect mSrcRect = null;
    private Paint mPaint = new Paint();
    private Paint clearPaint = new Paint();
    /**
     * The surface's canvas, valid only between lockCanvas and unlockCanvasAndPost in postFrame.
     */
    private Canvas mLockCanvas = null;
    /**
     * Draws into mBigFrameBmpt, the buffer that postFrame puts on screen.
     */
    private Canvas mMemCanvas = null;
    /**
     * Draws into mSmallFrameBmpt, where the frame artwork and a photo at (42,42) are combined
     * before being scaled and rotated onto mMemCanvas.
     */
    private Canvas mRotaCanvas = null;
    private ImageLoader mImageLoader = null;
    private Thread mAniThread = null;
    private ArrayList<String> mPhotoList = null;
    private int mPhotoCount = 0;
    /**
     * Background decoded on first use, which spinIn paints over the whole buffer.
     */
    private Bitmap mBgImg = null;
    /**
     * Snapshots that chain the framed effects: spinIn fills A for flyInTop, flyInTop fills B for
     * flyInCenter, flyInCenter fills D for flyInRight, and flyInRight fills C for flyOut and
     * returnToCorner.
     */
    private Bitmap mInAImg = null;
    private Bitmap mInBImg = null;
    private Bitmap mInCImg = null;
    private Bitmap mInDImg = null;
    /**
     * Composition buffer, 480x480 to match the scaled photos and the 0-480 offset table.
     */
    private Bitmap mBigFrameBmpt = null;
    /**
     * 560x640 buffer holding the frame artwork with a photo drawn on it.
     */
    private Bitmap mSmallFrameBmpt = null;
    /**
     * Where flyOut leaves its frame on its tenth frame; returnToCorner moves the frame from there
     * toward the origin.
     */
    private int mLastX = 0, mLastY = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Step tables indexed by frame 0..10 and filled by initSteps.
     */
    private int mLeftTopOffset[] = new int[11];
    private float mRotationStep[] = new float[11];
    private float mZoomStep[] = new float[11];

    /**
     * Sets up nothing beyond the base view: the listener, paints, screen size and image loader are
     * set only by the two-argument constructor.
     */
    public PanelSurfaceView(Context context) {
        super(context);

    }

    /**
     * Registers this view for its own surface callbacks and prepares the filtered paint, the
     * clearing paint and the image loader whose disk cache supplies the photos.
     */
    public PanelSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScreenWidth = DensityUtils.getScreenWidthLegacy(HSingApplication.getInstance());
        mScreenHeight = DensityUtils.getScreenWidthLegacy(HSingApplication.getInstance());
        setSurfaceTextureListener(this);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        // Drawing with this paint makes every pixel transparent; onSurfaceTextureAvailable uses it
        // to empty reused buffers.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mImageLoader = ImageLoader.getInstance();
    }


    /**
     * Drops the surface, list, paint, loader and canvases, and recycles all bitmaps. The effects
     * use mRotaCanvas and mCurrBitmap without null checks, so the animation must be stopped before
     * this runs.
     */
    public void release() {
        if (surface != null)
            surface.release();
        if (mPhotoList != null) {
            mPhotoList.clear();
            mPhotoList = null;
        }
        mPaint = null;
        mImageLoader = null;
        mLockCanvas = null;
        mMemCanvas = null;
        mRotaCanvas = null;
        recycleBitmaps();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Registers a PanelLayoutListener for this view once inflation is done.
        getViewTreeObserver().addOnGlobalLayoutListener(new PanelLayoutListener(this));
    }


    /**
     * Frame i gets an offset of 48*i (0 to 480), a growing scale of 0.3+0.07*i (0.3 to 1.0) and a
     * shrinking scale of 1.0-0.07*i (1.0 to 0.3); for example, frame 5 gets 240, 0.65 and 0.65.
     */
    private void initSteps() {
        mStepLenght = 48;
        for (int i = 0; i <= 10; i++) {
            mLeftTopOffset[i] = mStepLenght * i;
            mRotationStep[i] = 0.3f + 0.07f * i;
            mZoomStep[i] = 1.0f - 0.07f * i;
        }
    }

    /**
     * Draws frame mFrameStepCnt of effect mAniType % 14 and then advances. After frame 10 it moves
     * to the next image, wrapping to the first, picks the next effect and decodes the image, so
     * the next call starts frame 1 of a new transition.
     */
    public void animate(int ani_step) {
        if (mFrameStepCnt <= 10) {
            switch (mAniType % 14) {
                case 0:
                    wipeTop(); //上部覆盖
                    break;
                case 1:
                    wipeVertical(); //垂直扫刷
                    break;
                case 2:
                    wipeHorizontal(); //横向切换
                    break;
                case 3:
                    splitX(); //x 轴切开
                    break;
                case 4:
                    splitY(); //Y 轴切开
                    break;
                case 5:
                    zoomCenter(); //扩大填充
                    break;
                case 6:
                    slideHalves(); //中间分开 推开
                    break;
                case 7:
                    slideHalvesOut(); //中间分开 推开
                    break;
                case 8:
                    spinIn(); //旋转移入
                    break;
                case 9:
                    flyInTop();
                    break;
                case 10:
                    flyInCenter();
                    break;
                case 11:
                    flyInRight();
                    break;
                case 12:
                    flyOut();
                    break;
                case 13:
                    returnToCorner();
                    break;
                default:
                    break;
            }
            // The counter advances after drawing, so postFrame's frame-10 check sees the number of
            // the frame it just drew.
            mFrameStepCnt++;

            if (mFrameStepCnt > 10) {
                mCurrImgCnt++;
                mFrameStepCnt = 1;
                mAniType++;
                // mPhotoCount is fixed by setImageList, so the index wraps at that count.
                if (mCurrImgCnt >= mPhotoCount) {
                    mCurrImgCnt = 0;
                }
                decodeNextImage();
            }
        }
    }

    /**
     * Arguments are ordered top, left, bottom, right, unlike Rect's own constructor. It returns
     * null for an inverted rectangle and a zero-size one when two edges are equal, which is what
     * several effects produce on their last frame.
     */
    private Rect makeRect(int top, int left, int bottom, int right) {
        Rect tempRect = null;
        if (right < left || bottom < top) {
            return tempRect;
        }
        tempRect = new Rect();
        tempRect.top = top;
        tempRect.left = left;
        tempRect.bottom = bottom;
        tempRect.right = right;
        return tempRect;

    }


    /**
     * Paints a saved image over the buffer from its origin; a null image leaves the buffer as it
     * was.
     */
    private void drawFrameBitmap(Bitmap bitmap) {
        if (bitmap != null && mMemCanvas != null) {
            mMemCanvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    /**
     * Locks the surface over mRectDest, scales the buffer into it and posts it; nothing is drawn
     * while the view is hidden or has no surface. usePaint selects the filtered, anti-aliased
     * paint, which the rotating and scaling effects use.
     */
    private void postFrame(boolean usePaint) {
        if (getVisibility() != View.VISIBLE || surface == null) {
            return;
        }
        mLockCanvas = surface.lockCanvas(mRectDest);
        if (mLockCanvas != null) {
            if (usePaint)
                mLockCanvas.drawBitmap(mBigFrameBmpt, mSrcRect, mRectDest, mPaint);
            else
                mLockCanvas.drawBitmap(mBigFrameBmpt, mSrcRect, mRectDest, null);

            surface.unlockCanvasAndPost(mLockCanvas);
            // Frame 10 is the finished image, so the calling thread sleeps 3.5 seconds to hold it
            // on screen.
            if (10 == mFrameStepCnt) {
                delay(3500);
            }
        }
    }

    //Top 擦除
    private void wipeTop() {
        // Reveals the new photo as a square growing from the top-left corner, copied in place over
        // whatever the buffer last held; for example, frame 4 covers (0,0)-(192,192), and frame 10
        // covers all 480x480.
        Bitmap currBitmap = mCurrBitmap;
        int wpOffset =  mLeftTopOffset[mFrameStepCnt];
        Rect srcRect = makeRect(0, 0, mLeftTopOffset[mFrameStepCnt], wpOffset);
        if (mMemCanvas != null) {
            mMemCanvas.drawBitmap(currBitmap, srcRect, srcRect, null);
            postFrame(false);
        }
    }

    //垂直扫刷
    private void wipeVertical() {
        // Slides the new photo down from the top, pushing the previous one down; here desrect is
        // the source strip and srcRect the target. Example at frame 3, offset 144: rows 336-480 of
        // the new photo fill rows 0-144, and rows 0-336 of the previous photo fill rows 144-480.
        Bitmap currBitmap = mCurrBitmap;
        int wpOffset =  currBitmap.getWidth();
        int offset =  mLeftTopOffset[mFrameStepCnt];
        Rect desrect = makeRect(currBitmap.getHeight()-offset, 0, currBitmap.getHeight(), wpOffset);
        Rect srcRect = makeRect(0, 0,offset, wpOffset);
        if (mMemCanvas != null) {
            mMemCanvas.drawBitmap(currBitmap, desrect, srcRect, null);
            Bitmap preBitmap = mPreBitmap;
            Rect preSrcRect = makeRect(0, 0, currBitmap.getHeight()-offset, wpOffset);
            Rect preDesRect = makeRect(offset,  0, currBitmap.getHeight(), wpOffset);
            if (mMemCanvas != null) {
                mMemCanvas.drawBitmap(preBitmap, preSrcRect, preDesRect, null);
                postFrame(false);
            }
        }
    }

    //横向切换
    private void wipeHorizontal() {
        // Slides the new photo in from the left, pushing the previous one right; again desrect is
        // the source. Example at frame 3: columns 336-480 of the new photo fill columns 0-144, and
        // columns 0-336 of the previous photo fill columns 144-480.
        Bitmap currBitmap = mCurrBitmap;
        int offset =  mLeftTopOffset[mFrameStepCnt];
        int wtzOffset =currBitmap.getHeight();
        Rect srcRect = makeRect(0, 0, wtzOffset, offset);
        Rect desrect = makeRect(0, currBitmap.getWidth() -offset, currBitmap.getHeight(), currBitmap.getWidth());
        if (mMemCanvas != null) {
            mMemCanvas.drawBitmap(currBitmap, desrect, srcRect, null);
            Bitmap preBitmap = mPreBitmap;
            Rect preSrcRect = makeRect(0, 0, currBitmap.getHeight(), currBitmap.getWidth() - offset);
            Rect preDesRect = makeRect(0,  offset, wtzOffset, currBitmap.getWidth());
            if (mMemCanvas != null) {
                mMemCanvas.drawBitmap(preBitmap, preSrcRect, preDesRect, null);
                postFrame(false);
            }
        }
    }

    //x 轴切开
    private void splitX() {
        // Raises the new photo from the bottom while the previous one moves up; rfOffset is 480
        // minus offset, read from table index 10-n. Example at frame 3: rows 0-144 of the new
        // photo fill rows 336-480, and rows 144-480 of the previous photo fill rows 0-336.
        Bitmap currBitmap = mCurrBitmap;
        int wpOffset =  currBitmap.getWidth();
        int offset =  mLeftTopOffset[mFrameStepCnt];
        int rfOffset =  mLeftTopOffset[10 - mFrameStepCnt];
        Rect srcRect = makeRect(0, 0,offset, wpOffset);
        Rect desrect = makeRect(rfOffset, 0, currBitmap.getHeight(), wpOffset);
        if (mMemCanvas != null) {
            mMemCanvas.drawBitmap(currBitmap, srcRect, desrect, null);
            Bitmap preBitmap = mPreBitmap;
            Rect preSrcRect = makeRect(offset, 0, currBitmap.getHeight(), currBitmap.getWidth());
            Rect preDesRect = makeRect(0,  0, rfOffset, preBitmap.getWidth());
            if (mMemCanvas != null) {
                mMemCanvas.drawBitmap(preBitmap, preSrcRect, preDesRect, null);
                postFrame(false);
            }
        }
    }

    //Y 轴切开
    private void splitY() {
        // Brings the new photo in from the right while the previous one moves left. Example at
        // frame 3: columns 0-144 of the new photo fill columns 336-480, and columns 144-480 of the
        // previous photo fill columns 0-336.
        Bitmap currBitmap = mCurrBitmap;
        int offset =  mLeftTopOffset[mFrameStepCnt];
        int wtzOffset =currBitmap.getHeight();
        int rfOffset =  mLeftTopOffset[10 - mFrameStepCnt];
        Rect srcRect = makeRect(0, 0, currBitmap.getHeight(), offset);
        Rect desrect = makeRect(0, rfOffset, currBitmap.getHeight(), currBitmap.getWidth());
        if (mMemCanvas != null) {
            mMemCanvas.drawBitmap(currBitmap, srcRect, desrect, null);
            Bitmap preBitmap = mPreBitmap;
            Rect preSrcRect = makeRect(0, offset, currBitmap.getHeight(), currBitmap.getWidth());
            Rect preDesRect = makeRect(0, 0, wtzOffset, rfOffset);
            if (mMemCanvas != null) {
                mMemCanvas.drawBitmap(preBitmap, preSrcRect, preDesRect, null);
                postFrame(false);
            }
        }
    }

    //扩大填充
    private void zoomCenter() {
        // Scales a centred square of side n*48 up to the full buffer, so the picture zooms out to
        // its whole view. Example: frame 5 copies (120,120)-(360,360) at 2x, and frame 10 copies
        // all of it at 1x.
        Bitmap currBitmap = mCurrBitmap;
        Rect srcRect = new Rect();
        srcRect.left = (currBitmap.getWidth() - mLeftTopOffset[mFrameStepCnt]) >> 1;
        srcRect.top = (currBitmap.getHeight() - mLeftTopOffset[mFrameStepCnt]) >> 1;
        srcRect.right = (currBitmap.getWidth() + mLeftTopOffset[mFrameStepCnt]) >> 1;
        srcRect.bottom = (currBitmap.getHeight() + mLeftTopOffset[mFrameStepCnt]) >> 1;
        Rect desrect = new Rect();
        desrect.top = 0;
        desrect.left = 0;
        desrect.right = currBitmap.getWidth();
        desrect.bottom = currBitmap.getHeight();
        if (mMemCanvas != null) {
            mMemCanvas.drawBitmap(currBitmap, srcRect, desrect, null);
            postFrame(false);
        }

    }


    //旋转移入
    private void spinIn() {
        // Starts the framed chain by repainting the background, setting the new photo into the
        // artwork, and drawing the frame turned -4 degrees per frame and shrunk by mZoomStep;
        // frame 1 gives -4 degrees at 0.93, and frame 10 gives -40 degrees at 0.3.
        if (mBgImg == null) {
            mBgImg = BitmapUtils.decodeResourceStream(null, 0, getResources().openRawResource(R.drawable.bk));
        }
        drawFrameBitmap(mBgImg);
        Bitmap currBitmap = mCurrBitmap;
        mRotaCanvas.drawBitmap(currBitmap, 42, 42, null);
        float wScale = mZoomStep[mFrameStepCnt];
        float hSacle = mZoomStep[mFrameStepCnt];;
        float rotat = -4 * mFrameStepCnt;
        if (mMemCanvas != null) {
            mMemCanvas.save();
            // For 480-pixel photos, the y offset is (480-8)/4 = 118.
            mMemCanvas.translate(28, (currBitmap.getHeight() - 8) >> 2);
            mMemCanvas.rotate(rotat);
            mMemCanvas.scale(wScale, hSacle);
            mMemCanvas.drawBitmap(mSmallFrameBmpt, 0, 0, mPaint);
            mMemCanvas.restore();
            // The tenth frame's copy becomes flyInTop's background; if that allocation fails, the
            // view is hidden and the animation stops.
            if (10 == mFrameStepCnt) {
                try {
                    mInAImg = Bitmap.createBitmap(mBigFrameBmpt);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    disableView();
                }
            }
            postFrame(true);
        }
    }

    //上部移入
    private void flyInTop() {
        // Starts from spinIn's result and drops the next framed photo from the top at 0.3 scale,
        // turned 40 degrees. With both steps at 12, x runs from 440 to 332 and y from -90 to 18
        // over frames 1 to 10.
        drawFrameBitmap(mInAImg);
        Bitmap currBitmap = mCurrBitmap;
        mRotaCanvas.drawBitmap(currBitmap, 42, 42, null);
        int newOffset = (currBitmap.getWidth() >> 2) / 10;
        int toffset = (currBitmap.getHeight() >> 2) / 10;
        int x = 480 - newOffset * mFrameStepCnt - 8 - 20;
        int y = 0 - toffset * (10 - mFrameStepCnt) + 18;
        if (mMemCanvas != null) {
            mMemCanvas.save();
            mMemCanvas.translate(x, y);
            mMemCanvas.scale(0.3f, 0.3f);
            mMemCanvas.rotate(40);
            mMemCanvas.drawBitmap(mSmallFrameBmpt, 0, 0, mPaint);
            mMemCanvas.restore();
            if (10 == mFrameStepCnt) {
                try {
                    mInBImg = Bitmap.createBitmap(mBigFrameBmpt);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    disableView();
                }
            }
            postFrame(true);
        }
    }

    //中心移入
    private void flyInCenter() {
        // Starts from flyInTop's result and moves an unrotated 0.3-scale frame diagonally in steps
        // of 28 and 32, a tenth of half of 560 and 640. Frames 1-5 go from (-112,-128) to (0,0);
        // frames 6-10 go from (56,32) to (168,160).
        drawFrameBitmap(mInBImg);
        Bitmap currBitmap = mCurrBitmap;
        mRotaCanvas.drawBitmap(currBitmap, 42, 42, null);
        int newOffset = (mSmallFrameBmpt.getWidth() >> 1) / 10;
        int toffset = (mSmallFrameBmpt.getHeight() >> 1) / 10;
        int x = 0, y = 0;
        if (mFrameStepCnt <= 5) {
            x = 0 - newOffset * (5 - mFrameStepCnt);
            y = 0 - toffset * (5 - mFrameStepCnt);
        } else {
            x = 0 + newOffset * (mFrameStepCnt - 5 + 1);
            y = 0 + toffset * (mFrameStepCnt - 5);
        }
        if (mMemCanvas != null) {
            mMemCanvas.save();
            mMemCanvas.translate(x, y);
            mMemCanvas.scale(0.3f, 0.3f);
            mMemCanvas.drawBitmap(mSmallFrameBmpt, 0, 0, null);
            mMemCanvas.restore();
            if (10 == mFrameStepCnt) {
                try {
                    mInDImg = Bitmap.createBitmap(mBigFrameBmpt);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    disableView();
                }
            }
            postFrame(true);
        }
    }

    //右部移出
    private void flyOut() {
        // Starts from flyInRight's result and moves the frame up from the lower left, turned -40
        // degrees. For 480-pixel photos, x runs from -80 to 28 and y from 440 to 332; no snapshot
        // is taken.
        drawFrameBitmap(mInCImg);
        Bitmap currBitmap = mCurrBitmap;
        int x, y;
        int newOffset;
        mRotaCanvas.drawBitmap(currBitmap, 42, 42, null);
        newOffset = (currBitmap.getWidth() >> 2) / 10;
        int toffset = (currBitmap.getHeight() >> 2) / 10;
        x = 0 - (currBitmap.getWidth() >> 2) + newOffset * mFrameStepCnt + 28;
        y = 480 - mFrameStepCnt * toffset - 28;
        if (mMemCanvas != null) {
            mMemCanvas.save();
            mMemCanvas.translate(x, y);
            mMemCanvas.scale(0.3f, 0.3f);
            mMemCanvas.rotate(-40);
            mMemCanvas.drawBitmap(mSmallFrameBmpt, 0, 0, mPaint);
            mMemCanvas.restore();
            if (10 == mFrameStepCnt) {
                mLastX = x;
                mLastY = y;
            }
            postFrame(true);
        }
    }

    //右部移入
    private void flyInRight() {
        // Starts from flyInCenter's result and brings the frame in from the right, turned 40
        // degrees. x runs from 440 to 332, and the y passed to translate, (y+480)/4, runs from 237
        // to 210.
        drawFrameBitmap(mInDImg);
        Bitmap currBitmap = mCurrBitmap;
        mRotaCanvas.drawBitmap(currBitmap, 42, 42, null);
        int newOffset = (currBitmap.getWidth() >> 2) / 10;
        int toffset = (currBitmap.getHeight() >> 2) / 10;
        int x = 480 - newOffset * mFrameStepCnt - 28;
        int y = 480 - toffset * mFrameStepCnt;
        if (mMemCanvas != null) {
            mMemCanvas.save();
            mMemCanvas.translate(x, (y + currBitmap.getWidth()) >> 2);
            mMemCanvas.scale(0.3f, 0.3f);
            mMemCanvas.rotate(40);
            mMemCanvas.drawBitmap(mSmallFrameBmpt, 0, 0, mPaint);
            mMemCanvas.restore();
            if (10 == mFrameStepCnt) {
                try {
                    mInCImg = Bitmap.createBitmap(mBigFrameBmpt);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    disableView();
                }
            }
            postFrame(true);
        }
    }

    //右部 上部移入
    private void returnToCorner() {
        // Also starts from mInCImg, so flyOut's frame is redrawn rather than kept. It uses
        // mPreBitmap because, after flyOut's tenth frame, decodeNextImage already moved that photo
        // out of mCurrBitmap. Frame 10 draws it unframed over the whole buffer.
        drawFrameBitmap(mInCImg);
        Bitmap currBitmap = mPreBitmap;
        if (mFrameStepCnt != 10) {
            mRotaCanvas.drawBitmap(currBitmap, 42, 42, null);
        }
        float wScale = mRotationStep[mFrameStepCnt];
        float hSacle = mRotationStep[mFrameStepCnt];
        float rotat = -40 + 4 * mFrameStepCnt;
        int x = 0, y = 0;
        // With mLastX 28 and mLastY 332, the steps are 2 and 33: frame 1 sits at (26,299), scale
        // 0.37, -36 degrees; frame 9 sits at (10,35), scale 0.93, -4 degrees.
        int newOffset = mLastX / 10;
        int toffset = mLastY / 10;
        x = mFrameStepCnt == 10 ? 0 : mLastX - newOffset * mFrameStepCnt;
        y = mFrameStepCnt == 10 ? 0 : mLastY - toffset * mFrameStepCnt;
        if (mMemCanvas != null) {
            if (mFrameStepCnt != 10) {
                mMemCanvas.save();
                mMemCanvas.translate(x, y);
                mMemCanvas.rotate(rotat);
                mMemCanvas.scale(wScale, hSacle);
                mMemCanvas.drawBitmap(mSmallFrameBmpt, 0, 0, mPaint);
                mMemCanvas.restore();
            } else {
                mMemCanvas.drawBitmap(currBitmap, 0, 0, null);
            }
            postFrame(true);

        }
    }


    //中间分开 推开
    private void slideHalves() {
        // Unfolds the new photo's left half from the centre line, squeezed into columns
        // (480-48n)/2 to 240, while the right half is drawn in place; frame 1 uses columns
        // 216-240, a 10x squeeze.
        Bitmap currBitmap = mCurrBitmap;
        Rect srcRect = makeRect(0, 0, currBitmap.getHeight(), currBitmap.getWidth() >> 1);
        Rect srcRect2 = makeRect(0, currBitmap.getWidth() >> 1, currBitmap.getHeight(), currBitmap.getWidth());
        Rect desrect = makeRect(0, (currBitmap.getWidth() - mLeftTopOffset[mFrameStepCnt]) >> 1, currBitmap.getHeight(), currBitmap.getWidth() >> 1);
        if (mMemCanvas != null) {
            mMemCanvas.drawBitmap(currBitmap, srcRect, desrect, null);
            mMemCanvas.drawBitmap(currBitmap, srcRect2, srcRect2, null);
            postFrame(false);
        }
    }


    //中间分开 推开
    private void slideHalvesOut() {
        // Mirrors slideHalves: the left half is drawn in place while the right half unfolds into
        // columns 240 to (480+48n)/2, which is 240-264 on frame 1 and 240-480 on frame 10.
        Rect srcRect = null;
        Rect desrect = null;
        int zyOffset;
        Bitmap currBitmap = mCurrBitmap;
        srcRect = makeRect(0, 0, currBitmap.getHeight(), currBitmap.getWidth() >> 1);
        zyOffset = mLeftTopOffset[mFrameStepCnt];
        desrect = makeRect(0, 0, currBitmap.getHeight(), currBitmap.getWidth() >> 1);
        Rect srcRect2 = makeRect(0, currBitmap.getWidth() >> 1, currBitmap.getHeight(), currBitmap.getWidth());
        Rect desrect2 = makeRect(0, currBitmap.getWidth() >> 1, currBitmap.getHeight(), (currBitmap.getWidth() + zyOffset) >> 1);
        if (mMemCanvas != null) {
            mMemCanvas.drawBitmap(currBitmap, srcRect, desrect, null);
            mMemCanvas.drawBitmap(currBitmap, srcRect2, desrect2, null);
            postFrame(false);
        }
    }

    /**
     * An interrupt from stopAnimation ends the sleep early, and the exception is only logged;
     * throwing it clears the thread's interrupt flag, so callers must check running to stop.
     */
    private void delay(int delay_time) {
        try {
            Thread.sleep(delay_time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the cycle at wipeTop, which reads only mCurrBitmap, so it works while mPreBitmap is
     * still null after setImageList.
     */
    private void startAnimation() {
        AppLog.info("PanelSurfaceView", "startSurfaceView");
        mAniType=0;
        running = true;
        mAniThread = new Thread(new AnimationRunnable(this));
        mAniThread.start();
    }

    /**
     * The interrupt wakes the thread from delay's sleep.
     */
    public void stopAnimation() {
        AppLog.info("PanelSurfaceView", "stopSurfaceView");
        running = false;
        if (mAniThread != null && mAniThread.isAlive()) {
            mAniThread.interrupt();
        }
    }

    /**
     * Nulling each field makes onSurfaceTextureAvailable, spinIn and drawFrameBitmap rebuild or
     * skip the bitmaps instead of using freed pixels; mPreBitmap and mCurrBitmap may be one
     * object, and recycling it again has no further effect.
     */
    private void recycleBitmaps() {
        AppLog.info("PanelSurfaceView", "recycleBitmaps");
        recycleBitmap(mBigFrameBmpt);
        mBigFrameBmpt = null;
        recycleBitmap(mSmallFrameBmpt);
        mSmallFrameBmpt = null;
        recycleBitmap(mPreBitmap);
        mPreBitmap = null;
        recycleBitmap(mCurrBitmap);
        mCurrBitmap = null;
        recycleBitmap(mBgImg);
        mBgImg = null;
        recycleBitmap(mInAImg);
        mInAImg = null;
        recycleBitmap(mInBImg);
        mInBImg = null;
        recycleBitmap(mInCImg);
        mInCImg = null;
        recycleBitmap(mInDImg);
        mInDImg = null;
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null)
            bitmap.recycle();
    }

    public boolean isRunning() {
        return running;
    }

    public void setImageList(ArrayList<String> imageList) {
        AppLog.info("PanelSurfaceView", "setImageList");
        mPhotoList = new ArrayList<String>();
        mCurrImgCnt = 0;
        // The caller's list itself is kept, but its size is read only here.
        mPhotoList = imageList;
        mPhotoCount = mPhotoList.size();
        // Freeing both images makes decodeNextImage start fresh, leaving mPreBitmap null until the
        // second image.
        recycleBitmap(mPreBitmap);
        mPreBitmap = null;
        recycleBitmap(mCurrBitmap);
        mCurrBitmap = null;
        decodeNextImage();
        startAnimation();
    }


    /**
     * Loads the photo at mCurrImgCnt from the disk cache, scales it to 480x480 and shifts the
     * slots, so the old current image becomes mPreBitmap. A hidden view loads nothing.
     */
    protected void decodeNextImage() {
        if (mPhotoList == null || getVisibility() != View.VISIBLE) {
            return;
        }
        try {
                File file = mImageLoader.getDiskCache().get(mPhotoList.get(mCurrImgCnt));
                Bitmap bitmap = null;
                if (file != null) {
                    FileInputStream is = null;

                    try {
                        is = new FileInputStream(file);
                        bitmap = BitmapUtils.decodeResourceStream(getResources(), 0, is);
                        if (bitmap != null) {
                            // createScaledBitmap can return its input when the size already
                            // matches, so the source is recycled only when a new bitmap was made.
                            Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, 480, 480, true);
                            if (bitmap != scaleBitmap) {
                                bitmap.recycle();
                            }
                            // After a fallback both slots may hold the same bitmap, which is
                            // still shown and so is not recycled.
                            if(mPreBitmap != null && mPreBitmap != mCurrBitmap)
                            {
                                mPreBitmap.recycle();
                                mPreBitmap  = null;
                            }
                            mPreBitmap = mCurrBitmap;
                            mCurrBitmap = scaleBitmap;
                            // a freshly decoded image skips the fallback handling below
                            return;
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null)
                            try {
                                is.close();
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                            }
                    }
                }
                // Fallback when the file is absent or fails to decode: swapping the slots makes
                // the next transition return to the earlier photo; for example, pre A and curr B
                // become pre B and curr A.
                if (mPreBitmap != null && mCurrBitmap != null) {
                    Bitmap tmpBitmap = mPreBitmap;
                    mPreBitmap = mCurrBitmap;
                    mCurrBitmap = tmpBitmap;
                }
                // With no image at all, as when the first load fails, a bundled placeholder fills
                // both slots.
                if (mCurrBitmap == null) {
                    AppLog.info("PanelSurfaceView", "decodeBitmap  mCurrBitmap  null");
                    Bitmap scaleBitmap = null;
                    bitmap = BitmapUtils.decodeResourceStream(getResources(), R.drawable.song_friends_head_bg2, null);
                    if (bitmap != null) {
                        scaleBitmap = Bitmap.createScaledBitmap(bitmap, 480, 480, true);
                        mPreBitmap = mCurrBitmap = scaleBitmap;
                    }
                }
                // Keeps mPreBitmap non-null for the two-image effects by sharing the current
                // image.
                if (mPreBitmap == null) {
                    AppLog.info("PanelSurfaceView", "decodeBitmap  mPreBitmap  null");
                    mPreBitmap = mCurrBitmap;
                }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            disableView();
        }
    }

    /**
     * Hiding also makes postFrame and decodeNextImage return early. The animation thread calls
     * this too, so the view is hidden on the UI thread.
     */
    private void disableView() {
        // stopAnimation runs at once on the calling thread; only the hiding waits for the UI
        // thread.
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        });
        stopAnimation();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Wraps the new texture in a Surface for postFrame and prepares the buffers and the frame
        // artwork.
        AppLog.info("PanelSurfaceView", "surfaceCreated ");
        // The texture destroyed before this one was kept (see onSurfaceTextureDestroyed); nothing
        // draws to it now, so it goes with its Surface.
        if (this.surface != null) {
            this.surface.release();
            surfaceTexture.release();
        }
        surfaceTexture = surface;
        this.surface = new Surface(surface);
        surfaceReleased = false;

        initSteps();
        // postFrame locks this rectangle and scales the 480x480 buffer into it.
        mRectDest.top = 0;
        mRectDest.left = 0;
        mRectDest.right = mScreenWidth;
        mRectDest.bottom = mScreenHeight;

        mRectDestF.top = 0;
        mRectDestF.left = 0;
        mRectDestF.right = mScreenWidth;
        mRectDestF.bottom = mScreenHeight;

        // photo_frame is decoded at 1/8 of each side and then stretched to 560x640; arcSrcRect is
        // the target of that draw.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 8;
        Bitmap smallFrameBmpt = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.photo_frame), null, opt);
        Rect arcSrcRect = new Rect(0, 0, 560, 640);
        if (mSmallFrameBmpt != null && mBigFrameBmpt != null) {//如果创建完成则不需要再次创建
            // Reused buffers are cleared so no earlier photo shows through.
            mRotaCanvas.drawPaint(clearPaint);
            mMemCanvas.drawPaint(clearPaint);
        } else {
            try {
                // ARGB_8888 needs 560*640*4 = 1,433,600 bytes plus 480*480*4 = 921,600; on
                // failure, any partial allocation is freed and ARGB_4444, at half the size, is
                // tried.
                mSmallFrameBmpt = Bitmap.createBitmap(560, 640, Bitmap.Config.ARGB_8888);
                mBigFrameBmpt = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                AppLog.info("PanelSurfaceView", "surfaceCreated  OutOfMemoryError ");
                if (mSmallFrameBmpt != null) {
                    mSmallFrameBmpt.recycle();
                    mSmallFrameBmpt = null;
                }
                if (mBigFrameBmpt != null) {
                    mBigFrameBmpt.recycle();
                    mBigFrameBmpt = null;
                }
                try {
                    mSmallFrameBmpt = Bitmap.createBitmap(560, 640, Bitmap.Config.ARGB_4444);
                    mBigFrameBmpt = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_4444);
                } catch (OutOfMemoryError e1) {
                    e1.printStackTrace();
                    // With neither format available, the view is hidden and the canvases stay
                    // unset.
                    disableView();
                    return;
                }
            }
            mRotaCanvas = new Canvas(mSmallFrameBmpt);
            mMemCanvas = new Canvas(mBigFrameBmpt);
        }
        // The artwork is drawn after any clearing, so the effects can place photos at (42,42) over
        // it.
        mRotaCanvas.drawBitmap(smallFrameBmpt, null, arcSrcRect, null);
    }

    /**
     * Size changes are ignored; mRectDest keeps the size set when the texture became available.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}
    // The texture is kept, as the animation thread may be drawing to it; the next texture
    // releases it.
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {surfaceReleased = true;return false;}
    /**
     * Nothing happens per texture update; postFrame draws on its own schedule.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
}
