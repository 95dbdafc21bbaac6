/*
 * Builds three centered two-button confirm dialogs: buy an accompaniment for coins, not enough
 * coins, and not enough tickets. Each dialog pairs a cancel handler on the negative button with a
 * positive handler that carries what it needs, such as the context and song identifiers. None of
 * the methods shows the dialog; callers must show the returned instance.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.view.Gravity;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;

public class DialogFactory
{
    public static ConfirmDialog createBuyAccompanyDialog(Context context, int coin,
                                                         int singType, int originId, int audioType, int songId)
    {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setGravity(Gravity.CENTER);
        // The message text comes from the application-wide resources, formatted with the coin
        // count. The button labels come from the passed context.
        dialog.setMessage(String.format(
                HSingApplication.getInstance().getString(R.string.buy_accompany_coin_sure), coin));
        dialog.setNegativeButton(context.getString(R.string.cancel), new CancelAction());
        dialog.setPositiveButton(context.getString(R.string.confirm),
                new BuyAccompanyConfirmAction(context, originId, singType, audioType, songId));
        return dialog;
    }

    public static ConfirmDialog createBuyCoinDialog(Context context)
    {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setGravity(Gravity.CENTER);
        dialog.setMessage(R.string.buy_coin_not_enough);
        dialog.setNegativeButton(context.getString(R.string.cancel), new CancelNotEnoughAction());
        // The positive button opens the wallet screen through GoToPayAction.
        dialog.setPositiveButton(context.getString(R.string.go_to_pay), new GoToPayAction(context));
        return dialog;
    }

    public static ConfirmDialog createBuyTicketDialog(Context context)
    {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setGravity(Gravity.CENTER);
        dialog.setMessage(R.string.buy_ticket_not_enough);
        dialog.setNegativeButton(context.getString(R.string.cancel), new CancelTicketAction());
        // The positive button opens the VIP membership web page through JoinVipAction.
        dialog.setPositiveButton(context.getString(R.string.join_vip), new JoinVipAction(context));
        return dialog;
    }
}
