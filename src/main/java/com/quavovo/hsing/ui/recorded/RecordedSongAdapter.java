/*
 * Backs a RecyclerView list of songs for several screens, which are told apart by mode, and routes
 * taps into the singing flow. Rows are bound from Song fields. Tapping a row opens song details.
 * The state button either launches singing or, for paid songs, starts an asynchronous permission
 * check whose answer returns through onPermissionChecked. That answer leads to singing, a coin
 * purchase dialog or a VIP dialog, and a successful purchase comes back through onBuyMusicResult.
 * Download updates from SongDownloadManager are copied into the songs list and redrawn one row at
 * a time.
 */
package com.quavovo.hsing.ui.recorded;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.DialogChooseSingModeActivity;
import com.quavovo.hsing.activity.SongActivity;
import com.quavovo.hsing.adapter.LoadMoreAdapter;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.SongListener;
import com.quavovo.hsing.model.ListenerItem;
import com.quavovo.hsing.model.RecomChorusSong;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.DateFormatUtils;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.ListenHistoryManager;
import com.quavovo.hsing.utils.SongDownloadManager;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.OpenVipDialog;
import com.quavovo.hsing.views.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Permission and purchase answers arrive as onPermissionChecked and onBuyMusicResult and are acted
 * on; the listen-history callbacks are ignored.
 */
