/*
 * Fills a list of clan notices. getView inflates or recycles a row, keeps its child views in a
 * ClanMsgViewHolder stored as the row tag, and sets the answer area from mSubType. bindItem then
 * fills the avatar, time, title and action. The avatar, agree and reject views carry the row
 * position as their tag and share this adapter as click listener, so onClick reports each tap as
 * the view id plus that position.
 */
package com.quavovo.hsing.ui.session;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.listener.OnIntPairListener;
import com.quavovo.hsing.model.ClanMsgItem;
import com.quavovo.hsing.utils.DateFormatUtils;
import com.quavovo.hsing.views.RoundImageView;

import java.util.ArrayList;

public class ClanMsgAdapter extends BaseAdapter implements View.OnClickListener {
   /**
    * Kept by reference, so the owner's changes show after notifyDataSetChanged; getCount and
    * getItem treat null as an empty list.
    */
   private ArrayList<ClanMsgItem> items;
   private Context context;
   private OnIntPairListener clickListener;

   public ClanMsgAdapter(Context context, ArrayList<ClanMsgItem> items,
         OnIntPairListener clickListener) {
      this.context = context;
      this.items = items;
      this.clickListener = clickListener;
   }

   @Override
   public int getCount() {
      return items != null ? items.size() : 0;
   }

   @Override
   public Object getItem(int pos) {
      // Returns null instead of throwing when the list is null or pos is past the end, e.g. pos 2
      // with two items.
      return items != null && items.size() > pos ? items.get(pos) : null;
   }

   @Override
   public long getItemId(int pos) {
      return pos;
   }

   @Override
   public View getView(int pos, View convertView, ViewGroup parent) {
      ClanMsgViewHolder holder;
      // Only a new row is inflated and has its views looked up; a recycled row gets its holder
      // back from its tag.
      if (convertView == null) {
         holder = new ClanMsgViewHolder();
         convertView = LayoutInflater.from(context).inflate(R.layout.session_clan_item, null);
         holder.avatarView = (RoundImageView) convertView.findViewById(R.id.msg_list_item_portrait);
         holder.titleView = (TextView) convertView.findViewById(R.id.msg_list_item_title);
         holder.actionView = (TextView) convertView.findViewById(R.id.msg_list_item_action);
         holder.timeView = (TextView) convertView.findViewById(R.id.msg_list_item_time);
         holder.dividerLine = convertView.findViewById(R.id.msg_list_item_line1);
         holder.answerLayout = (RelativeLayout) convertView.findViewById(R.id.msg_list_item_answer_layout);
         holder.agreeButton = (TextView) convertView.findViewById(R.id.msg_list_item_answer_agree_btn);
         holder.rejectButton = (TextView) convertView.findViewById(R.id.msg_list_item_answer_reject_btn);
         holder.resultView = (TextView) convertView.findViewById(R.id.msg_list_item_answer_result);
         convertView.setTag(holder);
      } else {
         holder = (ClanMsgViewHolder) convertView.getTag();
      }

      // No check here: getCount is 0 for a null list, so the positions asked for stay below the
      // list size.
      ClanMsgItem item = items.get(pos);

      // Both branches set each visibility they touch, since a recycled row may come from an item
      // of the other kind.
      switch (item.mSubType) {
      case 1: // apply
         holder.dividerLine.setVisibility(View.VISIBLE);
         holder.answerLayout.setVisibility(View.VISIBLE);
         // An item that already has an answer shows its answer text in place of the two buttons.
         if (item.mAnswer != null) {
            holder.agreeButton.setVisibility(View.GONE);
            holder.rejectButton.setVisibility(View.GONE);
            holder.resultView.setVisibility(View.VISIBLE);
            holder.resultView.setText(item.mAnswer);
         } else {
            holder.agreeButton.setVisibility(View.VISIBLE);
            holder.rejectButton.setVisibility(View.VISIBLE);
            holder.resultView.setVisibility(View.GONE);
            holder.agreeButton.setOnClickListener(this);
            // onClick reads this position back, and the view id tells agree from reject.
            holder.agreeButton.setTag(pos);
            holder.rejectButton.setOnClickListener(this);
            holder.rejectButton.setTag(pos);
         }
         break;
      default:
         holder.dividerLine.setVisibility(View.GONE);
         holder.answerLayout.setVisibility(View.GONE);
         break;
      }
      bindItem(holder, item, pos);
      return convertView;
   }

   private void bindItem(ClanMsgViewHolder holder, ClanMsgItem item, int pos) {
      ImageLoader.getInstance().displayImage(item.mHeadImg,
            holder.avatarView, HSingApplication.loginOptions);
      holder.timeView.setText(DateFormatUtils.formatChatTime(context, item.mTime));
      // Avatar taps are reported the same way as the buttons: the avatar's view id plus the row
      // position.
      holder.avatarView.setOnClickListener(this);
      holder.avatarView.setTag(pos);
      // Subtypes 1 and 2 title the row with the member name and put two spaces and the clan name
      // after the action string; 3 to 8 use the clan name and a fixed action string; other
      // subtypes leave the title and action text as they were.
      switch (item.mSubType) {
      case 1: // apply
         holder.titleView.setText(item.mName);
         holder.actionView.setText(context.getString(R.string.clan_apply_for)
               + "  " + item.mClanName);
         break;
      case 2: // quit
         holder.titleView.setText(item.mName);
         holder.actionView.setText(context.getString(R.string.clan_quit) + "  "
               + item.mClanName);
         break;
      case 3: // dismiss
         holder.titleView.setText(item.mClanName);
         holder.actionView.setText(context.getString(R.string.clan_dissolve));
         break;
      case 4: // upgrade
         holder.titleView.setText(item.mClanName);
         holder.actionView.setText(context.getString(R.string.clan_upgrade));
         break;
      case 5: // Demotion
         holder.titleView.setText(item.mClanName);
         holder.actionView.setText(context.getString(R.string.clan_demotion));
         break;
      case 6: // rejected
         holder.titleView.setText(item.mClanName);
         holder.actionView.setText(context.getString(R.string.clan_rejected));
         break;
      case 7: // accepted
         holder.titleView.setText(item.mClanName);
         holder.actionView.setText(context.getString(R.string.clan_accepted));
         break;
      case 8: // remove
         holder.titleView.setText(item.mClanName);
         holder.actionView.setText(context.getString(R.string.clan_remove));
         break;
      default:
         break;
      }
   }

   @Override
   public void onClick(View v) {
      // Taps are dropped when there is no listener; the cast expects the Integer position set in
      // getView or bindItem.
      if (clickListener != null) {
         clickListener.onIntPair(v.getId(), (Integer) v.getTag());
      }
   }

   /**
    * Holds one row's child views so that rebinding a recycled row needs no lookups.
    */
   final class ClanMsgViewHolder {
      RoundImageView avatarView;
      TextView titleView;
      TextView actionView;
      TextView timeView;
      View dividerLine;
      RelativeLayout answerLayout;
      TextView agreeButton;
      TextView rejectButton;
      TextView resultView;
   }
}
