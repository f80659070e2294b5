/*
 * Lets the user pick friends from a server-fetched list and send each selected target a shared
 * card, a blog post, an image or a forwarded message. initView reads intent extras into the share
 * flags, then wires up the toolbar "finish" button, a header row that opens the group picker, the
 * search filter and the letter index bar, and starts getFriendsList. Tapping a row toggles its
 * selection in mAddList, and sendMessages turns each selected entry into one Message. For an
 * image, the file is uploaded through messageViewModel first, and sending resumes in loadSuccess.
 */
package com.valsalio.didi.main.contact

import android.net.Uri
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.afollestad.materialdialogs.MaterialDialog
import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.im.message.BusinessCardMessageContent
import com.valsalio.didi.main.im.message.ChatManager
import com.valsalio.didi.main.im.message.ImageMessageContent
import com.valsalio.didi.main.im.message.MessageViewModel
import com.valsalio.didi.main.im.message.RichTextMessageContent
import com.valsalio.didi.main.im.message.UploadImageView
import com.valsalio.didi.model.AddFriendGroupBean
import com.valsalio.didi.model.Conversation
import com.valsalio.didi.model.EventBusBean
import com.valsalio.didi.model.FriendsLsitBean
import com.valsalio.didi.model.Message
import com.valsalio.didi.model.SquareList
import com.valsalio.didi.utils.FileUtils
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.utils.ToastUtil
import com.valsalio.didi.view.ForwardPromptView
import com.valsalio.didi.view.MyQuickIndexBar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Locale

import kotlinx.android.synthetic.main.activity_group_chat_choose_friends.*

import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

class RelayContactFriendsActivity : BaseActivity(), UploadImageView {

    /**
     * Full friend list after sorting. The adapter shows it whenever the search box is empty, and
     * its indices line up with the list rows minus the header count.
     */
    val mFriendsList = ArrayList<FriendsLsitBean.RowsBean>()
    /**
     * Filtered subset of mFriendsList, rebuilt from scratch on every search keystroke.
     */
    private val searchLists = ArrayList<FriendsLsitBean.RowsBean>()

    /**
     * True while the big letter overlay tv_text is visible, so showCurrentWord only switches it on
     * once per touch burst.
     */
    private var isScale = false
    private val handler = Handler()

    private var mAdapter: RelayFriendsAdapter? = null

    /**
     * Selected send targets in tap order. sendMessages reads userId or groupId from each entry to
     * build its conversation.
     */
    val mAddList = ArrayList<AddFriendGroupBean>()

    var groupId = ""
    private var message: Message? = null
    private var blogBean: SquareList.RowsBean? = null
    private var imgUrl: Uri? = null

    /**
     * Share flags are checked in this priority in sendMessages: card, then blog, then image; if
     * none is set, the message is forwarded.
     */
    private var isShareCard = false
    private var isShareBlog = false
    private var isShareImg = false
    private var isShareGroupCard = false

    /**
     * Message being forwarded, taken from the "message" extra. Its content is used only when no
     * share flag is set.
     */
    private var _message: Message? = null

