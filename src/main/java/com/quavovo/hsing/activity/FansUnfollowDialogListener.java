/*
 * Confirms unfollowing a user picked from the fans list and starts the unfollow asynchronously.
 */
package com.quavovo.hsing.activity;

import com.quavovo.hsing.dialog.DialogHelper.DialogClickListener;
import com.quavovo.hsing.model.FocusUser;
import com.quavovo.hsing.utils.FriendManager;
import com.quavovo.hsing.views.ConfirmDialog2;

class FansUnfollowDialogListener implements DialogClickListener {
	final FansListActivity activity;
	FansUnfollowDialogListener(FansListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(ConfirmDialog2 dialog, int which) {
		dialog.cancel();
		// clickedPosition must still index displayedUsers, or get throws.
		FocusUser user = activity.displayedUsers.get(activity.clickedPosition);
		// queryType 2 tags the request with 3201 and any other type with 3202. The list position
		// travels with it so the reply can be matched to a row.
		if(activity.queryType == 2) {
			FriendManager.getInstance().unfocusAsync(
					user.mUid,
					3201,
					activity.clickedPosition);
		} else {
			FriendManager.getInstance().unfocusAsync(
					user.mUid,
					3202,
					activity.clickedPosition);
		}
	}
}
