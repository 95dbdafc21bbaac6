/*
 * Full-screen loading cover with an animated text indicator. showLoading and hideLoading switch
 * the visibility of this layout and of the LoadingTextView together.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.presenter.RoomManagerDialog;
import com.quavovo.hsing.utils.BitmapUtils;
import com.quavovo.hsing.utils.DensityUtils;

public class KRoomLoadingLayout extends RelativeLayout {

	private LoadingTextView loadingText;

	private Bitmap backgroundBitmap;

	private RoomManagerDialog presenter;

	public KRoomLoadingLayout(Context context) {
		super(context);
		initViews();
	}

	public KRoomLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	public void setPresenter(RoomManagerDialog presenter) {
		this.presenter = presenter;
	}

	private void initViews() {
		// The screen-sized background is kept in the image loader's memory cache under "kroom_bg",
		// so later instances reuse it instead of decoding and scaling the resource again. It is
		// rebuilt only when the cache no longer holds it.
		backgroundBitmap = ImageLoader.getInstance().getMemoryCache()
				.get("kroom_bg");
		if (backgroundBitmap == null) {
			backgroundBitmap = BitmapUtils.decodeResourceStream(getResources(),
					R.drawable.kroom_load_bg, null);
			// Scaled to the exact screen width and height, which stretches the image if the
			// resource's aspect ratio differs.
			backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, DensityUtils.getScreenWidthLegacy(getContext()),
					DensityUtils.getScreenHeightLegacy(getContext()), true);
			ImageLoader.getInstance().getMemoryCache().put("kroom_bg",
					backgroundBitmap);
		}
		setBackgroundDrawable(new BitmapDrawable(getResources(),
				backgroundBitmap));
		loadingText = (LoadingTextView) findViewById(R.id.loading_text);
		// The indicator's look is fixed here: the loading2 image and centred white 14dp tip text.
		loadingText.setImageSrc(R.drawable.loading2);
		loadingText.setText(R.string.kroom_load_tip);
		loadingText.setTextColor(getResources().getColor(R.color.bg_white));
		loadingText.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		loadingText.getTextView().setGravity(Gravity.CENTER);
	}

	public void hideLoading(boolean witDraw) {
		this.setVisibility(GONE);
		loadingText.hide();
	}

	public void showLoading() {
		this.setVisibility(VISIBLE);
		loadingText.show();
	}
}
