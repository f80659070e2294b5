package com.valsalio.didi.main.im.annotation;

import com.valsalio.didi.model.Conversation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Conversation type and line a conversation list view holder shows.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConversationInfoType {
    int line();

    Conversation.ConversationType type();
}
