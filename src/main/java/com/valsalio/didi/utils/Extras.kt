/*
 * Collects string key constants in one object so that code writing a value and code reading it can
 * refer to the same name. Each is a const val, so Kotlin inlines the literal into every caller at
 * compile time.
 */
package com.valsalio.didi.utils

object Extras {
    /**
     * Every value in this object is distinct. A new key must not reuse an existing string, or two
     * names would read and write the same entry.
     */
    const val EXTRA_URL = "url"
    const val EXTRA_POST_FILE = "post_file"
    const val EXTRA_BLOG_ID = "blog_id"

    const val POST_TAGS = "post_tag_ids"
    const val POST_PERMISSION = "post_permission"
    const val POST_PERMISSION_CODE = "post_permission_code"

    const val USER_NAME = "extra_user_name"
    const val USER_ID = "extra_user_id"
    const val REMARK = "extra_remark"
    const val USER_IMG = "extra_user_img"
    const val BLOG_DETAIL = "extra_blog_detail"
    const val BLOG_BLOG_USER_FOLLOW = "extra_blog_user_follow"
    const val IS_SEARCH = "extra_is_search"
    const val SUPPORT_CURRENCY = "extra_support_currency"
    const val SELECT_CURRENCY = "extra_select_currency"
    const val MONEY_ID = "extra_money_id"
    const val RECEIVE_MINE = "extra_receive_mine"
    /**
     * The value leaves out the receive part of the constant's name, so a text search finds it only
     * as extra_red_status.
     */
    const val RECEIVE_RED_STATUS = "extra_red_status"
    const val CONVERSATION = "conversation"
    const val IS_CONVERSATION = "extra_is_conversation"
    const val RECEIVE_MINE_END = "extra_receive_mine_end"
    const val RECEIVE_MINE_EXPIRED = "extra_receive_mine_expired"
    const val RECEIVE_SINGLE_PACKET = "extra_receive_single_packet"
    const val EXTRA_SHARE_IMG="share_img"
    const val EXTRA_SHARE_BLOG="share_blog"
    const val EXTRA_SHARE_CARD="share_card"
    const val EXTRA_SHARE_GROUP_CARD="share_group_card"

    /**
     * All four card values begin with share_card, as does EXTRA_SHARE_CARD itself, so matching on
     * that prefix would catch five keys.
     */
    const val EXTRA_SHARE_CARD_URL="share_card_url"
    const val EXTRA_SHARE_CARD_ID="share_card_id"
    const val EXTRA_SHARE_CARD_NICK_NAME="share_card_nick_name"
    const val EXTRA_SHARE_CARD_INVITE_CODE="share_card_invite_code"
    const val EXTRA_GROUP_DATA="extra_group_data"
    const val EXCLUSIVE_IDS = "extra_exclusive_ids"

}
