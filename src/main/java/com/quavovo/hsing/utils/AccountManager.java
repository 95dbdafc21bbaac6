/*
 * Stores account records through the AccountDbHelper singleton, inserting or updating by uid, and
 * clears stored passwords. The Context passed in is used only to reach that helper.
 */
package com.quavovo.hsing.utils;

import android.content.Context;

import com.quavovo.hsing.database.AccountDbHelper;
import com.quavovo.hsing.model.GTAccount;

public class AccountManager {

    private final String TAG = "AccountManager";
    private Context context ;

    public AccountManager(Context context){
        this.context = context;
    }
    /**
     * Insert or update keyed on account.id: when the lookup returns null the account is inserted,
     * otherwise the existing row is updated. A null account is ignored.
     */
    public void saveAccount(GTAccount account){
        if(account != null){
            AppLog.info(TAG,"to db account "+account.toString());
            if(AccountDbHelper.getInstance(context).getAccountByUid(account.id) == null){
                long flag =  AccountDbHelper.getInstance(context).addAccount(account);
                AppLog.info(TAG, "insert account. newline " + flag);
            }else{
                int count = AccountDbHelper.getInstance(context).updateAccount(account);
                AppLog.info(TAG, "update account. count " + count);
            }

        }

    }

    /**
     * Returns the row count the helper reports, or 0 when the helper is null. Success is logged
     * only when that count is positive.
     */
    public int clearPassword(int uidInt) {
        int count = 0;
        AppLog.info(TAG, "try to clear password uid " + uidInt);
        AccountDbHelper helper = AccountDbHelper.getInstance(context);
        if (helper != null) {
            count = helper.clearPassword(uidInt);
            if (count > 0) {
                AppLog.info(TAG, "clear password succeed uid " + uidInt);
            }
        }
        return count;
    }

}
