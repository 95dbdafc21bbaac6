/*
 * Lets the user pick friends to invite to a chorus and shows them as a row of avatars. The next
 * button opens InviteFriendChorusActivity with request code 17 and passes along any friends
 * already chosen. A successful result replaces the stored list and rebuilds the avatar row inside
 * the invite entry layout.
 */
package com.quavovo.hsing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.km.kmusic.R;
import com.quavovo.hsing.model.UserItem;
import com.quavovo.hsing.utils.DensityUtils;
import com.quavovo.hsing.utils.ToolbarUtils;
import com.quavovo.hsing.views.AvatarListView;

import java.util.ArrayList;

public class PublicChorusActivity extends BasicActivity implements View.OnClickListener {

	private RelativeLayout inviteEntryLayout; //邀请朋友合唱点
	private RelativeLayout nextLayout;//提交合唱按钮
	
	/**
	 * Null until the first successful result; it is sent back out so the picker starts from the
	 * current selection.
	 */
	private ArrayList<UserItem> invitedFriends;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_chorus);
		
		ToolbarUtils.setBackTitleRes(getToolbar(), this, R.string.public_chorus_title, backListener);
		
		initViews();
	}
	
	private void initViews() {
		inviteEntryLayout = (RelativeLayout) findViewById(R.id.public_chorus_entry_invite);
		nextLayout = (RelativeLayout) findViewById(R.id.public_chorus_next_layout);
		nextLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_chorus_next_layout:
			Intent intent = new Intent(this,InviteFriendChorusActivity.class);
			// An empty or absent list is not attached, so the picker receives no prior selection.
			if (invitedFriends != null && invitedFriends.size() > 0) {
				intent.putExtra("invite_friend_list", invitedFriends);
			}
			intent.setAction("action_invite_friend_list");

			startActivityForResult(intent, 17);
			break;
			

		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
			// The old avatar row is removed first, so repeated picks replace the row rather than
			// stacking a new one.
			inviteEntryLayout.removeAllViews();
			invitedFriends = (ArrayList<UserItem>) data.getSerializableExtra("invite_friend_list");
			
			AvatarListView avatarListView = new AvatarListView(this,
					invitedFriends, null, true, false,
					AvatarListView.Alignment.RIGHT,
					DensityUtils.dpToPxLegacy(this, 4.0F),
					DensityUtils.dpToPxLegacy(this, 4.0F), 0, 0);
			inviteEntryLayout.addView(avatarListView);
		}

	}

}
