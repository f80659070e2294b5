/*
 * Keeps one SQLite row per conversation and turns rows back into ConversationInfo objects.
 * getInstance hands out one shared object. The table name is read from SpUtil on every call, so
 * each logged-in user works in their own table. Each synchronized method reaches ensureTable
 * before touching rows, directly or through updateRow or findConversation, so the table is made on
 * first use. Within this class only insertLast writes the message columns. clearUnread,
 * markUnread, setTag and setDisturb change a few columns of an existing row, and an update that
 * matches no row changes nothing.
 */
package com.valsalio.didi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.main.im.annotation.ContentTag;
import com.valsalio.didi.main.im.annotation.PersistFlag;
import com.valsalio.didi.main.im.message.ChatManager;
import com.valsalio.didi.main.im.message.MessageContentTypeManager;
import com.valsalio.didi.main.im.message.MessageStatus;
import com.valsalio.didi.model.Conversation;
import com.valsalio.didi.model.ConversationInfo;
import com.valsalio.didi.model.FriendsLsitBean;
import com.valsalio.didi.model.GroupChatListBean;
import com.valsalio.didi.model.Message;
import com.valsalio.didi.model.MessageResponse;
import com.valsalio.didi.utils.SpUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list of the logged-in user: one row per conversation (target_id is the friend
 * or group id) holding its last message, unread count, pin (tag_type) and do-not-disturb
 * (disturb_type) state.
 */
public class LastMessageTable extends TableRoot {

    private static LastMessageTable instance;

    private LastMessageTable(Context context) {
        super(context);
    }

    /**
     * Built once with the first context; open() runs on every call, as for ChatHistoryTable.
     */
    public static LastMessageTable getInstance(Context context) {
        // The lock is taken only while the object is still missing, and the check is repeated
        // inside it so that two first callers build a single object.
        if (instance == null) {
            synchronized (LastMessageTable.class) {
                if (instance == null) {
                    instance = new LastMessageTable(context);
                }
            }
        }
        instance.open();
        return instance;
    }

    @Override
    public String getTableName() {
        // The user id suffix gives each account its own table, so switching user switches table
        // without rebuilding this object.
        return DbConstant.lastTableName + SpUtil.getUserId();
    }

    @Override
    public String createTable() {
        // target_id is unique, so insertLast updates an existing row instead of adding a second
        // one. New rows start unpinned (tag_type 0, tag_time 0), not silenced, read (is_read 1)
        // and with no unread.
        return "CREATE TABLE " + getTableName() + " ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "target_id INTEGER unique,"
                + "target_type INTEGER,"
                + "target_name TEXT,"
                + "target_icon TEXT,"
                + "req_id TEXT,"
                + "msg_id INTEGER,"
                + "msg_type INTEGER,"
                + "msg_order INTEGER,"
                + "unique_code TEXT,"
                + "msg_header TEXT,"
                + "msg_body TEXT,"
                + "ref_msg_body TEXT,"
                + "from_id INTEGER,"
                + "from_type INTEGER,"
                + "msg_direction INTEGER,"
                + "msg_status INTEGER,"
                + "tag_type INTEGER default 0,"
                + "tag_time BIGINT default 0,"
                + "disturb_type INTEGER default 0,"
                + "is_read INTEGER default 1,"
                + "unread_num INTEGER default 0,"
                + "effective_time_date BIGINT,"
                + "timestamp BIGINT)";
    }

    private void ensureTable() {
        if (!isTableExist()) {
            createNewTable();
        }
    }

