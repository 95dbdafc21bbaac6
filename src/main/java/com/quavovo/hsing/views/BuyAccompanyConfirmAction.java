/*
 * Positive-button handler for the buy-accompaniment confirmation. It holds the song identifiers
 * captured when the dialog was built. On click, it shows a loading dialog, asks
 * ListenHistoryManager to buy the music, then cancels the dialog.
 */
package com.quavovo.hsing.views;

import android.content.Context;

import com.km.kmusic.R;
import com.quavovo.hsing.dialog.DialogHelper;
import com.quavovo.hsing.utils.ListenHistoryManager;

final class BuyAccompanyConfirmAction implements DialogHelper.DialogClickListener
{
    final int originId;
    final int singType;
    final int audioType;
    final int songId;
    final Context context;

    BuyAccompanyConfirmAction(Context context, int originId, int singType, int audioType, int songId)
    {
        this.context = context;
        this.originId = originId;
        this.singType = singType;
        this.audioType = audioType;
        this.songId = songId;

    }

    @Override
    public void onClick(ConfirmDialog2 dialog, int button)
    {
        // The loading dialog is shown before the purchase call and is not dismissed by this
        // handler.
        LoadingDialog2.show(context, R.string.loading);
        ListenHistoryManager.getInstance().buyMusic(originId, singType, audioType, songId);
        dialog.cancel();
    }
}
