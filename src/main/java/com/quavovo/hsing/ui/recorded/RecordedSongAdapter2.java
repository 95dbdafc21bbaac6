/*
 * List adapter for songs, covering the purchase flow behind each row's action button. getView
 * binds each row through a reused SongViewHolder. The button's click handler either opens the song
 * at once or, for paid songs, asks ListenHistoryManager for permission. As a
 * ListenHistoryListener, the adapter receives the answers in onPermissionChecked and
 * onBuyMusicResult, which act only when their mode equals sourceId. Depending on the answer, it
 * opens the song or leads the user through coin, ticket or VIP payment dialogs. Several dialog
 * fields are shared with the pay-option listener classes, which create and cache them.
 */
package com.quavovo.hsing.ui.recorded;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.DialogChooseSingModeActivity;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.ListenerItem;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ListenHistoryManager;
import com.quavovo.hsing.utils.SongDownloadManager;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.OpenVipDialog;
import com.quavovo.hsing.views.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RecordedSongAdapter2 extends BaseAdapter implements ListenHistoryManager.ListenHistoryListener{
	private ArrayList<Song> songs;
	private LayoutInflater inflater;
	private SongClickListener clickListener;
	/**
	 * Rebuilt on every showCoinPurchaseDialog call, unlike the cached dialogs.
	 */
	private ConfirmDialog coinBuyDialog;
	/**
	 * Each of these is created once, on first need. The listener attached at that time keeps the
	 * first song, position and user info.
	 */
	private OpenVipDialog chorusPayDialog,songPayDialog;
	Activity activity;
	/**
	 * These four fields are package-visible so ChorusPayOptionListener and SongPayOptionListener
	 * can create them lazily and reuse them.
	 */
	ConfirmDialog accompanyBuyDialog;
	ConfirmDialog coinShortDialog;
	ConfirmDialog ticketBuyDialog;
	ConfirmDialog noTicketDialog;
	/**
	 * Passed as the mode of purchase requests made from this adapter's dialogs.
	 * onPermissionChecked and onBuyMusicResult ignore callbacks whose mode differs.
	 */
	int sourceId;
	public static int PREVIEW_LIMIT = 9;
	public static int PAGE_LIMIT = 10;
	
	

	@Override
	public Object getItem(int arg0) {
		return getSong(arg0);
	}

	@Override
	public int getCount() {
		// A missing list counts as empty, so the list shows no rows.
		return (songs != null) ? songs.size() : 0;
	}

	public Song getSong(int position) {
		// Returns null only when there is no list. An out-of-range position still throws from
		// ArrayList.get.
		return (songs != null) ? songs.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not song identities.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		SongViewHolder holder;
		// A new row is inflated and its views are looked up once. Recycled rows reuse the holder
		// stored in the view tag.
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_sd_song, parent, false);
			holder = new SongViewHolder();

			holder.songNameView = (TextView) view.findViewById(R.id.songName);
			holder.singerView = (TextView) view.findViewById(R.id.singerName);
			
			holder.ownTagView = (TextView) view.findViewById(R.id.song_own_tag);
			holder.vipTagView = (TextView) view.findViewById(R.id.song_vip_tag);
			holder.originTagView = (TextView) view.findViewById(R.id.origin_music_tag);
			
			holder.fileSizeView = (TextView) view.findViewById(R.id.file_size_tv);
			holder.stateView = (TextView) view.findViewById(R.id.song_state_tv);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.downloadProBar);
			holder.itemLayout = (RelativeLayout) view.findViewById(R.id.item_song_adapter);
			holder.chorusView = (TextView) view.findViewById(R.id.chorus_tv);
			holder.versionIcon = (ImageView) view.findViewById(R.id.version_iv);
			view.setTag(holder);
		} else {
			holder = (SongViewHolder) view.getTag();

		}
		Song song = getSong(position);
		// The position is set before binding because bindSong stores it in the state button's tag
		// for the click handler.
		holder.setPosition(position);

		holder.bindSong(song);
		return view;
	}

	
	class SongViewHolder {
		TextView songNameView;
		TextView singerView;
		TextView ownTagView,vipTagView,originTagView;
		TextView fileSizeView;
		TextView stateView;
		ProgressBar progressBar;
		RelativeLayout itemLayout;
		TextView chorusView;
		ImageView versionIcon;

		int position;

		public void setPosition(int position) {
			this.position = position;
		}

		public void bindSong(Song song) {
			// Bytes are converted to megabytes. For example, 3,670,016 bytes give 3.5, shown as
			// "3.50M". The ##0 pattern keeps a leading zero, so 524,288 bytes show "0.50M".
			float fileSize = song.getSongSize() / 1024f / 1024f;
			DecimalFormat df = new DecimalFormat("##0.00M");
			String sizeFormated = df.format(fileSize);
			fileSizeView.setText(sizeFormated);
			
			if(song.isBuyed()) {
				ownTagView.setVisibility(View.VISIBLE);
			} else {
				ownTagView.setVisibility(View.GONE);
			}
			
			if(song.isVipSong()) {
				vipTagView.setVisibility(View.VISIBLE);
			} else {
				vipTagView.setVisibility(View.GONE);
			}
			
			if(song.hasOrig()) {
				originTagView.setVisibility(View.VISIBLE);
			} else {
				originTagView.setVisibility(View.GONE);
			}
			
			songNameView.setText(song.getSongName() + "");
			// The bar is hidden on every bind. Only the downloading state shows it again.
			progressBar.setVisibility(View.GONE);
			// A nonzero chorus id switches the button label and the singer line to chorus text.
			// The download-state cases below then keep that label, except while downloading.
			if (song.mChorusId != 0) {
				stateView.setText(activity.getResources().getString(R.string.i_want_chorus));
				singerView.setText(String.format(activity.getString(R.string.start_chorus_by), song.getSinger()));
			} else {
				singerView.setText(song.getSinger() + "");
			}
			// The row position is attached to the button as a boxed Integer. SongClickListener
			// reads it back to find the song.
			stateView.setTag(Integer.valueOf(position));
			stateView.setOnClickListener(clickListener);
			// States other than 0, 1 and 2 change nothing here, so a recycled row keeps the
			// previous button colors.
			switch (song.getDownloadState()) {
			case 0:// state not downloaded // download state

				stateView.setTextColor(activity.getResources().getColor(R.color.orange));
				stateView.setBackgroundResource(R.drawable.selector_orange_btn_stroke);
				if (song.mChorusId == 0) {
					stateView.setText(R.string.choose_song);
				}
				progressBar.setProgress(8);
				break;

			case 1: // downloaded k song
				stateView.setBackgroundResource(R.drawable.selector_orange_btn_stroke);
				progressBar.setVisibility(View.GONE);
				if (song.mChorusId == 0) {
					stateView.setText(R.string.k_song);
				}
				// Downloaded rows end with a filled orange button and white text, because the
				// second background call replaces the stroke set first.
				stateView.setTextColor(activity.getResources().getColor(R.color.pure_white));
				stateView.setBackgroundResource(R.drawable.selector_orange_click_btn);
				break;
			case 2:// downloading
				stateView.setBackgroundColor(HSingApplication.getInstance().getResources()
						.getColor(R.color.transparent));
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(song.getDownloadProgress());
				stateView.setText(R.string.downloading);
				stateView.setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.light_orange2));
				break;
			}
			
			if(song.showTag == 1) {
				versionIcon.setVisibility(View.VISIBLE);
				int resId = (song.copyright != 0) ? R.drawable.v_copyright: R.drawable.v_internet;
				versionIcon.setImageResource(resId);
			} else {
				versionIcon.setVisibility(View.GONE);
			}
			
		}
	}

	/**
	 * The listen-history callbacks come with the interface but do nothing here. Only the
	 * permission and purchase callbacks are used.
	 */
	@Override
	public void onNewListenNum(boolean result, int songId, int joinNum) {
		
	}

	@Override
	public void onListenHistoryLoaded(boolean result, int page, int total, ArrayList<ListenerItem> listenHistory) {
		
	}

	@Override
	public void onMyListenHistory(int total, int listenedTotal, boolean ended,
			long memberId, ArrayList<ListenerItem> listenHistory) {
		
	}

	@Override
	public void onSongListenHistory(int result, int total, int listenedTotal,
			boolean ended, long songId, ArrayList<ListenerItem> listenHistory) {
		
	}

	/**
	 * Receives the permission check started by SongClickListener. A successful, positive check
	 * opens the song. Otherwise, pay type 1 leads to the chorus options. Pay type 2 leads to a
	 * direct coin purchase when coins suffice, or to the song options when they do not. Any other
	 * pay type does nothing.
	 */
	@Override
	public void onPermissionChecked(boolean result, boolean positive,
			int position, int mode) {
		// The loading dialog is dismissed before the mode check, so it closes even for a callback
		// carrying another mode.
		LoadingDialog2.dismiss();
		if(activity != null && mode == sourceId) {
			if(result ) {
				Song song = songs.get(position);
				if (positive) {
					openSong(song);
				} else {
					UserInfo userInfo = UserInfoManager.getInstance().getCurrentUser();
					int payType = song.getPay_type();
					if(payType ==  1) {
						showChorusPayOptions(position, song);
					} else if(payType == 2) {
						// Coins must exceed the price: 40 coins against a pay value of 40 go to
						// the options dialog.
						if(userInfo.coin > song.getPay_value()) {
							// The pay value is passed in the memberId parameter and is formatted
							// into the confirm message.
							showCoinPurchaseDialog(song, position, song.getPay_value());
						} else {
							showSongPayOptions(position, song);
						}
					}
				} 
			} 
		}
	}

	private void showSongPayOptions(int position, Song song) {
		UserInfo userInfo = UserInfoManager.getInstance().getCurrentUser();
		// Built once. Later calls show the same dialog, whose listener still holds the first song,
		// position and user info.
		if(songPayDialog == null) {
			songPayDialog = new OpenVipDialog(activity, song.isVipSong(), song.hasOrig(), false);
			songPayDialog.setOnActionListener(new SongPayOptionListener(this, userInfo, song, position));
		}
		songPayDialog.showWithAnimation();
	}

	private void showChorusPayOptions(int position, Song song) {
		UserInfo userInfo = UserInfoManager.getInstance().getCurrentUser();
		if(chorusPayDialog == null) {
			// Same caching as showSongPayOptions, but the last OpenVipDialog argument is true
			// instead of false.
			chorusPayDialog = new OpenVipDialog(activity,song.isVipSong(), song.hasOrig(), true);
			chorusPayDialog.setOnActionListener(new ChorusPayOptionListener(this, userInfo, song, position));
		}
		chorusPayDialog.showWithAnimation();
	}
	
	public void showCoinPurchaseDialog(Song song, int position, int memberId) {
		// A new dialog is built on each call from the given song, position and amount, and is
		// stored in coinBuyDialog.
		coinBuyDialog = createCoinPurchaseDialog(song, position, memberId, activity);
		if (!coinBuyDialog.isShowing())
			coinBuyDialog.show();
	}
	
	private ConfirmDialog createCoinPurchaseDialog(Song song, int position, int memberId, Context context) {
		// The dialog is built on the adapter's activity, while the button labels come from the
		// passed context.
		coinBuyDialog = new ConfirmDialog(activity);
		coinBuyDialog.setGravity(Gravity.CENTER);
		coinBuyDialog.setMessage(String.format(HSingApplication.getInstance().getString(R.string.buy_accompany_by_kcoin_d), memberId));
		coinBuyDialog.setNegativeButton(context.getString(R.string.cancel), new CancelClickListener(this));
		// OK starts the purchase through BuyAccompanyConfirmListener, and the result returns in
		// onBuyMusicResult. Cancel only closes the dialog.
		coinBuyDialog.setPositiveButton(context.getString(R.string.ok),new BuyAccompanyConfirmListener(this, song, position));
		return coinBuyDialog;
	}

	/**
	 * Receives the result of a purchase. For this adapter's mode and a successful, completed buy,
	 * it posts event 2002 with the song id and shows a toast. It then opens the song and refreshes
	 * the stored user info through UserInfoRefreshCallback.
	 */
	@Override
	public void onBuyMusicResult(boolean result, boolean bought, int position,
			int mode) {
		if(activity != null && mode == sourceId) {
			// Unlike in onPermissionChecked, the loading dialog is dismissed only after the mode
			// matches.
			LoadingDialog2.dismiss();
			if(result && bought) {
				Song song = songs.get(position);
				EventDispatcher.Event event = new EventDispatcher.Event(2002);
				event.payload = song.getSongId();
				EventDispatcher.getInstance().post(event);
				
				ToastUtils.show(activity, R.string.buy_in_success);
				openSong(song);
		
				UserInfoManager.getInstance().fetchMyselfInfo(new UserInfoRefreshCallback(this));
			}
		}
		
	}
	
	/**
	 * Chooses the screen for a song. Id 52794 opens KMusicActivity in mode 0, a chorus song opens
	 * it in mode 1, and any other song goes to DialogChooseSingModeActivity.
	 * FLAG_ACTIVITY_NEW_TASK is added on each path.
	 */
	private void openSong(Song song) {
		if(song.getSongId() == 52794 ) {
			Intent intent = new Intent(activity, KMusicActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("song", song);
			intent.putExtra("extra_mode", 0);
			activity.startActivity(intent);
		} else if(song.mChorusId != 0){//chorus song
			Intent intent = new Intent(activity, KMusicActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("song", song);
			intent.putExtra("extra_mode", 1);
			activity.startActivity(intent);
		} else {
			Intent intent = new Intent(activity, DialogChooseSingModeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("song", song);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Click handler for a row's state button. It finds the song through the position tag and uses
	 * its own context, request type and song list.
	 */
	private static class SongClickListener implements View.OnClickListener {

		private Context context;
		int requestType;
		ArrayList<Song> songs;

		@Override
		public void onClick(View arg0) {
			// This is the tag set in bindSong. A view without an Integer tag would throw here.
			int position = (Integer) arg0.getTag();
			if (songs != null && songs.size() > 0) {
				Song song = songs.get(position);
				ArrayList<Song> freeChooseSongs = SongDownloadManager.getInstance().getDownloadedSongs();
				// Paid songs show a loading dialog and ask for permission. The answer arrives
				// through the ListenHistoryManager listener, with requestType as the mode.
				if(song.isNeedPay()) {
					LoadingDialog2.show(context, R.string.loading);
					ListenHistoryManager.getInstance().checkPermission(song.getMusicId(), position, requestType);
				} else if (song.getDownloadState() == 0 && freeChooseSongs != null
						&& freeChooseSongs.size() > 4) {
					// Reached for a song not yet downloaded when more than four songs, so five or
					// more, are already downloaded.
					ToastUtils.show(context, R.string.load_more_tip);
				} else {
					// Same three-way choice of screen as openSong, using the stored context.
					if(song.getSongId() == 52794 ) {
						Intent intent = new Intent(context, KMusicActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("song", song);
						intent.putExtra("extra_mode", 0);
						context.startActivity(intent);
					} else if(song.mChorusId != 0){//chorus song
						Intent intent = new Intent(context, KMusicActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("song", song);
						intent.putExtra("extra_mode", 1);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context, DialogChooseSingModeActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("song", song);
						context.startActivity(intent);
					}
				}
			}

		}

	}

}
