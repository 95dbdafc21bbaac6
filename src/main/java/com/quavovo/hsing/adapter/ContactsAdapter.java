/*
 * Shows a mixed list of section headings, Fb friends and phone contacts, choosing each row layout
 * from the ContactsUser type field. Binding fills each row and tags its clickable views with the
 * adapter position, but only when the matching listener is already set. All those views route to
 * this adapter's single onClick, which dispatches by view id to the follow action, the invite
 * action or the whole-row listener. Rows bound before a listener is set get no handler until they
 * are bound again.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.ContactsUser;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.views.DrawableCenterTextView;
import com.quavovo.hsing.views.RoundImageView;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<ContactsUser> contacts;
	private ItemClickListener itemClickListener;
	private FbFriendActionListener fbFriendActionListener;
	private ContactActionListener contactActionListener;

	public ContactsAdapter(ArrayList<ContactsUser> contacts) {
		// Inflation and resources come from the application context, so the adapter keeps no
		// reference to an activity.
		this.context = HSingApplication.getInstance();
		this.inflater = LayoutInflater.from(context);
		this.contacts = contacts;
	}

	@Override
	public int getItemViewType(int position) {
		// The data's type field is used directly as the view type: 1 is a section, 2 an Fb friend
		// and 3 a contact.
		return contacts.get(position).type;
	}

	@Override
	public int getItemCount() {
		return contacts.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		View view;
		// Only types 1, 2 and 3 produce a holder; each is paired with the layout whose ids its
		// holder looks up.
		switch (viewType) {
			case 1:
				view = inflater.inflate(R.layout.section, parent, false);
				viewHolder = new SectionViewHolder(view);
				break;
			case 2:
				view = inflater.inflate(R.layout.fb_friend_item, parent, false);
				viewHolder = new FbFriendViewHolder(view);
				break;
			case 3:
				view = inflater.inflate(R.layout.list_item_contacts, parent, false);
				viewHolder = new ContactViewHolder(view);
				break;
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ContactsUser user = this.contacts.get(position);
		// The type is read again from the data, so each cast below matches the holder
		// onCreateViewHolder built for that type.
		switch (getItemViewType(position)){
			case 1:
				SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
				sectionViewHolder.sectionText.setText(user.section);
				sectionViewHolder.itemView.setClickable(false);
				break;
			case 2:
				FbFriendViewHolder fbViewHolder = (FbFriendViewHolder) holder;
				if (user.userInfo != null) {//如果此Fb好友有本应用的账号，则显示Fb好友
					bindFbFriend(fbViewHolder, user, position);
				} else {//如果没有此Fb好友的本应用账号则显示空布局
					bindEmptyFbFriend(fbViewHolder);
				}
				break;
			case 3:
				ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
				contactViewHolder.nameText.setText(user.name);
				if(contactActionListener != null){
					// The position tag is what onClick reads back to report which contact was hit.
					contactViewHolder.actionText.setTag(position);
					contactViewHolder.actionText.setOnClickListener(this);
				}
				contactViewHolder.itemView.setClickable(false);
				break;
		}
	}

	/**
	 * 绑定数据与视图
	 */
	private void bindFbFriend(FbFriendViewHolder viewHolder, ContactsUser user, int position) {
		UserInfo info = user.userInfo;
		viewHolder.nameText.setNickText(info.nick, info.isVip());//设置昵称
		Drawable sex;
		if (info.sex == 0) {//男生
			sex = context.getResources().getDrawable(R.drawable.ic_man_42);
		} else {//女生，默认都显示女生
			sex = context.getResources().getDrawable(R.drawable.ic_woman_42);
		}
		// Compound drawables need explicit bounds before setCompoundDrawables; here 14dp square is
		// converted to pixels.
		sex.setBounds(0,0,DensityUtils.dpToPxLegacy(HSingApplication.getInstance(),14), DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 14));
		viewHolder.nameText.setCompoundDrawables(null, null, sex, null);//设置性别
		viewHolder.nameText.setCompoundDrawablePadding(DensityUtils.dpToPxLegacy(context, 4));
		//设置FB昵称
		viewHolder.fbNameText.setText(context.getString(R.string.fb_friend) + user.name);

		//刚进来默认显示可见
		viewHolder.actionText.setVisibility(View.VISIBLE);

		// Both branches reset gravity, drawable, text, background and colour, so a recycled row
		// keeps nothing from the other follow state.
		if (user.isFocus) {
			//已关注状态文字在右端灰色线框背景的居中位置
			viewHolder.actionText.setGravity(Gravity.CENTER);
			viewHolder.actionText.setCompoundDrawables(null, null, null, null);
			viewHolder.actionText.setText(R.string.already_focus);
			viewHolder.actionText.setBackgroundResource(R.drawable.shape_gray_stroke_4dp);
			viewHolder.actionText.setTextColor(context.getResources().getColor(R.color.gray));
		} else {
			//加关注状态
			viewHolder.actionText.setGravity(Gravity.CENTER_VERTICAL);
			Drawable drawable = HSingApplication.getInstance().getResources().getDrawable(R.drawable.add_focus_white);
			// The add-follow icon gets an 11.67dp square bound, converted with the same helper as
			// the sex icon.
			drawable.setBounds(new Rect(0,0, DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 11.67f), DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 11.67f)));
			viewHolder.actionText.setCompoundDrawables(drawable,null,null,null);
			viewHolder.actionText.setCompoundDrawablePadding(DensityUtils.dpToPxLegacy(HSingApplication.getInstance(), 4));
			viewHolder.actionText.setText(R.string.add_focus);
			viewHolder.actionText.setBackgroundResource(R.drawable.selector_orange_click_btn);
			viewHolder.actionText.setTextColor(context.getResources().getColor(R.color.pure_white));
		}

		// The avatar is loaded asynchronously by Universal Image Loader, using the app's shared
		// display options.
		ImageLoader.getInstance().displayImage(info.headImg, viewHolder.headImage, HSingApplication.loginOptions);

		// A whole-row click lands in onClick's default branch, because the tag holds the position
		// for the item listener.
		if (itemClickListener != null) {
			viewHolder.itemView.setTag(position);
			viewHolder.itemView.setOnClickListener(this);
		}
		if (fbFriendActionListener != null) {
			viewHolder.actionText.setTag(position);
			viewHolder.actionText.setOnClickListener(this);
		}
	}

	/**
	 * 如果此Fb好友没有注册本应用，则显示空布局
	 */
	private void bindEmptyFbFriend(FbFriendViewHolder viewHolder) {
		// Resets a recycled holder, so no earlier friend's avatar, names or follow button stay
		// visible on the placeholder.
		viewHolder.headImage.setImageResource(R.drawable.ic_no_back);
		viewHolder.nameText.setText("");
		viewHolder.fbNameText.setText("");
		viewHolder.actionText.setVisibility(View.GONE);
		viewHolder.itemView.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		// Each view wired to this handler carries an Integer position tag from binding; the cast
		// depends on that tag being set.
		int position = (int) v.getTag();
		// The two action ids pick the follow or invite listener; any other id is treated as a
		// whole-row click.
		switch (v.getId()) {
			case R.id.fb_friend_item_action_tv://FB好友中间关注动作
				if(fbFriendActionListener != null){
					fbFriendActionListener.onFbFriendAction(v, position);
				}
				break;
			case R.id.list_item_contacts_action_tv://通讯录好友邀请动作
				if(contactActionListener != null){
					contactActionListener.onContactAction(v, position);
				}
				break;
			default://FB好友、通讯录好友整个条目点击
				if(itemClickListener != null){
					itemClickListener.onItemClick(v, position);
				}
				break;

		}

	}

	public void setItemClickListener(ItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setFbFriendActionListener(FbFriendActionListener listener) {
		fbFriendActionListener = listener;
	}

	public void setContactActionListener(ContactActionListener listener){
		contactActionListener = listener;
	}


	public static class SectionViewHolder extends RecyclerView.ViewHolder {
		TextView sectionText;

		public SectionViewHolder(View itemView) {
			super(itemView);
			sectionText = (TextView) itemView.findViewById(R.id.section_tv);
		}
	}

	private class FbFriendViewHolder extends RecyclerView.ViewHolder {
		RoundImageView headImage;
		UserNickTextView nameText;
		TextView fbNameText;
		/**
		 * Found by the id that onClick matches for the follow action.
		 */
		DrawableCenterTextView actionText;

		public FbFriendViewHolder(View itemView) {
			super(itemView);
			headImage = (RoundImageView) itemView.findViewById(R.id.fb_friend_item_head);
			nameText = (UserNickTextView) itemView.findViewById(R.id.fb_friend_item_name);
			fbNameText = (TextView) itemView.findViewById(R.id.fb_friend_fbname_tv);
			actionText = (DrawableCenterTextView) itemView.findViewById(R.id.fb_friend_item_action_tv);
		}
	}

	static class ContactViewHolder extends RecyclerView.ViewHolder {
		TextView nameText;
		/**
		 * Found by the id that onClick matches for the invite action.
		 */
		TextView actionText;

		public ContactViewHolder(View itemView) {
			super(itemView);
			nameText = (TextView) itemView.findViewById(R.id.list_item_contacts_name_tv);
			actionText = (TextView) itemView.findViewById(R.id.list_item_contacts_action_tv);
		}
	}

	/**
	 * The position passed is the adapter position stored as the clicked view's tag when the row
	 * was bound.
	 */
	public interface ItemClickListener{
		void onItemClick(View view, int position);
	}

	public interface FbFriendActionListener{
		void onFbFriendAction(View view, int position);
	}

	public interface ContactActionListener{
		void onContactAction(View view, int position);
	}

}
