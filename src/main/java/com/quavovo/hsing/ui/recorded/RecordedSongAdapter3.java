/*
 * Binds a list of songs into RecyclerView rows. A tap on a row's state button leads to one of
 * three next steps: a permission check for paid songs, a download-limit toast, or the sing screen.
 * Paid songs go through the singleton ListenHistoryManager, whose permission and purchase replies
 * come back to this adapter as a registered listener and are matched by listId and row position.
 * Depending on pay type and the user's coins, the adapter then shows a coin purchase dialog, a VIP
 * purchase dialog or a VIP-only dialog, and it keeps these dialogs in fields. release()
 * unregisters the adapter from the manager and closes those dialogs.
 */
package com.quavovo.hsing.ui.recorded;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.DialogChooseSingModeActivity;
import com.quavovo.hsing.adapter.LoadMoreAdapter;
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

/** 歌曲列表适配器 */
public class RecordedSongAdapter3 extends LoadMoreAdapter
		implements ListenHistoryManager.ListenHistoryListener {

	public static int ITEM_TYPE_SONG = 9;
	public static int ITEM_TYPE_HEADER = 10;

	/**
	 * Tags this list's ListenHistoryManager requests; replies carrying a different listId are
	 * ignored, because the manager is a shared singleton.
	 */
	int listId;

	/**
	 * Adapter-owned copy filled by setSongs; it is assigned only in the constructor, so the null
	 * checks in getSong and getItemCount always pass.
	 */
	private ArrayList<Song> songs;
	private LayoutInflater inflater;

	/**
	 * Context for dialogs, resources and new activities; it is package-visible so the callback
	 * classes can reach it.
	 */
	Activity activity;

	private OpenVipDialog vipPayDialog; // VIP歌曲支付对话框
	private OpenVipDialog vipOnlyDialog; // 仅VIP歌曲支付对话框

	/**
	 * Shared by every row's state button; it reads the tapped position from the view tag and keeps
	 * its own reference to the song list.
	 */
	private SongClickListener clickListener;

	public RecordedSongAdapter3(ArrayList<Song> songs , Activity activity , int listId) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.listId = listId;

		// Created before setSongs runs below, so setSongs can hand it the list.
		clickListener = new SongClickListener(this.activity, this.listId);

		this.songs = new ArrayList<>();
		// The same list object goes to setItems here and is filled afterwards by setSongs.
		setItems(this.songs);

		setSongs(songs);

		// Registers for permission and purchase replies; release() removes the registration.
		ListenHistoryManager.getInstance().addListener(this);
	}

	@Override
	public Object getItem(int position) {
		return getSong(position);
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside the list.
	 */
	public Song getSong(int position) {
		return (songs != null ? songs.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	/** 给列表填充数据 */
	public void setSongs(ArrayList<Song> songs) {
		// A null list leaves the current rows untouched, but the click listener below still
		// receives null and then ignores taps.
		if(songs != null) {
			this.songs.clear();
			this.songs.addAll(songs);
			notifyDataSetChanged();
		}
		if(clickListener != null) {
			// The click listener receives the caller's list object, not the internal copy.
			clickListener.setSongs(songs);
		}
	}

	/** 更新下载进度 */
	public void updateDownloadProgress(int songId , int progress) {
		int count = songs.size();
		// Linear search by song id: only the first matching row is updated and redrawn, and an
		// unknown id changes nothing.
		for(int id = 0; id < count; id++) {
			Song s = songs.get(id);
			if(songId == s.getSongId()) {
				s.setDownloadProgress(progress);
				s.setDownloadState(s.getDownloadState());
				notifyItemChanged(id);
				break;
			}
		}
	}

	@Override
	public void release() {
		// Unregisters first, so no permission or purchase reply reaches an adapter that is being
		// released.
		ListenHistoryManager.getInstance().removeListener(this);

		// The dialogs below are dismissed if present and their fields cleared; null fields are
		// skipped.
		if(vipPayDialog != null) {
			vipPayDialog.dismiss();
			vipPayDialog = null;
		}

		if (vipOnlyDialog != null) {
			vipOnlyDialog.dismiss();
			vipOnlyDialog = null;
		}

		if(buyTicketDialog != null) {
			buyTicketDialog.dismiss();
			buyTicketDialog = null;
		}

		if(noTicketDialog != null) {
			noTicketDialog.dismiss();
			noTicketDialog = null;
		}

		if(buyAccompanyDialog != null) {
			buyAccompanyDialog.dismiss();
			buyAccompanyDialog = null;
		}

		if(noBalanceDialog != null) {
			noBalanceDialog.dismiss();
			noBalanceDialog = null;
		}
	}

	@Override
	protected int getItemType(int position) {
		// Returns the position itself as the item type.
		return position;
	}

	@Override
	public int getItemCount() {
		return (songs != null ? songs.size() : 0);
	}

	@Override
	protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.adapter_sd_song, parent, false);
		view.setTag(viewType);
		// viewType is handed to both delegates as the row position they report.
		view.setOnClickListener(new ItemClickDelegate(this, viewType));
		view.setOnLongClickListener(new ItemLongClickDelegate(this, viewType));
		return new SongViewHolder(view);
	}

	@Override
	protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		SongViewHolder songHolder = (SongViewHolder) holder;
		Song song = getSong(position);
		songHolder.setPosition(position);
		songHolder.bindSong(song);
	}


	/**------------------------------------------------------------*
	 * RecyclerView列表条目ViewHolder类
	 *------------------------------------------------------------*/

	class SongViewHolder extends RecyclerView.ViewHolder {

		ImageView versionIconView; // 版权或网络版本标签
		TextView songNameView; // 歌曲名
		TextView singerNameView; // 演唱者
		TextView chorusView;
		TextView ownTagView; // 已购买
		TextView vipTagView; // VIP歌曲
		TextView originTagView; // 有原唱
		TextView fileSizeView;
		TextView stateView;
		RelativeLayout itemLayout;
		ProgressBar progressBar; // 下载歌曲进度条
		/**
		 * Set on every bind and written into the state button's tag in bindSong, so a recycled
		 * holder reports its current row.
		 */
		int position; // 列表选项编号

		public SongViewHolder(View itemView) {
			super(itemView);

			songNameView = (TextView) itemView.findViewById(R.id.songName);
			singerNameView = (TextView) itemView.findViewById(R.id.singerName);
			ownTagView = (TextView) itemView.findViewById(R.id.song_own_tag);
			vipTagView = (TextView) itemView.findViewById(R.id.song_vip_tag);
			originTagView = (TextView) itemView.findViewById(R.id.origin_music_tag);
			fileSizeView = (TextView) itemView.findViewById(R.id.file_size_tv);
			stateView = (TextView) itemView.findViewById(R.id.song_state_tv);
			progressBar = (ProgressBar) itemView.findViewById(R.id.downloadProBar);
			itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_song_adapter);
			chorusView = (TextView) itemView.findViewById(R.id.chorus_tv);
			versionIconView = (ImageView) itemView.findViewById(R.id.version_iv);
		}

		public void setPosition(int position) {
			this.position = position;
		}

		/**
		 * Refreshes each widget of the row from the song, setting both the visible and the gone
		 * case, so a recycled holder carries nothing over from its previous song.
		 */
		public void bindSong(Song song) {
			//大小转换
			float size_M = (song.getSongSize() / 1024.0f / 1024.0f);
			// Converts bytes to megabytes with two decimals and an M suffix; e.g. 1572864 bytes
			// gives 1.5 and the text 1.50M.
			DecimalFormat myformat = new DecimalFormat("##0.00M");
			String str_size = myformat.format((double) size_M);
			fileSizeView.setText(str_size);

			if (song.isBuyed()) {
				ownTagView.setVisibility(View.VISIBLE);
			} else {
				ownTagView.setVisibility(View.GONE);
			}
			if (song.isVipSong()) {
				vipTagView.setVisibility(View.VISIBLE);
			} else {
				vipTagView.setVisibility(View.GONE);
			}
            if (song.hasOrig()) {
                originTagView.setVisibility(View.VISIBLE);
            } else {
                originTagView.setVisibility(View.GONE);
            }

			//设置歌名
			songNameView.setText("" + song.getSongName());

			// The progress bar starts hidden, and only the downloading state shows it again.
			progressBar.setVisibility(View.GONE);
			//合唱歌曲显示发起者，否则显示演唱者
			if (song.mChorusId != 0) {
				// For chorus songs the state text is set here; the switch below keeps it, except
				// in the downloading state, which always overwrites it.
				stateView.setText(activity.getResources().getString(R.string.i_want_chorus));
				singerNameView.setText(String.format(activity.getString(R.string.start_chorus_by), song.getSinger()));
			} else {
				singerNameView.setText("" + song.getSinger());
			}

			// SongClickListener reads this tag to find which song was tapped.
			stateView.setTag(Integer.valueOf(position));
			stateView.setOnClickListener(clickListener);
			// Download states: 0 uses the orange outline style, 1 the filled orange style, and 2 a
			// transparent background with the bar showing progress. Any other value leaves the
			// colours from an earlier binding.
			switch (song.getDownloadState()) {
				case 0:
					stateView.setTextColor(activity.getResources().getColor(R.color.orange));
					stateView.setBackgroundResource(R.drawable.selector_orange_btn_stroke);
					if (song.mChorusId == 0) {
						stateView.setText(R.string.choose_song);
					}
					progressBar.setProgress(8);
					break;
				case 1:
					stateView.setBackgroundResource(R.drawable.selector_orange_btn_stroke);
					progressBar.setVisibility(View.GONE);
					if (song.mChorusId == 0) {
						stateView.setText(R.string.k_song);
					}
					stateView.setTextColor(activity.getResources().getColor(R.color.pure_white));
					stateView.setBackgroundResource(R.drawable.selector_orange_click_btn);
					break;
				case 2:
					stateView.setBackgroundColor(HSingApplication.getInstance().getResources().getColor(R.color.transparent));
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(song.getDownloadProgress());
					stateView.setText(R.string.downloading);
					stateView.setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.light_orange2));
					break;
				default:
					break;
			}

            if (song.showTag == 1) { //歌曲版权标签设置
				versionIconView.setVisibility(View.VISIBLE);
				int resid = R.drawable.v_copyright;
                if (song.copyright == 0) {
					resid = R.drawable.v_internet;
                }
				versionIconView.setImageResource(resid);
            } else {
				versionIconView.setVisibility(View.GONE);
            }
		}
	}


	/**------------------------------------------------------------*
	 * RecyclerView条目子View点击事件处理类
	 *------------------------------------------------------------*/

	/** Item子View点击事件监听器 */
	private static class SongClickListener implements View.OnClickListener {

		/**
		 * Set by setSongs to the caller's list; null makes onClick ignore taps.
		 */
		ArrayList<Song> songs;
		private Context context;
		int listId;

		public SongClickListener(Context context, int listId) {
			this.context = context;
			this.listId = listId;
		}

		public void setSongs(ArrayList<Song> songs) {
			this.songs = songs;
		}

		@Override
		public void onClick(View view) {
			// The tag is the Integer position set in bindSong.
			int position = (Integer) view.getTag();
			if (songs != null && songs.size() > 0) {
				Song song = songs.get(position);
				// Fetched on every tap and used only by the limit check below.
				ArrayList<Song> downloadSongList = SongDownloadManager.getInstance().getDownloadedSongs();

				if (song.isNeedPay()) {
					// Paid songs always go to the async permission check first. The reply arrives
					// in onPermissionChecked with this position and listId, and that method closes
					// the loading dialog.
					LoadingDialog2.show(context, R.string.loading);
					ListenHistoryManager.getInstance().checkPermission(song.getMusicId(), position, listId);
				}
				//如果是没下载歌曲，并且下载歌曲数量大于4
				else if (song.getDownloadState() == 0 && downloadSongList != null && downloadSongList.size() > 4) {
					// Reached for a song not yet downloaded while more than 4 songs are already
					// downloaded; e.g. with 5 downloaded songs the toast shows, with 4 the tap
					// goes on.
					ToastUtils.show(context, R.string.load_more_tip);
				} else if (song.getSongId() == 52794) {
					// Song id 52794 opens KMusicActivity directly with extra_mode 0, chorus songs
					// use extra_mode 1, and any other song goes to DialogChooseSingModeActivity;
					// openSingActivity repeats this choice.
					Intent helpIntent = new Intent(context, KMusicActivity.class);
					helpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					helpIntent.putExtra("song", song);
					helpIntent.putExtra("extra_mode", 0);
					context.startActivity(helpIntent);
				} else if (song.mChorusId != 0) {  //合唱歌曲
					Intent helpIntent = new Intent(context, KMusicActivity.class);
					helpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					helpIntent.putExtra("song", song);
					helpIntent.putExtra("extra_mode", 1);
					context.startActivity(helpIntent);
				} else {
					Intent helpIntent = new Intent(context, DialogChooseSingModeActivity.class);
					helpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					helpIntent.putExtra("song", song);
					context.startActivity(helpIntent);
				}
			}

		}
	}



	/**------------------------------------------------------------*
	 * 购买歌曲点击事件处理
	 *------------------------------------------------------------*/

	ConfirmDialog buyTicketDialog; // 用券购买对话框
	ConfirmDialog buyAccompanyDialog; // 余额足够时购买伴唱的对话框
	/**
	 * Rebuilt on each showBuyDialog call.
	 */
	private ConfirmDialog buyKCoinDialog;
	ConfirmDialog noTicketDialog;
	ConfirmDialog noBalanceDialog; // K币不足提示对话框

	/**
	 * The listener methods with empty bodies ignore those events.
	 */
	@Override
	public void onListenHistoryLoaded(boolean success, int errCode, int listId, ArrayList<ListenerItem> data) {

	}

	@Override
	public void onMyListenHistory(int userId, int errCode, boolean success, long time, ArrayList<ListenerItem> data) {

	}

	@Override
	public void onSongListenHistory(int userId, int songId, int errCode, boolean success, long time, ArrayList<ListenerItem> data) {

	}

	@Override
	public void onNewListenNum(boolean success, int musicId, int listId) {
	}


	/**
	 * Handles the async reply to the checkPermission call made in SongClickListener.
	 */
	@Override
	public void onPermissionChecked(boolean success, boolean permitted, int position, int listId) {
		// The loading dialog is closed before any filtering, so it disappears even for replies
		// that are then ignored.
		LoadingDialog2.dismiss();
		if (activity == null)
			return;

		// Replies for another list, and failed checks, are dropped without any message.
		if ((listId != this.listId) || !success)
			return;

		Song song = songs.get(position);
		if (permitted) { //有权限直接进入演唱界面，否则弹出购买对话框
			openSingActivity(song);
		} else {
			UserInfo user = UserInfoManager.getInstance().getCurrentUser();
			int payType = song.getPay_type();
			// payType 1 shows the VIP purchase dialog. payType 2 shows the coin dialog only when
			// coin is strictly greater than the price, so coin 10 with price 10 falls through to
			// the VIP-only dialog. Other pay types show nothing.
			if (payType == 1) {
				showVipPayDialog(position, song);
			} else if (payType == 2) {
				if (user.coin > song.getPay_value()) {
					showBuyDialog(song, position, song.getPay_value());
				} else {
					showVipOnlyDialog(position, song);
				}
			}
		}
	}

	public void showBuyDialog(Song song, int position, int pay_value) {
		// 弹出购买歌曲对话框
		buyKCoinDialog = createBuyDialog(song, position, pay_value, activity);
		// A fresh dialog was just built, so this check normally passes.
		if (!buyKCoinDialog.isShowing()) {
			buyKCoinDialog.show();
		}
	}

	private ConfirmDialog createBuyDialog(Song song, int position, int pay_value, Context context) {
		// The context argument supplies only the button labels; the dialog itself is built on the
		// adapter's activity.
		buyKCoinDialog = new ConfirmDialog(this.activity);
		buyKCoinDialog.setGravity(Gravity.CENTER);
		buyKCoinDialog.setMessage(String.format(HSingApplication.getInstance().getString(R.string.buy_accompany_by_kcoin_d), pay_value));
		buyKCoinDialog.setNegativeButton(context.getString(R.string.cancel), new CancelDialogCallback(this));
		// Confirming starts the purchase, and its result returns through onBuyMusicResult.
		buyKCoinDialog.setPositiveButton(context.getString(R.string.ok), new BuyConfirmCallback(this, song, position));
		return buyKCoinDialog;
	}

	/** 显示VIP用户歌曲权限不足对话框 */
	private void showVipPayDialog(int position, Song song) {
		UserInfo user = UserInfoManager.getInstance().getCurrentUser();
		// Kept in a field so release() can dismiss it; it is created for each song.
		if (vipPayDialog != null) {
			vipPayDialog.dismiss();
		}
		// Built anew for each song, so the VIP flag, original flag and price match the tapped
		// song; the callback captures the current user at this moment.
		vipPayDialog = new OpenVipDialog(this.activity, song.isVipSong(), song.hasOrig(), true);
		vipPayDialog.setAccompanyCount(song.getPay_value());
		vipPayDialog.setOnActionListener(new VipDialogCallback(this, user, song, position));
		vipPayDialog.showWithAnimation();
	}

	/** 显示仅VIP可点歌，录制对话框 */
	private void showVipOnlyDialog(int position, Song song) {
		UserInfo user = UserInfoManager.getInstance().getCurrentUser();
		// Built only on the first call, so the flags of the first song that reached it stay for
		// later songs.
		if (vipOnlyDialog == null) {
			vipOnlyDialog = new OpenVipDialog(this.activity, song.isVipSong(), song.hasOrig(), false);
			vipOnlyDialog.setOnActionListener(new OpenVipCallback(this));
		}
		vipOnlyDialog.showWithAnimation();
	}

	@Override
	public void onBuyMusicResult(boolean success, boolean bought, int position, int listId) {
		if (activity == null)
			return;

		// Unlike in onPermissionChecked, the loading dialog is closed only for replies that match
		// this list.
		if (listId == this.listId) {
			LoadingDialog2.dismiss();
			if (success) {
				if (bought) {
					Song song = songs.get(position);
					// Posts an event with code 2002 carrying the bought song's id.
					EventDispatcher.Event event = new EventDispatcher.Event(2002);
					event.payload = song.getSongId();
					EventDispatcher.getInstance().post(event);
					ToastUtils.show(activity, R.string.buy_in_success);
					//购买完成直接进入录音界面
					openSingActivity(song);
					// 更新账号信息
					UserInfoManager.getInstance().fetchMyselfInfo(new UserInfoRefreshCallback2(this));
				}
			}
		}
	}

	/**
	 * Chooses the same target as the last three branches of SongClickListener.onClick, but starts
	 * it from the adapter's activity.
	 */
	private void openSingActivity(Song song) {
		if (song.getSongId() == 52794) {
			Intent helpIntent = new Intent(activity, KMusicActivity.class);
			helpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			helpIntent.putExtra("song", song);
			helpIntent.putExtra("extra_mode", 0);
			activity.startActivity(helpIntent);
		} else if (song.mChorusId != 0) {  //合唱歌曲
			Intent helpIntent = new Intent(activity, KMusicActivity.class);
			helpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			helpIntent.putExtra("song", song);
			helpIntent.putExtra("extra_mode", 1);
			activity.startActivity(helpIntent);
		} else {
			Intent helpIntent = new Intent(activity, DialogChooseSingModeActivity.class);
			helpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			helpIntent.putExtra("song", song);
			activity.startActivity(helpIntent);
		}
	}


	/**------------------------------------------------------------*
	 * 条目点击事件相关回调
	 *------------------------------------------------------------*/

	AdapterView.OnItemClickListener itemClickListener;
	AdapterView.OnItemLongClickListener itemLongClickListener;

	/**
	 * The delegates read these fields at tap time, so setting a listener after rows exist still
	 * takes effect.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		this.itemLongClickListener = listener;
	}
}
