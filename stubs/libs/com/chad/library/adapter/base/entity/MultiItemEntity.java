/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): MultiItemEntity, an item that
 * names its own row type for BaseMultiItemQuickAdapter.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {

    /** The row type, one of the types registered with BaseMultiItemQuickAdapter.addItemType. */
    int getItemType();
}
