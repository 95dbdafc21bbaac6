/*
 * Shows a ranked list of SongFriendsCircleItem entries in one of two layouts chosen by mode: 1 for
 * works ranking and 2 for chorus ranking. Rows 1 to 3 show a medal background from rankIcons, and
 * later rows show their 1-based rank as text. onClick sorts taps by view id. A row tap opens
 * FriendsSongActivity with every song id in list order plus the tapped position. The chorus button
 * opens KMusicActivity with a prepared copy of the song. Item positions travel between binding and
 * clicking as Integer view tags.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.ui.recorded.KMusicActivity;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ActivityNavigator;
import com.quavovo.hsing.utils.TextFormatUtils;
import com.quavovo.hsing.views.RoundImageView;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;

public class SongRankAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Indexed by positions 0 to 2, which bindWorksRank and bindChorusRank use for the top three
     * rows.
     */
    private int[] rankIcons = new int[] { R.drawable.gift_list_1, R.drawable.gift_list_2, R.drawable.gift_list_3 };
    private ArrayList<SongFriendsCircleItem> songs;
    private Context context;
    /**
     * Fixed at construction and read in both creation and binding, so the holder's class always
     * matches the bind method. A mode other than 1 or 2 yields a null holder.
     */
    private int mode;

    public SongRankAdapter(ArrayList<SongFriendsCircleItem> songs, int mode, Context context) {
        this.songs = songs;
        this.context = context;
        this.mode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if(mode == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_works_rank, parent, false);
            viewHolder = new WorksRankViewHolder(view);
        } else if(mode == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_song_chorus_rank, parent, false);
            viewHolder = new ChorusRankViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(mode == 1) {
            bindWorksRank((WorksRankViewHolder) viewHolder, position);
        } else if(mode == 2) {
            bindChorusRank((ChorusRankViewHolder) viewHolder, position);
        }
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    private void bindWorksRank(WorksRankViewHolder viewHolder, int position) {
        SongFriendsCircleItem item = songs.get(position);
        // Example: position 0 uses gift_list_1 with empty text, and position 3 clears the
        // background and shows "4".
        if(position < 3) {
            viewHolder.indexView.setBackgroundResource(rankIcons[position]);
            viewHolder.indexView.setText("");
        } else {
            // The background is cleared explicitly because a recycled holder may still carry a
            // medal from a top-three row.
            viewHolder.indexView.setBackgroundDrawable(null);
            viewHolder.indexView.setText("" + (position + 1));
        }
        viewHolder.nickView.setNickText(item.mUserInfo.nick, item.mUserInfo.isVip());
        viewHolder.heardView.setText(TextFormatUtils.formatCount(item.mListenCount));
        viewHolder.giftView.setText(TextFormatUtils.formatCount(item.mCoinsCount));
        viewHolder.commentView.setText(TextFormatUtils.formatCount(item.mCommentCount));
        viewHolder.goodView.setText(TextFormatUtils.formatCount(item.mPraiseCount));

        ImageLoader.getInstance().displayImage(item.mUserInfo.headImg, viewHolder.avatarView, HSingApplication.loginOptions);

        viewHolder.rootView.setOnClickListener(this);
        // The tag gives onClick the position later used as extra_position.
        viewHolder.rootView.setTag(Integer.valueOf(position));
    }

    private void bindChorusRank(ChorusRankViewHolder viewHolder, int position) {
        SongFriendsCircleItem item = songs.get(position);
        UserInfo userInfo = item.mUserInfo;
        if(position < 3) {
            viewHolder.indexView.setBackgroundResource(rankIcons[position]);
            viewHolder.indexView.setText("");
        } else {
            viewHolder.indexView.setBackgroundDrawable(null);
            viewHolder.indexView.setText("" + (position + 1));
        }

        // Downloaded items get a filled button with white text. Others get an outlined button with
        // orange text, and both branches set both values so recycled buttons are fully restyled.
        if(item.mIsDownloaded) {
            viewHolder.actionView.setBackgroundResource(R.drawable.selector_orange_click_btn);
            viewHolder.actionView.setTextColor(context.getResources().getColor(R.color.pure_white));
        } else {
            viewHolder.actionView.setBackgroundResource(R.drawable.selector_orange_btn_stroke);
            viewHolder.actionView.setTextColor(context.getResources().getColor(R.color.orange));
        }

        viewHolder.actionView.setOnClickListener(this);
        // onClick reads the position back from this tag to find the item whose song is opened.
        viewHolder.actionView.setTag(Integer.valueOf(position));

        // No options are passed, so ImageLoader's default display options apply to chorus avatars.
        ImageLoader.getInstance().displayImage(userInfo.headImg, viewHolder.avatarView);
        viewHolder.nickView.setNickText(userInfo.nick, userInfo.isVip());
        // chorus_count_s takes the formatted chorus count as its single format argument.
        viewHolder.countView.setText(
                String.format(
                        context.getResources().getString(R.string.chorus_count_s),
                        TextFormatUtils.formatCount(item.mChorusCount)
                )
        );

        viewHolder.rootView.setOnClickListener(this);
        viewHolder.rootView.setTag(Integer.valueOf(position));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both root-layout ids fall through to the same handling, so either ranking mode opens
            // the song list.
            case R.id.chorus_rank_rlayout:
            case R.id.works_rank_rlayout:
                // Ids are collected in list order, so extra_position indexes the tapped item's
                // song within extra_ids.
                ArrayList<Integer> ids = new ArrayList<Integer>();
                if(songs != null) {
                    for (int i = 0; i < songs.size(); i++) {
                        ids.add(songs.get(i).mSong.SongId);
                    }
                }
                Intent intent = new Intent(context, FriendsSongActivity.class);
                intent.putExtra("extra_ids", ids);
                intent.putExtra("extra_position", (Integer) view.getTag());
                ActivityNavigator.startActivitySafely(context, intent);
                break;
            case R.id.item_song_chorus_rank_btn:
                int position = (Integer) view.getTag();
                SongFriendsCircleItem item = songs.get(position);
                // setSinger and lyricUrl are applied to the object returned by clone(), not to
                // item.mSong directly. The singer becomes the chorus user's nick and the lyric URL
                // becomes the item's chorus lyric.
                Song mSong = (Song) item.mSong.clone();
                mSong.setSinger(item.mUserInfo.nick);
                mSong.lyricUrl = item.mChorusLyric;
                Intent kmusicIntent = new Intent(context, KMusicActivity.class);
                kmusicIntent.putExtra("song", mSong);
                // Passes 1 as extra_mode to KMusicActivity together with the prepared song.
                kmusicIntent.putExtra("extra_mode", 1);
                context.startActivity(kmusicIntent);
                break;
        }
    }

    /**
     * Caches the works-rank row's root, rank, avatar, nick and four count views.
     */
    private class WorksRankViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView indexView;
        private RoundImageView avatarView;
        private UserNickTextView nickView;
        private TextView heardView;
        private TextView giftView;
        private TextView commentView;
        private TextView goodView;

        public WorksRankViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.works_rank_rlayout);
            indexView = (TextView) itemView.findViewById(R.id.list_item_works_rank_position_tv);
            avatarView = (RoundImageView) itemView.findViewById(R.id.list_item_works_rank_portrait_iv);
            nickView = (UserNickTextView) itemView.findViewById(R.id.list_item_works_rank_singer_tv);
            heardView = (TextView) itemView.findViewById(R.id.works_rank_item_heard);
            giftView = (TextView)itemView.findViewById(R.id.works_rank_item_gift);
            commentView = (TextView) itemView.findViewById(R.id.works_rank_item_comment);
            goodView = (TextView) itemView.findViewById(R.id.works_rank_item_good);
        }
    }

    /**
     * Caches the chorus-rank row's root, rank, avatar, nick, count and action-button views.
     */
    private class ChorusRankViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView indexView;
        private RoundImageView avatarView;
        private UserNickTextView nickView;
        private TextView countView;
        private TextView actionView;

        public ChorusRankViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.chorus_rank_rlayout);
            indexView = (TextView)itemView.findViewById(R.id.item_song_chorus_rank_index);
            avatarView = (RoundImageView) itemView.findViewById(R.id.item_song_chorus_rank_roundimage);
            nickView = (UserNickTextView)itemView.findViewById(R.id.item_song_chorus_rank_name);
            countView = (TextView) itemView.findViewById(R.id.item_song_chorus_rank_count);
            actionView = (TextView) itemView.findViewById(R.id.item_song_chorus_rank_btn);
        }
    }

}
