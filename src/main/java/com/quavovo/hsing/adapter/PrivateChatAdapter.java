/*
 * Drives a RecyclerView of private chat messages from a shared list of IMMessage. Each message's
 * mItemViewType, from 0 to 14, picks both the layout that onCreateViewHolder inflates and the bind
 * method that onBindViewHolder runs, so the two switches must stay in step. The bind methods set
 * the portrait from selfHeadImg or otherHeadImg and parse message.info as JSON to fill share,
 * chorus, clan and room cards. Each clickable view gets this adapter as its listener and a tag: a
 * Boolean on portraits, the bound position on bubbles and on the failed icon. onClick and
 * onLongClick read the view id and that tag and pass them to the registered
 * OnChatItemClickListener.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.IMMessage;
import com.quavovo.hsing.utils.BitmapUtils;
import com.quavovo.hsing.utils.EmojiUtils;
import com.quavovo.hsing.utils.UserInfoManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面的adapter
 */
public class PrivateChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener,
        View.OnLongClickListener {
    /**
     * Taken from HSingApplication.getInstance() in the constructor; used by the inflater, for
     * string resources and by EmojiUtils.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so the caller owns the list; every position passed on to the
     * listener is an index into it.
     */
    private ArrayList<IMMessage> messages;
    /**
     * Read once in the constructor, so a later change to the current user's head image shows only
     * in a new adapter.
     */
    private String selfHeadImg;
    /**
     * Stays null until setOtherHeadImg is called; the receive-side bind methods hand this value to
     * ImageLoader as it stands.
     */
    private String otherHeadImg;
    /**
     * May be null; onClick and onLongClick then do nothing, and onLongClick returns false.
     */
    private OnChatItemClickListener listener;

    /**
     * Needs UserInfoManager to have a current user at construction; if getCurrentUser() returned
     * null, reading headImg would throw NullPointerException here.
     */
    public PrivateChatAdapter(ArrayList<IMMessage> messages) {
        this.context = HSingApplication.getInstance();
        this.inflater = LayoutInflater.from(context);
        this.messages = messages;
        this.selfHeadImg = UserInfoManager.getInstance().getCurrentUser().headImg;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * The type comes straight from the message, so whatever assigns mItemViewType decides the
     * layout; only 0 to 14 are handled below.
     */
    @Override
    public int getItemViewType(int position) {
        return messages.get(position).mItemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;

        // Types 7, 8, 10 and 12 reuse the share-receive layout, and 9 and 11 reuse the share-send
        // layout. Types 13 and 14 share ClanShareViewHolder but inflate different layouts. Any
        // other type matches no case and returns a null holder.
        switch (viewType) {
        case 0:
            view = inflater.inflate(R.layout.item_private_chat_text_send, parent, false);
            holder = new TextSendViewHolder(view);
            break;
        case 1:
            view = inflater.inflate(R.layout.item_private_chat_text_receive, parent, false);
            holder = new TextReceiveViewHolder(view);
            break;
        case 2:
            view = inflater.inflate(R.layout.item_private_chat_share_send, parent, false);
            holder = new ShareSendViewHolder(view);
            break;
        case 3:
            view = inflater.inflate(R.layout.item_private_chat_share_receive, parent, false);
            holder = new ShareReceiveViewHolder(view);
            break;
        case 4:
            view = inflater.inflate(R.layout.item_private_chat_invite_send, parent, false);
            holder = new InviteSendViewHolder(view);
            break;
        case 5:
            view = inflater.inflate(R.layout.item_private_chat_invite_receive, parent, false);
            holder = new InviteReceiveViewHolder(view);
            break;
        case 6:
            view = inflater.inflate(R.layout.item_private_chat_timestamp, parent, false);
            holder = new TimestampViewHolder(view);
            break;
        case 7:
            // 复用SHARE_RECEIVE_VIEW
            view = inflater.inflate(R.layout.item_private_chat_share_receive, parent, false);
            holder = new ShareReceiveViewHolder(view);
            break;
        case 8:
            // 复用SHARE_RECEIVE_VIEW
            view = inflater.inflate(R.layout.item_private_chat_share_receive, parent, false);
            holder = new ShareReceiveViewHolder(view);
            break;
        case 9:
            // 复用SHARE_SEND_VIEW
            view = inflater.inflate(R.layout.item_private_chat_share_send, parent, false);
            holder = new ShareSendViewHolder(view);
            break;
        case 10:
            // 复用SHARE_RECEIVE_VIEW
            view = inflater.inflate(R.layout.item_private_chat_share_receive, parent, false);
            holder = new ShareReceiveViewHolder(view);
            break;
        case 11:
            // 复用SHARE_SEND_VIEW
            view = inflater.inflate(R.layout.item_private_chat_share_send, parent, false);
            holder = new ShareSendViewHolder(view);
            break;
        case 12:
            // 复用SHARE_RECEIVE_VIEW
            view = inflater.inflate(R.layout.item_private_chat_share_receive, parent, false);
            holder = new ShareReceiveViewHolder(view);
            break;
        case 13:
            view = inflater.inflate(R.layout.item_private_chat_share_clan_send, parent, false);
            holder = new ClanShareViewHolder(view);
            break;
        case 14:
            view = inflater.inflate(R.layout.item_private_chat_share_clan_receive, parent, false);
            holder = new ClanShareViewHolder(view);
            break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IMMessage message = messages.get(position);
        // Each cast here relies on the holder class built for the same type in onCreateViewHolder.
        // For example, type 7 was built as a ShareReceiveViewHolder, so the cast for
        // bindChorusInvite succeeds. Changing one switch without the other gives a
        // ClassCastException at bind time.
        switch (getItemViewType(position)) {
        case 0:
            bindTextSend((TextSendViewHolder) holder, message, position);
            break;

        case 1:
            bindTextReceive((TextReceiveViewHolder) holder, message, position);
            break;

        case 2:
            bindShareSend((ShareSendViewHolder) holder, message, position);
            break;

        case 3:
            bindShareReceive((ShareReceiveViewHolder) holder, message, position);
            break;

        case 4:
            bindRoomInviteSend((InviteSendViewHolder) holder, message, position);
            break;

        case 5:
            bindRoomInviteReceive((InviteReceiveViewHolder) holder, message, position);
            break;

        case 6:
            bindTimestamp((TimestampViewHolder) holder, message, position);
            break;

        // Types 7 and 8 both go to bindChorusInvite, which tells them apart by message.type, not
        // by view type.
        case 7:
            // 使用SHARE_RECEIVE_VIEW_HOLDER
            bindChorusInvite((ShareReceiveViewHolder) holder, message, position);
            break;

        case 8:
            // 使用SHARE_RECEIVE_VIEW_HOLDER
            bindChorusInvite((ShareReceiveViewHolder) holder, message, position);
            break;

        case 9:
            // 使用SHARE_SEND_VIEW_HOLDER
            bindShareSend((ShareSendViewHolder) holder, message,position);
            break;

        case 10:
            // 使用SHARE_RECEIVE_VIEW_HOLDER
            bindShareReceive((ShareReceiveViewHolder) holder, message,position);
            break;

        case 11:
            // 使用SHARE_SEND_VIEW_HOLDER
            bindShareSend((ShareSendViewHolder) holder, message,position);
            break;

        case 12:
            // 使用SHARE_RECEIVE_VIEW_HOLDER
            bindShareReceive((ShareReceiveViewHolder) holder, message,position);
            break;

        case 13:
            // The boolean picks the self or other head image and the portrait tag; type 13 is the
            // sent clan card and type 14 the received one.
            bindClanShare((ClanShareViewHolder) holder, message, position, true);
            break;

        case 14:
            bindClanShare((ClanShareViewHolder) holder, message, position, false);
            break;
        }
    }

    /**
     * Text row for messages from the current user; progress and failedIcon are switched by
     * message.status in bindTextSend.
     */
    private static class TextSendViewHolder extends RecyclerView.ViewHolder {
        ImageView portrait;
        TextView textBubble;
        ProgressBar progress;
        ImageView failedIcon;

        public TextSendViewHolder(View itemView) {
            super(itemView);
            portrait = (ImageView) itemView.findViewById(R.id.item_private_chat_portrait);
            textBubble = (TextView) itemView.findViewById(R.id.item_private_chat_text_bubble);
            progress = (ProgressBar) itemView.findViewById(R.id.item_private_chat_text_send_progress);
            failedIcon = (ImageView) itemView.findViewById(R.id.item_private_chat_text_send_failed);
        }
    }

    private static class TextReceiveViewHolder extends RecyclerView.ViewHolder {
        ImageView portrait;
        TextView textBubble;

        public TextReceiveViewHolder(View itemView) {
            super(itemView);
            portrait = (ImageView) itemView.findViewById(R.id.item_private_chat_portrait);
            textBubble = (TextView) itemView.findViewById(R.id.item_private_chat_text_bubble);
        }
    }

    /**
     * Shares the bubble id item_private_chat_share_bubble with ShareReceiveViewHolder, so onClick
     * sends clicks from both to onShareClick.
     */
    private static class ShareSendViewHolder extends RecyclerView.ViewHolder {
        ImageView portrait;
        RelativeLayout bubble;
        ImageView cover;
        TextView songText;
        TextView singerText;
        ImageView layer;

        public ShareSendViewHolder(View itemView) {
            super(itemView);
            portrait = (ImageView) itemView.findViewById(R.id.item_private_chat_portrait);
            bubble = (RelativeLayout) itemView.findViewById(R.id.item_private_chat_share_bubble);
            cover = (ImageView) itemView.findViewById(R.id.item_private_chat_share_send_cover);
            layer = (ImageView) itemView.findViewById(R.id.layer);
            songText = (TextView) itemView.findViewById(R.id.item_private_chat_share_send_song);
            singerText = (TextView) itemView.findViewById(R.id.item_private_chat_share_send_singer);
        }
    }

    /**
     * Both clan layouts are searched with the same _send_ ids, because types 13 and 14 both build
     * this holder. findViewById returns null for an id a layout lacks, and bindClanShare would
     * then throw on that field.
     */
    private static class ClanShareViewHolder extends RecyclerView.ViewHolder {
        ImageView portrait;
        RelativeLayout bubble;
        ImageView cover;
        TextView titleText;
        TextView descText;
        private ImageView layer;

        public ClanShareViewHolder(View itemView) {
            super(itemView);
            portrait = (ImageView) itemView.findViewById(R.id.item_private_chat_portrait);
            bubble = (RelativeLayout) itemView.findViewById(R.id.item_private_chat_share_clan_bubble);
            cover = (ImageView) itemView.findViewById(R.id.item_private_chat_share_clan_send_cover);
            layer = (ImageView) itemView.findViewById(R.id.layer);
            titleText = (TextView) itemView.findViewById(R.id.item_private_chat_share_clan_send_title);
            descText = (TextView) itemView.findViewById(R.id.item_private_chat_share_clan_send_desc);
        }
    }

    private static class ShareReceiveViewHolder extends RecyclerView.ViewHolder {
        ImageView portrait;
        RelativeLayout bubble;
        ImageView cover;
        TextView songText;
        TextView singerText;
        ImageView layer;

        public ShareReceiveViewHolder(View itemView) {
            super(itemView);
            portrait = (ImageView) itemView.findViewById(R.id.item_private_chat_portrait);
            bubble = (RelativeLayout) itemView.findViewById(R.id.item_private_chat_share_bubble);
            cover = (ImageView) itemView.findViewById(R.id.item_private_chat_share_receive_cover);
            layer = (ImageView) itemView.findViewById(R.id.layer);
            songText = (TextView) itemView.findViewById(R.id.item_private_chat_share_receive_song);
            singerText = (TextView) itemView.findViewById(R.id.item_private_chat_share_receive_singer);
        }
    }

    /**
     * The invite bubble id is the same in the send and receive holders, so both go to
     * onInviteClick.
     */
    private static class InviteSendViewHolder extends RecyclerView.ViewHolder {
        ImageView portrait;
        RelativeLayout bubble;
        ImageView cover;
        TextView roomIdText;
        ImageView layer;

        public InviteSendViewHolder(View itemView) {
            super(itemView);
            portrait = (ImageView) itemView.findViewById(R.id.item_private_chat_portrait);
            bubble = (RelativeLayout) itemView.findViewById(R.id.item_private_chat_invite_bubble);
            cover = (ImageView) itemView.findViewById(R.id.item_private_chat_invite_send_cover);
            layer = (ImageView) itemView.findViewById(R.id.layer);
            roomIdText = (TextView) itemView.findViewById(R.id.item_private_chat_invite_send_roomid);
        }
    }

    private static class InviteReceiveViewHolder extends RecyclerView.ViewHolder {
        ImageView portrait;
        RelativeLayout bubble;
        ImageView cover;
        TextView roomIdText;
        ImageView layer;

        public InviteReceiveViewHolder(View itemView) {
            super(itemView);
            portrait = (ImageView) itemView.findViewById(R.id.item_private_chat_portrait);
            bubble = (RelativeLayout) itemView.findViewById(R.id.item_private_chat_invite_bubble);
            cover = (ImageView) itemView.findViewById(R.id.item_private_chat_invite_receive_cover);
            layer = (ImageView) itemView.findViewById(R.id.layer);
            roomIdText = (TextView) itemView.findViewById(R.id.item_private_chat_invite_receive_roomid);
        }
    }

    /**
     * Holds a single TextView; bindTimestamp writes message.body into it.
     */
    private static class TimestampViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;

        public TimestampViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.item_private_chat_timestamp_tv);
        }
    }

    /**
     * Reads info.clan and sets title, description and cover only for the keys that are present.
     * The bubble gets its position tag and click listener only after parsing succeeds.
     */
    private void bindClanShare(ClanShareViewHolder holder, IMMessage message, int position, boolean isSelf) {
        holder.portrait.setTag(isSelf);
        holder.portrait.setOnClickListener(this);

        if (isSelf) {
            ImageLoader.getInstance().displayImage(selfHeadImg, holder.portrait, HSingApplication.chatShareOptions);
        } else {
            ImageLoader.getInstance().displayImage(otherHeadImg, holder.portrait, HSingApplication.chatShareOptions);
        }

        try {
            JSONObject jobj = new JSONObject(message.info);
            if (jobj.has("clan")) {
                jobj = jobj.getJSONObject("clan");
                if (jobj.has("clan_name")) {
                    String title = jobj.getString("clan_name");
                    // Puts clan_name into the clan_share_content resource with String.format,
                    // which assumes that resource holds a specifier for one string argument.
                    title = String.format(context.getString(R.string.clan_share_content), title);
                    holder.titleText.setText(title);
                }
                if (jobj.has("clan_desc")) {
                    holder.descText.setText(jobj.getString("clan_desc"));
                }
                String coverUrl = "";
                if (jobj.has("clan_img")) {
                    coverUrl = jobj.getString("clan_img");
                }
                // A cover load starts only for a non-empty clan_img; an empty or missing value
                // starts no load.
                if (!TextUtils.isEmpty(coverUrl)) {
                    ImageLoader.getInstance().displayImage(coverUrl, holder.cover, HSingApplication.clanOptions);
                }
            }
            holder.bubble.setTag(position);
            holder.bubble.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
            holder.cover.setImageDrawable(null);
        }
    }

    /**
     * Sent text row: portrait tag true, body with smileys replaced, and a long-click tag of the
     * bound position.
     */
    private void bindTextSend(TextSendViewHolder holder, IMMessage message, int position) {
        holder.portrait.setTag(true);
        holder.portrait.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(selfHeadImg, holder.portrait, BitmapUtils.displayOptions);

        holder.textBubble.setText(EmojiUtils.replaceSmileys(context, message.body, 24));
        holder.textBubble.setTag(position);
        holder.textBubble.setOnLongClickListener(this);

        // Status 7 shows only the spinner and status 6 shows only the failed icon, which is tagged
        // with the position so onClick can call onResendClick. Every other status hides both. Both
        // branches set both views because holders are recycled between rows.
        if (message.status == 7) {
            holder.progress.setVisibility(View.VISIBLE);
            holder.failedIcon.setVisibility(View.GONE);
        } else if (message.status == 6) {
            holder.progress.setVisibility(View.GONE);
            holder.failedIcon.setVisibility(View.VISIBLE);
            holder.failedIcon.setTag(position);
            holder.failedIcon.setOnClickListener(this);
        } else {
            holder.progress.setVisibility(View.GONE);
            holder.failedIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Same as bindTextSend but with the other user's head image and a false portrait tag, and with
     * no status views.
     */
    private void bindTextReceive(TextReceiveViewHolder holder, IMMessage message, int position) {
        holder.portrait.setTag(false);
        holder.portrait.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(otherHeadImg, holder.portrait, BitmapUtils.displayOptions);

        holder.textBubble.setText(EmojiUtils.replaceSmileys(context, message.body, 24));
        holder.textBubble.setTag(position);
        holder.textBubble.setOnLongClickListener(this);
    }

    /**
     * Builds the song and singer lines from info: user.nick becomes the singer, user.headImg the
     * cover, song.name the song and song.partner.nick the partner. Message types 51 and 52 then
     * replace both lines with the works_share_privacy strings.
     */
    private void bindShareSend(ShareSendViewHolder holder, IMMessage message, int position) {
        holder.portrait.setTag(true);
        holder.portrait.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(selfHeadImg, holder.portrait, BitmapUtils.displayOptions);
        try {
            JSONObject jobj = new JSONObject(message.info);
            String singerName = "";
            if (jobj.has("user")) {
                String coverUrl = "";
                JSONObject userObj = jobj.getJSONObject("user");
                if (userObj.has("nick")) {
                    singerName = userObj.getString("nick");
                }
                if (userObj.has("headImg")) {
                    // The cover shows the sharer's head image, loaded only when headImg is
                    // non-empty.
                    coverUrl = userObj.getString("headImg");
                    if (!TextUtils.isEmpty(coverUrl)) {
                        ImageLoader.getInstance().displayImage(coverUrl, holder.cover, HSingApplication.chatShareOptions);
                    }
                }
            }

            String songName = "";
            String partnerName = "";
            if (jobj.has("song")) {
                JSONObject songObj = jobj.getJSONObject("song");
                if (songObj.has("name")) {
                    songName = songObj.getString("name");
                }
                if (songObj.has("partner")) {
                    JSONObject partnerObj = songObj.getJSONObject("partner");
                    if (partnerObj.has("nick")) {
                        partnerName = partnerObj.getString("nick");
                    }
                }
            }
            // Example for type 52 with song.name "X" and partner nick "Y": songText becomes "【" +
            // works_share_chorus_privacy + "】X", and singerText is works_share_chorus_privacy_tip
            // formatted with "Y". For type 51 the partner is ignored and the tip string is used
            // unformatted.
            if (message.type == 51) {
                songName = "【" + context.getString(R.string.works_share_privacy) + "】" + songName;
                singerName = context.getString(R.string.works_share_privacy_tip);
            } else if (message.type == 52) {
                songName = "【" + context.getString(R.string.works_share_chorus_privacy) + "】" + songName;
                singerName = String.format(context.getString(R.string.works_share_chorus_privacy_tip), partnerName);
            }

            holder.singerText.setText(singerName);
            holder.songText.setText(songName);
            holder.bubble.setTag(position);
            holder.bubble.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
            holder.singerText.setText("");
            holder.songText.setText("");
            holder.cover.setImageDrawable(null);
        }
    }

    /**
     * 录音分享消息
     */
    private void bindShareReceive(ShareReceiveViewHolder holder, IMMessage message, int position) {
        // Mirrors bindShareSend for received messages: same JSON paths and the same type 51/52
        // overrides, but with the other user's portrait, a false tag and the receive-layout cover
        // ids.
        holder.portrait.setTag(false);
        holder.portrait.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(otherHeadImg, holder.portrait, BitmapUtils.displayOptions);
        try {
            JSONObject jobj = new JSONObject(message.info);
            String singerName = "";
            if (jobj.has("user")) {
                String coverUrl = "";
                JSONObject userObj = jobj.getJSONObject("user");
                if (userObj.has("nick")) {
                    singerName = userObj.getString("nick");
                }
                if (userObj.has("headImg")) {
                    coverUrl = userObj.getString("headImg");
                    if (!TextUtils.isEmpty(coverUrl)) {
                        ImageLoader.getInstance().displayImage(coverUrl, holder.cover, HSingApplication.chatShareOptions);
                    }
                }
            }

            String songName = "";
            String partnerName = "";
            if (jobj.has("song")) {
                JSONObject songObj = jobj.getJSONObject("song");
                if (songObj.has("name")) {
                    songName = songObj.getString("name");
                }
                if (songObj.has("partner")) {
                    JSONObject partnerObj = songObj.getJSONObject("partner");
                    if (partnerObj.has("nick")) {
                        partnerName = partnerObj.getString("nick");
                    }
                }
            }

            // Same override as in bindShareSend: the type is checked after parsing, so song.name
            // is still kept behind the bracketed label.
            if (message.type == 51) {
                songName = "【" + context.getString(R.string.works_share_privacy) + "】" + songName;
                singerName = context.getString(R.string.works_share_privacy_tip);
            } else if (message.type == 52) {
                songName = "【" + context.getString(R.string.works_share_chorus_privacy) + "】" + songName;
                singerName = String.format(context.getString(R.string.works_share_chorus_privacy_tip), partnerName);
            }

            holder.singerText.setText(singerName);
            holder.songText.setText(songName);
            holder.bubble.setTag(position);
            holder.bubble.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
            holder.singerText.setText("");
            holder.songText.setText("");
            holder.cover.setImageDrawable(null);
        }
    }

    /**
     * Handles view types 7 and 8. Message type 50 picks the chorus_invite and chorus_together
     * strings; any other type picks the privacy versions.
     */
    private void bindChorusInvite(ShareReceiveViewHolder holder, IMMessage message, int position) {
        holder.portrait.setTag(false);
        holder.portrait.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(otherHeadImg, holder.portrait, BitmapUtils.displayOptions);

        String songName;
        String singerName;
        if (message.type == 50) {
            songName = "【" + context.getString(R.string.chorus_invite) + "】";
            singerName = context.getString(R.string.chorus_together);
        } else {
            songName = "【" + context.getString(R.string.chorus_invite_privacy) + "】";
            singerName = context.getString(R.string.chorus_privacy_together);
        }
        // songText is set before parsing; if parsing then fails, the catch blanks it again.
        holder.songText.setText(songName);
        try {
            JSONObject jobj = new JSONObject(message.info);
            if (jobj.has("user")) {
                String coverUrl = "";
                JSONObject userObj = jobj.getJSONObject("user");
                if (userObj.has("headImg")) {
                    coverUrl = userObj.getString("headImg");
                    if (!TextUtils.isEmpty(coverUrl)) {
                        ImageLoader.getInstance().displayImage(userObj.getString("headImg"), holder.cover, HSingApplication.chatShareOptions);
                    }
                }
            }

            // The chosen singer string is used as a format string with song.name. If "song" or its
            // "name" is missing, singerText is not set in this pass.
            if (jobj.has("song")) {
                JSONObject songObj = jobj.getJSONObject("song");
                if (songObj.has("name")) {
                    holder.singerText.setText(String.format(singerName, songObj.getString("name")));
                }
            }
            holder.bubble.setTag(position);
            holder.bubble.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
            holder.singerText.setText("");
            holder.songText.setText("");
            holder.cover.setImageDrawable(null);
        }
    }

    /**
     * Room invite sent by the current user: reads room.ktvid into "<room_id>: <ktvid>" and loads
     * room.icon into the cover when it is non-empty.
     */
    private void bindRoomInviteSend(InviteSendViewHolder holder, IMMessage message, int position) {
        holder.portrait.setTag(true);
        holder.portrait.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(selfHeadImg, holder.portrait, BitmapUtils.displayOptions);
        try {
            JSONObject jobj = new JSONObject(message.info);
            if (jobj.has("room")) {
                JSONObject roomObj = jobj.getJSONObject("room");
                if (roomObj.has("ktvid")) {
                    // getInt throws JSONException when ktvid cannot be read as an int; the catch
                    // then shows the label with nothing after the colon.
                    holder.roomIdText.setText(context.getString(R.string.room_id) + ": " + roomObj.getInt("ktvid"));
                }
                if (roomObj.has("icon")) {
                    if (!TextUtils.isEmpty(roomObj.getString("icon"))) {
                        ImageLoader.getInstance().displayImage(roomObj.getString("icon"), holder.cover, HSingApplication.chatShareOptions);
                    }
                }
            }
            holder.bubble.setTag(position);
            holder.bubble.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
            holder.roomIdText.setText(context.getString(R.string.room_id) + ": ");
            holder.cover.setImageDrawable(null);
        }
    }

    /**
     * Receive-side twin of bindRoomInviteSend, using the other user's portrait, a false tag and
     * the receive-layout ids.
     */
    private void bindRoomInviteReceive(InviteReceiveViewHolder holder, IMMessage message, int position) {
        holder.portrait.setTag(false);
        holder.portrait.setOnClickListener(this);
        ImageLoader.getInstance().displayImage(otherHeadImg, holder.portrait, BitmapUtils.displayOptions);
        try {
            JSONObject jobj = new JSONObject(message.info);
            if (jobj.has("room")) {
                JSONObject roomObj = jobj.getJSONObject("room");
                if (roomObj.has("ktvid")) {
                    holder.roomIdText.setText(context.getString(R.string.room_id) + ": " + roomObj.getInt("ktvid"));
                }
                if (roomObj.has("icon")) {
                    if (!TextUtils.isEmpty(roomObj.getString("icon"))) {
                        ImageLoader.getInstance().displayImage(roomObj.getString("icon"), holder.cover, HSingApplication.chatShareOptions);
                    }
                }
            }

            holder.bubble.setTag(position);
            holder.bubble.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
            holder.roomIdText.setText(context.getString(R.string.room_id) + ": ");
            holder.cover.setImageDrawable(null);
        }
    }

    /**
     * The body is shown exactly as stored, so timestamp rows must already carry display-ready
     * text.
     */
    private void bindTimestamp(TimestampViewHolder holder, IMMessage message, int position) {
        holder.timeText.setText(message.body);
    }

    /**
     * Sends each click by view id, using the tag set at bind time. Every portrait shares one id
     * and carries a Boolean, while the bubbles and the failed icon carry the Integer position
     * recorded when they were bound. A tag of the wrong type would throw ClassCastException at the
     * cast.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            switch (v.getId()) {
            case R.id.item_private_chat_portrait:
                listener.onPortraitClick((Boolean) v.getTag());
                break;
            case R.id.item_private_chat_share_bubble:
                int position = (Integer) v.getTag();
                listener.onShareClick(v, position);
                break;
            case R.id.item_private_chat_share_clan_bubble:
                int position2 = (Integer) v.getTag();
                listener.onClanShareClick(v, position2);
                break;
            case R.id.item_private_chat_invite_bubble:
                int position1 = (Integer) v.getTag();
                listener.onInviteClick(v, position1);
                break;
            case R.id.item_private_chat_text_send_failed:
                int position0 = (Integer) v.getTag();
                listener.onResendClick(v, position0);
                break;
            }
        }
    }

    /**
     * Returns true only when a text-bubble long click was passed on, which marks the event as
     * consumed. Otherwise it returns false so default handling goes on.
     */
    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            switch (v.getId()) {
            case R.id.item_private_chat_text_bubble:
                int position = (Integer) v.getTag();
                listener.onTextLongClick(v, position);
                return true;
            }
        }

        return false;
    }

    /**
     * Puts itemSpacing on all four sides of each item, so two neighbouring items are 2 ×
     * itemSpacing apart. Overriding the deprecated overload still works, because the default
     * four-argument getItemOffsets in the support library calls it with the item's layout
     * position.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Resolved once for each decoration instance, from the application's resources, as a pixel
         * size.
         */
        private int itemSpacing = HSingApplication.getInstance().getResources()
                .getDimensionPixelSize(R.dimen._16px);

        @Override
        @Deprecated
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            outRect.set(itemSpacing, itemSpacing, itemSpacing, itemSpacing);
        }
    }

    /**
     * Passing null turns forwarding off; onClick and onLongClick check for it on each event.
     */
    public void setListener(OnChatItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * notifyDataSetChanged rebinds every row so that received rows, clan type 14 and chorus rows
     * load the new portrait URL.
     */
    public void setOtherHeadImg(String otherHeadImg) {
        this.otherHeadImg = otherHeadImg;
        notifyDataSetChanged();
    }

    /**
     * isSelf is the Boolean tag set during binding: true for sent rows and clan type 13. Every
     * position is the adapter index captured when the view was last bound.
     */
    public static interface OnChatItemClickListener {
        public void onPortraitClick(boolean isSelf);

        public void onShareClick(View v, int position);

        public void onInviteClick(View v, int position);

        public void onTextLongClick(View v, int position);

        public void onResendClick(View v, int position);

        void onClanShareClick(View v, int position);
    }
}
