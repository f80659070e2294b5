/*
 * Stand-in for LitePal 2 (org.litepal): LitePal, the entry to the SQLite store of LitePalSupport
 * models. The database name, version and model classes come from assets/litepal.xml:
 * <litepal><dbname value="..."/><version value="..."/><list><mapping class="..."/></list></litepal>.
 * Conditions are SQL with ? marks followed by their values, which go to SQLite as parameters.
 */
package org.litepal;

import android.content.Context;

import org.litepal.crud.LitePalStore;

import java.util.List;

public class LitePal {

    /** Remembers the application; the database opens on first use. */
    public static void initialize(Context context) {
        LitePalStore.initialize(context);
    }

    /** Every model of this class, or those whose keys are given. */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        return LitePalStore.findAll(modelClass, ids);
    }

    /** Starts a query: conditions[0] is the WHERE clause, the rest its values. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    /** Deletes the rows that match the conditions (every row when none are given); returns how many. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return LitePalStore.deleteAll(modelClass, conditions);
    }
}
