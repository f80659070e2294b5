package com.valsalio.didi.main.me.assets

/**
 * One page of the user's saved withdrawal addresses.
 */
class AddressBookBean {
    var rows: MutableList<RowsBean>? = null

    /**
     * A saved address of one currency; the tag and the chain type may be empty.
     */
    class RowsBean {
        var addressId: String = ""
        var currency: String = ""
        var address: String = ""
        var labelAddress: String? = null
        var linkType: String? = null
    }
}
