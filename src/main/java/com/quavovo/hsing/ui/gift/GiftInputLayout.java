/*
 * Gift picker panel that shows pages of gift tiles, a quantity selector and a send button, all
 * filled from GiftManager's gift list. Tapping a tile or a quantity updates selectedPosition and
 * countIndex, then posts event 10001 with the item and count, which the enclosing dialog stores
 * for sending. Views are bound in onFinishInflate, so initialize must come after inflation.
 * initialize registers with GiftManager and requests the list, and refresh undoes that
 * registration. An item with id 0 takes its quantities from flowerQuantities, and any other item
 * from giftQuantities.
 */
package com.quavovo.hsing.ui.gift;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.EventDispatcher.Event;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.GiftManager;
import com.quavovo.hsing.utils.Refreshable;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.DrawableCenterTextView;
import com.quavovo.hsing.views.LoadingTextView;
import com.quavovo.hsing.views.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class GiftInputLayout extends RelativeLayout implements
		View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener,
		GiftManager.GiftCallback, Refreshable {
	private Activity activity;

	private RelativeLayout mainLayout;

	private GiftViewPage giftPage;
	private DrawableCenterTextView countTextView;

	private TextView sendButton;

	private GiftCountPopWindow countPopWindow;

	private Drawable arrowUpDrawable;
	private Drawable arrowDownDrawable;

	/**
	 * Flowers first, then gifts, in one list indexed as page * 8 + position within the page.
	 */
	private ArrayList<FriendsSongMenuGiftItem> giftItems;

	private LoadingTextView loadingView;

	private int selectedPosition = -1;

	/**
	 * Index into whichever quantity array fits the selected item; it equals the id of the tapped
	 * option in the count popup.
	 */
	private int countIndex;
	
	private boolean pendingCountReset = false;

	private Context context;
	
	private UserInfo userInfo;
	
	public GiftInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		userInfo = UserInfoManager.getInstance().getCurrentUser();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		initViews();
	}

	public void initialize() {
		giftItems = new ArrayList<FriendsSongMenuGiftItem>();

		GiftManager.getInstance().addListener(this);
				
		// The loading text stays until onGiftListLoaded receives a non-empty list.
		loadingView.show();

		GiftManager.getInstance().requestGiftList();

		arrowUpDrawable = getResources().getDrawable(R.drawable.ic_triangle_up2);
		arrowDownDrawable =  getResources().getDrawable(R.drawable.ic_triangle_down2);

		// warn and stop loading when offline
		boolean isNetworkConnected = NetworkUtils.isNetworkConnected();
		// Offline, the request is still issued, but the loading text is hidden at once.
		if (!isNetworkConnected) {
			ToastUtils.show(context, context.getString(R.string.net_is_invalid_tip));
			if (loadingView != null) {
				loadingView.hide();
			}
		}

		setCountDrawable(arrowUpDrawable);
	}

	private void initViews() {
		loadingView = (LoadingTextView) findViewById(R.id.chat_bootombar_loading);

		mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		giftPage = (GiftViewPage) findViewById(R.id.gift_input_page);

		countTextView = (DrawableCenterTextView) findViewById(R.id.bottom_layout_gift_count_dct);
		sendButton = (TextView) findViewById(R.id.bottom_layout_send_gift_tv);

		// Must be set before the list arrives, because each page grid takes the listener when
		// setGiftItems builds it.
		giftPage.setOnItemClickListener(this);

		countTextView.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		countPopWindow = new GiftCountPopWindow(getContext(), this);
		countPopWindow.setOnDismissListener(this);
		countPopWindow.setCounts(GiftManager.giftQuantities);
		countTextView.setText(getContext().getString(R.string.friends_song_muen_gift_amount) + GiftManager.giftQuantities[countIndex] + getContext().getString(R.string.friends_song_muen_gift_count));
	}

	@Override
	public void refresh() {
		GiftManager.getInstance().removeListener(this);
		// Called from GiftDialog.release; it stops GiftManager callbacks and drops the activity
		// used to place the count popup.
		this.activity = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Example: tapping position 2 while the pager is on page 1 gives index 10.
		int index = giftPage.currentPage * 8 + position;
		countIndex = 0;
		int count = 0;
		if (giftItems.get(index).mId == 0) {
			countPopWindow.setCounts(GiftManager.flowerQuantities);
			count = GiftManager.flowerQuantities[countIndex];
		} else {
			countPopWindow.setCounts(GiftManager.giftQuantities);
			count = GiftManager.giftQuantities[countIndex];
		}
		
		if (countTextView != null) {
			countTextView.setText(getContext().getString(R.string.friends_song_muen_gift_amount) + count + getContext().getString(R.string.friends_song_muen_gift_count));
		}
		giftPage.highlightItem(parent, position);

		// Tapping the selected tile again clears the selection, which matches the adapter's
		// toggle; postGift then posts nulls.
		if (index == selectedPosition) {
			selectedPosition = -1;
		} else {
			selectedPosition = index;
		}
		
		postGift(count);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Count-popup options: the view id is the option index, so it becomes countIndex directly.
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			if (countPopWindow != null) {
				countPopWindow.dismiss();
			}
			
			if (selectedPosition == -1) {
				ToastUtils.show(HSingApplication.getInstance(), R.string.please_select_gift);
			} else {
				int count = 1;
				if (countTextView != null) {
					countIndex = v.getId();
					count = getCountForItem(selectedPosition);
					countTextView.setText(getContext().getString(R.string.friends_song_muen_gift_amount) + count + getContext().getString(R.string.friends_song_muen_gift_count));
				}
				
				postGift(count);
			}
			break;
		case R.id.bottom_layout_gift_count_dct:
			// Opens at the bottom-left of the activity window, 64dp in from the left and 56dp up
			// from the bottom; the arrow points down until onDismiss restores it.
			countPopWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, DensityUtils.dpToPxLegacy(getContext(), 64.0F), DensityUtils.dpToPxLegacy(getContext(), 56.0F));
			setCountDrawable(arrowDownDrawable);
			break;
		}
	}
	
	private int getCountForItem(int index) {
		return giftItems.get(index).mId == 0 ? 
				GiftManager.flowerQuantities[countIndex] : GiftManager.giftQuantities[countIndex];
	}
	
	private void postGift(int count) {
		// Nothing is posted before the list loads; with no selection, the event carries a null
		// request and payload, which GiftDialog treats as a cleared selection.
		if (giftItems.size() > 0) {
			Event event = new Event(10001);
			if (selectedPosition != -1) {
				event.request = giftItems.get(selectedPosition);
				event.payload = count;
			} else {
				event.request = null;
				event.payload = null;
			}
			EventDispatcher.getInstance().post(event);
		} 
	}
	
	private void setCountDrawable(Drawable drawable) {
		if (countTextView != null) {
			// Bounds must be set because setCompoundDrawables draws with the bounds given rather
			// than the drawable's intrinsic size.
			drawable.setBounds(0, 0, DensityUtils.dpToPxLegacy(getContext(), (float)14.67), DensityUtils.dpToPxLegacy(getContext(), (float)9.33));
			countTextView.setCompoundDrawables(null, null, drawable, null);
		}
	}

	@Override
	public void onDismiss() {
		setCountDrawable(arrowUpDrawable);
	}
	
	@Override
	public void onGiftListLoaded(ArrayList<FriendsSongMenuGiftItem> flowers,
			ArrayList<FriendsSongMenuGiftItem> gifts) {
		// An empty reply leaves the current list and the loading text as they are.
		if (flowers.isEmpty() && gifts.isEmpty()) {
			return;
		}
		
		giftItems.clear();
		if (flowers.size() != 0) {
			giftItems.addAll(flowers);
		}
		if (gifts.size() != 0) {
			giftItems.addAll(gifts);
		}
		if (giftPage != null) {
			giftPage.setGiftItems(giftItems);
		}

		if (loadingView != null) {
			loadingView.hide();
		}
	}

	@Override 
	public void onSendResult(int code, JSONObject response, int charmAdd, int cols, int gift) {
	}
	
	public GiftCountPopWindow getCountPopWindow() {
		if (countPopWindow != null) {
			return countPopWindow;
		}
		
		return null;
	}
	
	/**
	 * Called when the dialog closes; it clears the selection and highlight without posting an
	 * event.
	 */
	public void reset() {
		selectedPosition = -1;
		countIndex = 0;
		
		countTextView.setText(getContext().getString(R.string.friends_song_muen_gift_amount) + GiftManager.giftQuantities[countIndex] + getContext().getString(R.string.friends_song_muen_gift_count));
		giftPage.highlightItem(null, 0);
	}
	
}
