package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quavovo.hsing.utils.DensityUtils;

/**
 * Avatar image clipped to a circle. It can carry a border, a gold, silver or bronze ring for the
 * first three of a rank, and a small anchor icon at the bottom right.
 */
public class RoundImageView extends ImageView {

	public enum RankType {
		NONE, FIRST, SECOND, THIRD
	}

	private final Path clipPath = new Path();
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private float borderWidth;
	private int borderColor;
	private RankType rank = RankType.NONE;
	private boolean showRank;
	private Bitmap anchorIcon;
	private String anchorUrl;

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
		ringPaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * width is in dp.
	 */
	public void setBorder(float width, int color) {
		borderWidth = DensityUtils.dpToPxLegacy(getContext(), width);
		borderColor = color;
		invalidate();
	}

	/**
	 * With show true the first three places get a coloured ring; NONE draws none.
	 */
	public void setRank(boolean show, RankType type) {
		showRank = show;
		rank = type;
		invalidate();
	}

	/**
	 * Loads the icon shown at the bottom right; an empty URL removes it.
	 */
	public void setAnchorIcon(String url) {
		anchorUrl = url;
		anchorIcon = null;
		invalidate();
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().loadImage(url, new AnchorListener(url));
		}
	}

	/**
	 * The outline the image is clipped to: a circle filling the view.
	 */
	protected void buildOutline(Path path, RectF bounds) {
		path.addOval(bounds, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		clipPath.reset();
		buildOutline(clipPath, rect);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();

		int rankColor = rankColor();
		if (rankColor != 0) {
			drawRing(canvas, Math.max(borderWidth, DensityUtils.dpToPxLegacy(getContext(), 2)), rankColor);
		} else if (borderWidth > 0) {
			drawRing(canvas, borderWidth, borderColor);
		}
		if (anchorIcon != null) {
			float size = rect.width() / 3;
			rect.set(rect.right - size, rect.bottom - size, rect.right, rect.bottom);
			canvas.drawBitmap(anchorIcon, null, rect, null);
		}
	}

	private int rankColor() {
		if (!showRank) {
			return 0;
		}
		switch (rank) {
		case FIRST:
			return Color.rgb(0xFF, 0xC1, 0x07);
		case SECOND:
			return Color.rgb(0xB0, 0xBE, 0xC5);
		case THIRD:
			return Color.rgb(0xCD, 0x7F, 0x32);
		default:
			return 0;
		}
	}

	private void drawRing(Canvas canvas, float width, int color) {
		ringPaint.setStrokeWidth(width);
		ringPaint.setColor(color);
		RectF ring = new RectF(rect);
		ring.inset(width / 2, width / 2);
		Path path = new Path();
		buildOutline(path, ring);
		canvas.drawPath(path, ringPaint);
	}

	private class AnchorListener extends SimpleImageLoadingListener {
		private final String url;

		AnchorListener(String url) {
			this.url = url;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A later setAnchorIcon wins over an earlier load that finishes after it.
			if (url.equals(anchorUrl)) {
				anchorIcon = loadedImage;
				invalidate();
			}
		}
	}
}
