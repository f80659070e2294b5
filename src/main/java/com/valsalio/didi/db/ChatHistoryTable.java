/*
 * Keeps chat messages in SQLite with one table per conversation, named from the current user's id
 * joined to a peer or group id. Table choice is shared state: each public operation first calls
 * setMsgId, and getTableName reads that field, so the set-then-query steps must run together on
 * the one singleton, which is why most of these methods are synchronized. Reads rebuild Message
 * objects from rows by decoding the JSON body columns with Gson and passing them to
 * MessageContentTypeManager. Writes from the server go through insertHistory and updateHistory,
 * which match existing rows by req_id first and then by msg_id. Removal is either a soft flag in
 * delete_tag or a real row delete.
 */
package com.valsalio.didi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valsalio.didi.main.im.message.MessageContentTypeManager;
import com.valsalio.didi.main.im.message.MessageDirection;
import com.valsalio.didi.main.im.message.MessageStatus;
import com.valsalio.didi.model.Conversation;
import com.valsalio.didi.model.Message;
import com.valsalio.didi.model.MessageResponse;
import com.valsalio.didi.model.UiMessage;
import com.valsalio.didi.utils.SpUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherits db, open, isTableExist, createNewTable, insert, update, delete, condition and
 * DEFAULT_UPDATE_TIME_FUNCTION from TableRoot, all used below; the same instance serves every
 * conversation table by switching msgId.
 */
public class ChatHistoryTable extends TableRoot {

    /**
     * Lazily built single instance; the Context given on the first getInstance call is the one
     * passed to TableRoot, and later Contexts are ignored.
     */
    private static ChatHistoryTable instance;
    /**
     * Suffix of the table name, set by every public operation before it touches a table; until the
     * first set it is null, and string concatenation then gives "msg_null".
     */
    private String msgId;

    private ChatHistoryTable(Context context) {
        super(context);
    }

    /**
     * Creation is guarded by a second null check inside the class lock so two first callers cannot
     * each build an instance.
     */
    public static ChatHistoryTable getInstance(Context context) {
        if (instance == null) {
            synchronized (ChatHistoryTable.class) {
                if (instance == null) {
                    instance = new ChatHistoryTable(context);
                }
            }
        }
        // open runs on every getInstance call, outside the lock, not only when the instance is
        // created.
        instance.open();
        return instance;
    }

    @Override
    public String getTableName() {
        // The user id and target id are joined with no separator, e.g. user "1001" and target
        // "2002" give "msg_10012002".
        return "msg_" + getMsgId();
    }

