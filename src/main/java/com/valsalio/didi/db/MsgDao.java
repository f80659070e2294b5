/*
 * Writes messages into two per-user SQLite tables with the same columns. One is keyed by reqId and
 * holds every message; the other is keyed by targetId and holds the latest message of each
 * conversation. Each write first runs CREATE TABLE IF NOT EXISTS with the chosen key marked
 * UNIQUE, then inserts with CONFLICT_REPLACE, so a row with the same key is deleted and the new
 * one takes its place. Rows come either from loose arguments, where the caller picks every value,
 * or from a MessageResponse, where the conversation id and read flag are worked out.
 * deleteConversation clears one conversation from both tables.
 */
package com.valsalio.didi.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.model.Conversation;
import com.valsalio.didi.model.MessageResponse;
import com.valsalio.didi.utils.SpUtil;
import com.google.gson.Gson;

import java.util.List;

/**
 * Keeps every message (MessageHistory, one row per reqId) and the last message of every
 * conversation (LastMessage, one row per conversation) of the logged-in user, as they were sent
 * or received. Both rows carry the conversation's id as targetId.
 */
public class MsgDao {
    /**
     * Column that holds toUsers as one JSON text.
     */
    private static final String TO_USERS = "to_users";

    /**
     * One database handle, taken from MyDataBase.open with the application context when MsgDao is
     * created and kept for the object's life.
     */
    private final MyDataBase db = MyDataBase.open(MainApp.getContext());

    /**
     * The user id is read on each call, so after another user logs in the same MsgDao writes to
     * that user's tables.
     */
    private String lastTable() {
        return "last_message" + SpUtil.getUserId();
    }

    private String historyTable() {
        return "message_history" + SpUtil.getUserId();
    }

    /**
     * Saves exactly the given values as the conversation's last message; msgOrder and fromType are
     * not taken and stay 0.
     */
    public boolean saveLastMsg(String reqId, int targetType, long msgId, long fromId, String fromNickName,
                               String fromHeadImg, int msgType, long timestamp, String msgBody, long targetId,
                               List<String> toUsers, String msgHeader, String refMsgBody, int isRead,
                               String targetName, String targetIcon) {
        LastMessage last = new LastMessage();
        fill(last, reqId, targetType, msgId, fromId, fromNickName, fromHeadImg, msgType, timestamp, msgBody,
                targetId, toUsers, msgHeader, refMsgBody, isRead, targetName, targetIcon);
        // Keyed by targetId: saving for conversation 42 replaces 42's previous row whatever its
        // timestamp, so the last call wins.
        return save(lastTable(), DbConstant.targetId, values(last));
    }

    public boolean saveMsg(String reqId, int targetType, long msgId, long fromId, String fromNickName,
                           String fromHeadImg, int msgType, long timestamp, String msgBody, long targetId,
                           List<String> toUsers, String msgHeader, String refMsgBody, int isRead,
                           String targetName, String targetIcon) {
        MessageHistory history = new MessageHistory();
        fill(history, reqId, targetType, msgId, fromId, fromNickName, fromHeadImg, msgType, timestamp, msgBody,
                targetId, toUsers, msgHeader, refMsgBody, isRead, targetName, targetIcon);
        // Keyed by reqId: a new reqId adds a row, and a repeated one replaces the earlier copy.
        return save(historyTable(), DbConstant.reqId, values(history));
    }

    /**
     * A received or confirmed message becomes the last one of its conversation.
     */
    public boolean saveLastMsg(MessageResponse response) {
        LastMessage last = new LastMessage();
        fill(response, last);
        // No unread count or timestamp check is kept here; the row is simply replaced.
        return save(lastTable(), DbConstant.targetId, values(last));
    }

    public boolean saveMsg(MessageResponse response) {
        MessageHistory history = new MessageHistory();
        fill(response, history);
        return save(historyTable(), DbConstant.reqId, values(history));
    }

    /**
     * Erases the conversation's last message and all its messages.
     */
    public void deleteConversation(long targetId) {
        SQLiteDatabase database = db.getDb(true);
        String[] args = {String.valueOf(targetId)};
        // Both tables are created first, so the deletes below work for a user who has never saved
        // a message; SQLite rejects a DELETE on a missing table.
        createTable(database, lastTable(), DbConstant.targetId);
        createTable(database, historyTable(), DbConstant.reqId);
        database.delete(lastTable(), DbConstant.targetId + "=?", args);
        // History rows carry the conversation id as target_id, so this removes every message of
        // the conversation.
        database.delete(historyTable(), DbConstant.targetId + "=?", args);
    }

    private static void fill(MessageHistory row, String reqId, int targetType, long msgId, long fromId,
                             String fromNickName, String fromHeadImg, int msgType, long timestamp, String msgBody,
                             long targetId, List<String> toUsers, String msgHeader, String refMsgBody, int isRead,
                             String targetName, String targetIcon) {
        row.setReqId(reqId);
        row.setTargetType(targetType);
        row.setMsgId(msgId);
        row.setFromId(fromId);
        row.setFromNickName(fromNickName);
        row.setFromHeadImg(fromHeadImg);
        row.setMsgType(msgType);
        row.setTimestamp(timestamp);
        row.setMsgBody(msgBody);
        row.setTargetId(targetId);
        row.setToUsers(toUsers);
        row.setMsgHeader(msgHeader);
        row.setRefMsgBody(refMsgBody);
        row.setIsRead(isRead);
        row.setTargetName(targetName);
        row.setTargetIcon(targetIcon);
    }

