package com.valsalio.didi.main.im.annotation;

/**
 * How a content is kept: Persist is stored only, Persist_And_Count is stored and counted as unread.
 */
public enum PersistFlag {
    Persist,
    Persist_And_Count
}