    /**
     * Makes the message the last one of its conversation (the target for group chats and own
     * messages, the sender otherwise), unless the row already holds a newer one. A new message
     * from someone else that counts (@ContentTag Persist_And_Count) adds one unread, except in the
     * chat open on screen; so does an older one that the device did not have.
     */
    public synchronized long insertLast(MessageResponse response) {
        // A friend's deletion (211) takes his chat off the list (MainActivity) and is kept deleted
        // in the history: its notice does not bring the row back.
        if (response.getFromType() == 211) {
            // The older-message path below also returns -1. Otherwise the caller gets the row
            // count of an update or the result of TableRoot.insert.
            return -1;
        }
        ensureTable();
        // The sender id is turned into text to compare with SpUtil's user id; fromId 7 matches
        // "7".
        boolean isSelf = String.valueOf(response.getFromId()).equals(SpUtil.getUserId());
        boolean group = response.getTargetType() == Conversation.ConversationType.Group.getValue();
        // For user 7, a single message from 42 to 7 files under 42. 7's own message to 42 also
        // files under 42, and any group message files under the group id.
        long sessionId = group || isSelf ? response.getTargetId() : response.getFromId();
        MessageResponse.RefMsgBodyBean ref = response.getRefMsgBody();
        // A received single chat names its partner in refMsgBody; targetName is this user there.
        String name = group || isSelf ? response.getTargetName() : ref == null ? null : ref.getFromName();
        String icon = group || isSelf ? response.getTargetIcon() : ref == null ? null : ref.getFromIcon();

        String[] args = {String.valueOf(sessionId)};
        boolean exists = false;
        boolean sameMessage = false;
        boolean older = false;
        int unread = 0;
        // Only the stored reqId, timestamp and unread count are read. They decide whether this is
        // the row's own message again, an older arrival, or a new last message.
        Cursor cursor = db.getDb(false).query(getTableName(), new String[]{"req_id", "timestamp", "unread_num"},
                "target_id=?", args, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                exists = true;
                // A matching reqId means the row already shows this message, so a second delivery
                // rewrites the row without counting it twice.
                sameMessage = TextUtils.equals(cursor.getString(0), response.getReqId());
                // Strictly greater: a message with the same timestamp as the stored one still
                // replaces it.
                older = !sameMessage && cursor.getLong(1) > response.getTimestamp();
                unread = cursor.getInt(2);
            }
        } finally {
            cursor.close();
        }
        // Example: the row holds 2 unread, and a counted message from 42 arrives while chat 42 is
        // not open, giving 3. The same message with chat 42 open, one sent by this user, or one
        // that is not Persist_And_Count leaves it at 2.
        if (!sameMessage && !isSelf && sessionId != ChatManager.Instance().getCurrentTargetId() && counts(response)) {
            unread++;
        }
        // An older message that arrives late leaves the newer one shown, and adds its unread when
        // the device did not have it yet.
        if (older) {
            // The test is on the running count, stored plus any increment. A stored 2 plus a
            // counted message writes 3 with is_read 0; a stored 0 with no increment writes
            // nothing.
            if (unread > 0 && !ChatHistoryTable.getInstance(MainApp.getContext()).hasMessage(response.getMsgId())) {
                ContentValues values = new ContentValues();
                values.put("unread_num", unread);
                values.put("is_read", 0);
                db.getDb(true).update(getTableName(), values, "target_id=?", args);
            }
            // The row keeps its newer last message either way.
            return -1;
        }

