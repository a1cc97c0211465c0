/*
 * Records which messages a user has read as MsgItemsStatus rows in the local database, keyed by
 * both the message id and the user id.
 */
package com.bratelio.merchantandroidclient.provider;

import android.util.Log;

import com.bratelio.merchantandroidclient.core.Database;
import com.bratelio.merchantandroidclient.entity.MsgItemsStatus;

import java.util.List;

public class MsgReadStatusChecker {
    public static final String TAG = MsgReadStatusChecker.class.getSimpleName();

    /**
     * Returns true when at least one row matches both ids. A null or empty result, or any
     * exception from the query, gives false.
     */
    public static boolean isReaded(String msgId, String userId) {
        try {
            Log.d(TAG, "msgid ======" + msgId + " useId====" + userId);
            List<MsgItemsStatus> ret = Database.get().findAllByWhere(MsgItemsStatus.class, "msgid='" + escapeSql(msgId) + "' and userId='" + escapeSql(userId) + "'");
            if (ret == null || ret.size() <= 0) {
                return false;
            }
            Log.d(TAG, "ret.size ====" + ret.size());
            return true;
        } catch (Exception e) {
            Log.i("SQL语句报错", "，重创数据库");
            return false;
        }
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        // A null value becomes the text null through String.valueOf. For example, O'Brien becomes
        // O''Brien.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Saves a row only when isReaded finds none, so repeated calls leave a single row. isReaded
     * checks only that a row exists, so the false readed flag stored here does not change its
     * answer.
     */
    public static void markReaded(String msgId, String userId) {
        if (isReaded(msgId,userId) == false) {
            MsgItemsStatus msgItemStatus = new MsgItemsStatus();
            msgItemStatus.setMsgid(msgId);
            msgItemStatus.setUserId(userId);
            msgItemStatus.setReaded(false);
            Database.get().save(msgItemStatus);
        }
    }

}