public class RecordedSongAdapter extends LoadMoreAdapter<Song> implements
        SongListener, ListenHistoryManager.ListenHistoryListener {
    /**
     * Launches every intent and owns the dialogs; onPermissionChecked and onBuyMusicResult do
     * nothing while it is null.
     */
    Activity activity;
    /**
     * Screen kind this adapter serves. Modes 2 and 4 change click and row behavior, and callback
     * results are dropped unless their action equals this value.
     */
    int mode;
    ConfirmDialog downloadDialog;
    ConfirmDialog loadingDialog;
    ConfirmDialog confirmDialog;
    ConfirmDialog tipDialog;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Shared by both mode dialogs and built only on first use; later calls reshow the same
     * instance.
     */
    private OpenVipDialog modeDialog;
    /**
     * The same list handed to setItems; click tags and callback positions index into it.
     */
    private ArrayList<Song> songs;
    private ConfirmDialog buyDialog;
    private ItemClickListener clickListener;

    /**
     * Registers this adapter with both manager singletons; release() must run to unregister it and
     * close any open dialogs.
     */
    public RecordedSongAdapter(Activity activity, ArrayList<Song> songs,
                               int mode) {
        super();
        this.activity = activity;
        this.context = HSingApplication.getInstance();
        inflater = LayoutInflater.from(context);
        clickListener = new ItemClickListener();
        this.mode = mode;
        this.songs = songs;
        setItems(songs);
        SongDownloadManager.getInstance().addListener(this);
        ListenHistoryManager.getInstance().addListener(this);
    }

    /**
     * Unregisters from both managers, then dismisses each dialog that exists.
     */
    @Override
    public void release() {
        SongDownloadManager.getInstance().removeListener(this);
        ListenHistoryManager.getInstance().removeListener(this);
        if (modeDialog != null) {
            modeDialog.dismiss();
            modeDialog = null;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        dismissBuyDialog();
    }

    /**
     * All rows share one view type, so createItemViewHolder ignores itemType.
     */
    @Override
    protected int getItemType(int position) {
        return -101;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int itemType) {
        View view = inflater.inflate(R.layout.adapter_sd_song, parent, false);
        return new SongViewHolder(view);
    }

    /**
     * bind also stores the position as a tag on the row and on the state button, and the click
     * listener reads that tag to find the song.
     */
    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        SongViewHolder songVH = (SongViewHolder) holder;
        Song song = getItem(position);
        songVH.bind(position, song);
    }

    /**
     * Updates only the first song whose id matches and refreshes just that row; ids not in the
     * list are ignored.
     */
    @Override
    public void onSongProgress(int songId, int progress) {
        int size = songs.size();
        for (int i = 0; i < size; i++) {
            Song song = songs.get(i);
            if (songId == song.getSongId()) {
                song.setDownloadProgress(progress);
                song.setDownloadState(song.getDownloadState());
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Copies state and progress from the reported song onto the list's own Song with the same id,
     * because bind reads the list's object, then redraws that row; only the first match is
     * updated.
     */
    @Override
    public void onSong(Song song) {
        final int size = songs.size();
        for (int i = 0; i < size; i++) {
            Song data = songs.get(i);
            if (song.getSongId() == data.getSongId()) {
                data.setDownloadState(song.getDownloadState());
                data.setDownloadProgress(song.getDownloadProgress());
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * The listener interface requires these listen-history callbacks, but they have no effect on
     * this list.
     */
    @Override
    public void onListenHistoryLoaded(boolean result, int total, int size, ArrayList<ListenerItem> items) {
        // ignore
    }

    @Override
    public void onMyListenHistory(int total, int size, boolean success, long newCount, ArrayList<ListenerItem> items) {
        // ignore
    }

    @Override
    public void onSongListenHistory(int songId, int total, int size, boolean success, long newCount, ArrayList<ListenerItem> items) {
        // ignore
    }

    @Override
    public void onNewListenNum(boolean result, int total, int size) {
        // ignore
    }

    /**
     * Answer to the checkPermission call made from the state button: position is the row tag and
     * action is this adapter's mode.
     */
    @Override
    public void onPermissionChecked(boolean result, boolean authorized, int position, int action) {
        LoadingDialog2.dismiss();
        // A result whose action differs from mode belongs to another list and is dropped; the size
        // check keeps position inside songs.
        if (activity != null && action == mode && position < songs.size()) {
            // A failed check (result false) shows nothing more, because the loading dialog has
            // already been dismissed above.
            if (result) {
                Song song = songs.get(position);
                if (authorized) {
                    launchSinging(song);
                } else {
                    UserInfo userInfo = UserInfoManager.getInstance().getCurrentUser();
                    int payType = song.getPay_type();
                    if (payType == 1) {
                        showChooseModeDialog(position, song);
                    } else if (payType == 2) {
                        // Purchase is offered only when the balance is strictly above the price.
                        // With 10 coins and a price of 10, the VIP-only dialog appears instead.
                        if (userInfo.coin > song.getPay_value()) {
                            showBuyDialog(song, position, song.getPay_value());
                        } else {
                            showNormalModeDialog(position, song);
                        }
                    }
                }
            }
        }
    }

    /**
     * createBuyDialog builds a new dialog on each call and stores it in buyDialog before it is
     * shown.
     */
    public void showBuyDialog(final Song song, final int position,
                              final int price) {
        buyDialog = createBuyDialog(song, position, price, activity);
        if (!buyDialog.isShowing()) {
            buyDialog.show();
        }
    }

    /**
     * Does nothing when no buy dialog has been built; the field keeps its reference after
     * dismissing.
     */
    public void dismissBuyDialog() {
        if (buyDialog != null) {
            buyDialog.dismiss();
        }
    }


    /**
     * Formats the price into the buy_accompany_by_kcoin_d message, and gives the confirm listener
     * the song and position. It assigns buyDialog as well as returning it.
     */
    private ConfirmDialog createBuyDialog(final Song song, final int position,
                                          final int price, Context context) {
        buyDialog = new ConfirmDialog(activity);
        buyDialog.setGravity(17);
        buyDialog.setMessage(String.format(
                HSingApplication.getInstance().getString(
                        R.string.buy_accompany_by_kcoin_d), price));
        buyDialog.setNegativeButton(context.getString(R.string.cancel),
                new CancelDialogListener(this));
        buyDialog.setPositiveButton(context.getString(R.string.ok), new BuyConfirmListener(this, song, position));
        return buyDialog;
    }

    /**
     * Built with the song's VIP flag, original-track flag and pay value. The dialog and its
     * listener are created only on the first call, so later calls reshow that instance with the
     * song and position it was built for.
     */
    private void showChooseModeDialog(int index, Song song) {
        final int position = index;
        UserInfo info = UserInfoManager.getInstance().getCurrentUser();
        if (modeDialog == null) {
            modeDialog = new OpenVipDialog(activity, song.isVipSong(),
                    song.hasOrig(), true);
            modeDialog.setAccompanyCount(song.getPay_value());
            modeDialog.setOnActionListener(new ClickPayOptionListener(
                    this, info, song, position));
        }
        modeDialog.showWithAnimation();
    }

    /**
     * Uses the same shared modeDialog, built with the false flag and a VipOnlyOptionListener. If
     * showChooseModeDialog created the dialog first, that version is reshown instead.
     */
    private void showNormalModeDialog(int index, Song song) {
        UserInfoManager.getInstance().getCurrentUser();
        if (modeDialog == null) {
            modeDialog = new OpenVipDialog(activity, song.isVipSong(),
                    song.hasOrig(), false);
            modeDialog.setOnActionListener(new VipOnlyOptionListener(this));
        }
        modeDialog.showWithAnimation();
    }

    /**
     * Filtered by mode like onPermissionChecked. The loading dialog is dismissed only for this
     * adapter's mode, and a failed or unauthorized purchase does nothing more.
     */
    @Override
    public void onBuyMusicResult(boolean result, boolean authorized, int position, int action) {
        if (activity != null && action == mode) {
            LoadingDialog2.dismiss();
            if (result && authorized) {
                Song song = songs.get(position);
                int id = song.getSongId();
                // Posts event 2002 to EventDispatcher, carrying the bought song's id, before
                // singing starts.
                EventDispatcher.Event event = new EventDispatcher.Event(2002);
                event.payload = id;
                EventDispatcher.getInstance().post(event);
                ToastUtils.show(activity, R.string.buy_in_success);
                launchSinging(song);
                // Refreshes the current user's info after the purchase; the result is handled by
                // SongClickUserInfoCallback.
                UserInfoManager.getInstance().fetchMyselfInfo(new SongClickUserInfoCallback(this));
            }
        }
    }

    /**
     * Picks the singing entry point. The song with id 52794 goes straight to KMusicActivity in
     * mode 0. A song with a nonzero chorus id goes there in mode 1. Any other song opens
     * DialogChooseSingModeActivity so a mode can be chosen. The id check comes first, so it wins
     * even for a chorus song. Each intent adds FLAG_ACTIVITY_NEW_TASK.
     */
    private void launchSinging(Song song) {
        if (song.getSongId() == 52794) {
            Intent intent = new Intent(activity, KMusicActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("song", song);
            intent.putExtra("extra_mode", 0);
            activity.startActivity(intent);
        } else if (song.mChorusId != 0) {
            Intent intent = new Intent(activity, KMusicActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("song", song);
            intent.putExtra("extra_mode", 1);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity,
                    DialogChooseSingModeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("song", song);
            activity.startActivity(intent);
        }
    }

    /**
     * Shared by every row and every state button. The view id tells which one was tapped, and the
     * Integer tag set in bind gives the row position.
     */
    private final class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int tag = (Integer) v.getTag();
            switch (v.getId()) {
                case R.id.item_song_adapter:
                    Intent intent = null;
                    // Mode 2 opens FriendsSongActivity with the ids of all listed songs plus the
                    // tapped index. Other modes open SongActivity for the one song, and mode 4
                    // also adds from_activity 1.
                    if (mode == 2) {
                        final ArrayList<Integer> list = new ArrayList<>();
                        // A null songs list sends an empty id list along with the tapped position.
                        if (songs != null) {
                            for (int i = 0; i < songs.size(); i++) {
                                list.add(songs.get(i).SongId);
                            }
                        }
                        intent = new Intent(activity, FriendsSongActivity.class);
                        intent.putExtra("extra_ids", list);
                        intent.putExtra("extra_position", tag);
                    } else {
                        intent = new Intent(activity, SongActivity.class);
                        intent.putExtra("song", songs.get(tag));
                        if (mode == 4) {
                            intent.putExtra("from_activity", 1);
                        }
                    }
                    ActivityNavigator.startActivitySafely(activity, intent);
                    break;
                // State button: paid songs wait for the asynchronous permission check, and free
                // songs start singing at once unless they still need downloading and the limit is
                // reached.
                case R.id.song_state_tv:
                    Song song = getItem(tag);
                    // Read before the null check, but only needed for songs in state 0.
                    ArrayList<Song> downloadedSongs = SongDownloadManager.getInstance().getDownloadedSongs();
                    if (song != null) {
                        if (song.isNeedPay()) {
                            LoadingDialog2.show(activity, R.string.loading);
                            ListenHistoryManager.getInstance().checkPermission(song.getMusicId(), tag, mode);
                        } else {
                            final int downloadState = song.getDownloadState();
                            // Example: for a song in state 0, five songs already downloaded shows
                            // load_more_tip, while four launches singing. A null downloaded list
                            // or any other state launches directly.
                            if (downloadState == 0 && downloadedSongs != null) {
                                if (downloadedSongs.size() > 4) {
                                    ToastUtils.show(activity,
                                            R.string.load_more_tip);
                                } else {
                                    launchSinging(song);
                                }
                            } else {
                                launchSinging(song);
                            }
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Caches the row's views; bind fills them from one Song and wires both click targets to the
     * shared listener.
     */
    private final class SongViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        TextView songNameView, singerView;
        TextView originTagView;
        TextView ownTagView;
        TextView vipTagView;
        TextView fileSizeView;
        TextView stateView;
        ProgressBar progressBar;
        TextView chorusView, timeView;
        ImageView versionView;

        public SongViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_song_adapter);
            songNameView = (TextView) itemView.findViewById(R.id.songName);
            singerView = (TextView) itemView.findViewById(R.id.singerName);
            ownTagView = (TextView) itemView.findViewById(R.id.song_own_tag);
            vipTagView = (TextView) itemView.findViewById(R.id.song_vip_tag);
            originTagView = (TextView) itemView.findViewById(R.id.origin_music_tag);
            fileSizeView = (TextView) itemView.findViewById(R.id.file_size_tv);
            stateView = (TextView) itemView.findViewById(R.id.song_state_tv);
            progressBar = (ProgressBar) itemView.findViewById(R.id.downloadProBar);
            chorusView = (TextView) itemView.findViewById(R.id.chorus_tv);
            timeView = (TextView) itemView.findViewById(R.id.time_tv);
            versionView = (ImageView) itemView.findViewById(R.id.version_iv);
        }

        public void bind(int position, Song song) {

            if (!(mode == 2) || !(mode == 4)) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemLayout
                        .getLayoutParams();
                // Sets the row height to 59.33 dp, converted to pixels for this activity.
                lp.height = DensityUtils.dpToPxLegacy(activity, 59.33f);
                itemLayout.setLayoutParams(lp);
            }

            itemLayout.setTag(position);
            itemLayout.setOnClickListener(clickListener);

            // Converts bytes to megabytes in float: 5,242,880 bytes gives 5.0, formatted by
            // ##0.00M as 5.00M; 1,572,864 bytes gives 1.50M.
            float size = (float) (song.getSongSize()) / 1024 / 1024;
            DecimalFormat df = new DecimalFormat("##0.00M");
            String format = df.format(size);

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

            fileSizeView.setText(format);

            // String concatenation turns a null name into the text null.
            songNameView.setText("" + song.getSongName() + "");
            // Chorus songs label the button with i_want_chorus and show the singer through
            // start_chorus_by; the state switch below keeps that label in states 0 and 1.
            if (song.mChorusId != 0) {
                stateView.setText(activity.getResources().getString(
                        R.string.i_want_chorus));
                singerView.setText(String.format(
                        activity.getString(R.string.start_chorus_by),
                        song.getSinger()));
            } else {
                singerView.setText(song.getSinger());
            }

            stateView.setTag(position);
            stateView.setOnClickListener(clickListener);

            // As the switch styles them, state 1 is downloaded, state 0 is not downloaded and
            // state 2 is downloading; any other value leaves the view's earlier styling in place.
            int downloadState = song.getDownloadState();
            switch (downloadState) {
                case 1:
                    //下载成功
                    stateView
                            .setBackgroundResource(R.drawable.selector_orange_click_btn);
                    if (song.mChorusId == 0) {
                        stateView.setText(activity.getResources().getString(
                                R.string.k_song));
                    }
                    progressBar.setVisibility(View.GONE);
                    stateView.setTextColor(activity.getResources().getColor(
                            R.color.pure_white));
                    break;
                case 0:
                    stateView
                            .setBackgroundResource(R.drawable.selector_orange_btn_stroke);
                    if (song.mChorusId == 0) {
                        stateView.setText(activity.getResources().getString(
                                R.string.choose_song));
                    }
                    progressBar.setVisibility(View.GONE);
                    stateView.setTextColor(activity.getResources().getColor(
                            R.color.orange));
                    break;
                // Downloading clears the button background, shows the bar at the song's current
                // progress and replaces the label, for chorus songs too.
                case 2:
                    //下载中
                    stateView.setBackgroundColor(HSingApplication.getInstance().getResources().getColor(R.color.transparent));
                    progressBar.setVisibility(View.VISIBLE);
                    int progress = song.getDownloadProgress();
                    progressBar.setProgress(progress);
                    stateView.setText(R.string.downloading);
                    stateView.setTextColor(HSingApplication.getInstance()
                            .getResources().getColor(R.color.light_orange2));
                    break;
            }
            // Recommended chorus rows show their count from getChorusTimes, formatted through
            // chorus_count.
            if (song instanceof RecomChorusSong) {
                chorusView.setVisibility(View.VISIBLE);
                int chorusCount = ((RecomChorusSong) getItem(position))
                        .getChorusTimes();
                chorusView.setText(String.format(
                        activity.getString(R.string.chorus_count), chorusCount));
            }

            // Mode 4 rows show a deadline from song.getEtime(), multiplied by 1000L in long
            // arithmetic and formatted to the minute.
            if (mode == 4) {
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(String.format(HSingApplication.getInstance()
                        .getString(R.string.deadline_s), DateFormatUtils
                        .formatDateMinute(song.getEtime() * 1000L)));
            }

            if (song.showTag == 1) {
                versionView.setVisibility(View.VISIBLE);
                int resID = R.drawable.v_internet;
                if (song.copyright != 0)
                    resID = R.drawable.v_copyright;

                versionView.setImageResource(resID);
            } else {
                versionView.setVisibility(View.GONE);
            }
        }
    }
}
