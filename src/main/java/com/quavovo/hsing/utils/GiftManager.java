/*
 * Singleton that loads the gift catalogue and sends gifts or flowers through HTTP GET requests,
 * then passes the results to registered GiftCallback listeners. Every request goes through the one
 * ResponseHandler and is tagged with an action id, so onResponse can route the reply. The send
 * methods also pass an extra string, which onResponse parses after a successful send to build an
 * instant message to the recipient. The gift list is cached in shared preferences and replayed
 * right after each fetch starts, so listeners can receive the list twice. Helpers check the
 * current user's coin or balance and render gift rows into a LinearLayout, reusing existing child
 * views.
 */
package com.quavovo.hsing.utils;

import JNI.pack.IMInterface;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.loopj.android.http.RequestParams;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.http.HttpHelper2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftManager {

	/**
	 * Action ids are passed to HttpHelper2 as the request id and switched on in onResponse, so
	 * they must stay distinct.
	 */
	private final static int ACTION_GIFT_LIST = 0;
	private final static int ACTION_SEND_GIFT = 1;
	private final static int ACTION_SEND_FLOWER = 2;

	public static int[] flowerQuantities = { 1, 2, 3, 4, 5 }; // 鲜花赠送数量选择
	public static int[] giftQuantities = { 1, 2, 3, 5, 10 }; // 礼物赠送数量选择

	public enum CheckResult {
		COIN_NOT_ENOUGH, BALANCE_NOT_ENOUGH, BOTH_ENOUGH
	};

	public CheckResult checkResult = CheckResult.BOTH_ENOUGH;

	private static GiftManager instance = null;

	/**
	 * Created lazily on the first addListener call; null means no listener was ever added, so
	 * every notification loop checks for null first.
	 */
	private ArrayList<GiftCallback> listeners = null;

	private Context context;

	private ResponseHandler responseHandler;

	/**
	 * Lazily creates the single instance with a second null check inside the lock, so only the
	 * first caller that enters the lock constructs it.
	 */
	public static GiftManager getInstance() {
		if (instance == null) {
			synchronized (GiftManager.class) {
				if (instance == null) {
					instance = new GiftManager();
				}
			}
		}
		return instance;
	}

	private GiftManager() {
		// The application context is kept, not an activity; onResponse later uses it to look up
		// string resources.
		context = HSingApplication.getInstance();
		responseHandler = new ResponseHandler();
	}

	public void addListener(GiftCallback listener) {
		if (listeners == null) {
			listeners = new ArrayList<GiftCallback>();
		}
		listeners.add(listener);
	}

	public void removeListener(GiftCallback listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	/**
	 * 请求礼物列表
	 */
	public void requestGiftList() {
		RequestParams params = new RequestParams();
		params.put("action", "GetNewGiftList");
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("new", 1);

		// The reply comes back through responseHandler tagged ACTION_GIFT_LIST; no extra is needed
		// for the list.
		HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params,
				responseHandler, ACTION_GIFT_LIST, null);

		// The copy cached by the last good parse is delivered at once, so listeners may get
		// onGiftListLoaded from the cache and again when the network reply arrives.
		String response = SharedPrefUtil.getInstance().getString3(
				"cache_gift_list", null);
		if (response != null) {
			handleGiftListResponse(response);
		}
	}

	/**
	 * 送礼物
	 */
	public void sendGift(int sId, int quantity, int gId, String extra) {
		RequestParams params = new RequestParams();
		params.put("action", "SendGift");
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("sid", sId);
		params.put("gid", gId);
		params.put("qty", quantity);

		// extra is handed back unchanged to onResponse, which splits it on "::" after a successful
		// send, so the caller must supply all seven fields listed there.
		HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params,
				responseHandler, ACTION_SEND_GIFT, extra);

	}

	/**
	 * 送鲜花
	 */
	public void sendFlower(int sId, int quantity, String extra) {
		// No gid is sent here, but onResponse still reads seven fields from extra, so flower
		// callers must fill the gid slot too.
		RequestParams params = new RequestParams();
		params.put("action", "SendFlower");
		params.put("uid", HSingApplication.getInstance().getUid());
		params.put("token", HSingApplication.getInstance().getToken());
		params.put("sid", sId);
		params.put("qty", quantity);

		HttpHelper2.request(ApiUrls.indexUrl, HttpHelper2.HttpMethod.GET, params,
				responseHandler, ACTION_SEND_FLOWER, extra);

	}

	/**
	 * Routes every HTTP reply by its action id; replies with a status other than 200 are dropped
	 * without notifying listeners.
	 */
	public void onResponse(final int statusCode, final String responseBody,
			int HttpActionId, Object extra) {
		switch (HttpActionId) {
		case ACTION_GIFT_LIST:
			if (statusCode == 200) {
				handleGiftListResponse(responseBody);
			}
			break;

		case ACTION_SEND_GIFT:
		case ACTION_SEND_FLOWER:
			if (statusCode == 200) {
				try {
					int quantity = 0;
					int flower = 0;
					int rewardCoin = 0;
					JSONObject rootJobj = new JSONObject(responseBody);
					JSONObject statusJobj = rootJobj
							.getJSONObject("response_status");
					// A code field in response_status marks a failed send: listeners get that code
					// with null data and zero counts, and no message is sent.
					if (statusJobj.has("code")) {
						int code = statusJobj.getInt("code");
						if (listeners != null) {
							for (GiftCallback listener : listeners) {
								listener.onSendResult(code, null, 0, 0, 0);
							}
						}
					} else {
						// 送礼成功之后，发送消息
						// extra 格式: 数量::礼物名::歌曲::歌曲id::对方uid::单价::gid
						String result = (String) extra;
						String[] words = result.split("::");
						// For example, extra "3::Rose::Song::12::345::10::5" gives quantity 3,
						// song id 12, recipient uid 345, price 10 and gid 5.
						quantity = Integer.valueOf(words[0]);
						String Gift_name = words[1];
						String song = words[2];
						int song_id = Integer.valueOf(words[3]);
						int uid = Integer.valueOf(words[4]);
						int price = Integer.valueOf(words[5]);
						int gid = Integer.valueOf(words[6]);
						
						// gid 1 gets the vip_gift string put in front of its name.
						if(1 == gid){
							Gift_name = HSingApplication.getInstance().getString(R.string.vip_gift) + Gift_name;
						}
						JSONObject json = new JSONObject();
						if (HttpActionId == ACTION_SEND_GIFT) {
							try {
								// The reward is quantity times unit price, for example 3 × 10 =
								// 30; a flower send leaves it 0 and reports the quantity as flower
								// instead.
								rewardCoin = quantity * price;
								json.put("gift", context.getString(R.string.send_you) + quantity
										+ context.getString(R.string.friends_song_muen_gift_count)
										+ " \"" + Gift_name + "\"");
								json.put("song", song);
								json.put("song_id", song_id);
								json.put("name",
										UserInfoManager.getInstance()
												.getCurrentUser().nick);
								json.put("body", context.getString(R.string.gift_you));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							flower = quantity;
							try {
								json.put("gift", context.getString(R.string.send_you) + quantity
										+ context.getString(R.string.friends_song_muen_flower_count)
										+ " \"" + Gift_name + "\"");
								json.put("song", song);
								json.put("song_id", song_id);
								json.put("name",
										UserInfoManager.getInstance()
												.getCurrentUser().nick);
								json.put("body", context.getString(R.string.gift_you));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						// Sends message type 102 to the recipient uid with readable text and the
						// JSON payload; this happens before listeners hear of the success.
						IMInterface.talkto(uid, 102, 
								UserInfoManager.getInstance().getCurrentUser().nick
								+ " " + context.getString(R.string.gift_you), 
								json.toString());

						JSONObject dataJobj = rootJobj
								.getJSONObject("response_data");
						if (listeners != null) {
							for (GiftCallback listener : listeners) {

								// Success is reported as status 0 together with response_data.
								listener.onSendResult(0, dataJobj, quantity,
										rewardCoin, flower);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * Parses the list and only overwrites the cache and notifies listeners when response_status
	 * has no non-empty error; on error nothing happens. Whatever is cached here is replayed by
	 * requestGiftList.
	 */
	private void handleGiftListResponse(String responseBody) {
		try {
			JSONObject rootJobj = new JSONObject(responseBody);
			JSONObject statusJobj = rootJobj.getJSONObject("response_status");
			if (statusJobj.has("error")
					&& !"".equals(statusJobj.getString("error"))) {

			} else {
				SharedPrefUtil.getInstance().putString3(
						"cache_gift_list", responseBody);

				ArrayList<FriendsSongMenuGiftItem> giftFreeItems = new ArrayList<FriendsSongMenuGiftItem>();
				ArrayList<FriendsSongMenuGiftItem> giftPayItems = new ArrayList<FriendsSongMenuGiftItem>();
				JSONObject dataJobj = rootJobj.getJSONObject("response_data");
				JSONArray freeArray = dataJobj.getJSONArray("free");
				JSONArray payArray = dataJobj.getJSONArray("pay");
				int size = freeArray.length();
				for (int i = 0; i < size; i++) {
					FriendsSongMenuGiftItem item = FriendsSongMenuGiftItem
							.parseFriendsSongMenuGiftItemFromJson(freeArray
									.getJSONObject(i));
					// mIsFree records which array the item came from; checkBalance uses it to
					// choose between coin and balance.
					item.mIsFree = true;
					giftFreeItems.add(item);
				}
				size = payArray.length();
				for (int i = 0; i < size; i++) {
					FriendsSongMenuGiftItem item = FriendsSongMenuGiftItem
							.parseFriendsSongMenuGiftItemFromJson(payArray
									.getJSONObject(i));
					item.mIsFree = false;
					giftPayItems.add(item);
				}

				if (listeners != null) {
					for (GiftCallback listener : listeners) {
						listener.onGiftListLoaded(giftFreeItems, giftPayItems);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * check if user has enough balance or coin to send the gift
	 */
	public CheckResult checkBalance(FriendsSongMenuGiftItem item, int quantity) {
		UserInfo currentUser = UserInfoManager.getInstance().getCurrentUser();
		// For example, price 20 and quantity 3 give 60; a free item compares that with coin, a
		// paid item with balance, and an equal amount counts as enough.
		int totalPrice = item.mPrice * quantity;

		if (item.mIsFree) {
			if (currentUser.coin < totalPrice) {
				return CheckResult.COIN_NOT_ENOUGH;
			}
		} else {
			if (currentUser.balance < totalPrice) {
				return CheckResult.BALANCE_NOT_ENOUGH;
			}
		}

		return CheckResult.BOTH_ENOUGH;
	}

	/**
	 * create the view of a single gift item (image + amount)
	 */
	private LinearLayout createGiftItemView(Context context) {
		// Builds a horizontal row with a 40dp image (id 101) and a 30dp-wide orange count label
		// (id 102) aligned to the bottom; showGifts finds both children by these ids, so the ids
		// must match.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = DensityUtils.dpToPxLegacy(context, 4);

		LinearLayout giftView = new LinearLayout(context);
		giftView.setLayoutParams(layoutParams);
		giftView.setOrientation(LinearLayout.HORIZONTAL);

		ImageView imageView = new ImageView(context);
		layoutParams = new LinearLayout.LayoutParams(
				DensityUtils.dpToPxLegacy(context, 40),
				DensityUtils.dpToPxLegacy(context, 40));
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setAdjustViewBounds(true);
		imageView.setLayoutParams(layoutParams);
		imageView.setId(101);
		giftView.addView(imageView);

		TextView textView = new TextView(context);
		layoutParams = new LinearLayout.LayoutParams(
				DensityUtils.dpToPxLegacy(context, 30), LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM;
		textView.setLayoutParams(layoutParams);
		textView.setId(102);
		textView.setTextColor(context.getResources().getColor(
				R.color.font_orange));
		textView.setTextSize(13);
		giftView.addView(textView);

		return giftView;

	}

	/**
	 * display gifts in the layout
	 */
	public void showGifts(LinearLayout giftsLayout,
			ArrayList<FriendsSongMenuGiftItem> gifts) {

		// A null list clears the layout; an empty list is cleared by the trim loop below.
		if (gifts == null) {
			giftsLayout.removeAllViews();
		} else {

			LinearLayout giftItemView;
			int curViewCount = giftsLayout.getChildCount();
			int giftSize = gifts.size();
			FriendsSongMenuGiftItem item;
			for (int i = 0; i < giftSize; i++) {
				item = gifts.get(i);
				// Existing children are reused in place and only missing rows are created, so
				// repeated calls do not rebuild the whole layout.
				if (i < curViewCount) {
					giftItemView = (LinearLayout) giftsLayout.getChildAt(i);
				} else {
					giftItemView = createGiftItemView(HSingApplication
							.getInstance());
					giftsLayout.addView(giftItemView);
				}
				ImageView imageView = (ImageView) giftItemView
						.findViewById(101);
				ImageLoader.getInstance().displayImage(item.mImage, imageView);

				TextView amountText = (TextView) giftItemView
						.findViewById(102);
				amountText.setText("×" + item.mAmount);

			}

			// remove the surplus item views
			curViewCount = giftsLayout.getChildCount();
			// Removing at index giftSize shifts the later views down each time; for example, 5
			// children and 3 gifts remove index 3 twice.
			while (giftSize < curViewCount) {
				giftsLayout.removeViewAt(giftSize);
				curViewCount = giftsLayout.getChildCount();
			}

		}

	}

	/**
	 * onGiftListLoaded receives free and paid items separately; onSendResult receives 0 and
	 * response_data on success, or the server code with null data and zero counts on failure.
	 */
	public interface GiftCallback {
		public void onGiftListLoaded(
				ArrayList<FriendsSongMenuGiftItem> giftFreeItems,
				ArrayList<FriendsSongMenuGiftItem> giftPayItems);

		public void onSendResult(int statusCode, JSONObject dataObj,
				int quantity, int rewardCoin, int flower);

	}

	/**
	 * Inner adapter that forwards every HttpHelper2 result unchanged to onResponse of the
	 * enclosing instance.
	 */
	private class ResponseHandler implements HttpHelper2.ResultCallback {

		@Override
		public void onResult(final int status, final String ret, int request_id, Object extra) {
			GiftManager.this.onResponse(status, ret, request_id, extra);
		}
	}
}