        Gson gson = new Gson();
        ContentValues values = new ContentValues();
        values.put("target_id", sessionId);
        values.put("target_type", response.getTargetType());
        // Empty names and icons are left out, so an update keeps the row's earlier ones. A
        // received single chat without refMsgBody keeps the partner name already stored, and a new
        // row gets none.
        if (!TextUtils.isEmpty(name)) {
            values.put("target_name", name);
        }
        if (!TextUtils.isEmpty(icon)) {
            values.put("target_icon", icon);
        }
        values.put("req_id", response.getReqId());
        values.put("msg_id", response.getMsgId());
        values.put("msg_type", response.getMsgType());
        values.put("msg_order", response.getMsgOrder());
        values.put("unique_code", response.getUniqueCode());
        // Header, body and ref are stored as Gson JSON, and a null part is written as the text
        // null.
        values.put("msg_header", gson.toJson(response.getMsgHeader()));
        values.put("msg_body", gson.toJson(response.getMsgBody()));
        values.put("ref_msg_body", gson.toJson(ref));
        values.put("from_id", response.getFromId());
        values.put("from_type", response.getFromType());
        values.put("msg_direction", response.getMsgDirection());
        MessageStatus status = response.getMessageStatus();
        // A response with no status is stored as Sent.
        values.put("msg_status", (status == null ? MessageStatus.Sent : status).value());
        if (response.getMsgHeader() != null) {
            // Without a header the column is not written, so an update keeps the stored effective
            // time.
            values.put("effective_time_date", response.getMsgHeader().getEffectiveTimeDate());
        }
        values.put("timestamp", response.getTimestamp());
        values.put("unread_num", unread);
        // is_read follows the count: 0 unread means read, any other count means unread.
        values.put("is_read", unread == 0 ? 1 : 0);
        if (exists) {
            // Updating instead of inserting is needed because target_id is unique; the update
            // returns the number of rows changed.
            return db.getDb(true).update(getTableName(), values, "target_id=?", args);
        }
        // The conversation's first row, with the default pin, disturb and read state.
        return super.insert(getTableName(), null, values);
    }

    private static boolean counts(MessageResponse response) {
        // The flag comes from the ContentTag annotation on the content class that
        // MessageContentTypeManager builds for the response. A class without the annotation never
        // counts.
        ContentTag tag = MessageContentTypeManager.getMessageContent(response).getClass().getAnnotation(ContentTag.class);
        return tag != null && tag.flag() == PersistFlag.Persist_And_Count;
    }

    /**
     * Conversations of the given types (all when null), pinned first and then newest first.
     */
    public synchronized List<ConversationInfo> findConversations(List<Conversation.ConversationType> types) {
        ensureTable();
        List<ConversationInfo> infos = new ArrayList<>();
        // SQL sorts a pinned row (tag_type 1) before unpinned ones, the most recently pinned
        // first, then by last-message time. The type filter runs afterwards in Java, so every row
        // is read and converted.
        Cursor cursor = db.getDb(false).query(getTableName(), null, null, null, null, null,
                "tag_type desc, tag_time desc, timestamp desc");
        try {
            while (cursor.moveToNext()) {
                ConversationInfo info = toConversationInfo(cursor);
                // Types are compared with the type parsed from each row, so a list holding only
                // Group keeps only group chats.
                if (types == null || types.contains(info.conversation.type)) {
                    infos.add(info);
                }
            }
        } finally {
            cursor.close();
        }
        return infos;
    }

    /**
     * The conversation's row, or null when it is not on the list.
     */
    public synchronized ConversationInfo findConversation(long targetId) {
        ensureTable();
        Cursor cursor = db.getDb(false).query(getTableName(), null, "target_id=?",
                new String[]{String.valueOf(targetId)}, null, null, null);
        try {
            // The first match is enough because target_id is unique.
            return cursor.moveToFirst() ? toConversationInfo(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Rebuilds a MessageResponse from the stored columns and lets Message.parseData turn it into a
     * Message. msg_header, unique_code and effective_time_date are not read back here.
     */
    private ConversationInfo toConversationInfo(Cursor cursor) {
        Gson gson = new Gson();
        MessageResponse response = new MessageResponse();
        response.setReqId(cursor.getString(cursor.getColumnIndex("req_id")));
        response.setMsgId(cursor.getLong(cursor.getColumnIndex("msg_id")));
        response.setTargetType(cursor.getInt(cursor.getColumnIndex("target_type")));
        response.setTargetId(cursor.getLong(cursor.getColumnIndex("target_id")));
        response.setFromId(cursor.getLong(cursor.getColumnIndex("from_id")));
        response.setFromType(cursor.getInt(cursor.getColumnIndex("from_type")));
        response.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
        response.setMsgOrder(cursor.getLong(cursor.getColumnIndex("msg_order")));
        response.setMsgDirection(cursor.getInt(cursor.getColumnIndex("msg_direction")));
        response.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        // A column holding the JSON text null reads back as null.
        response.setMsgBody(gson.fromJson(cursor.getString(cursor.getColumnIndex("msg_body")), MessageResponse.MsgBodyBean.class));
        response.setRefMsgBody(gson.fromJson(cursor.getString(cursor.getColumnIndex("ref_msg_body")), MessageResponse.RefMsgBodyBean.class));
        Message message = Message.parseData(response);
        // The stored status replaces whatever parseData set.
        message.status = MessageStatus.status(cursor.getInt(cursor.getColumnIndex("msg_status")));

        Conversation conversation = message.conversation;
        // The title comes first from parseData, then from the cached group or friend, then from
        // the name stored by insertLast. A friend missing from the cache shows the stored
        // target_name.
        if (TextUtils.isEmpty(conversation.target)) {
            fillTitle(conversation);
        }
        if (TextUtils.isEmpty(conversation.target)) {
            conversation.target = cursor.getString(cursor.getColumnIndex("target_name"));
        }
        // The icon falls back on its own, so a cached name with no avatar still gets the stored
        // icon.
        if (TextUtils.isEmpty(conversation.targetIcon)) {
            conversation.targetIcon = cursor.getString(cursor.getColumnIndex("target_icon"));
        }

        ConversationInfo info = new ConversationInfo();
        info.conversation = conversation;
        info.lastMessage = message;
        info.timestamp = response.getTimestamp();
        info.unreadCount.unread = cursor.getInt(cursor.getColumnIndex("unread_num"));
        // Only the value 1 counts as pinned or as silenced; setTag and setDisturb store whatever
        // value the caller passes.
        info.isTop = cursor.getInt(cursor.getColumnIndex("tag_type")) == 1;
        info.isSilent = cursor.getInt(cursor.getColumnIndex("disturb_type")) == 1;
        return info;
    }

    /**
     * Title and avatar from the cached group or friend.
     */
    private static void fillTitle(Conversation conversation) {
        // Group ids are looked up as text in the group cache and friend ids as numbers in the
        // friend cache; when neither cache has the id, nothing changes.
        if (conversation.type == Conversation.ConversationType.Group) {
            GroupChatListBean.ChatListBean group = ChatManager.Instance().getGroupInfo(String.valueOf(conversation.targetId));
            if (group != null) {
                conversation.target = group.getGroupName();
                conversation.targetIcon = group.getGroupAvatar();
            }
        } else {
            FriendsLsitBean.RowsBean friend = ChatManager.Instance().getFriendCache(conversation.targetId);
            if (friend != null) {
                conversation.target = friend.getFriendNickName();
                conversation.targetIcon = friend.getFriendHeadImg();
            }
        }
    }

    public synchronized void clearUnread(long targetId) {
        // Both columns are reset together, so is_read stays in step with unread_num.
        ContentValues values = new ContentValues();
        values.put("unread_num", 0);
        values.put("is_read", 1);
        updateRow(targetId, values);
    }

    /**
     * Marks the conversation unread: is_read 0 and at least one unread.
     */
    public synchronized void markUnread(long targetId) {
        // The current count is read first, so a real count is kept: 0 becomes 1 and 5 stays 5.
        // findConversation locks the same object, and Java lets this thread re-enter that lock.
        ConversationInfo info = findConversation(targetId);
        if (info == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("unread_num", Math.max(info.unreadCount.unread, 1));
        values.put("is_read", 0);
        updateRow(targetId, values);
    }

    public synchronized void setTag(long targetId, int tag) {
        ContentValues values = new ContentValues();
        values.put("tag_type", tag);
        // tag_time orders pinned rows among themselves. It is stamped on every call, unpinning
        // included.
        values.put("tag_time", System.currentTimeMillis());
        updateRow(targetId, values);
    }

    public synchronized void setDisturb(long targetId, int disturbType) {
        ContentValues values = new ContentValues();
        values.put("disturb_type", disturbType);
        updateRow(targetId, values);
    }

    public synchronized void deleteLast(long targetId) {
        ensureTable();
        // Only this list row goes; a later insertLast for the same id creates it again.
        db.getDb(true).delete(getTableName(), "target_id=?", new String[]{String.valueOf(targetId)});
    }

    /**
     * Matches by target_id.
     */
    private void updateRow(long targetId, ContentValues values) {
        ensureTable();
        db.getDb(true).update(getTableName(), values, "target_id=?", new String[]{String.valueOf(targetId)});
    }
}
