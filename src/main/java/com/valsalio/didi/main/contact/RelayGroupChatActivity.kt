/*
 * Shows the user's group chats, fetched from the server, lets the user pick one or more of them
 * and sends each picked chat one message. The content comes from the intent and is one of four
 * kinds: a business card, a blog post, an image, or a message being forwarded. Tapping a row
 * toggles it in and out of mAddList, and typing in the search box filters the rows by group name.
 * The finish button either uploads the image first, with loadSuccess then calling sendMessages, or
 * calls sendMessages directly. sendMessages then hands the messages to MessageViewModel and closes
 * the screen.
 */
package com.valsalio.didi.main.contact

import android.net.Uri
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.db.GroupChatDB
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.im.message.BusinessCardMessageContent
import com.valsalio.didi.main.im.message.ImageMessageContent
import com.valsalio.didi.main.im.message.MessageViewModel
import com.valsalio.didi.main.im.message.RichTextMessageContent
import com.valsalio.didi.main.im.message.UploadImageView
import com.valsalio.didi.model.AddFriendGroupBean
import com.valsalio.didi.model.Conversation
import com.valsalio.didi.model.GroupChatListBean
import com.valsalio.didi.model.Message
import com.valsalio.didi.model.SquareList
import com.valsalio.didi.utils.ActivityUtil
import com.valsalio.didi.utils.FileUtils
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Locale
import kotlinx.android.synthetic.main.activity_group_chat_choose_groups.*
import org.litepal.LitePal

class RelayGroupChatActivity : BaseActivity(), UploadImageView {

    private var mAdapter: RelayGroupChatAdapter? = null
    /**
     * Full list in section order: owned, then managed, then joined. It is rebuilt each time the
     * group list request succeeds.
     */
    private val mlist = arrayListOf<GroupChatListBean.ChatListBean>()
    /**
     * Subset shown while the search text is non-blank. It holds the same bean objects as mlist, so
     * isSelect flags carry over between filtered and unfiltered views.
     */
    private var searchLists = arrayListOf<GroupChatListBean.ChatListBean>()
    private var messageViewModel: MessageViewModel? = null
    /**
     * Message whose content is forwarded when no share flag is set.
     */
    private var _message: Message? = null
    /**
     * Chosen targets, added and removed by the row click handler and read once per send.
     */
    private val mAddList = arrayListOf<AddFriendGroupBean>()
    private var isShareCard = false
    private var isShareBlog = false
    /**
     * Only read inside the share_card branch of initView, so it stays false unless share_card is
     * also present.
     */
    private var isShareGroupCard = false
    private var blogBean: SquareList.RowsBean? = null
    private var isShareImg = false
    /**
     * When non-null, the finish button uploads this file before anything is sent.
     */
    private var imgUrl: Uri? = null
    override fun getLayoutResId()= R.layout.activity_group_chat_choose_groups

