package com.valsalio.didi.main.contact

/**
 * Element type of ContactListFragment's contactsArrayList, which the fragment keeps but never
 * fills; the friend rows themselves are FriendsLsitBean.RowsBean.
 */
class Contacts
