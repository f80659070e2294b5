/*
 * Holds one shared list of conversation extensions, built once by the lazily created singleton,
 * which reflectively instantiates four extension classes in a fixed order; getConversationExts
 * then filters that list per conversation.
 */
package com.valsalio.didi.main.im.message.extension;

import com.valsalio.didi.main.im.extension.ConversationExt;
import com.valsalio.didi.model.Conversation;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class ConversationExtManager {
    private static ConversationExtManager instance;

    private List<ConversationExt> conversationExts;

    private ConversationExtManager() {
        conversationExts = new ArrayList<>();
        init();
    }

    /**
     * Synchronized so concurrent first calls build only one manager.
     */
    public synchronized static ConversationExtManager getInstance() {
        if (instance == null) {
            instance = new ConversationExtManager();
        }
        return instance;
    }

    private void init() {
        registerExt(ShootExt.class);
        registerExt(ImageExt.class);
        registerExt(RedPacketExt.class);
        registerExt(FileExt.class);
    }

    /**
     * Needs a public no-argument constructor; any exception is printed and the class skipped, and
     * a class registered twice yields two instances.
     */
    public void registerExt(Class<? extends ConversationExt> cls) {
        try {
            Constructor<? extends ConversationExt> constructor = cls.getConstructor();
            ConversationExt ext = constructor.newInstance();
            conversationExts.add(ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterExt(Class<? extends ConversationExt> cls) {

    }

    /**
     * Extensions whose filter returns true are left out; each call returns a new list in
     * registration order.
     */
    public List<ConversationExt> getConversationExts(Conversation conversation) {
        List<ConversationExt> result = new ArrayList<>();
        for (ConversationExt conversationExt : conversationExts) {
            if (!conversationExt.filter(conversation)) {
                result.add(conversationExt);
            }
        }
        return result;
    }
}
