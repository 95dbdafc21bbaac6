package com.quavovo.hsing.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.km.kmusic.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.UserItem;
import com.quavovo.hsing.utils.DensityUtils;

import java.util.List;

/**
 * One row of user avatars, at the left or right of its parent. When removable, tapping an avatar
 * takes that user out of the list and tells the adapter showing the same list.
 */
public class AvatarListView extends LinearLayout {

	public enum Alignment {
		LEFT, RIGHT
	}

	private final List<UserItem> users;
	private final RecyclerView.Adapter<?> adapter;

	/**
	 * round draws each avatar as a circle; the four margins are around every avatar, in pixels.
	 */
	public AvatarListView(Context context, List<UserItem> users, RecyclerView.Adapter<?> adapter,
			boolean round, boolean removable, Alignment alignment, int marginLeft, int marginRight,
			int marginTop, int marginBottom) {
		super(context);
		this.users = users;
		this.adapter = adapter;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL | (alignment == Alignment.RIGHT ? Gravity.RIGHT : Gravity.LEFT));
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		if (users == null) {
			return;
		}
		int size = DensityUtils.dpToPxLegacy(context, 32);
		for (UserItem user : users) {
			ImageView avatar = round ? new RoundImageView(context) : new ImageView(context);
			avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LayoutParams params = new LayoutParams(size, size);
			params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
			String url = user.mUserInfo == null ? null : user.mUserInfo.headImg;
			if (url == null || url.length() == 0) {
				avatar.setImageResource(R.drawable.login_ic_hp_nor);
			} else {
				ImageLoader.getInstance().displayImage(url, avatar, HSingApplication.loginOptions);
			}
			if (removable) {
				avatar.setTag(user);
				avatar.setOnClickListener(new RemoveClickListener());
			}
			addView(avatar, params);
		}
	}

	private class RemoveClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			users.remove(v.getTag());
			removeView(v);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
