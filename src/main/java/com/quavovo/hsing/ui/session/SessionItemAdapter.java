package com.quavovo.hsing.ui.session;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.SessionItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.DateFormatUtils;
import com.quavovo.hsing.utils.EmojiUtils;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.RoundImageView;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;

public class SessionItemAdapter extends BaseAdapter {
	
	private ArrayList<SessionItem> sessions;
	private Context context;
	
	public SessionItemAdapter(final Context context, final ArrayList<SessionItem> sessions) {
		this.context = context;
		this.sessions = sessions;
	}
	
	@Override
	public int getCount() {
		return (sessions != null) ? sessions.size() : 0;
	}

	@Override
	public Object getItem(int pos) {
		return (sessions != null && sessions.size() > pos) ? sessions.get(pos) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.msg_list_item,
					parent, false);
			holder.iconView = (RoundImageView) convertView.findViewById(R.id.msg_list_item_icon);
			holder.unreadView = (TextView) convertView.findViewById(R.id.msg_list_item_unread);
			holder.titleView = (UserNickTextView) convertView.findViewById(R.id.msg_list_item_title);
			holder.actionView = (TextView) convertView.findViewById(R.id.msg_list_item_action);
			holder.timeView = (TextView) convertView.findViewById(R.id.msg_list_item_time);
			holder.arrowView = (ImageView) convertView.findViewById(R.id.msg_list_item_arrow);
			holder.lineView = convertView.findViewById(R.id.msg_list_item_line);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final LayoutParams lineLP = (LayoutParams) holder.lineView.getLayoutParams();
		if (pos == sessions.size() - 1) {
			lineLP.addRule(RelativeLayout.ALIGN_LEFT, 0);
			lineLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else {
			lineLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			lineLP.addRule(RelativeLayout.ALIGN_LEFT, R.id.msg_list_item_title);
		}
		
		holder.lineView.setLayoutParams(lineLP);
		
		final SessionItem item = sessions.get(pos);
		switch (item.mType) {
		case 103:
			holder.setTag(String.valueOf(item.mType));
			holder.titleView.setText(R.string.good);
			final LayoutParams goodTitleLP = (LayoutParams) holder.titleView.getLayoutParams();
			goodTitleLP.addRule(RelativeLayout.ALIGN_TOP, 0);
			goodTitleLP.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.titleView.setLayoutParams(goodTitleLP);
			
			final LayoutParams goodUnLP = (LayoutParams) holder.unreadView.getLayoutParams();
			goodUnLP.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
			goodUnLP.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.unreadView.setLayoutParams(goodUnLP);
			
			holder.iconView.setImageResource(R.drawable.good);
			holder.actionView.setVisibility(View.GONE);
			holder.timeView.setVisibility(View.GONE);
			
			if (item.mUnReadCount == 0) {
				holder.arrowView.setVisibility(View.VISIBLE);
			} else {
				holder.arrowView.setVisibility(View.GONE);
			}
			
			break;
			
		case 98:
			holder.setTag(String.valueOf(item.mType));
			holder.titleView.setText(R.string.clan_notice);
			final LayoutParams clanTitleLP = (LayoutParams) holder.titleView.getLayoutParams();
			clanTitleLP.addRule(RelativeLayout.ALIGN_TOP, R.id.msg_list_item_icon);
			holder.titleView.setLayoutParams(clanTitleLP);
			
			final LayoutParams clanUnLP = (LayoutParams) holder.unreadView.getLayoutParams();
			clanUnLP.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.msg_list_item_icon);
			holder.unreadView.setLayoutParams(clanUnLP);
			
			holder.iconView.setImageResource(R.drawable.news_ic_clan);
			holder.arrowView.setVisibility(View.GONE);
			holder.actionView.setVisibility(View.VISIBLE);
			
			holder.actionView.setText(
					EmojiUtils.replaceSmileys(context, item.mBody, 18));
			
			holder.timeView.setVisibility(View.VISIBLE);
			holder.timeView.setText(
					DateFormatUtils.formatListTime(context, item.mTime));
			
			break;
			
		case 99:
			holder.setTag(String.valueOf(item.mType));
			holder.titleView.setText(R.string.say_hi);
			final LayoutParams hiTitleLP = (LayoutParams) holder.titleView.getLayoutParams();
			hiTitleLP.addRule(RelativeLayout.ALIGN_TOP, R.id.msg_list_item_icon);
			holder.titleView.setLayoutParams(hiTitleLP);
			
			final LayoutParams hiUnLP = (LayoutParams) holder.unreadView.getLayoutParams();
			hiUnLP.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.msg_list_item_icon);
			holder.unreadView.setLayoutParams(hiUnLP);
			
