/*
 * Stand-in for LitePal 2 (org.litepal): FluentQuery, a query built by LitePal.where(...), run by
 * find(modelClass).
 */
package org.litepal;

import org.litepal.crud.LitePalStore;

import java.util.List;

public class FluentQuery {

    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /** The models whose rows match the conditions. */
    public <T> List<T> find(Class<T> modelClass) {
        return LitePalStore.find(modelClass, conditions);
    }
}
