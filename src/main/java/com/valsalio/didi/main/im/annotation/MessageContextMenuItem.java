package com.valsalio.didi.main.im.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view holder method (View itemView, UiMessage message) as a long-press menu entry.
 * Entries are sorted by priority; titleResId, when not 0, gives the title instead of title;
 * confirm asks first with the text of confirmPromptResId.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MessageContextMenuItem {
    String tag();

    String title();

    int priority() default 0;

    boolean confirm() default false;

    int confirmPromptResId() default 0;

    int titleResId() default 0;
}