    override fun initView() {
        // Each extra is read only when present, so the share flags default to false and an unset
        // mode falls through to plain forwarding.
        if (intent.hasExtra("message")) {
            _message = intent.getParcelableExtra("message")
        }
        if (intent.hasExtra("share_card")) {
            isShareCard = intent.getBooleanExtra("share_card", false)
            isShareGroupCard = intent.getBooleanExtra("share_group_card", false)

        }
        if (intent.hasExtra("share_blog")) {
            isShareBlog = intent.getBooleanExtra("share_blog", false)
            blogBean = intent.getParcelableExtra("extra_blog_detail")
        }
        if (intent.hasExtra("share_img")) {
            isShareImg = intent.getBooleanExtra("share_img", false)
            imgUrl = intent.getParcelableExtra("post_file")
        }
        initToolbar(false, R.string.group_chat_list, R.drawable.ic_back)
        tv_title_right.visibility = View.VISIBLE
        tv_title_right.setText(R.string.finish)
        tv_title_right.setTextColor(ContextCompat.getColor(this, R.color.btn_login_blue))
        tv_title_right.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // With nothing selected, the button only shows a toast and sends nothing.
                if (mAddList.isEmpty()) {
                    ToastUtil.showToast(mContext.resources.getString(R.string.place_select_one_conversion))
                } else {
                    // Image sharing is two-step: uploadImg reports back through loadSuccess, which
                    // calls sendMessages with the uploaded content.
                    if (imgUrl != null) {
                        val mUri = imgUrl
                        val file = File(FileUtils.getPath(this@RelayGroupChatActivity, mUri))
                        messageViewModel?.uploadImg(null, file, this@RelayGroupChatActivity)
                    } else {
                        sendMessages()
                    }
                }
            }
        })
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Case-insensitive substring match on groupName using the default locale. For example,
            // key "Ab" matches "club ABC" because "club abc" contains "ab". Groups with a null
            // name never match.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val key = s.toString().trim().toString()
                if (key.isNotEmpty()) {
                    searchLists.clear()
                    for (bean in mlist) {
                        val name = bean.groupName?.lowercase(Locale.getDefault())
                        name?.let {
                            if (it.contains(key.lowercase(Locale.getDefault()))) {
                                searchLists.add(bean)
                            }
                        }
                    }
                    mAdapter?.setData(searchLists)

                } else {
                    // A blank or whitespace-only key restores the full list on the adapter.
                    searchLists.clear()
                    mAdapter?.setData(mlist)
                }
            }

        })
        listview.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // position indexes whatever list the adapter currently holds, so taps on filtered
                // results toggle the same beans stored in mlist.
                val bean = mAdapter?.getItem(position)
                bean?.let {
                    if (it.isSelect) {
                        it.isSelect = false
                        mAddList.remove(AddFriendGroupBean("", it.id))
                        // The range is fixed when the loop starts, while removeAt shrinks the
                        // list. The i < size check keeps a later index from running past the end.
                        for (i in 0 until mAddList.size) {
                            if (i < mAddList.size) {
                                if (mAddList[i].groupId == it.id) {
                                    mAddList.removeAt(i)
                                }
                            }
                        }
                    } else {
                        it.isSelect = true
                        mAddList.add(AddFriendGroupBean("", it.id))
                    }
                }

                mAdapter?.notifyDataSetChanged()
            }

        }
        // The request is asynchronous, and mAdapter stays null until it succeeds. Until then the
        // search and click handlers do nothing, because they only act through mAdapter?.
        getAllGroupList()
        messageViewModel = ViewModelProvider(this).get(MessageViewModel::class.java)
    }

    /**
     * Builds one Message per selected entry. A non-empty userId makes a Single conversation;
     * otherwise a non-empty groupId makes a Group one. If both are empty, no conversation is set.
     * toLong throws on non-numeric ids.
     */
    private fun sendMessages(imageMessageContent: ImageMessageContent? = null) {
        val mlist = arrayListOf<Message>()
        for (b in mAddList) {
            val message = Message()
            val userId = b.userId
            val groupId = b.groupId
            if (!TextUtils.isEmpty(userId)) {
                message.conversation = Conversation(Conversation.ConversationType.Single, "", userId.toLong(), null)
            } else if (!TextUtils.isEmpty(groupId)) {
                message.conversation = Conversation(Conversation.ConversationType.Group, "", groupId.toLong(), null)
            }
            // Content is chosen in a fixed priority: card, then blog, then image, then the
            // forwarded message's content.
            if (isShareCard) {
                val id: String? = intent.getStringExtra("share_card_id")
                val mobile: String? = intent.getStringExtra("share_card_nick_name")
                val code: String? = intent.getStringExtra("share_card_invite_code")
                var imageUrl: String? = intent.getStringExtra("share_card_url")
                // "2" marks a group card and "1" any other card.
                val type = if (isShareGroupCard) {
                    "2"
                } else {
                    "1"
                }
                message.content = BusinessCardMessageContent(id, mobile, type, code, imageUrl)
            } else if (isShareBlog) {
                var imageUrl: String? = null
                // A share_blog intent without a blog bean leaves the message content unset.
                if (blogBean != null) {
                    val text = blogBean!!.title
                    val originBlogId = blogBean!!.origin
                    // Only the first picture, if any, becomes the thumbnail url. With none,
                    // imageUrl stays null.
                    if (blogBean!!.picShortObjs != null && blogBean!!.picShortObjs.isNotEmpty()) {
                        imageUrl = blogBean!!.picShortObjs[0]?.url
                    }
                    val blogId = blogBean!!.id
                    val type: String? = "1"
                    message.content = RichTextMessageContent(text, type, imageUrl, blogId, originBlogId)
                }
            } else if (isShareImg) {
                // This is null when sendMessages runs without an upload.
                message.content = imageMessageContent
            } else {
                message.content = _message?.content
            }
            mlist.add(message)
        }
        // New shared content goes through sendMessages, while an existing message goes through
        // forward.
        if (isShareCard || isShareBlog || isShareImg) {
            messageViewModel?.sendMessages(mlist)

        } else {
            messageViewModel?.forward(mlist)
        }
        // The success toast is shown right after handing off to the view model, without waiting
        // for any send result.
        MyToast.showToast(mContext.resources.getString(R.string.add_friend_send_success))
        // Asks ActivityUtil to finish RelayContactFriendsActivity before this screen closes
        // itself.
        ActivityUtil.getInstance().finishActivity(RelayContactFriendsActivity::class.java)
        finish()
    }

    /**
     * Runs the request on the io scheduler and handles the result on the main thread. A null body
     * leaves the list and adapter untouched.
     */
    private fun getAllGroupList() {
        RetrofitClient.get().retrofit.create(ApiService::class.java).getGroupList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<GroupChatListBean>() {

                override fun onSuccess(data: GroupChatListBean?) {
                    if (data != null) {
                        mlist.clear()
                        val ownerSize: Int
                        var ownerList = arrayListOf<GroupChatListBean.ChatListBean>()
                        // A null or empty section counts as size 0 and contributes nothing. For
                        // example, 2 owned, no managed and 3 joined groups give a 5-item list with
                        // sizes 2, 0 and 3.
                        if (data.ownerList != null) {
                            if (data.ownerList.size > 0) {
                                ownerSize = data.ownerList.size
                                ownerList = getList(data.ownerList, 1)
                            } else {
                                ownerSize = 0
                            }
                        } else {
                            ownerSize = 0
                        }

                        var manageSize: Int
                        var manaList = arrayListOf<GroupChatListBean.ChatListBean>()
                        if (data.manageList != null) {
                            if (data.manageList.size > 0) {
                                manageSize = data.manageList.size
                                manaList = getList(data.manageList, 2)
                            } else {
                                manageSize = 0
                            }
                        } else {
                            manageSize = 0
                        }
                        var joinSize: Int
                        var joinList = arrayListOf<GroupChatListBean.ChatListBean>()
                        if (data.joinList != null) {
                            if (data.joinList.size > 0) {
                                joinSize = data.joinList.size
                                joinList = getList(data.joinList, 3)
                            } else {
                                joinSize = 0
                            }
                        } else {
                            joinSize = 0

                        }
                        // Order matters: the three sizes passed to the adapter describe the list
                        // in owned, managed, joined order.
                        mlist.addAll(ownerList)
                        mlist.addAll(manaList)
                        mlist.addAll(joinList)
                        // A new adapter is created on every successful load and replaces the
                        // previous one on the list view.
                        mAdapter = RelayGroupChatAdapter(mContext, mlist, ownerSize, manageSize, joinSize)
                        listview.adapter = mAdapter
                    }
                }
            })
    }

    /**
     * Upload callback from MessageViewModel.uploadImg that delivers the uploaded image content to
     * sendMessages.
     */
    override fun loadSuccess(imageMessageContent: ImageMessageContent) {
        sendMessages(imageMessageContent)
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    /**
     * Copies each group into GroupChatDB rows. saveOrUpdate matches on groupCode, so a group whose
     * code is already stored updates that row instead of adding another.
     */
    private fun saveDbChatGroups(list: ArrayList<GroupChatListBean.ChatListBean>) {
        for (i in 0 until list.size) {
            val chatGroupDb = GroupChatDB()
            chatGroupDb.ids = list[i].id
            chatGroupDb.groupName = list[i].groupName
            chatGroupDb.groupStatus = list[i].groupStatus
            chatGroupDb.groupAvatar = list[i].groupAvatar
            chatGroupDb.groupCode = list[i].groupCode
            chatGroupDb.people = list[i].people
            chatGroupDb.saveOrUpdate("groupCode=?", chatGroupDb.groupCode)
        }
        // Logs the total number of stored GroupChatDB rows after the loop.
        Log.d("===LitePal===", "=GroupChatDB===" + LitePal.findAll(GroupChatDB::class.java).size)

    }

    // Tags each group with its section: 1 owned, 2 managed, 3 joined
    private fun getList(list: List<GroupChatListBean.ChatListBean>, id: Int): ArrayList<GroupChatListBean.ChatListBean> {
        // Sets tag on the caller's bean objects in place and returns a new list holding those same
        // objects.
        val tempList = arrayListOf<GroupChatListBean.ChatListBean>()
        for (i in 0 until list.size) {
            list[i].tag = id
            tempList.add(list[i])
        }
        return tempList
    }

}
