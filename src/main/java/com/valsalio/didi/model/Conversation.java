package com.valsalio.didi.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat with one friend (Single) or one group (Group). target and targetIcon are the title and
 * avatar shown for it; targetId is the friend's user id or the group id.
 */
public class Conversation implements Parcelable {

    public enum ConversationType {
        Single(1),
        Group(2);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps a targetType from the server or the store; anything but 2 is a single chat.
         */
        public static ConversationType type(int type) {
            return type == Group.value ? Group : Single;
        }
    }

    public ConversationType type;
    public String target;
    public long targetId;
    public String targetIcon;
    public int line;

    public Conversation() {
    }

    public Conversation(ConversationType type, String target, long targetId, String targetIcon) {
        this.type = type;
        this.target = target;
        this.targetId = targetId;
        this.targetIcon = targetIcon;
    }

    /**
     * Two conversations are the same chat when type, id and line agree; title and icon may differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Conversation that = (Conversation) o;
        return targetId == that.targetId && line == that.line && type == that.type;
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (int) (targetId ^ (targetId >>> 32));
        result = 31 * result + line;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeString(target);
        dest.writeLong(targetId);
        dest.writeString(targetIcon);
        dest.writeInt(line);
    }

    protected Conversation(Parcel in) {
        int tmpType = in.readInt();
        type = tmpType == -1 ? null : ConversationType.values()[tmpType];
        target = in.readString();
        targetId = in.readLong();
        targetIcon = in.readString();
        line = in.readInt();
    }

    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel source) {
            return new Conversation(source);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };
}