    @Override
    public String createTable() {
        // The schema is built per table name, so createNewTable makes a fresh table for each
        // conversation as it is first used.
        StringBuilder createTableQuery = new StringBuilder();
        createTableQuery.append("CREATE TABLE ").append(getTableName());
        createTableQuery.append(" (");
        createTableQuery.append(" _id INTEGER PRIMARY KEY AUTOINCREMENT,");
        // The unique constraint makes SQLite reject a second row with the same req_id, which is
        // why the insert paths check hasMessage first.
        createTableQuery.append("req_id INTEGER unique,");
        createTableQuery.append("msg_id INTEGER  ,");
        createTableQuery.append("target_type INTEGER,");
        createTableQuery.append("msg_type INTEGER,");
        // msg_order drives paging: findHistory and findLastHistory sort by it and findHistory
        // filters on it.
        createTableQuery.append("msg_order INTEGER,");
        createTableQuery.append("unique_code TEXT,");
        createTableQuery.append("msg_header TEXT,");
        createTableQuery.append("msg_body TEXT,");
        createTableQuery.append("ref_msg_body TEXT,");
        createTableQuery.append("target_id INTEGER,");
        createTableQuery.append("target_name TEXT,");
        createTableQuery.append("target_icon TEXT,");
        createTableQuery.append("from_id INTEGER,");
        createTableQuery.append("from_nick_name TEXT,");
        createTableQuery.append("from_head_img TEXT,");
        createTableQuery.append("from_type INTEGER,");
        createTableQuery.append("tag_type INTEGER,");
        createTableQuery.append("tag_time BIGINT,");
        createTableQuery.append("disturb_type INTEGER,");
        createTableQuery.append("is_read INTEGER,");
        createTableQuery.append("unread_num INTEGER,");
        createTableQuery.append("msg_direction INTEGER,");
        createTableQuery.append("msg_status INTEGER,");
        // Soft-delete flag; rows written by insertHistory(Message) rely on this default of 0.
        createTableQuery.append("delete_tag INTEGER default 0,");
        // Compared with the current time in milliseconds in findHistory, so it must hold an
        // epoch-millisecond value for the row to be listed.
        createTableQuery.append("effective_time_date BIGINT,");
        // Filled by the database only when an insert omits timestamp; all insert paths below set
        // it explicitly.
        createTableQuery.append("timestamp BIGINT default ").append(DEFAULT_UPDATE_TIME_FUNCTION);
        createTableQuery.append(")");
        return createTableQuery.toString();
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * The parts are pasted into the SQL text, so callers must pass an already valid condition;
     * e.g. "x<y", "msg_order desc" and "20" give "select * from msg_... where x<y order by
     * msg_order desc limit 20".
     */
    private Cursor queryHistoryImpl(String whereCondition, String orderBy, String limit) {
        String sql =
                String.format("select * from " + getTableName() + " where %s order by %s limit %s",
                        whereCondition == null ? "" : whereCondition, orderBy, limit);
        Cursor c = null;
        c = db.getDb(false).rawQuery(sql, null);
        return c;
    }

    /**
     * Counts every row of the current table, soft-deleted ones included; it neither sets msgId nor
     * creates the table, so the caller must have selected an existing table.
     */
    public int getTotalCount() {

        int count = 0;
        String sql = "select COUNT(*) as count from " + getTableName();
        Cursor cursor = db.getDb(false).rawQuery(sql, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Returns one page of the conversation with targetId, newest first, at most limitCount
     * messages; a startServerTimestamp of 0 asks for the newest page, any other value for rows
     * whose msg_order is strictly below it.
     */
    public synchronized List<UiMessage> findHistory(String targetId, long startServerTimestamp,
            int limitCount) {
        // The table is created when missing so a conversation with no stored messages yields an
        // empty list instead of a query error.
        setMsgId(SpUtil.getUserId() + targetId);
        if (!isTableExist()) {
            createNewTable();
        }
        StringBuilder selection = new StringBuilder();
        // Only rows whose effective_time_date lies after now are listed; a NULL
        // effective_time_date makes the comparison not true in SQL, so such rows are skipped too.
        if (startServerTimestamp == 0) {
            selection.append(System.currentTimeMillis()).append("<").append("effective_time_date");
            selection.append(" and msg_order>0");
        } else {
            selection.append(System.currentTimeMillis()).append("<").append("effective_time_date");
            selection.append(" and msg_order<").append(startServerTimestamp);
            selection.append(" and msg_order>0");
        }
        // The inherited condition is ANDed onto the filter, so it must be a valid SQL expression.
        selection.append(" and ").append(condition);
        Cursor cursor =
                queryHistoryImpl(selection.toString(), "msg_order desc", "" + limitCount);
        List<UiMessage> messages = new ArrayList<>();
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Message message = new Message();
                        // req_id comes back as text and becomes the message's uuid.
                        message.msgUuid = cursor.getString(cursor.getColumnIndex("req_id"));
                        long msgId = cursor.getLong(cursor.getColumnIndex("msg_id"));
                        message.messageId = msgId;
                        int target_type = cursor.getInt(cursor.getColumnIndex("target_type"));
                        int msgType = cursor.getInt(cursor.getColumnIndex("msg_type"));
                        int fromType = cursor.getInt(cursor.getColumnIndex("from_type"));
                        long msgOrder = cursor.getLong(cursor.getColumnIndex("msg_order"));
                        message.msgOrder = msgOrder;
                        String msgBodyJson = cursor.getString(cursor.getColumnIndex("msg_body"));
                        long targetId1 = cursor.getLong(cursor.getColumnIndex("target_id"));
                        String targetName = cursor.getString(cursor.getColumnIndex("target_name"));
                        String targetIcon = cursor.getString(cursor.getColumnIndex("target_icon"));

                        long from_id = cursor.getLong(cursor.getColumnIndex("from_id"));
                        // A message counts as the user's own when its from_id, as text, equals the
                        // stored user id.
                        boolean isSelf = SpUtil.getUserId().equals(String.valueOf(from_id));
                        String refMsgJson = cursor.getString(cursor.getColumnIndex("ref_msg_body"));
                        // Gson returns null for a NULL column or the JSON text "null", which the
                        // insert paths store when there is no referenced message.
                        MessageResponse.RefMsgBodyBean refMsgBodyBean =
                                new Gson().fromJson(refMsgJson,
                                        MessageResponse.RefMsgBodyBean.class);
                        boolean group = target_type == Conversation.ConversationType.Group.getValue();
                        String msender = "";
                        String mSenderIcon = "";
                        // Name and icon from the referenced message are the defaults for the
                        // conversation title below.
                        if (refMsgBodyBean != null) {
                            msender = refMsgBodyBean.getFromName();
                            mSenderIcon = refMsgBodyBean.getFromIcon();
                        }
                        // Peer message in a private chat: if target_id is the current user the
                        // sender is from_id, else target_id; the conversation stays keyed by
                        // from_id with the referenced names. Group or own message: the message
                        // keeps from_id as sender, and the conversation takes target_id,
                        // target_name and target_icon. Example: user 1001 sending to 2002 gives
                        // senderId 1001 and a conversation for 2002.
                        if (!group && !isSelf) {
                            if (SpUtil.getUserId().equals(String.valueOf(targetId1))) {
                                message.senderId = from_id;
                            } else {
                                message.senderId = targetId1;
                            }
                        } else {
                            message.sender = msender;
                            message.senderIcon = mSenderIcon;
                            message.senderId = from_id;
                            msender = targetName;
                            mSenderIcon = targetIcon;
                            from_id = targetId1;
                        }
                        message.conversation =
                                new Conversation(Conversation.ConversationType.type(target_type),
                                        msender, from_id, mSenderIcon);
                        message.direction = MessageDirection
                                .direction(cursor.getInt(cursor.getColumnIndex("msg_direction")));
                        message.status = MessageStatus
                                .status(cursor.getInt(cursor.getColumnIndex("msg_status")));
                        // serverTime comes from the timestamp column, which the insert paths fill
                        // from the server or message time.
                        message.serverTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
                        Gson gson = new Gson();
                        // msg_body may be NULL for rows saved by insertHistory(Message); Gson then
                        // yields a null body, and the content is built from that.
                        MessageResponse.MsgBodyBean msgBodyBean =
                                gson.fromJson(msgBodyJson, MessageResponse.MsgBodyBean.class);
                        // A MessageResponse is rebuilt from the stored columns because
                        // MessageContentTypeManager derives the content from that type.
                        MessageResponse messageResponse = new MessageResponse();
                        messageResponse.setMsgType(msgType);
                        messageResponse.setFromType(fromType);
                        messageResponse.setMsgBody(msgBodyBean);
                        messageResponse.setRefMsgBody(refMsgBodyBean);
                        message.content = MessageContentTypeManager
                                .getMessageContent(messageResponse);
                        // The direction handed back is decided by isSelf alone.
                        message.direction = MessageDirection.direction(isSelf);
                        // The list keeps cursor order, so the newest message is first.
                        messages.add(new UiMessage(message));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            // The cursor is closed even when mapping a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return messages;
    }



    /**
     * Returns a list of at most one message, the row with the highest msg_order, or an empty list
     * for an empty table; unlike findHistory it applies no expiry, msg_order or inherited
     * condition filter.
     */
    public synchronized List<UiMessage> findLastHistory(String targetId) {
        setMsgId(SpUtil.getUserId() + targetId);
        if (!isTableExist()) {
            createNewTable();
        }
        String sql =
                String.format("select * from " + getTableName() + " order by %s limit %s", "msg_order desc", "1");
        Cursor cursor = db.getDb(false).rawQuery(sql, null);
        List<UiMessage> messages = new ArrayList<>();
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Message message = new Message();
                        message.msgUuid = cursor.getString(cursor.getColumnIndex("req_id"));
                        long msgId = cursor.getLong(cursor.getColumnIndex("msg_id"));
                        message.messageId = msgId;
                        int target_type = cursor.getInt(cursor.getColumnIndex("target_type"));
                        int msgType = cursor.getInt(cursor.getColumnIndex("msg_type"));
                        int fromType = cursor.getInt(cursor.getColumnIndex("from_type"));
                        long msgOrder = cursor.getLong(cursor.getColumnIndex("msg_order"));
                        message.msgOrder = msgOrder;
                        String msgBodyJson = cursor.getString(cursor.getColumnIndex("msg_body"));
                        long targetId1 = cursor.getLong(cursor.getColumnIndex("target_id"));
                        String targetName = cursor.getString(cursor.getColumnIndex("target_name"));
                        String targetIcon = cursor.getString(cursor.getColumnIndex("target_icon"));

                        long from_id = cursor.getLong(cursor.getColumnIndex("from_id"));
                        boolean isSelf = SpUtil.getUserId().equals(String.valueOf(from_id));
                        String refMsgJson = cursor.getString(cursor.getColumnIndex("ref_msg_body"));
                        MessageResponse.RefMsgBodyBean refMsgBodyBean =
                                new Gson().fromJson(refMsgJson,
                                        MessageResponse.RefMsgBodyBean.class);
                        boolean group = target_type == Conversation.ConversationType.Group.getValue();
                        String msender = "";
                        String mSenderIcon = "";
                        if (refMsgBodyBean != null) {
                            msender = refMsgBodyBean.getFromName();
                            mSenderIcon = refMsgBodyBean.getFromIcon();
                        }
                        // Same sender and conversation rules as in findHistory.
                        if (!group && !isSelf) {
                            if (SpUtil.getUserId().equals(String.valueOf(targetId1))) {
                                message.senderId = from_id;
                            } else {
                                message.senderId = targetId1;
                            }
                        } else {
                            message.sender = msender;
                            message.senderIcon = mSenderIcon;
                            message.senderId = from_id;
                            from_id = targetId1;
                            msender = targetName;
                            mSenderIcon = targetIcon;
                        }
                        message.conversation =
                                new Conversation(Conversation.ConversationType.type(target_type),
                                        msender, from_id, mSenderIcon);
                        message.direction = MessageDirection
                                .direction(cursor.getInt(cursor.getColumnIndex("msg_direction")));
                        message.status = MessageStatus
                                .status(cursor.getInt(cursor.getColumnIndex("msg_status")));
                        message.serverTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
                        Gson gson = new Gson();
                        MessageResponse.MsgBodyBean msgBodyBean =
                                gson.fromJson(msgBodyJson, MessageResponse.MsgBodyBean.class);
                        MessageResponse messageResponse = new MessageResponse();
                        messageResponse.setMsgType(msgType);
                        messageResponse.setFromType(fromType);
                        messageResponse.setMsgBody(msgBodyBean);
                        messageResponse.setRefMsgBody(refMsgBodyBean);
                        message.content = MessageContentTypeManager
                                .getMessageContent(messageResponse);
                        message.direction = MessageDirection.direction(isSelf);
                        messages.add(new UiMessage(message));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return messages;
    }

    /**
     * The text of the stored message with this req_id in the chat with targetId, or null when
     * there is none.
     */
    public synchronized String findText(String targetId, String uuid) {
        // hasMessage also creates the table when missing, so the query below always has a table to
        // read.
        setMsgId(SpUtil.getUserId() + targetId);
        if (!hasMessage(uuid)) {
            return null;
        }
        // req_id is passed as a bound argument here, so no quoting is needed.
        Cursor cursor = db.getDb(false).query(getTableName(), new String[]{"msg_body"}, "req_id=?",
                new String[]{uuid}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                MessageResponse.MsgBodyBean body =
                        new Gson().fromJson(cursor.getString(0), MessageResponse.MsgBodyBean.class);
                // A NULL msg_body reaches Gson as null and gives a null result, as does a body
                // without text.
                return body == null ? null : body.getText();
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Uses the table already chosen by the caller through setMsgId; it does not select one itself.
     * A null uuid becomes the text "null" through String.valueOf and is searched for literally.
     */
    public synchronized boolean hasMessage(String uuid) {
        if (!isTableExist()) {
            createNewTable();
        }
        int count = 0;
        // COUNT returns one row, so the answer comes from its first column.
        String sql = "select COUNT(*) as count from " + getTableName() + " where req_id='%s'";
        // quotes are doubled so the value cannot end the SQL literal
        sql = String.format(sql, String.valueOf(uuid).replace("'", "''"));
        Cursor cursor = db.getDb(false).rawQuery(sql, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count != 0;
    }

    /**
     * Like the req_id overload, it searches the table chosen by the caller.
     */
    public synchronized boolean hasMessage(long messageId) {
        if (!isTableExist()) {
            createNewTable();
        }
        int count = 0;
        // The number is quoted, but SQLite applies the column's INTEGER affinity to the text, so
        // '42' matches msg_id 42 numerically.
        String sql = "select COUNT(*) as count from " + getTableName() + " where msg_id='%d'";
        sql = String.format(sql, messageId);
        Cursor cursor = db.getDb(false).rawQuery(sql, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count != 0;
    }

    /**
     * Looks up by msg_id in the table chosen by the caller; returns null when no row matches, and
     * when several match the loop keeps the last one read.
     */
    public synchronized Message findMessage(long messageId) {
        if (!isTableExist()) {
            createNewTable();
        }
        String sql =
                String.format("select * from " + getTableName() + " where msg_id='%d'", messageId);
        Cursor cursor = db.getDb(false).rawQuery(sql, null);
        Message message = null;
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        message = new Message();
                        // Row mapping follows findHistory, plus the delete_tag flag at the end.
                        message.msgUuid = cursor.getString(cursor.getColumnIndex("req_id"));
                        long msgId = cursor.getLong(cursor.getColumnIndex("msg_id"));
                        message.messageId = msgId;
                        int target_type = cursor.getInt(cursor.getColumnIndex("target_type"));
                        int msgType = cursor.getInt(cursor.getColumnIndex("msg_type"));
                        int fromType = cursor.getInt(cursor.getColumnIndex("from_type"));
                        long msgOrder = cursor.getLong(cursor.getColumnIndex("msg_order"));
                        message.msgOrder = msgOrder;
                        String msgBodyJson = cursor.getString(cursor.getColumnIndex("msg_body"));
                        long targetId = cursor.getLong(cursor.getColumnIndex("target_id"));
                        String targetName = cursor.getString(cursor.getColumnIndex("target_name"));
                        String targetIcon = cursor.getString(cursor.getColumnIndex("target_icon"));
                        long from_id = cursor.getLong(cursor.getColumnIndex("from_id"));
                        boolean isSelf = SpUtil.getUserId().equals(String.valueOf(from_id));
                        String refMsgJson = cursor.getString(cursor.getColumnIndex("ref_msg_body"));
                        MessageResponse.RefMsgBodyBean refMsgBodyBean =
                                new Gson().fromJson(refMsgJson,
                                        MessageResponse.RefMsgBodyBean.class);
                        boolean group = target_type == Conversation.ConversationType.Group.getValue();
                        String msender = "";
                        String mSenderIcon = "";
                        if (refMsgBodyBean != null) {
                            msender = refMsgBodyBean.getFromName();
                            mSenderIcon = refMsgBodyBean.getFromIcon();
                        }
                        if (!group && !isSelf) {
                            if (SpUtil.getUserId().equals(String.valueOf(targetId))) {
                                message.senderId = from_id;
                            } else {
                                message.senderId = targetId;
                            }
                        } else {
                            message.sender = msender;
                            message.senderIcon = mSenderIcon;
                            message.senderId = from_id;
                            msender = targetName;
                            from_id = targetId;
                            mSenderIcon = targetIcon;
                        }
                        message.conversation =
                                new Conversation(Conversation.ConversationType.type(target_type),
                                        msender, from_id, mSenderIcon);
                        message.direction = MessageDirection
                                .direction(cursor.getInt(cursor.getColumnIndex("msg_direction")));
                        message.status = MessageStatus
                                .status(cursor.getInt(cursor.getColumnIndex("msg_status")));
                        message.serverTime = cursor.getLong(cursor.getColumnIndex("timestamp"));
                        Gson gson = new Gson();
                        MessageResponse.MsgBodyBean msgBodyBean =
                                gson.fromJson(msgBodyJson, MessageResponse.MsgBodyBean.class);
                        MessageResponse messageResponse = new MessageResponse();
                        messageResponse.setMsgType(msgType);
                        messageResponse.setFromType(fromType);
                        messageResponse.setMsgBody(msgBodyBean);
                        messageResponse.setRefMsgBody(refMsgBodyBean);
                        message.content = MessageContentTypeManager
                                .getMessageContent(messageResponse);
                        message.direction = MessageDirection.direction(isSelf);
                        // Only delete_tag 1 counts as deleted; any other value gives false.
                        message.isDelete =
                                cursor.getInt(cursor.getColumnIndex("delete_tag")) == 1 ? true : false;
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;
    }

    /**
     * The method stores a server message in the table for its conversation. That is target_id for
     * group chats and own messages, and from_id otherwise.
     */
    public synchronized long insertHistory(MessageResponse messageResponse) {
        // Flow: match by req_id, else match by msg_id, else insert; both matches hand the whole
        // response to updateHistory. The current user id must parse as a long or Long.parseLong
        // throws.
        String uuid = messageResponse.getReqId();
        boolean isSelf =
                messageResponse.getFromId() == Long.parseLong(SpUtil.getUserId()) ? true : false;
        long senderId = 0;
        boolean group =
                messageResponse.getTargetType() == Conversation.ConversationType.Group.getValue();
        if (group || isSelf) {
            senderId = messageResponse.getTargetId();
        } else {
            senderId = messageResponse.getFromId();
        }
        long sessionId = senderId;
        setMsgId(SpUtil.getUserId() + senderId);

        // hasMessage also creates the table, so on this path the later existence check finds it
        // present.
        if (hasMessage(uuid)) {
            return updateHistory(messageResponse);
        }
        if (!isTableExist()) {
            createNewTable();
        }
        // With msg_id 0 an existing unsent row may match here; updateHistory then ignores id 0,
        // finds no req_id match and still inserts a new row.
        if (findMessage(messageResponse.getMsgId()) != null) {
            return updateHistory(messageResponse);
        }
        ContentValues values = new ContentValues();
        values.put("target_id", messageResponse.getTargetId());
        values.put("req_id", messageResponse.getReqId());
        values.put("target_type", messageResponse.getTargetType());
        values.put("from_type", messageResponse.getFromType());
        values.put("from_id", messageResponse.getFromId());
        values.put("msg_id", messageResponse.getMsgId());
        values.put("msg_type", messageResponse.getMsgType());
        values.put("msg_order", messageResponse.getMsgOrder());
        values.put("unique_code", messageResponse.getUniqueCode());
        values.put("timestamp", messageResponse.getTimestamp());
        values.put("msg_direction", messageResponse.getMsgDirection());
        values.put("msg_status", messageResponse.getMessageStatus().value());

        MessageResponse.MsgHeaderBean msgHeaderBean = messageResponse.getMsgHeader();
        values.put("msg_header", new Gson().toJson(msgHeaderBean));
        // Responses with from_type 211 are stored already soft-deleted.
        if (messageResponse.getFromType() == 211) {
            values.put("delete_tag", 1);
        } else {
            values.put("delete_tag", 0);
        }
        // Without a header effective_time_date stays NULL, which keeps the row out of findHistory.
        if (msgHeaderBean != null) {
            values.put("effective_time_date", msgHeaderBean.getEffectiveTimeDate());
        }
        MessageResponse.MsgBodyBean body = messageResponse.getMsgBody();
        // A null body leaves msg_body NULL instead of storing the JSON text "null".
        if (body != null) {
            values.put("msg_body", new Gson().toJson(body));
        }
        // Always written; a null referenced body is stored as the JSON text "null", which reads
        // back as null.
        values.put("ref_msg_body", new Gson().toJson(messageResponse.getRefMsgBody()));
        return super.insert(getTableName(), null, values);
    }

    /**
     * This saves a locally built message with fewer columns than the MessageResponse path.
     * msg_body, msg_type, from_type and effective_time_date stay empty, and delete_tag takes its
     * default 0. It does no duplicate check.
     */
    public synchronized long insertHistory(Message message) {
        String uuid = message.msgUuid;
        // The current user id must parse as a long; otherwise Long.parseLong throws before
        // anything is stored.
        boolean isSelf =
                message.senderId == Long.parseLong(SpUtil.getUserId()) ? true : false;
        // Same table choice as for server messages: target id for groups and own messages, sender
        // id otherwise.
        boolean group = message.conversation.type == Conversation.ConversationType.Group;
        if (group || isSelf) {
            setMsgId(SpUtil.getUserId() + message.conversation.targetId);
        } else {
            setMsgId(SpUtil.getUserId() + message.senderId);
        }

        //创建当前对话表
        if (!isTableExist()) {
            createNewTable();
        }
        ContentValues values = new ContentValues();

        // The conversation must be set, or these reads of conversation fields fail.
        values.put("target_id", message.conversation.targetId);
        values.put("req_id", message.msgUuid);
        values.put("target_type", message.conversation.type.getValue());
        values.put("from_id", message.senderId);
        values.put("msg_id", message.messageId);
        values.put("msg_order", message.msgOrder);
        // An explicit timestamp replaces the database default, so serverTime is stored as given.
        values.put("timestamp", message.serverTime); //服务器时间
        // direction and status must be non-null since their value() is stored.
        values.put("msg_direction", message.direction.value());
        values.put("msg_status", message.status.value());

        return super.insert(getTableName(), null, values);
    }

    /**
     * The method updates an existing message or inserts it when absent. The table is chosen the
     * same way as in insertHistory.
     */
    public synchronized long updateHistory(MessageResponse messageResponse) {

        // The current user id must parse as a long, as in insertHistory.
        boolean isSelf =
                messageResponse.getFromId() == Long.parseLong(SpUtil.getUserId()) ? true : false;
        boolean group =
                messageResponse.getTargetType() == Conversation.ConversationType.Group.getValue();
        if (group || isSelf) {
            setMsgId(SpUtil.getUserId() + messageResponse.getTargetId());
        } else {
            setMsgId(SpUtil.getUserId() + messageResponse.getFromId());
        }
        String uuid = messageResponse.getReqId();
        MessageResponse.MsgBodyBean msgBodyBean = messageResponse.getMsgBody();
        //消除保存后更新，读取到数据库删除标志
        boolean deleteTag = false;
        // An existing row is found by req_id first, then by msg_id, and the update below matches
        // rows the same way.
        // Messages not yet acknowledged all have msg_id 0, so that id identifies none of them.
        boolean byReqId = hasMessage(uuid);
        // A non-zero msg_id is looked up with findMessage, which also reports whether that row is
        // soft-deleted.
        Message message = messageResponse.getMsgId() == 0 ? null : findMessage(messageResponse.getMsgId());
        // The stored flag is copied only when the row was matched by msg_id alone.
        if (message != null && !byReqId) {
            deleteTag = message.isDelete;
        }
        if (message != null || byReqId) {
            ContentValues values = new ContentValues();
            values.put("target_id", messageResponse.getTargetId());
            values.put("req_id", messageResponse.getReqId());
            values.put("target_type", messageResponse.getTargetType());
            values.put("from_type", messageResponse.getFromType());
            values.put("from_id", messageResponse.getFromId());
            values.put("msg_id", messageResponse.getMsgId());
            values.put("msg_type", messageResponse.getMsgType());
            values.put("msg_order", messageResponse.getMsgOrder());
            values.put("unique_code", messageResponse.getUniqueCode());
            values.put("timestamp", messageResponse.getTimestamp());
            values.put("msg_direction", messageResponse.getMsgDirection());
            values.put("msg_status", messageResponse.getMessageStatus().value());

            MessageResponse.MsgHeaderBean msgHeaderBean = messageResponse.getMsgHeader();
            values.put("msg_header", new Gson().toJson(msgHeaderBean));
            // Matched by msg_id: delete_tag is rewritten with the stored value, 1 or 0. Matched by
            // req_id: the column is not touched.
            if (deleteTag) {
                values.put("delete_tag", 1);
            } else if (!byReqId) {
                values.put("delete_tag", 0);
            }
            // Header and body are only written when present, so a response without them leaves the
            // stored values as they were.
            if (msgHeaderBean != null) {
                values.put("effective_time_date", msgHeaderBean.getEffectiveTimeDate());
            }
            if (msgBodyBean != null) {
                values.put("msg_body", new Gson().toJson(msgBodyBean));
            }
            values.put("ref_msg_body", new Gson().toJson(messageResponse.getRefMsgBody()));
            // quotes are doubled so the value cannot end the SQL literal
            String where = byReqId
                    ? String.format("req_id='%s'", String.valueOf(uuid).replace("'", "''"))
                    : String.format("msg_id='%d'", messageResponse.getMsgId());
            // The row is updated by the same key that matched it, req_id when that matched,
            // otherwise msg_id.
            return super.update(getTableName(), values, where);
        } else {
            // hasMessage has already created the table when missing, so this check finds it
            // present on this path.
            if (!isTableExist()) {
                createNewTable();
            }
            ContentValues values = new ContentValues();
            values.put("target_id", messageResponse.getTargetId());
            values.put("req_id", messageResponse.getReqId());
            values.put("target_type", messageResponse.getTargetType());
            values.put("from_type", messageResponse.getFromType());
            values.put("from_id", messageResponse.getFromId());
            values.put("msg_id", messageResponse.getMsgId());
            values.put("msg_type", messageResponse.getMsgType());
            values.put("msg_order", messageResponse.getMsgOrder());
            values.put("unique_code", messageResponse.getUniqueCode());
            values.put("timestamp", messageResponse.getTimestamp());
            values.put("msg_direction", messageResponse.getMsgDirection());
            values.put("msg_status", messageResponse.getMessageStatus().value());

            MessageResponse.MsgHeaderBean msgHeaderBean = messageResponse.getMsgHeader();
            values.put("msg_header", new Gson().toJson(msgHeaderBean));
            // New rows from this path always start with delete_tag 0, whatever their from_type.
            values.put("delete_tag", 0);
            if (msgHeaderBean != null) {
                values.put("effective_time_date", msgHeaderBean.getEffectiveTimeDate());
            }
            if (msgBodyBean != null) {
                values.put("msg_body", new Gson().toJson(msgBodyBean));
            }
            values.put("ref_msg_body", new Gson().toJson(messageResponse.getRefMsgBody()));
            return super.insert(getTableName(), null, values);
        }
    }

    /**
     * Sets msg_status to the given raw int for the row with this msg_id in the chat with targetId;
     * does nothing when no row has that id.
     */
    public synchronized void updateRedMessageStatus(String targetId, long messageId,
            int msg_status) {
        setMsgId(SpUtil.getUserId() + targetId);
        if (hasMessage(messageId)) {
            ContentValues values = new ContentValues();
            values.put("msg_status", msg_status);
            String where = String.format("msg_id='%d'", messageId);
            super.update(getTableName(), values, where);
        }
    }

    /**
     * Same as updateRedMessageStatus but takes the status as an enum and a numeric targetId, which
     * is appended to the user id as text.
     */
    public synchronized void updateMessageStatus(long targetId, long messageId, MessageStatus status) {
        setMsgId(SpUtil.getUserId() + targetId);
        if (hasMessage(messageId)) {
            ContentValues values = new ContentValues();
            values.put("msg_status", status.value());
            String where = String.format("msg_id='%d'", messageId);
            super.update(getTableName(), values, where);
        }
    }


    /**
     * As above, for a message that has no msg_id yet: it is found by req_id.
     */
    public synchronized void updateMessageStatus(long targetId, String uuid, MessageStatus status) {
        setMsgId(SpUtil.getUserId() + targetId);
        if (hasMessage(uuid)) {
            ContentValues values = new ContentValues();
            values.put("msg_status", status.value());
            // Writes through db.getDb(true).update with a bound req_id, not through the inherited
            // update helper.
            db.getDb(true).update(getTableName(), values, "req_id=?", new String[]{uuid});
        }
    }


    /**
     * Changing msg_order moves the message in the paging done by findHistory and findLastHistory.
     */
    public synchronized void updateMessageOrder(long targetId, long messageId, long order) {
        setMsgId(SpUtil.getUserId() + targetId);
        if (hasMessage(messageId)) {
            ContentValues values = new ContentValues();
            values.put("msg_order", order);
            String where = String.format("msg_id='%d'", messageId);
            super.update(getTableName(), values, where);
        }
    }

    /**
     * Soft delete: the row stays and delete_tag becomes 1, which findMessage reports as isDelete.
     */
    public synchronized void deleteMessage(long targetId, long messageId) {
        setMsgId(SpUtil.getUserId() + targetId);
        if (hasMessage(messageId)) {
            ContentValues values = new ContentValues();
            values.put("delete_tag", 1);
            String where = String.format("msg_id='%d'", messageId);
            super.update(getTableName(), values, where);
        }
    }

    /**
     * Removes the row for good; unlike deleteMessage, nothing is left to read its flag from.
     */
    public synchronized void realDeleteMessage(long targetId, long messageId) {
        setMsgId(SpUtil.getUserId() + targetId);
        if (hasMessage(messageId)) {
            String where = String.format("msg_id='%d'", messageId);
            super.delete(getTableName(), where);
        }
    }

    /**
     * Marks every row whose delete_tag is 0 as deleted; returns false without creating the table
     * when it is missing, and otherwise true only when super.update returns 0.
     */
    synchronized public boolean deleteMessages(String targetId) {
        setMsgId(SpUtil.getUserId() + targetId);
        if (!isTableExist()) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("delete_tag", 1);
        String where = String.format("delete_tag='%d'", 0);
        return super.update(getTableName(), values, where) == 0 ? true : false;
    }

    /**
     * Deletes every row but keeps the table; returns false when the table is missing, and
     * otherwise true only when super.delete returns 0.
     */
    public synchronized boolean deleteAllMessages(String targetId) {
        setMsgId(SpUtil.getUserId() + targetId);
        if (isTableExist()) {
            return super.delete(getTableName(), null) == 0 ? true : false;
        } else {
            return false;
        }
    }
}