    private var messageViewModel: MessageViewModel? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_group_chat_choose_friends
    }

    override fun initView() {
        initToolbar(false, R.string.select_mobile_contacts, R.drawable.ic_back)

        if (intent.hasExtra("message")) {
            _message = intent.getParcelableExtra("message")
        }

        // share_group_card is read only when share_card is present, so a group card always comes
        // with the card flag.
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

        initToolbar(false, R.string.select_mobile_contacts, R.drawable.ic_back)
        tv_title_right.visibility = View.VISIBLE
        tv_title_right.setText(R.string.finish)
        tv_title_right.setTextColor(ContextCompat.getColor(this, R.color.btn_login_blue))
        tv_title_right.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With no target selected, the user gets a toast and nothing is sent.
                if (mAddList.isEmpty()) {
                    ToastUtil.showToast(mContext.resources.getString(R.string.place_select_one_conversion))
                } else {
                    // This branch depends on imgUrl being set, not on isShareImg. The file path is
                    // resolved from the content Uri, and the upload calls back into loadSuccess or
                    // the loading hooks of this activity.
                    if (imgUrl != null) {
                        // 先上传图片，上传成功后再发送
                        val path = FileUtils.getPath(this@RelayContactFriendsActivity, imgUrl)
                        var imgFile = File(path)
                        // messageViewModel is assigned at the end of initView, before any tap can
                        // reach this listener.
                        messageViewModel?.uploadImg(null, imgFile, this@RelayContactFriendsActivity)
                        return
                    }
                    sendMessages()
                }
            }
        })

        // Header row inserted above the friends; every list position below is shifted by
        // headerViewsCount.
        val inflate = layoutInflater.inflate(R.layout.relay_header, null)
        listview?.addHeaderView(inflate)

        inflate.findViewById<LinearLayout>(R.id.ll_group)
                .setOnClickListener {
                    // This reuses the current intent, so every extra read above goes along to
                    // RelayGroupChatActivity.
                    intent.setClass(
                        mContext, RelayGroupChatActivity::class.java
                    )
                    intent.putExtra("share_card", isShareCard)
                    startActivity(intent)
                }

        // Filters case-insensitively by substring of friendNickName using the default locale.
        // Clearing the text puts the full list back.
        et_search.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var searchText = s.toString().trim()
                if (searchText.isNotEmpty()) {
                    searchLists.clear()
                    for (row in mFriendsList) {
                        // Rows with a null nickname never match, because the null-safe chain
                        // compares null to true.
                        if (row.friendNickName?.toLowerCase(Locale.getDefault())
                                        ?.contains(searchText.toLowerCase(Locale.getDefault())) == true) {
                            searchLists.add(row)
                        }
                    }
                    //对数据进行拼音转换
                    setPinYin(searchLists)

                    //排序
                    searchLists.sort()

                    mAdapter?.setData(searchLists)
                } else {
                    searchLists.clear()
                    mAdapter?.setData(mFriendsList)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Jumps to the first row in the currently shown list whose firstLetter equals the touched
        // letter, ignoring case. With one header view, a match at index 3 scrolls to position 4.
        my_quick_index_bar.setOnTouchIndexListener(object : MyQuickIndexBar.onTouchIndexListener {
            override fun onTouchIndex(word: String) {
                // 集合依次循环，匹配item中对象的字母

                val shownList = if (et_search.text.toString().trim().isNotEmpty()) searchLists else mFriendsList
                for (i in shownList.indices) {
                    val bean: FriendsLsitBean.RowsBean = shownList[i]
                    if (word.equals(bean.firstLetter, ignoreCase = true)) {
                        // 如果匹配到，得到其条目位置，应该让listview 的listitem 滚动到对应位置
                        listview!!.setSelection(i + listview.headerViewsCount)
                        break
                    }
                }

                // 显示显示当前触摸的字母
                showCurrentWord(word)
            }
        })

        tv_text.visibility = View.GONE

        getFriendsList()

        messageViewModel =
                ViewModelProvider(this).get(MessageViewModel::class.java)
    }

    /**
     * Builds one Message per selected target. A non-empty userId gives a Single conversation;
     * otherwise a non-empty groupId gives a Group one. Either id must be numeric text, since
     * toLong throws otherwise. Content is picked by flag: a card built from the intent extras, a
     * blog rich-text item, the uploaded image, or the forwarded content.
     */
    private fun sendMessages(imageMessageContent: ImageMessageContent? = null) {
        // 发送消息
        val messageList = arrayListOf<Message>()
        mAddList.map {
            val content = Message()

            if (!TextUtils.isEmpty(it.userId)) {
                content.conversation = Conversation(Conversation.ConversationType.Single, "", it.userId.toLong(), null)
            } else if (!TextUtils.isEmpty(it.groupId)) {
                // 群
                content.conversation = Conversation(Conversation.ConversationType.Group, "", it.groupId.toLong(), null)
            }

            if (isShareCard) {
                val cardId= intent.getStringExtra("share_card_id")
                val shareCardName = intent.getStringExtra("share_card_nick_name")
                val shareInviteCode = intent.getStringExtra("share_card_invite_code")
                val shareUrl = intent.getStringExtra("share_card_url")
                // The card type code tells a group card ("2") from a single-user card ("1").
                val type = if(isShareGroupCard) SHARE_CARD_GROUP_TYPE else SHARE_CARD_SINGLE_TYPE
                content.content = BusinessCardMessageContent(cardId, shareCardName, type, shareInviteCode, shareUrl)

            } else if (isShareBlog) {
                blogBean?.apply {

                    // The thumbnail is the first picture's url, or null when the blog has no
                    // pictures.
                    content.content = RichTextMessageContent(title, "1",
                            picShortObjs?.firstOrNull()?.url, id, origin)
                }
            } else if (isShareImg) {
                // Null when sendMessages is called without an argument, which happens whenever
                // imgUrl was null at tap time.
                content.content = imageMessageContent
            } else {
                content.content = _message?.content
            }

            messageList.add(content)
        }

        // Share cases go through sendMessages on the view model; a plain relay goes through
        // forward.
        if (isShareCard || isShareBlog || isShareImg) {
            messageViewModel?.sendMessages(messageList)
        } else {
            messageViewModel?.forward(messageList)
        }

        // The success toast and finish run right after the list is handed to the view model,
        // without waiting for any send result.
        MyToast.showToast(mContext.resources.getString(R.string.add_friend_send_success))
        finish()
    }

    /**
     * Shows the touched letter in the overlay. Each call cancels the pending hide and schedules a
     * new one 500 ms later, so the letter stays up while the finger moves and vanishes half a
     * second after the last touch.
     */
    private fun showCurrentWord(word: String) {

        tv_text.text = word

        // 未显示时才去显示
        if (!isScale) {
            isScale = true
            tv_text.visibility = View.VISIBLE

        }

        // 移除之前所有的消息
        handler.removeCallbacksAndMessages(null)

        handler.postDelayed(object : Runnable {
            override fun run() {
                // 隐藏字母
                tv_text.visibility = View.GONE
                isScale = false
            }
        }, 500)
    }

    /**
     * Loads the current user's friends. Only a response with pageNo 1 is used. One row whose
     * friendId equals the super admin id is dropped, and the rest are sorted and shown through a
     * new adapter. The caches are filled from data.rows as received, so the removed row is cached
     * too.
     */
    private fun getFriendsList() {
        val apiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        apiService.getFriendsList(SpUtil.getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<FriendsLsitBean>() {
                    override fun onSuccess(data: FriendsLsitBean?) {
                        if (data != null) {
                            if (data.pageNo == 1) {
                                mFriendsList.clear()
                                mFriendsList.addAll(data.rows)
                                val iterator: MutableIterator<FriendsLsitBean.RowsBean> =
                                        mFriendsList.iterator()
                                while (iterator.hasNext()) {
                                    val bean: FriendsLsitBean.RowsBean = iterator.next()
                                    // friendId is a string, so the numeric super admin id is
                                    // compared through its string form.
                                    if (bean.friendId == ChatManager.Instance().superAdmin.toString()) {
                                        mFriendsList.remove(bean)
                                        break
                                    }
                                }
                                setPinYin(mFriendsList)
                                mFriendsList.sort()

                                mAdapter = RelayFriendsAdapter(
                                        mContext,
                                        mFriendsList
                                )
                                listview?.adapter = mAdapter
                                data.rows?.let{
                                    for(row in it) {
                                        ChatManager.Instance().friendListCache.put(row.friendId, row)
                                        // A null friendId or pubKey is stored under or as an empty
                                        // string.
                                        ChatManager.Instance().friendPubKeyCache
                                                .put(row.friendId ?: "", row.pubKey ?: "")
                                    }
                                }

                                listview?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int,
                                                             id: Long) {
                                        // Taps on the header are ignored, and the position is
                                        // shifted so it indexes the adapter's data.
                                        if (position < listview.headerViewsCount) return
                                        val bean = mAdapter?.getItem(position - listview.headerViewsCount)
                                        bean?.let {
                                            // Deselecting removes entries whose userId matches the
                                            // friend's friendId. Selecting appends a new entry
                                            // with an empty second argument.
                                            if (it.isSelect) {
                                                it.isSelect = false
                                                for (i in 0 until mAddList.size) {
                                                    if (i < mAddList.size) {
                                                        val bean = mAddList[i]
                                                        if (bean.userId == it.friendId) {
                                                            mAddList.removeAt(i)
                                                        }
                                                    }
                                                }
                                            } else {
                                                it.isSelect = true
                                                mAddList.add(AddFriendGroupBean(it.friendId, ""))
                                            }
                                        }

                                        // Redraws all rows so the changed isSelect state shows.
                                        mAdapter?.notifyDataSetChanged()
                                    }
                                })
                            }
                        }
                    }
                })
    }

    /**
     * Sets pinYin to the nickname text itself, with no conversion, for every row in place.
     */
    fun setPinYin(list: ArrayList<FriendsLsitBean.RowsBean>) {
        list.indices.map {
            list[it].pinYin = list[it].friendNickName
        }
    }

    //批量邀请加群
    private fun batchInviteAddGroup(requestBody: RequestBody) {
        var apiService = RetrofitClient.get().retrofit.create(ApiService::class.java)
        // On a non-null success result, shows a toast, posts EventBusBean(100) on the default bus
        // and closes the screen. On failure, shows the error message text.
        apiService.batchInviteAddGroup(requestBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<Any?>() {
                    override fun onSuccess(data: Any?) {
                        if (data != null) {
                            ToastUtil.showToast("添加成功")
                            EventBus.getDefault().post(EventBusBean(100))
                            finish()
                        }
                    }

                    override fun onError(e: Throwable) {
                        ToastUtil.showToast(e.message.toString())
                    }
                })
    }

    /**
     * Shows a confirm dialog whose custom view is bound to the target name, portrait and the
     * message field. The positive button only dismisses the dialog.
     */
    private fun forward(
            targetName: String,
            targetPortrait: String,
            targetConversation: Conversation?
    ) {
        val promptView =
                ForwardPromptView(this)
        promptView.bind(targetName, targetPortrait, message)
        val dlg =
                MaterialDialog.Builder(this)
                        .customView(promptView, false)
                        .negativeText("取消")
                        .positiveText("发送")
                        .onPositive { dialog, _ -> dialog.dismiss() }.build()
        dlg.show()
    }

    /**
     * Upload callback: sending continues with the uploaded image content once the upload has
     * finished.
     */
    override fun loadSuccess(imageMessageContent: ImageMessageContent) {
        sendMessages(imageMessageContent)
    }

    /**
     * Maps the upload view's loading hooks onto the activity's own loading dialog.
     */
    override fun showLoading() {
        showLoadingDialog()
    }

    override fun dismissLoading() {
        dismissLoadingDialog()
    }
}