			holder.iconView.setImageResource(R.drawable.news_ic_sayhi);
			holder.arrowView.setVisibility(View.GONE);
			holder.actionView.setVisibility(View.VISIBLE);
			
			holder.actionView.setText(
					EmojiUtils.replaceSmileys(context, item.mBody, 18));
			
			holder.timeView.setVisibility(View.VISIBLE);
			holder.timeView.setText(
					DateFormatUtils.formatListTime(context, item.mTime));
			
			break;
			
		case 97:
			holder.setTag(String.valueOf(item.mType));
			holder.titleView.setText(R.string.new_fans);
			final LayoutParams fansTitleLP = (LayoutParams) holder.titleView.getLayoutParams();
			fansTitleLP.addRule(RelativeLayout.ALIGN_TOP, R.id.msg_list_item_icon);
			holder.titleView.setLayoutParams(fansTitleLP);
			
			final LayoutParams fansUnLP = (LayoutParams) holder.unreadView.getLayoutParams();
			fansUnLP.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.msg_list_item_icon);
			holder.unreadView.setLayoutParams(fansUnLP);
			
			holder.iconView.setImageResource(R.drawable.news_ic_fans);
			holder.arrowView.setVisibility(View.GONE);
			holder.actionView.setVisibility(View.VISIBLE);
			
			holder.actionView.setText(item.mName + "  " + item.mBody);
			
			holder.timeView.setVisibility(View.VISIBLE);
			holder.timeView.setText(
					DateFormatUtils.formatListTime(context, item.mTime));
			
			break;
			
		case 101:
			holder.setTag(String.valueOf(item.mType));
			holder.titleView.setText(R.string.comment);
			final LayoutParams commitTitleLP = (LayoutParams) holder.titleView.getLayoutParams();
			commitTitleLP.addRule(RelativeLayout.ALIGN_TOP, 0);
			commitTitleLP.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.titleView.setLayoutParams(commitTitleLP);
			
			final LayoutParams commitUnLP = (LayoutParams) holder.unreadView.getLayoutParams();
			commitUnLP.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
			commitUnLP.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.unreadView.setLayoutParams(commitUnLP);
			
			holder.iconView.setImageResource(R.drawable.news_ic_chat);
			holder.actionView.setVisibility(View.GONE);
			holder.timeView.setVisibility(View.GONE);
			
			if (item.mUnReadCount == 0) {
				holder.arrowView.setVisibility(View.VISIBLE);
			} else {
				holder.arrowView.setVisibility(View.GONE);
			}
			break;
			
		case 102:
			holder.setTag(String.valueOf(item.mType));
			holder.titleView.setText(R.string.gift);
			final LayoutParams giftTitleLP = (LayoutParams) holder.titleView.getLayoutParams();
			giftTitleLP.addRule(RelativeLayout.ALIGN_TOP, 0);
			giftTitleLP.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.titleView.setLayoutParams(giftTitleLP);
			
			final LayoutParams giftUnLP = (LayoutParams) holder.unreadView.getLayoutParams();
			giftUnLP.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
			giftUnLP.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.unreadView.setLayoutParams(giftUnLP);
			
			holder.iconView.setImageResource(R.drawable.news_ic_gift);
			holder.actionView.setVisibility(View.GONE);
			holder.timeView.setVisibility(View.GONE);
			
			if (item.mUnReadCount == 0) {
				holder.arrowView.setVisibility(View.VISIBLE);
			} else {
				holder.arrowView.setVisibility(View.GONE);
			}
			break;
			
		case 96:
			holder.setTag(String.valueOf(item.mType));
			holder.titleView.setText(R.string.chorus_notice);
			final LayoutParams chorusTitleLP = (LayoutParams) holder.titleView.getLayoutParams();
			chorusTitleLP.addRule(RelativeLayout.ALIGN_TOP, R.id.msg_list_item_icon);
			holder.titleView.setLayoutParams(chorusTitleLP);
			
			final LayoutParams chorusUnLP = (LayoutParams) holder.unreadView.getLayoutParams();
			chorusUnLP.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.msg_list_item_icon);
			holder.unreadView.setLayoutParams(chorusUnLP);
			
			holder.iconView.setImageResource(R.drawable.chorus_rank);
			holder.arrowView.setVisibility(View.GONE);
			holder.actionView.setVisibility(View.VISIBLE);
			
			holder.actionView.setText(item.mName + "  " + item.mBody);
			
			holder.timeView.setVisibility(View.VISIBLE);
			holder.timeView.setText(
					DateFormatUtils.formatListTime(context, item.mTime));
			break;
			
		default:
			holder.setTag(String.valueOf(item.mUid));
			holder.titleView.setText(item.mName);
			final LayoutParams titleLP = (LayoutParams) holder.titleView.getLayoutParams();
			titleLP.addRule(RelativeLayout.ALIGN_TOP, R.id.msg_list_item_icon);
			holder.titleView.setLayoutParams(titleLP);
			
			final LayoutParams unreadLP = (LayoutParams) holder.unreadView.getLayoutParams();
			unreadLP.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.msg_list_item_icon);
			holder.unreadView.setLayoutParams(unreadLP);
			
			holder.actionView.setVisibility(View.VISIBLE);
			holder.actionView.setText(
					EmojiUtils.replaceSmileys(context, item.mBody, 18));
			holder.timeView.setVisibility(View.VISIBLE);
			holder.timeView.setText(
					DateFormatUtils.formatListTime(context, item.mTime));
			holder.arrowView.setVisibility(View.GONE);
			
			final UserInfo userInfo = UserInfoManager.getInstance().getUserInfo(
					item.mUid,
					new SessionUserInfoCallback(holder, item),
					null, false, false);
			if (userInfo != null) {
				bindUserInfo(holder, item, userInfo);
			}
			break;
		}
		
		final int unreadCount = item.mUnReadCount;
		if (unreadCount > 0) {
			if (unreadCount > 99) {
				holder.unreadView.setText("99+");
			} else {
				holder.unreadView.setText(String.valueOf(unreadCount));
			}
			
			holder.unreadView.setVisibility(View.VISIBLE);
		} else {
			holder.unreadView.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private void bindUserInfo(final ViewHolder holder, final SessionItem sessionItem, final UserInfo ui) {
		if (ui != null) {
			// comment, gift and like sessions keep their fixed icon and title
			if (sessionItem.mType == 101
					|| sessionItem.mType == 102
					|| sessionItem.mType == 103) {
				if (!String.valueOf(sessionItem.mType).equals(holder.getTag())) {
					return;
				}
			} else {
				// the holder may have been recycled for another session meanwhile
				if (!String.valueOf(sessionItem.mUid).equals(holder.getTag())) {
					return;
				}
				
				ImageLoader.getInstance().displayImage(ui.headImg,
						holder.iconView, HSingApplication.loginOptions);
				holder.titleView.setNickText(ui.nick, ui.isVip());
			}
		}
	}
	
	private final class SessionUserInfoCallback implements UserInfoManager.UserInfoCallback {
		
		private ViewHolder holder;
		private SessionItem sessionItem;
		
		public SessionUserInfoCallback(final ViewHolder holder, final SessionItem sessionItem) {
			this.holder = holder;
			this.sessionItem = sessionItem;
		}

		@Override
		public void onUserInfo(boolean isHttpData, UserInfo ui, Object extra) {
			if (isHttpData) {
				bindUserInfo(holder, sessionItem, ui);
			}
		}
	}
	
	class ViewHolder {
		RoundImageView iconView;
		TextView unreadView;
		UserNickTextView titleView;
		TextView actionView;
		TextView timeView;
		ImageView arrowView;
		View lineView;
		
		private Object tag;
		
		public void setTag(Object tag) {
			this.tag = tag;
		}
		
		public Object getTag() {
			return this.tag;
		}
	}
}
