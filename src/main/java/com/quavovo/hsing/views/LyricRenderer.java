/*
 * Draws lyrics onto a Canvas in one of three layouts, which draw picks by checking twoLineMode and
 * then karaokeMode: two rows with alternating sides, a scrolling list with a word-by-word colour
 * sweep on the current line, or a plain current/next pair. In the first two layouts, the clock
 * time minus 350 ms goes through findCurrentLine. That call sets the shared fields currentLine,
 * currentWordIndex and lineStartX, and stores a measured width on each word; the drawing methods
 * then read those fields. In karaoke mode, updateScroll also moves scrollOffset toward the focus
 * height and runs the prelude countdown started by startCountdown. draw does nothing until
 * setBounds has received a rect, and line positions depend on lineHeight, which stays 0 until a
 * text-size method runs.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.model.LyricWord;
import com.quavovo.hsing.utils.AppLog;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.LyricParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LyricRenderer {

	/**
	 * Pixel sizes are computed once, when the class loads, from the application instance, so that
	 * instance must already exist.
	 */
	public static final float normalTextSize;
	public static final float highlightTextSize;
	public static final float smallTextSize;
	
	static {
		normalTextSize = DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 17.33f);
		highlightTextSize = DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 21.33f);
		smallTextSize = DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 19.33f);
	}
	
	/**
	 * Read once per frame by updateScroll and scrollToTime; its milliseconds are compared with
	 * each line's begintime and each word's endTime.
	 */
	public static interface PlaybackClock {
		public long getMillisecond();
	}
	
	private Context context;				//current context
	private Bitmap cachedBitmap;			//bitmap if we can make cache
	public List<LyricObject> lyricList = null;			//all lyrics
	private LyricObject lastLyric;			//cache for last lyric line
	
	private Paint grayPaint = new Paint();							//paint to draw gray text
	private Paint highlightPaint = new Paint();						//paint to draw highlight text
	/**
	 * Inside a saved layer, a rect drawn with SRC_IN paints only where text pixels already exist,
	 * so the orange rect recolours just the sung part of the glyphs.
	 */
	private PorterDuffXfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	private LyricWord lastWord;				//cache for last word line
	private RectF wordClipRect = new RectF();
	private RectF layerRect = new RectF();
	/**
	 * Fallback word list used when the current line has no word list of its own.
	 */
	private ArrayList<LyricWord> lastWordList;
	private int currentLine = 0;			//line index currently
	private float lineHeight = 0;
	private int currentWordIndex = 0;
	private float lineStartX = 0;
	/**
	 * Word index at which the sweep last restarted; a change to currentWordIndex is measured
	 * against it to decide whether sweepStep restarts.
	 */
	private long lastWordIndex = 0;			//position of last word
	private long lastLineIndex = 0;
	public int lineGap = DensityUtils.dpToPx(16);
	public int partOffset = DensityUtils.dpToPx(10);	//offset of first lyric line of part
	/**
	 * Count of frames drawn since the current word started; each frame stands for 50 ms of the
	 * word's lineTime.
	 */
	private int sweepStep = 0;
	private long lastPlaybackTime = 0;
	private PlaybackClock timeProvider;		//time provider of the player
	private boolean karaokeMode = true;		//is karaoke mode currently
	private boolean twoLineMode = false;	//is two line mode currently
	private int songId;						//song id currently
	private Rect bounds = null;				//bound of the canvas
	private float textCenterX;				//center of view
	private float scrollOffset;				//scroll offset
	private boolean scrollingDown;			//is scroll direction to down now
	private boolean scrollLocked;			//lock scroll
	private int focusDivisor = 3;			//focus line position = view.height / focusDivisor
	private boolean inCountdown;			//only for prelude countdown
	private int countdownLine;				//only for prelude countdown
	private long introEndTime;				//only for prelude countdown
	private float countdownRemaining;		//only for prelude countdown
	private boolean introPassed;			//only for prelude countdown
	/**
	 * Y of the focus line, recorded once in updateScroll and drawn while scrolling is locked; 0
	 * means not yet recorded.
	 */
	private float focusLineY;				//focus line position
	private int viewWidth;
	private int viewHeight;
	
	public LyricRenderer(Context context) {
		init(context);
	}
	
	public void init(Context context) {
		this.context = context;
		// loadLyric and setLyrics later replace this list wholesale.
		lyricList = Collections.synchronizedList(new ArrayList<LyricObject>());
		grayPaint.setTextAlign(Paint.Align.CENTER);
		grayPaint.setColor(Color.WHITE);
		grayPaint.setAlpha(153);
		grayPaint.setAntiAlias(true);
		grayPaint.setShadowLayer(DensityUtils.dpToPx(1), 0, DensityUtils.dpToPx(1), 0x80000000);
		highlightPaint.setTextAlign(Paint.Align.CENTER);
		highlightPaint.setColor(HSingApplication.getInstance().getResources().getColor(R.color.orange));
		highlightPaint.setAntiAlias(true);
		highlightPaint.setShadowLayer(DensityUtils.dpToPx(1), 0, DensityUtils.dpToPx(1), 0x80000000);
	}
	
	/**
	 * Dropping the clock makes updateScroll and scrollToTime return early until a new clock is
	 * set.
	 */
	public void release() {
		if (cachedBitmap != null) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
		timeProvider = null;
	}
	
	public void setTimeProvider(PlaybackClock timeProvider) {
		this.timeProvider = timeProvider;
	}
	
	/**
	 * Divides viewHeight with integer division in computeScrollStep, so the divisor must not be 0.
	 */
	public void setFocusDivisor(int divisor) {
		this.focusDivisor = divisor;
	}

	/**
	 * The parser receives !karaokeMode, so setKaraokeMode must be called before loading.
	 */
	public void loadLyric(int songId, boolean forceReload, float speed) {
		AppLog.info("TEST", "init lyric songid ===>> " + songId);
		this.songId = songId;
		lyricList = LyricParser.parseLyric(speed, songId, !karaokeMode, forceReload);
	}
	
	public void setLyrics(List<LyricObject> lyrics) {
		this.lyricList = lyrics;
	}
	
	public List<LyricObject> getLyrics() {
		return lyricList;
	}
	
	public int getCurrentLine() {
		return currentLine;
	}
	
	public void setCurrentLine(int line) {
		this.currentLine = line;
	}
	
	public void startCountdown(int lyricLine, long endTime) {
		inCountdown = true;
		countdownLine = lyricLine;
		introEndTime = endTime;
		introPassed = false;
	}
	
	public void setScrollLocked(boolean locked) {
		this.scrollLocked = locked;
	}
	
	/**
	 * True once updateScroll has recorded a focus line, except for one hard-coded song id.
	 */
	public boolean hasFocusLine() {
		return focusLineY != 0 && songId != 52794;
	}

	public void setViewWidth(int viewWidth) {
		this.viewWidth = viewWidth;
		textCenterX = this.viewWidth * 0.5f;
	}

	public void setViewHeight(int viewHeight) {
		this.viewHeight = viewHeight;
	}

	/**
	 * Only the first rect is kept. Inside this class, bounds is used only as the non-null check
	 * that enables draw.
	 */
	public void setBounds(Rect bounds) {
		if (this.bounds == null)
			this.bounds = bounds;
	}
	
	public void draw(Canvas canvas) {
		if (bounds != null) {
			if (twoLineMode) {
				scrollToTime();
				drawTwoLine(canvas);
	        } else if (karaokeMode) {
	        	if (!scrollLocked) {
	        		updateScroll();
		        }
	        	drawKaraoke(canvas);
	        } else {
	            drawSimpleLyrics(canvas);
	        }
        }
	}
	
	/**
	 * Example: introEndTime 10000 and a clock at 3000 during the countdown; the time is raised to
	 * 6000, giving countdownRemaining 4.0. At 8500 it is 1.5, and once past the end it is 0.
	 */
	private void updateScroll() {
		if (timeProvider == null)
			return;

		long currentTime = timeProvider.getMillisecond();
		if (inCountdown && currentTime < introEndTime - 4000) {
			currentTime = introEndTime - 4000;
		}

		if (introEndTime - currentTime >= 0) {
			countdownRemaining = (introEndTime - currentTime) / 1000f;
			if (countdownRemaining <= 0) {
				countdownRemaining = 0;
			}
		} else if (countdownRemaining != 0) {
			countdownRemaining = 0;
		}

		float step = computeScrollStep();
		// remember the focus line once scrolling has settled
		if (focusLineY == 0 && step == 0 && scrollOffset != 0) {
			focusLineY = scrollOffset + lineGap / 2;
		}
		// The step is subtracted, so content only ever moves up toward the focus height.
		setScrollOffset(scrollOffset - step);
		// Using 350 ms less than the clock makes a line become current 350 ms after its begintime.
		int currentLine = findCurrentLine(currentTime - 350);
		// The countdown ends in two stages. It is first marked passed while the current line is
		// still before countdownLine, and it is cleared when that line is reached.
		if (inCountdown && (currentLine == 0 || currentLine < countdownLine)) {
			introPassed = true;
		}
		if (introPassed && currentLine == countdownLine) {
			inCountdown = false;
		}
	}
	
	private void scrollToTime() {
		if (timeProvider == null)
			return;
		
		findCurrentLine(timeProvider.getMillisecond() - 350);
	}

	private void drawSimpleLyrics(Canvas canvas) {
		if (currentLine < lyricList.size()) {
			LyricObject currentLyric = lyricList.get(currentLine);
			if (currentLyric == null) {
				currentLyric = lastLyric;
			} else {
				lastLyric = currentLyric;
			}
			if (currentLyric != null) {
				int y = DensityUtils.dpToPxLegacy(context, 20);
				if ("\u25CF\u25CF\u25CF".equals(currentLyric.lrc)) {
                    canvas.drawText(currentLyric.lrc, textCenterX, y, grayPaint);
                } else {
                    canvas.drawText(currentLyric.lrc, textCenterX, y, highlightPaint);
                }
				int line = currentLine + 1;
				if (line < lyricList.size()) {
					LyricObject nextLyric = lyricList.get(line);
					y = DensityUtils.dpToPxLegacy(context, 45);
					canvas.drawText(nextLyric.lrc, textCenterX, y, grayPaint);
				}
			}
		}
	}

	private void drawKaraoke(Canvas canvas) {
		//draw karaoke lyrics
		if (currentLine < lyricList.size()) {
			LyricObject currentLyric = lyricList.get(currentLine);

			if (currentLyric == null) {
				currentLyric = lastLyric;
			} else {
				lastLyric = currentLyric;
			}
			
			if (currentLyric == null) {
				return;
			}
			ArrayList<LyricWord> wordList = currentLyric.wordList;
			LyricWord currentWord = null;
			// Picks the word to sweep. An index out of range is clamped to the last word, an empty
			// list draws nothing, and a null list keeps the previous word and list.
			if (wordList == null) {
				currentWordIndex = 0;
			} else if (currentWordIndex >= wordList.size() || currentWordIndex < 0) {
				if (wordList.size() == 0) {
					return;
				}
				currentWordIndex = wordList.size() - 1;
				currentWord = wordList.get(currentWordIndex);
			} else if (wordList.size() == 0 || wordList.size() <= currentWordIndex) {
				return;
			} else {
				currentWord = wordList.get(currentWordIndex);
			}
			if (currentWord == null) {
				currentWord = lastWord;
			} else {
				lastWord = currentWord;
			}
			if (wordList == null) {
				wordList = lastWordList;
			} else {
				lastWordList = wordList;
			}
			//draw lyric adjust
			int i;
			// Locked (user-dragged) mode. It draws a red focus line and every visible line in
			// white without a sweep, and it re-picks currentLine from whichever line crosses the
			// focus line in the drag direction.
			if (scrollLocked) {	
				highlightPaint.setColor(context.getResources().getColor(R.color.red));
				final float y = focusLineY;
				canvas.drawLine(0, y, DensityUtils.getScreenWidth(), y + DensityUtils.dpToPx(1), highlightPaint);
				// line index before the loops may move the current line
				final int lockedLine = currentLine;
				currentLyric = lyricList.get(lockedLine);
				// Line y = (lineHeight + lineGap) * index + scrollOffset; e.g. 50 + 40 at index 3
				// with offset -100 gives 170. A line that starts a part is raised by partOffset.
				float y1 = (lineHeight + lineGap) * currentLine + scrollOffset;
				if (currentLyric.mIsPart) {
					y1 -= partOffset;
				}
				grayPaint.setColor(Color.WHITE);
				grayPaint.setAlpha(0xff);
				canvas.drawText(currentLyric.lrc, textCenterX, y1, grayPaint);
			
				boolean previousIsPart = currentLyric.mIsPart;
				for (i = lockedLine - 1; i >= 0; i--) {
					currentLyric = lyricList.get(i);
					if ((lineHeight + lineGap) * i + scrollOffset < 0)
						break;
					
					grayPaint.setColor(Color.WHITE);
					// When the locked line starts a part, the line just above it is fully opaque.
					if (i == lockedLine - 1 && previousIsPart) {
						grayPaint.setAlpha(0xff);
					} else {
						grayPaint.setAlpha(0x66);
					}
					y1 = (lineHeight + lineGap) * i + scrollOffset;

					if (currentLyric.mIsPart) {
						y1 = y1 - partOffset;
					}
					// Scanning upward without a break, so the last assignment is the highest
					// earlier line still within half a gap of the focus line.
					if (scrollingDown) {
						if (y1 + lineGap / 2 >= y) {
							this.currentLine = i;
						}
					}
					canvas.drawText(currentLyric.lrc, textCenterX, y1, grayPaint);
				}
	
				for (i = lockedLine + 1; i < lyricList.size(); i++) {
					currentLyric = lyricList.get(i);
					// Integer division: a viewHeight of 1000 gives 888, and lines whose y exceeds
					// it are not drawn.
					final float maxHeight = viewHeight / 9 * 8;
					if ((lineHeight + lineGap) * i + scrollOffset > maxHeight)
						break;
					grayPaint.setColor(Color.WHITE);
					if (i == lockedLine + 1 && currentLyric.mIsPart) {
						grayPaint.setAlpha(0xff);
					} else {
						grayPaint.setAlpha(0x66);
					}
					y1 = (lineHeight + lineGap) * i + scrollOffset;
					if (currentLyric.mIsPart) {
						y1 = y1 - partOffset;
					}
					if (!scrollingDown) {
						// The last assignment is the lowest following line whose top, less half a
						// gap, is above the focus line.
						if (y1 - lineHeight - lineGap / 2 < y) {
							this.currentLine = i;
						}
					}
					canvas.drawText(currentLyric.lrc, textCenterX, y1, grayPaint);
				}
				return;
			//draw lyric animation
			} else if (!inCountdown) {
				highlightPaint.setColor(Color.WHITE);
				highlightPaint.setAlpha(204);
				highlightPaint.setTextSize(highlightTextSize);
				
				highlightPaint.measureText(currentLyric.lrc);
				int height = (int) (highlightPaint.descent() - highlightPaint.ascent());
				layerRect.left = 0;
				layerRect.right = viewWidth;
				// The layer spans the current line's text height plus 20 dp above and below, so
				// the SRC_IN rect can only affect this line.
				layerRect.top = (lineHeight + lineGap) * currentLine + scrollOffset - height - DensityUtils.dpToPx(20);				
				layerRect.bottom = (lineHeight + lineGap) * currentLine + scrollOffset + DensityUtils.dpToPx(20);
				
				int saveCount = canvas.saveLayer(layerRect, null, Canvas.ALL_SAVE_FLAG);

				float y = (lineHeight + lineGap) * currentLine + scrollOffset;
				if (currentLyric.mIsPart) {
					y = y - partOffset;
				}

				applyLineColor(highlightPaint, currentLyric);
				canvas.drawText(currentLyric.lrc, textCenterX, y, highlightPaint);

				// The sweep restarts at 1 when the word advances by exactly one, returns to 0, or
				// the line has one word; a larger jump keeps the running sweep. A line change
				// resets both the word and the sweep to 0.
				if (currentWordIndex != lastWordIndex) {
					if (currentWordIndex == 0 || currentWordIndex - lastWordIndex == 1 || wordList.size() == 1) {
						sweepStep = 1;
						lastWordIndex = currentWordIndex;
					}
				}
				if (lastLineIndex != currentLine) {
					lastLineIndex = currentLine;
					currentWordIndex = 0;
					sweepStep = 0;
				}
				
				// Caps the sweep at the word's end. With lineTime 300, a sweepStep of 7 (350 ms)
				// drops back to 6. The increment at the end of the frame brings it back to 7, so
				// it holds there.
				if (currentWord != null && sweepStep * 50 > currentWord.lineTime) {
                    sweepStep--;
                }
				
				// Width added per frame. Example: lineTime 400 and txtLength 80 give 8 frames of
				// 10 px each.
				float step = currentWord == null ? 0 : currentWord.lineTime / 50f;
				float wordWidth = currentWord == null ? 0 : currentWord.txtLength / step;
				float pWidth = 0;
				
				// Sums the measured widths of the words already finished.
				for (i = 0;i<currentWordIndex;i++) {
					if (i < wordList.size()) {
						pWidth = pWidth + wordList.get(i).txtLength;
					}
				}

				// Example: lineStartX 100, finished words of 60 and 80, sweepStep 3 at 10 px → the
				// colour reaches x = 270.
				float res = lineStartX + pWidth + sweepStep * wordWidth;
				wordClipRect.right = res;
				wordClipRect.left = 0;
				wordClipRect.top = y - height - DensityUtils.dpToPx(4);
				wordClipRect.bottom = y + DensityUtils.dpToPx(7);
				highlightPaint.setXfermode(srcInXfermode);
				highlightPaint.setColor(context.getResources().getColor(R.color.orange));
				canvas.drawRect(wordClipRect, highlightPaint);
				highlightPaint.setXfermode(null);
				
				canvas.restoreToCount(saveCount);
			//draw lyric count down
			} else {
				highlightPaint.setColor(Color.WHITE);
				float y = (lineHeight + lineGap) * currentLine + scrollOffset;
				String text = "\u25CF    ";
				if (countdownRemaining > 2) {
					text = "\u25CF\u25CF\u25CF";
				} else if (countdownRemaining > 1) {
					text = "\u25CF\u25CF  ";
				}
				canvas.drawText(text, textCenterX, y, highlightPaint);
			}
			// The sweep advances once per drawn frame, so a word finishes after lineTime/50
			// frames. It keeps pace with the audio only when frames come about 50 ms apart.
			sweepStep++;

			// Earlier lines are hidden during the countdown. Lines are drawn upward until one
			// would be above the top edge.
			if (!inCountdown) {
				for (i = currentLine - 1; i >= 0; i--) {
					currentLyric = lyricList.get(i);
					if ((lineHeight + lineGap) * i + scrollOffset < 0) {
						break;
					}
		            // applyLineColor replaces the alpha too, so the alpha must be set after it.
		            applyLineColor(grayPaint, currentLyric);
					grayPaint.setAlpha(0x66);
					float y = (lineHeight + lineGap) * i + scrollOffset;
					// When the current line starts a part, the line before it stays fully opaque
					// and unshifted.
					if (i == currentLine - 1) {
						if (lyricList.get(currentLine).mIsPart) {
							grayPaint.setAlpha(0xff);
						} else if (currentLyric.mIsPart){
							y = y - partOffset;
						}
					} else {
						if (currentLyric.mIsPart) {
							y = y - partOffset;
						}
					}
					canvas.drawText(currentLyric.lrc, textCenterX, y, grayPaint);
				}
			}

			// The first following line that starts a part is fully opaque. Drawing stops past 8/9
			// of the view height.
			for (i = currentLine + 1; i < lyricList.size(); i++) {
				currentLyric = lyricList.get(i);
				if ((lineHeight + lineGap) * i + scrollOffset > viewHeight / 9 * 8)
					break;
	            applyLineColor(grayPaint, currentLyric);
				grayPaint.setAlpha(0x66);
				float y = (lineHeight + lineGap) * i + scrollOffset;
				if (currentLyric.mIsPart) {
					if (i == currentLine + 1) {
						grayPaint.setAlpha(0xff);
					}
					y = y - partOffset;
				}
				canvas.drawText(currentLyric.lrc, textCenterX, y, grayPaint);
			}
		}
	}
	
	/**
	 * Even lines sit on the top row, left-aligned; odd lines sit on the bottom row, right-aligned.
	 * Centre-aligned text at x = width/2 makes this work; e.g. with viewWidth 720 and text 300
	 * wide, x is 150 or 570. The other row shows a neighbouring line in gray.
	 */
	private void drawTwoLine(Canvas canvas) {
		if (currentLine >= lyricList.size()) {
			return;
		}
		LyricObject currentLyric = lyricList.get(currentLine);
		if (currentLyric == null) {
			currentLyric = lastLyric;
		} else {
			lastLyric = currentLyric;
		}
		if (currentLyric == null) {
			return;
		}

		ArrayList<LyricWord> wordList = currentLyric.wordList;
		LyricWord currentWord = null;
		if (wordList == null) {
			currentWordIndex = 0;
		} else if (currentWordIndex >= wordList.size() || currentWordIndex < 0) {
			if (wordList.size() == 0) {
				return;
			}
			currentWordIndex = wordList.size() - 1;
			currentWord = wordList.get(wordList.size() - 1);
		} else if (wordList.size() == 0 || wordList.size() <= currentWordIndex) {
			return;
		} else {
			currentWord = wordList.get(currentWordIndex);
		}
		if (currentWord == null) {
			currentWord = lastWord;
		} else {
			lastWord = currentWord;
		}
		if (wordList == null) {
			wordList = lastWordList;
		} else {
			lastWordList = wordList;
		}

		int textWidth = (int) highlightPaint.measureText(currentLyric.lrc);
		int height = (int) (highlightPaint.descent() - highlightPaint.ascent());
		final float textX;
		final float y;
		if (currentLine % 2 == 0) {
			textX = textWidth / 2;
			y = scrollOffset;
		} else {
			textX = viewWidth - textWidth / 2;
			y = scrollOffset + (lineHeight + lineGap);
		}
		layerRect.left = 0;
		layerRect.right = viewWidth;
		layerRect.top = y - height - DensityUtils.dpToPx(4);
		layerRect.bottom = y + DensityUtils.dpToPx(4);
		int saveCount = canvas.saveLayer(layerRect, null, Canvas.ALL_SAVE_FLAG);
		highlightPaint.setColor(Color.WHITE);
		highlightPaint.setAlpha(204);
		applyLineColor(highlightPaint, currentLyric);
		
		highlightPaint.setShadowLayer(DensityUtils.dpToPxLegacy(context, 1), 0, DensityUtils.dpToPxLegacy(context, 1), 0x7f000000);
		canvas.drawText(currentLyric.lrc, textX, y, highlightPaint);

		if (currentWordIndex != lastWordIndex) {
			if (currentWordIndex == 0 || currentWordIndex - lastWordIndex == 1 || wordList.size() == 1) {
				sweepStep = 1;
				lastWordIndex = currentWordIndex;
			}
		}

		if (lastLineIndex != currentLine) {
			lastLineIndex = currentLine;
			currentWordIndex = 0;
			sweepStep = 0;
		}

		if (currentWord != null && sweepStep * 50 > currentWord.lineTime) {
			sweepStep--;
		}

		float step = currentWord == null ? 0 : currentWord.lineTime / 50f;
		float wordWidth = currentWord == null ? 0 : currentWord.txtLength / step;

		float pWidth = 0;

		int i = 0;

		for (i = 0; i < currentWordIndex; i++) {
			if (i < wordList.size()) {
				pWidth = pWidth + wordList.get(i).txtLength;
			}
		}

		float res = textX - textWidth / 2 + pWidth + sweepStep * wordWidth;
		// Outside karaoke mode the whole line is coloured at once.
		wordClipRect.right = !karaokeMode ? viewWidth : res;
		wordClipRect.left = 0;
		wordClipRect.top = y - height - DensityUtils.dpToPx(4);
		wordClipRect.bottom = y + DensityUtils.dpToPx(4);
		highlightPaint.setXfermode(srcInXfermode);
		highlightPaint.setColor(context.getResources().getColor(R.color.orange));
		canvas.drawRect(wordClipRect, highlightPaint);
		highlightPaint.setXfermode(null);

		sweepStep++;

		canvas.restoreToCount(saveCount);

		if (currentLine % 2 == 0) {
			if (lyricList.size() > currentLine + 1) {
				LyricObject nextLine = lyricList.get(currentLine + 1);
				applyLineColor(grayPaint, nextLine);
				grayPaint.setAlpha(0xff);
				textWidth = (int) highlightPaint.measureText(nextLine.lrc);

				float textX2 = viewWidth - textWidth / 2;

				grayPaint.setShadowLayer(
						DensityUtils.dpToPxLegacy(context, 1), 0, DensityUtils.dpToPxLegacy(context, 1), 0x7f000000);
				canvas.drawText(nextLine.lrc, textX2, scrollOffset + (lineHeight + lineGap), grayPaint);
			}
		} else {
			// An odd current line is on the bottom row, so the top row shows the following line,
			// or the previous line when the current one is last.
			int line = 0;
			if (lyricList.size() > currentLine + 1) {
				line = currentLine + 1;
			} else {
				line = currentLine - 1;
			}
			LyricObject nextLine = lyricList.get(line);
			applyLineColor(grayPaint, nextLine);
			grayPaint.setAlpha(0xff);
			textWidth = (int) highlightPaint.measureText(nextLine.lrc);

			float textX2 = textWidth / 2;
			grayPaint.setShadowLayer(
					DensityUtils.dpToPxLegacy(context, 1), 0, DensityUtils.dpToPxLegacy(context, 1), 0x7f000000);
			canvas.drawText(nextLine.lrc, textX2, scrollOffset, grayPaint);
		}
	}
	
	/**
	 * Colour by lyric type: 1 red, 3 the multiple_2 colour, anything else white. setColor also
	 * replaces the paint's alpha.
	 */
	private void applyLineColor(Paint paint, LyricObject lyric) {
		switch (lyric.mType) {
			case 1:
				paint.setColor(context.getResources().getColor(R.color.red));
				break;
			case 2:
				paint.setColor(Color.WHITE);
				break;
			case 3:
				paint.setColor(context.getResources().getColor(R.color.multiple_2));
				break;
			default:
				paint.setColor(Color.WHITE);
				break;
		}
	}

	/**
	 * Applies only once: when lyrics are present and lineHeight is still 0. It returns whether it
	 * did.
	 */
	public boolean applyNormalTextSize() {
		boolean updated = false;
		if (lyricList != null && lyricList.size() != 0 && lineHeight == 0) {
			lineHeight = normalTextSize;
			grayPaint.setTextSize(normalTextSize);
			highlightPaint.setTextSize(normalTextSize);
			updated = true;
		}
		return updated;
	}

	public void applySmallTextSize() {
		lineHeight = smallTextSize;
		grayPaint.setTextSize(smallTextSize);
		highlightPaint.setTextSize(smallTextSize);
	}

	//find lyric line
	public int findCurrentLine(long currentTime) {
		int currentLine = 0;
		
		if (lastPlaybackTime < currentTime) {
			currentLine = this.currentLine;
		}
		lastPlaybackTime = currentTime;

		final int size = lyricList.size();
		for (int i = currentLine; i < size; i++) {
			LyricObject nextLyric = lyricList.get(i);
			if (nextLyric == null) {
				return 0;
			}
			if (nextLyric.begintime >= currentTime) {
				break;
			} else {
				float textWidth = highlightPaint.measureText(nextLyric.lrc);
				lineStartX = (viewWidth - textWidth) / 2;
				currentLine++;

				currentWordIndex = 0;
				// Word progress is computed only for the line that was current on entry; a newly
				// reached line gets its words on the next call.
				if ((karaokeMode)
						&& (i == this.currentLine)) {
					ArrayList<LyricWord> wordList = nextLyric.wordList;
					if (wordList!=null){
						for (int j = currentWordIndex; j < wordList.size(); j++) {
							// A word counts as finished once its endTime has passed, and the index
							// stays at the last word. Every word's width is also stored for the
							// sweep.
							if (wordList.get(j).endTime <= currentTime) {
								currentWordIndex += 1;
								if (currentWordIndex == wordList.size()) {
									currentWordIndex -= 1;
								}
							}
	
							float txtLength = 0;
							if (wordList.get(j).word != null) {
								txtLength = highlightPaint.measureText(wordList.get(j).word);
							}
	
							wordList.get(j).txtLength = txtLength;
						}
					}
				}
			}
		}

		// Turns the count into an index. When no line has started this gives -1, which is clamped
		// to 0 below.
		currentLine--;
		if (inCountdown && currentLine < countdownLine - 1) {
			currentLine = countdownLine - 1;
		}
		this.currentLine = currentLine;

		if (this.currentLine < 0) {
			this.currentLine = 0;
			currentWordIndex = 0;
		}
		return this.currentLine;
	}
	
	/**
	 * Returns 1/20 of the distance by which the current line's y lies below
	 * viewHeight/focusDivisor. Results under 5 px become 0. Example: 1200/3 = 400 and y 600 → 10
	 * px; y 480 → 4 → 0.
	 */
	public float computeScrollStep() {
		float res = 0;
		if (scrollOffset + (lineHeight + lineGap) * currentLine > viewHeight / focusDivisor) {
			res = scrollOffset + (lineHeight + lineGap) * currentLine
					- viewHeight / focusDivisor;
			res = res / 20f;
		} else if (scrollOffset + (lineHeight + lineGap) * currentLine < viewHeight / focusDivisor - 100) {
			res = 0;
		} else {
			res = 0;
		}
		// ignore small steps
		if (res < 5) {
			res = 0;
		}
		return res;
	}

	/**
	 * Scroll offset, focus line and countdown state are left unchanged.
	 */
	public void reset() {
		lastPlaybackTime = 0;
		currentWordIndex = 0;
		currentLine = 0;
		sweepStep = 0;
	}
	
	public float getScrollOffset() {
		return scrollOffset;
	}
	
	/**
	 * scrollingDown is true when the offset grows, that is, when content moves down.
	 */
	public void setScrollOffset(float scrollOffset) {
		this.scrollingDown = this.scrollOffset < scrollOffset;
		this.scrollOffset = scrollOffset;
	}
	
	public float getLineHeight() {
		return lineHeight;
	}
	
	public void setKaraokeMode(boolean karaokeMode) {
		this.karaokeMode = karaokeMode;
	}
	
	/**
	 * Enabling sets the gap to 12 dp; disabling leaves it at 12 dp.
	 */
	public void setTwoLineMode(boolean twoLineMode) {
		this.twoLineMode = twoLineMode;
		if (this.twoLineMode) {
			lineGap = DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 12);
		}
	}
	
}
