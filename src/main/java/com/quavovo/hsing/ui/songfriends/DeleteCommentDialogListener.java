/*
 * Confirm-dialog callback bound to a single comment: on any button press it cancels the dialog and
 * then asks the activity to delete that comment.
 */
package com.quavovo.hsing.ui.songfriends;

import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.model.FriendsSongCommentItem;
import com.quavovo.hsing.views.ConfirmDialog2;

class DeleteCommentDialogListener implements DialogHelper.DialogClickListener {
    final FriendsSongActivity activity;
    final FriendsSongCommentItem comment;

    DeleteCommentDialogListener(FriendsSongActivity activity,
                                FriendsSongCommentItem comment) {
        this.activity = activity;
        this.comment = comment;
    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int button) {
        // The dialog is closed before the delete request starts.
        dialog.cancel();
        activity.deleteComment(comment);
    }
}
