/*
 * Lists songs for ordering and keeps each row in step with download progress and purchase results.
 * In mode 7 a search header takes row 0, so each adapter position is one more than its index in
 * songs, and every bind and notify step applies that offset. The constructor registers the adapter
 * with SongDownloadManager and ListenHistoryManager. Their callbacks either redraw rows
 * (onSongProgress, onSong) or continue an order after a permission check or purchase. release()
 * must be called to unregister and dismiss the dialogs. State-button taps go to SongClickListener
 * and paywall choices go to SongDialogItemListener; both read and write this adapter's
 * package-visible fields.
 */
package com.quavovo.hsing.adapter;

import android.app.Activity;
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
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.event.SongListener;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.ListenerItem;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.ListenHistoryManager;
import com.quavovo.hsing.utils.SongDownloadManager;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.OpenVipDialog;
import com.quavovo.hsing.views.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnLongClickListener,
                                                        SongListener, ListenHistoryManager.ListenHistoryListener {
    /**
     * Package-visible so the click and dialog listeners can reach activity, songs, mode and the
     * cached dialogs.
     */
    Activity activity;
    ArrayList<Song> songs;
    private ArrayList<Song> selectedSongs;
    //7: 搜索列表，首项为搜索页头
    int mode = 7;
    private OnIntPairListener actionListener;
    private int maxProgress;
    private OpenVipDialog actionDialog;
    /**
     * Built on demand by SongDialogItemListener and kept for reuse until release().
     */
    ConfirmDialog ticketDialog, ticketRechargeDialog, buyDialog, balanceDialog;

    public SongListAdapter(Activity activity, ArrayList<Song> list, OnIntPairListener listener, int mode) {
        this.activity = activity;
        this.songs = list;
        actionListener = listener;
        this.mode = mode;
        selectedSongs = new ArrayList<>();
        // Each singleton manager holds a reference to this adapter until release() removes it.
        SongDownloadManager.getInstance().addListener(this);
        ListenHistoryManager.getInstance().addListener(this);
    }


    /**
     * Undoes the constructor's registration and dismisses every dialog still open, nulling each
     * one so it is never shown again.
     */
    public void release(){
        SongDownloadManager.getInstance().removeListener(this);
        ListenHistoryManager.getInstance().removeListener(this);
        if(actionDialog != null){
            actionDialog.dismiss();
            actionDialog = null;
        }
        if(ticketDialog != null){
            ticketDialog.dismiss();
            ticketDialog = null;
        }
        if(ticketRechargeDialog != null){
            ticketRechargeDialog.dismiss();
            ticketRechargeDialog = null;
        }
        if(buyDialog != null){
            buyDialog.dismiss();
            buyDialog = null;
        }
        if(balanceDialog != null){
            balanceDialog.dismiss();
            balanceDialog = null;
        }
    }

    /**
     * 创建指定类型的View，封装到ViewHolder中
     *
     * @param parent   父容器
     * @param viewType item的类型,对应于下面的getItemViewType()方法的返回值
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;

        switch (viewType) {
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.list_item_hot_song, parent, false);
                // Sets a minimum row height of 60dp, converted to pixels for this activity.
                v.setMinimumHeight(DensityUtils.dpToPxLegacy(activity, 60.0F));
                holder = new SongViewHolder(v);
                break;

            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.list_item_search_head, parent, false);
                holder = new SearchHeadViewHolder(v);
                break;

            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);

        switch (type) {
            // The header row has nothing to bind.
            case 2:
                break;
            default:
                bindSong(holder, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Mode 7 adds one row for the header, so 5 songs give 6 rows.
        return mode == 7 ? songs.size() + 1 : songs.size();
    }

    /**
     * 判断指定位置的item类型
     *
     * @param position item的位置
     */
    @Override
    public int getItemViewType(int position) {
        //1、列表的item
        //2、搜索页头
        return mode == 7 && position == 0 ? 2 : 1;
    }

    private void bindSong(RecyclerView.ViewHolder holder, int position) {
        int pos = position;
        // Converts an adapter position to a list index. In mode 7, row 3 shows songs[2]; in other
        // modes the two are equal.
        if (mode == 7) {
            pos = position - 1;
        }
        Song song = songs.get(pos);
        SongViewHolder viewHolder = (SongViewHolder) holder;
        viewHolder.root.setBackgroundResource(R.drawable.selector_list_item);
        viewHolder.songNameView.setText(song.getSongName());
        viewHolder.singerView.setText(song.getSinger());
        if (song.isVipSong()) {
            viewHolder.vipTag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vipTag.setVisibility(View.GONE);
        }
        if (song.hasOrig()) {
            viewHolder.originTag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.originTag.setVisibility(View.GONE);
        }

        // The size in bytes becomes megabytes with two decimals: 3,670,016 bytes is 3.5, shown as
        // "3.50M".
        float aFloat = song.getSongSize()/1024F/1024F;
        DecimalFormat df = new DecimalFormat("##0.00M");
        String size = df.format(aFloat);
        viewHolder.sizeView.setText(size);

        int progress = song.getDownloadProgress();
        viewHolder.progressBar.setProgress(progress);
        // Only mode 6 rows respond to long presses, and the tag they report is the list index.
        switch (mode) {
            case 6:
                viewHolder.root.setOnLongClickListener(this);
                viewHolder.root.setTag(pos);
                break;
        }

        // State 0 shows the orange order button and state 1 the filled microphone button, both
        // clickable with the progress bar hidden. State 2 shows the progress bar and makes the
        // button unclickable. Each of the three sets visibility and clickability itself, so a
        // recycled row carries nothing over.
        switch(song.getDownloadState()){
            case 0:
                viewHolder.stateButton.setClickable(true);
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.stateButton.setText(R.string.order_song);
                viewHolder.stateButton.setTextColor(HSingApplication.getInstance().getResources().getColor(
                        R.color.orange));
                viewHolder.stateButton.setBackgroundResource(R.drawable.selector_orange_btn_stroke);
                break;
            case 1:
                viewHolder.stateButton.setClickable(true);
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.stateButton.setText(R.string.order_microphone);
                viewHolder.stateButton.setTextColor(HSingApplication.getInstance().getResources().getColor(
                        R.color.pure_white));
                viewHolder.stateButton.setBackgroundResource(R.drawable.selector_orange_click_btn);
                break;
            case 2:
                viewHolder.stateButton.setBackgroundColor(HSingApplication.getInstance().getResources().getColor(
                        R.color.transparent));
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.stateButton.setText(R.string.downloading);
                viewHolder.stateButton.setTextColor(HSingApplication.getInstance().getResources().getColor(
                        R.color.light_orange2));
                viewHolder.stateButton.setClickable(false);
                break;
        }

        // The tag is the list index, not the adapter position; SongClickListener reads it back to
        // find the song.
        viewHolder.stateButton.setTag(pos);
        viewHolder.stateButton.setOnClickListener(new SongClickListener(this));
        //显示曲目版本
        if(song.showTag == 1){
            viewHolder.versionIcon.setVisibility(View.VISIBLE);
            int imgId = song.copyright != 0 ? R.drawable.v_copyright : R.drawable.v_internet;
            viewHolder.versionIcon.setImageResource(imgId);
        }else {
            viewHolder.versionIcon.setVisibility(View.GONE);
        }
    }

    void orderSong(Song song){
        // The list is replaced each time by the manager's downloaded songs, so the limit counts
        // songs already there.
        selectedSongs = SongDownloadManager.getInstance().getDownloadedSongs();
        // Five or more songs blocks the order with a tip. With four, the new song is added and
        // downloaded.
        if(selectedSongs != null && selectedSongs.size() > 4){
            ToastUtils.show(activity,R.string.load_more_tip);
        }else{
            // The song is added only if absent, so it never appears twice.
            if(!selectedSongs.contains(song)){
                selectedSongs.add(song);
            }

            // Without a network connection nothing is downloaded, even though the song has already
            // been added to the list.
            if(NetworkUtils.isNetworkConnected()){
                SongDownloadManager.getInstance().downloadSong(song);
            }else{
                ToastUtils.show(activity,HSingApplication.getInstance().getResources()
                        .getString(R.string.net_is_invalid_tip));
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {

        // Reports the view id and list index. Returning false leaves the long press unconsumed.
        actionListener.onIntPair(v.getId(), (int) v.getTag());
        return false;
    }

    /**
     * The listen-history callbacks are left empty here; only permission and purchase results drive
     * this adapter.
     */
    @Override
    public void onListenHistoryLoaded(boolean success, int errorCode, int page, ArrayList<ListenerItem> orderedHistory) {

    }

    @Override
    public void onMyListenHistory(int errorCode, int playedMax, boolean success, long updateTime, ArrayList<ListenerItem> myHistory) {

    }

    @Override
    public void onSongListenHistory(int errorCode, int page, int songId, boolean success, long updateTime, ArrayList<ListenerItem> songHistory) {

    }

    @Override
    public void onNewListenNum(boolean success, int errorCode, int newListener) {

    }

    @Override
    public void onPermissionChecked(boolean success, boolean hasPermission, int position, int mode) {
        // Closes the loading dialog shown by SongClickListener for every result, including results
        // for another mode.
        LoadingDialog2.dismiss();
        if(activity != null && mode == this.mode && success) {
            // position is a list index as sent by SongClickListener, so songs is indexed directly
            // with no header offset.
            Song song = songs.get(position);
            if(hasPermission) {
                orderSong(song);
            } else {
                UserInfo info = UserInfoManager.getInstance().getCurrentUser();
                // Any earlier paywall dialog is dismissed before a new one replaces it.
                if(actionDialog != null) {
                    actionDialog.dismiss();
                }
                actionDialog = new OpenVipDialog(activity, song.isVipSong(), song.hasOrig(), false);
                actionDialog.setOnActionListener(new SongDialogItemListener(this, info, song, position));
                actionDialog.showWithAnimation();
            }
        }
    }

    @Override
    public void onBuyMusicResult(boolean success, boolean hasPermission, int position, int mode) {
        if(activity != null && mode == this.mode) {
            LoadingDialog2.dismiss();
            if(success && hasPermission){
                Song song = songs.get(position);
                // Event 2002 carries the bought song's id to other listeners before the order
                // itself starts.
                EventDispatcher.Event e = new EventDispatcher.Event(2002);
                e.payload = song.getSongId();
                EventDispatcher.getInstance().post(e);
                ToastUtils.show(activity, R.string.buy_in_success);
                orderSong(songs.get(position));
                //更新用户信息
                UserInfoManager.getInstance().fetchMyselfInfo(new UserInfoRefreshListener(this));
            }
        }
    }

    @Override
    public void onSongProgress(int songId, int progress) {
        // maxProgress only records progress values above 90.
        if(maxProgress != progress){
            if (progress > 90) {
                maxProgress = progress;
            }
        }

        // Linear search by song id. Only the first match is updated, and its row is redrawn with
        // the header offset in mode 7.
        for(int i = 0, size = songs.size(); i < size; i ++){
            Song s = songs.get(i);
            if(songId == s.getSongId()){
                s.setDownloadProgress(progress);
                s.setDownloadState(s.getDownloadState());
                if(mode == 7){
                    notifyItemChanged(i + 1);
                }else{
                    notifyItemChanged(i);
                }
                break;
            }
        }
    }

    @Override
    public void onSong(Song song) {
        // Copies the reported download state onto the song with the same id and redraws only that
        // row, shifted by one in mode 7.
        for(int i = 0, size = songs.size(); i < size; i ++){
            Song s = songs.get(i);
            if(song.getSongId() == s.getSongId()){
                s.setDownloadState(song.getDownloadState());
                if(mode == 7){
                    notifyItemChanged(i + 1);
                }else{
                    notifyItemChanged(i);
                }
                break;
            }
        }
    }



    /**
     * Holds the row views found once per inflated row; bindSong sets the ones it uses on every
     * bind.
     */
    public static class SongViewHolder extends RecyclerView.ViewHolder {
        private View divider;
        private TextView singerView;
        private TextView songNameView;
        private TextView originTag;
        private TextView vipTag;
        private TextView sizeView;
        private RelativeLayout root;
        private TextView stateButton;
        private ProgressBar progressBar;
        private ImageView versionIcon;

        public SongViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.total_rlayout);
            progressBar = (ProgressBar) itemView.findViewById(R.id.downloadProBar);
            stateButton = (TextView) itemView.findViewById(R.id.song_state_tv);
            songNameView = (TextView) itemView.findViewById(R.id.song_name_tv);
            vipTag = (TextView) itemView.findViewById(R.id.song_vip_tag);
            originTag = (TextView) itemView.findViewById(R.id.origin_music_tag);
            sizeView = (TextView) itemView.findViewById(R.id.song_size_tv);
            singerView = (TextView) itemView.findViewById(R.id.singer_name_tv);
            divider = itemView.findViewById(R.id.line_view);
            versionIcon = (ImageView) itemView.findViewById(R.id.version_iv);
        }
    }

    public static class SearchHeadViewHolder extends RecyclerView.ViewHolder {
        public SearchHeadViewHolder(View itemView) {
            super(itemView);

        }
    }
}