    /**
     * Copies a server message; its conversation is the target for group chats and own messages,
     * and the sender otherwise.
     */
    private static void fill(MessageResponse response, MessageHistory row) {
        Gson gson = new Gson();
        boolean group = response.getTargetType() == Conversation.ConversationType.Group.getValue();
        boolean isSelf = String.valueOf(response.getFromId()).equals(SpUtil.getUserId());
        MessageResponse.RefMsgBodyBean ref = response.getRefMsgBody();
        row.setReqId(response.getReqId());
        row.setMsgId(response.getMsgId());
        row.setTargetType(response.getTargetType());
        // For user 7, a message from 42 to 7 gets targetId 42, and 7's message to 42 also gets 42;
        // a group message gets the group id.
        row.setTargetId(group || isSelf ? response.getTargetId() : response.getFromId());
        // Target name and icon are copied as the server sent them, whoever the sender is.
        row.setTargetName(response.getTargetName());
        row.setTargetIcon(response.getTargetIcon());
        row.setFromType(response.getFromType());
        row.setFromId(response.getFromId());
        // Sender name and avatar come only from refMsgBody, and stay null without it.
        if (ref != null) {
            row.setFromNickName(ref.getFromName());
            row.setFromHeadImg(ref.getFromIcon());
        }
        row.setMsgType(response.getMsgType());
        row.setMsgOrder(response.getMsgOrder());
        row.setTimestamp(response.getTimestamp());
        // A missing header, body or ref is stored as the JSON text null.
        row.setMsgHeader(gson.toJson(response.getMsgHeader()));
        row.setMsgBody(gson.toJson(response.getMsgBody()));
        row.setRefMsgBody(gson.toJson(ref));
        // Own messages start read, everyone else's start unread.
        row.setIsRead(isSelf ? 1 : 0);
    }

    private static ContentValues values(MessageHistory row) {
        // Every field becomes a column, so both tables receive the same set of columns.
        ContentValues values = new ContentValues();
        values.put(DbConstant.reqId, row.getReqId());
        values.put(DbConstant.msgId, row.getMsgId());
        values.put(DbConstant.targetType, row.getTargetType());
        values.put(DbConstant.targetId, row.getTargetId());
        values.put(DbConstant.targetName, row.getTargetName());
        values.put(DbConstant.targetIcon, row.getTargetIcon());
        values.put(DbConstant.fromType, row.getFromType());
        values.put(DbConstant.fromId, row.getFromId());
        values.put(DbConstant.fromNickName, row.getFromNickName());
        values.put(DbConstant.fromHeadImg, row.getFromHeadImg());
        values.put(DbConstant.msgType, row.getMsgType());
        values.put(DbConstant.msgOrder, row.getMsgOrder());
        values.put(DbConstant.timestamp, row.getTimestamp());
        values.put(DbConstant.msgHeader, row.getMsgHeader());
        values.put(DbConstant.msgBody, row.getMsgBody());
        values.put(DbConstant.refMsgBody, row.getRefMsgBody());
        values.put(TO_USERS, new Gson().toJson(row.getToUsers()));
        values.put(DbConstant.isRead, row.getIsRead());
        return values;
    }

    /**
     * Writes the row, replacing the one with the same key column.
     */
    private boolean save(String table, String keyColumn, ContentValues values) {
        SQLiteDatabase database = db.getDb(true);
        createTable(database, table, keyColumn);
        // insertWithOnConflict returns -1 on failure, which becomes false. A replaced row is
        // deleted and written anew, so it gets a new _id.
        return database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    private static void createTable(SQLiteDatabase database, String table, String keyColumn) {
        // IF NOT EXISTS leaves a table that is already there unchanged, schema included. Only
        // keyColumn gets UNIQUE: the history table has reqId TEXT UNIQUE and a plain INTEGER
        // targetId.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + table + " ("
                + DbConstant.id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DbConstant.reqId + " TEXT" + (keyColumn.equals(DbConstant.reqId) ? " UNIQUE," : ",")
                + DbConstant.msgId + " INTEGER,"
                + DbConstant.targetType + " INTEGER,"
                + DbConstant.targetId + " INTEGER" + (keyColumn.equals(DbConstant.targetId) ? " UNIQUE," : ",")
                + DbConstant.targetName + " TEXT,"
                + DbConstant.targetIcon + " TEXT,"
                + DbConstant.fromType + " INTEGER,"
                + DbConstant.fromId + " INTEGER,"
                + DbConstant.fromNickName + " TEXT,"
                + DbConstant.fromHeadImg + " TEXT,"
                + DbConstant.msgType + " INTEGER,"
                + DbConstant.msgOrder + " INTEGER,"
                + DbConstant.timestamp + " BIGINT,"
                + DbConstant.msgHeader + " TEXT,"
                + DbConstant.msgBody + " TEXT,"
                + DbConstant.refMsgBody + " TEXT,"
                + TO_USERS + " TEXT,"
                + DbConstant.isRead + " INTEGER)");
    }
}
