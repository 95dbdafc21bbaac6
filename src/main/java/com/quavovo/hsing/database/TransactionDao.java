/*
 * Stores purchase transactions in the MY_TRANSACTION table of the per-user database and reads back
 * the ones not yet settled. A row enters through insert with COMPLETE_STATUS and TRADE_ID both set
 * to -1. updateStatus settles it by its order id, and getUnfinished returns it until its status
 * becomes 0 or 1.
 */
package com.quavovo.hsing.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavovo.hsing.model.TransactionInfo;

import java.util.ArrayList;

public class TransactionDao {

    /**
     * Shared instance handed out by getInstance; release clears it, so the next getInstance call
     * builds a new one over the user database DbHelperManager then returns.
     */
    private static TransactionDao instance;

    private SQLiteDatabase database;

    public static TransactionDao getInstance(Context context) {
        if (instance == null) {
            synchronized (TransactionDao.class) {
                if (instance == null) instance = new TransactionDao(context);
            }
        }
        return instance;
    }

    public TransactionDao(Context context) {
        this.database = DbHelperManager.getInstance(context).getUserDb();
    }

    public void release() {
        instance = null;
    }

    /**
     * Returns the new row id, or -1 if SQLiteDatabase.insert fails.
     */
    public long insert(TransactionInfo info) {
        ContentValues values = toContentValues(info);
        return database.insert("MY_TRANSACTION", null, values);
    }

    /**
     * Matches rows whose TRANSACTION_ID equals orderId and returns how many rows changed, so 0
     * means no stored transaction has that order id.
     */
    public int updateStatus(int completeStatus, int tradeId, String orderId) {
        ContentValues values = new ContentValues();
        values.put("COMPLETE_STATUS", completeStatus);
        values.put("TRADE_ID", tradeId);
        return database.update("MY_TRANSACTION", values, "TRANSACTION_ID=?", new String[]{orderId});
    }

    public ArrayList<TransactionInfo> getUnfinished() {
        ArrayList<TransactionInfo> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Statuses 0 and 1 count as finished; a freshly inserted row with -1, or any other
            // value such as 2, is returned. Rows with a NULL status fail both comparisons in SQL
            // and are left out.
            cursor = database.query("MY_TRANSACTION", null, "COMPLETE_STATUS !=? AND COMPLETE_STATUS !=?",
                    new String[]{"0", "1"}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    TransactionInfo item = fromCursor(cursor);
                    if (item != null)
                        items.add(item);
                }
                cursor.close();
            }
        } catch (Exception e) {
            // A failure mid-read is swallowed, so the caller gets the items read so far, possibly
            // an empty list, never null.
            if (cursor != null && !cursor.isClosed()) cursor.close();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return items;
    }

    private ContentValues toContentValues(TransactionInfo info) {
        ContentValues values = new ContentValues();
        values.put("TRANSACTION_ID", info.getOrderId());
        values.put("PRODUCT_ID", info.getProductId());
        values.put("SIGNATURE_DATA", info.getSingnatureData());
        values.put("SIGNATURE", info.getSignature());
        // Status and trade id are always stored as -1 here, whatever the info object holds, which
        // marks the row unfinished for getUnfinished.
        values.put("COMPLETE_STATUS", -1);
        values.put("TRADE_ID", -1);
        values.put("PURCHASE_TIME", info.getPurchaseTime());
        return values;
    }

    private TransactionInfo fromCursor(Cursor cursor) {
        // Returns null for a closed cursor; getUnfinished skips such nulls.
        if (cursor.isClosed()) return null;
        String orderId = cursor.getString(cursor.getColumnIndex("TRANSACTION_ID"));
        String productId = cursor.getString(cursor.getColumnIndex("PRODUCT_ID"));
        String singnatureData = cursor.getString(cursor.getColumnIndex("SIGNATURE_DATA"));
        String singnature = cursor.getString(cursor.getColumnIndex("SIGNATURE"));
        int completeStatus = cursor.getInt(cursor.getColumnIndex("COMPLETE_STATUS"));
        int tradeId = cursor.getInt(cursor.getColumnIndex("TRADE_ID"));
        String purchaseTime = cursor.getString(cursor.getColumnIndex("PURCHASE_TIME"));
        TransactionInfo info = new TransactionInfo();
        info.setOrderId(orderId);
        info.setProductId(productId);
        info.setSingnatureData(singnatureData);
        info.setSignature(singnature);
        info.setCompleteStatus(completeStatus);
        info.setTradeId(tradeId);
        info.setPurchaseTime(purchaseTime);

        return info;
    }

}
