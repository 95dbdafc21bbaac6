/*
 * Renders a room's message list, choosing each row's layout from its MsgItem subType. Chat
 * messages and room notices share a layout with avatar, nick, role and content. Role-change and
 * song-order notices use a single text line, and subtype 4 is a 60dp gray spacer with nothing
 * bound. getView inflates only when there is no view to recycle, keeps the children in a
 * MsgViewHolder tag, then fills the fields for the subtype. Message text goes through
 * EmojiUtils.replaceSmileys with size 18, and the two color spans are built once per adapter and
 * reused for every reply row.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.MsgItem;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.EmojiUtils;
import com.quavovo.hsing.views.RoundImageView;

import java.util.ArrayList;

public class KRoomMsgAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MsgItem> items;
    /**
     * Dark gray used for the message body that follows a reply prefix.
     */
    private ForegroundColorSpan grayColorSpan = new ForegroundColorSpan(0xff333333);
    private ForegroundColorSpan orangeColorSpan;

    public KRoomMsgAdapter(Context context, ArrayList<MsgItem> items) {
        this.context = context;
        this.items = items;

        // Resolved once from the given context's resources, so the context must be non-null here.
        orangeColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.orange));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getMsgItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public MsgItem getMsgItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The subType doubles as the view type, so it must lie between 0 and
        // MsgItem.typeList.length minus one, as getViewTypeCount reports.
        return items.get(position).subType;
    }

    @Override
    public int getViewTypeCount() {
        return MsgItem.typeList.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MsgItem msgItem = items.get(position);
        KRoomUserInfo fromUser = msgItem.getFromUser();
        KRoomUserInfo toUser = msgItem.getToUser();
        int subType = getItemViewType(position);
        MsgViewHolder holder;
        if (convertView == null) {
            holder = new MsgViewHolder();

            // Only subtypes 0 to 4 create a view here, so every MsgItem reaching the list must
            // carry one of them.
            switch (subType) {
                // chat message and room notice
                case 0:
                case 2:
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.list_item_kroom_msg_chat,
                            parent,
                            false);
                    holder.avatarView = (RoundImageView) convertView.findViewById(R.id.list_item_avatar_riv);
                    holder.nickView = (TextView) convertView.findViewById(R.id.list_item_nick_tv);
                    holder.contentView = (TextView) convertView.findViewById(R.id.list_item_content_tv);
                    holder.roleView = (TextView) convertView.findViewById(R.id.list_item_role_tv);
                    break;
                // role change and song order notifications
                case 1:
                case 3:
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.list_item_kroom_msg_notify,
                            parent,
                            false);
                    holder.notifyView = (TextView) convertView.findViewById(R.id.list_item_notify_tv);
                    break;
                // blank spacer
                case 4:
                    // The spacer has no child views, so its holder stays empty and no branch below
                    // binds anything for subtype 4.
                    convertView = new View(context);
                    convertView.setId(R.id.kroom_chat_blank_view);
                    convertView.setLayoutParams(
                            new AbsListView.LayoutParams(
                                    AbsListView.LayoutParams.MATCH_PARENT,
                                    DensityUtils.dpToPxLegacy(context, 60.0f)));
                    convertView.setBackgroundColor(Color.parseColor("#EEEEEE"));
                    break;
            }

            convertView.setTag(holder);
        } else {
            holder = (MsgViewHolder) convertView.getTag();
        }

        if (subType == 0) {
            // The role label starts hidden, and the switch below shows it only for role codes 300,
            // 400 and 500.
            holder.roleView.setVisibility(View.GONE);

            String urlAvatar = fromUser.getAvatar();
            // Clearing the image and showing the default background first keeps a recycled row
            // from showing the previous sender's avatar while the new one loads.
            holder.avatarView.setImageDrawable(null);
            holder.avatarView.setBackgroundResource(R.drawable.login_ic_hp_nor);
            ImageLoader.getInstance().displayImage(urlAvatar, holder.avatarView);

            holder.nickView.setText(fromUser.getNick());
            switch (fromUser.getRole()) {
                case 300:
                    holder.roleView.setText(R.string.kroom_vip);
                    holder.roleView.setVisibility(View.VISIBLE);
                    break;
                case 400:
                    holder.roleView.setText(R.string.kroom_admin);
                    holder.roleView.setVisibility(View.VISIBLE);
                    break;
                case 500:
                    holder.roleView.setText(R.string.kroom_owner);
                    holder.roleView.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.roleView.setVisibility(View.GONE);
                    break;
            }



            if (subType == 0) {
                // With a recipient nick the text becomes the reply_to_who prefix in orange, a
                // space, then the emoji-converted body in gray. Otherwise the body is shown alone
                // in black.
                if(toUser != null && !TextUtils.isEmpty(toUser.getNick())){
                    String replyTo = String.format(HSingApplication.getInstance().getString(R.string.reply_to_who), toUser.getNick());
                    SpannableStringBuilder content = new SpannableStringBuilder();

                    content.append(replyTo);
                    // Example: if the formatted prefix is 8 characters, orange covers 0 to 8, the
                    // space sits at index 8, and gray runs from 9 to the end of the body.
                    int preLen = content.length();
                    content.setSpan(orangeColorSpan, 0, preLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    content.append(" ");
                    content.append(EmojiUtils.replaceSmileys(context, msgItem.getContent(), 18));
                    content.setSpan(grayColorSpan, preLen + 1, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.contentView.setText(content);
                }else{
                    holder.contentView.setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.black));
                    holder.contentView.setText(EmojiUtils.replaceSmileys(HSingApplication.getInstance(),msgItem.getContent(),18));
                }
            }

        } else if (subType == 2) {
            holder.roleView.setVisibility(View.GONE);
            holder.avatarView.setImageResource(R.drawable.kroom_msg_notice);
            holder.nickView.setText(R.string.kroom_notice);
            String content =msgItem.getContent();
            // Collapses runs of line breaks. A carriage return followed by two or more line feeds
            // becomes one CRLF, then repeated carriage returns and repeated line feeds each shrink
            // to one, so three line feeds in a row become a single line feed.
            content = content.replaceAll("\r\n{2,}","\r\n");
            content = content.replaceAll("\r{2,}","\r");
            content = content.replaceAll("\n{2,}","\n");
            holder.contentView.setText(
                    EmojiUtils.replaceSmileys(HSingApplication.getInstance(), content, 18));

            // Notice rows use the bg_actionbar color for their text, while chat rows are colored
            // in the branch above.
            holder.contentView.setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.bg_actionbar));


        } else if (subType == 1) {
            // Role codes 2000, 400 and 300 pick the kroom_set_who_to_mute_s,
            // kroom_set_who_to_manager_s and kroom_set_who_to_vip_s texts, each filled with
            // toUser's nick. toUser must be non-null for these items.
            switch (toUser.getRole()) {
                case 2000:
                    holder.notifyView.setText(String.format(HSingApplication.getInstance().getString(R.string.kroom_set_who_to_mute_s), toUser.getNick()));
                    break;
                case 400:
                    holder.notifyView.setText(String.format(HSingApplication.getInstance().getString(R.string.kroom_set_who_to_manager_s), toUser.getNick()));
                    break;
                case 300:
                    holder.notifyView.setText(String.format(HSingApplication.getInstance().getString(R.string.kroom_set_who_to_vip_s), toUser.getNick()));
                    break;
            }
        } else if (subType == 3) {
            // Song-order notices format the sender's name, not the nick, followed by the message
            // content as the second argument.
            holder.notifyView.setText(String.format(HSingApplication.getInstance().getString(R.string.kroom_i_order_song_s), msgItem.getFromUser().getName(), msgItem.getContent()));
        }

        return convertView;
    }

    /**
     * Chat and notice rows fill the first four fields, notify rows fill only notifyView, and
     * spacer rows fill none.
     */
    public class MsgViewHolder {
        RoundImageView avatarView;
        TextView nickView;
        TextView roleView;
        TextView contentView;
        TextView notifyView;

    }

}
