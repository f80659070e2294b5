/*
 * Stand-in for LitePal 2 (org.litepal): LitePalSupport, the base of the models that LitePal keeps
 * in SQLite, one table per model class (named as the class), one column per field. A field named
 * id or _id is LitePal's own key: it is not a column of its own but takes the row's key.
 */
package org.litepal.crud;

public class LitePalSupport {

    /** The row's key once saved or loaded, else 0. */
    long baseObjId;

    /** Inserts this object, or updates its row when it was saved or loaded before. */
    public boolean save() {
        return LitePalStore.save(this);
    }

    /**
     * Updates every row that matches the condition (conditions[0], SQL with ? marks, the values
     * after it) with this object's values, or inserts this object when none matches.
     */
    public boolean saveOrUpdate(String... conditions) {
        return LitePalStore.saveOrUpdate(this, conditions);
    }
}
