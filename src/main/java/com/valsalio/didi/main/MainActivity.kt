/*
 * Hosts a main screen of five pages in a ViewPager whose swiping is turned off, so pages change
 * only through setCurrentItem. Tab clicks, the launch intent and EventBus codes each pair
 * changeTabState with setCurrentItem, which keeps the tab icons, title, menu items and action bar
 * in step with the page. initView builds the tabs and pager, starts the update, rate and icon
 * requests, and observes the unread counts. initData then registers ChatMessageReceiver and starts
 * and binds the socket service, and onDestroy releases both. Each incoming chat broadcast is
 * parsed from JSON and routed to ChatManager, the view models, RxBus or LitePal.
 */
package com.valsalio.didi.main

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.Space
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import cn.jpush.android.api.JPushInterface
import com.coorchice.library.utils.LogUtils
import com.valsalio.didi.R
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.base.BaseActivity
import com.valsalio.didi.config.Constants
import com.valsalio.didi.db.ContactFriendsDB
import com.valsalio.didi.db.GroupChatDB
import com.valsalio.didi.db.GroupMemberDB
import com.valsalio.didi.db.LocalContactBD
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.http.RetrofitClient
import com.valsalio.didi.main.contact.SearchAddFriendsActivity
import com.valsalio.didi.main.fragments.CenterAddFragment
import com.valsalio.didi.main.fragments.ContactListFragment
import com.valsalio.didi.main.fragments.MeFragment
import com.valsalio.didi.main.fragments.OpinionFragment
import com.valsalio.didi.main.im.ConversationListFragment
import com.valsalio.didi.main.im.FriendsInfoActivity
import com.valsalio.didi.main.im.adapter.MenuAdapter
import com.valsalio.didi.main.im.groupchat.CreateGroupChatActivity
import com.valsalio.didi.main.im.groupchat.EnterGroupChatActivity
import com.valsalio.didi.main.im.groupchat.GroupChatDetailActivity
import com.valsalio.didi.main.im.message.ChatManager
import com.valsalio.didi.main.im.message.ConversationListViewModel
import com.valsalio.didi.main.im.message.MessageSettingViewModel
import com.valsalio.didi.main.im.message.MessageViewModel
import com.valsalio.didi.main.im.service.JWebSocketClient
import com.valsalio.didi.main.im.service.JWebSocketClientService
import com.valsalio.didi.main.login.LoginActivity
import com.valsalio.didi.main.me.safeSet.SysVersionBean
import com.valsalio.didi.model.Conversation
import com.valsalio.didi.model.EventBusBean
import com.valsalio.didi.model.MessageResponse
import com.valsalio.didi.model.RateBean
import com.valsalio.didi.permission.Permission
import com.valsalio.didi.permission.UsesPermission
import com.valsalio.didi.utils.BigDecimalUtl
import com.valsalio.didi.utils.EventBusUtil
import com.valsalio.didi.utils.GetQRtypeUtils
import com.valsalio.didi.utils.MyAppUtil
import com.valsalio.didi.utils.SpUtil
import com.valsalio.didi.utils.ToastUtil
import com.valsalio.didi.view.MegDialogUtil
import com.google.gson.Gson
import com.luck.picture.lib.rxbus2.RxBus
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.uuzuche.lib_zxing.activity.CaptureActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

/**
 * Tab positions 0 to 4 index tabs, fragments and titles in the same order, so all three lists must
 * keep that order when a page is added or moved.
 */
class MainActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created in doRegisterReceiver and unregistered in onDestroy; it stays null until initData
     * runs.
     */
    private var chatMessageReceiver: ChatMessageReceiver? = null

    private var titles: Array<String>? = null
    /**
     * Set by afterMenus; until then changeMenuState's null-safe calls leave the menu items
     * untouched.
     */
    private var _menu: Menu? = null
    private var fragments = ArrayList<Fragment>()
    /**
     * Holds five icons, one for each page, including the add icon at index 2.
     */
    private var tabs = ArrayList<ImageView>()
    /**
     * Holds only four click areas, because the add page at index 2 is reached through its icon
     * alone.
     */
    private var tabAreas = ArrayList<View>()
    private var messageViewModel: MessageViewModel? = null
    /**
     * These three are filled in by serviceConnection once the bind completes and cleared again on
     * disconnect, so each may be null at any time.
     */
    private var jWebSClientService: JWebSocketClientService? = null
    private var binder: JWebSocketClientService.JWebSocketClientBinder? = null
    private var client: JWebSocketClient? = null
    /**
     * Public to read, so the fragments can share this activity-scoped view model.
     */
    var conversationListViewModel: ConversationListViewModel? = null
        private set
    private var messageSettingViewModel: MessageSettingViewModel? = null
    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    override fun menu(): Int {
        return R.menu.menu_main
    }

    override fun showHomeMenuItem(): Boolean {
        return false
    }

    /**
     * Returns the live list rather than a copy, in the same order as the pager positions.
     */
    fun getFragments(): List<Fragment> {
        return fragments
    }

    /**
     * Registers with EventBus first, so onUpdateMembers can receive events from here until
     * onDestroy, or until a logout event unregisters it earlier.
     */
    override fun initView() {
        EventBusUtil.register(this)
        // main_titles needs an entry for each of the five positions, because changeTabState reads
        // it by tab index.
        titles = resources.getStringArray(R.array.main_titles)
        title = titles?.get(0)
        tabAreas.add(findViewById(R.id.rl_tab_home))
        tabAreas.add(findViewById(R.id.rl_tab_contact))
        tabAreas.add(findViewById(R.id.rl_tab_opinion))
        tabAreas.add(findViewById(R.id.rl_tab_mine))
        tabs.add(findViewById(R.id.iv_tab_home))
        tabs.add(findViewById(R.id.iv_tab_contact))
        tabs.add(findViewById(R.id.iv_tab_add))
        tabs.add(findViewById(R.id.iv_tab_opinion))
        tabs.add(findViewById(R.id.iv_tab_mine))
        // Marks the home icon as selected before any page event arrives, which matches the pager's
        // default item of 0.
        tabs[0].isSelected = true
        initListener()
        fragments.add(ConversationListFragment())
        fragments.add(ContactListFragment())
        fragments.add(CenterAddFragment())
        fragments.add(OpinionFragment())
        fragments.add(MeFragment())
        pager.setSwipeable(false)
        // With a limit of 5, none of the five fragments is ever destroyed when the user moves off
        // its page.
        pager.offscreenPageLimit = fragments.size
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps every page alive but resumes only the
        // visible one. getItem hands out the instances prebuilt in fragments rather than creating
        // new ones.
        pager.adapter = object : FragmentPagerAdapter(
            supportFragmentManager,
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                return super.instantiateItem(container, position)
            }
        }
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Called when setCurrentItem moves to another page, including the jump from the launch
            // intent.
            override fun onPageSelected(position: Int) {
                changeTabState(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // The caller can open a given tab by putting its index under JUMP_FRAGMENT_NAME; without
        // the extra, the home page at 0 is shown.
        pager.setCurrentItem(intent.getIntExtra(JUMP_FRAGMENT_NAME, 0), false)

        messageViewModel = ViewModelProvider(this).get(
            MessageViewModel::class.java
        )
        // The three requests below run without waiting on each other, and their results land in
        // Constants or a dialog.
        checkAppUpdate()
        getRateList()
        getCurrencyIcon()
        getVipLevelIcon()
        conversationListViewModel = ViewModelProvider(this).get(
            ConversationListViewModel::class.java
        )
        unreadCountLogic()
        messageSettingViewModel = ViewModelProvider(this).get(
            MessageSettingViewModel::class.java
        )
    }

    /**
     * Drives the two tab badges from LiveData observed with this activity as lifecycle owner. Each
     * badge is hidden at 0 or below and capped as text, so 7 shows "7" and 150 shows "99+".
     */
    private fun unreadCountLogic() {
        val unreadCount = conversationListViewModel?.unreadCountLiveData()
        unreadCount?.observe(this, { count ->
            var msgUnread = count?.unread ?: 0
            if (msgUnread > 0) {
                tv_home_unread.visibility = View.VISIBLE
                val unreadStr = if (msgUnread > 99) "99+" else "$msgUnread"
                tv_home_unread.text = unreadStr
            } else {
                tv_home_unread.visibility = View.GONE
            }
        })
        val friendRequestCount = conversationListViewModel?.friendRequestCountLiveData()

        friendRequestCount?.observe(this, { integer ->
            LogUtils.d("=====unread==" + integer)
            if (integer > 0) {
                tv_contact_unread.visibility = View.VISIBLE
                val unreadStr = if (integer > 99) "99+" else "$integer"
                tv_contact_unread.text = unreadStr
                // Passes the friend-request count on through RxBus code 107 whenever it is above
                // 0; nothing is sent when the count drops to 0.
                RxBus.getDefault().send(107, EventBusBean(integer))
            } else {
                tv_contact_unread.visibility = View.GONE
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Reapplied on every start, so ChatManager gets the stored user id again after the
        // activity returns to the foreground.
        ChatManager.Instance().setUserId(SpUtil.getUserId())
    }

    override fun afterMenus(menu: Menu?) {
        super.afterMenus(menu)
        _menu = menu
    }

    /**
     * main_add opens a popup list 160dp wide and 300dp tall, anchored to the right_menu space.
     * main_add_friend goes straight to friend search.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.main_add) {
            // Declared before the builder call so that the item listener, which runs later, can
            // dismiss the popup the builder returns.
            var pop: QMUIPopup? = null
            val adapter = MenuAdapter()
            pop = QMUIPopups.listPopup(
                this, QMUIDisplayHelper.dp2px(
                    this,
                    160
                ), QMUIDisplayHelper.dp2px(this, 300), adapter, AdapterView.OnItemClickListener { _, _, position, _ ->
                    MenuClick(position)
                    pop?.dismiss()
                }
            ).shadow(true)
                .preferredDirection(0)
                .animStyle(0)
                .offsetYIfTop(QMUIDisplayHelper.dp2px(this, 5))
                .onDismiss(PopupWindow.OnDismissListener { })
                .show(findViewById<Space>(R.id.right_menu))
            return true
        }
        if (item.itemId == R.id.main_add_friend) {
            startActivity(Intent(mContext, SearchAddFriendsActivity::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Maps the popup rows 0 to 3 to friend search, group creation, group entry and the camera
     * scan; any other position does nothing.
     */
    private fun MenuClick(position: Int) {
        when (position) {
            0 -> {
                startActivity(Intent(mContext, SearchAddFriendsActivity::class.java))
            }
            1 -> {
                startActivity(Intent(mContext, CreateGroupChatActivity::class.java))
            }
            2 -> {
                startActivity(Intent(mContext, EnterGroupChatActivity::class.java))
            }
            3 -> {
                checkPermisson()
            }
        }
    }

    /**
     * The scan screen opens only from onTrue, with request code 30, which onActivityResult
     * matches. A denied permission ends the flow silently, because both other callbacks are empty.
     */
    private fun checkPermisson() {
        object : UsesPermission(
            this,
            Permission.CAMERA
        ) {
            override fun onTrue(lowerPermission: java.util.ArrayList<String>) {
                startActivityForResult(
                    Intent(mContext, CaptureActivity::class.java),
                    30
                )
            }

            override fun onFalse(
                rejectFinalPermission: ArrayList<String>,
                rejectPermission: ArrayList<String>,
                invalidPermission: ArrayList<String>
            ) {
            }

            override fun onComplete(
                resolvePermission: java.util.ArrayList<String>,
                lowerPermission: java.util.ArrayList<String>,
                rejectFinalPermission: java.util.ArrayList<String>,
                rejectPermission: java.util.ArrayList<String>,
                invalidPermission: java.util.ArrayList<String>
            ) {
            }
        }
    }

    /**
     * Positions 0 and 1 show main_add, hide main_search and main_add_friend, and bring the action
     * bar back. Position 0 also reapplies the status bar. Positions 2, 3, 4 and any other value
     * hide the action bar.
     */
    private fun changeMenuState(position: Int) {
        when (position) {
            0 -> {
                initStatusBar()
                _menu?.findItem(R.id.main_add)?.isVisible = true
                _menu?.findItem(R.id.main_search)?.isVisible = false
                _menu?.findItem(R.id.main_add_friend)?.isVisible = false
                if (supportActionBar?.isShowing == false) {
                    supportActionBar?.show()
                }
                Log.d("changeMenuState", "----supportActionBar--" + supportActionBar?.height)
            }
            1 -> {
                _menu?.findItem(R.id.main_add)?.isVisible = true
                _menu?.findItem(R.id.main_search)?.isVisible = false
                _menu?.findItem(R.id.main_add_friend)?.isVisible = false
                if (supportActionBar?.isShowing == false) {
                    supportActionBar?.show()
                }
            }
            2 -> { //新增
                if (supportActionBar?.isShowing!!) {
                    supportActionBar?.hide()
                }
            }
            3 -> {
                if (supportActionBar?.isShowing!!) {
                    supportActionBar?.hide()
                }
            }
            else -> {
                if (supportActionBar?.isShowing!!) {
                    supportActionBar?.hide()
                }
            }

        }

    }

    /**
     * Icons and click areas share this activity as listener; onClick tells them apart by view id.
     */
    private fun initListener() {
        for (i in 0 until tabs.size) {
            tabs[i].setOnClickListener(this)
        }
        for (i in 0 until tabAreas.size) {
            tabAreas[i].setOnClickListener(this)
        }
    }

    /**
     * Updates the visuals for a page without moving the pager, so callers also call
     * setCurrentItem. fl_main's fitsSystemWindows is set to true for every page except 2, and
     * moving to page 2 leaves it as it was.
     */
    fun changeTabState(position: Int) {
        if (position != 2) {
            fl_main.fitsSystemWindows = true
        }
        // The chosen icon is selected first, and the loop then deselects the rest, so exactly one
        // icon stays selected.
        tabs[position].isSelected = true
        for (i in 0 until tabs.size) {
            if (i != position) {
                tabs[i].isSelected = false
            }
        }
        title = titles?.get(position)
        changeMenuState(position)
    }

    /**
     * Runs the receiver and service setup that onDestroy later undoes.
     */
    override fun initData() {
        super.initData()
        doRegisterReceiver()
        bindJWebSClientService()

    }

    /**
     * Area and icon share a branch for each tab. The add page has only its icon, and that branch
     * moves the pager before updating the tab state, the reverse of the other branches.
     */
    override fun onClick(view: View?) {
        val viewId = view?.id
        if (viewId == R.id.rl_tab_home || viewId == R.id.iv_tab_home) {
            changeTabState(0)
            pager.setCurrentItem(0, false)
        } else if (viewId == R.id.rl_tab_contact || viewId == R.id.iv_tab_contact) {
            changeTabState(1)
            pager.setCurrentItem(1, false)
        } else if (viewId == R.id.iv_tab_add) {
            Log.d("sfdafdsdf", "--------addfragmetn-------iv_tab_add")
            pager.setCurrentItem(2, false)
            changeTabState(2)


        } else if (viewId == R.id.rl_tab_opinion || viewId == R.id.iv_tab_opinion) {
            changeTabState(3)
            pager.setCurrentItem(3, false)
        } else if (viewId == R.id.rl_tab_mine || viewId == R.id.iv_tab_mine) {
            changeTabState(4)
            pager.setCurrentItem(4, false)
        }
    }


    /**
     * Releases the receiver, the service binding and EventBus before super.onDestroy. After a
     * logout the EventBus unregister here runs a second time.
     */
    override fun onDestroy() {
        unregisterReceiver(chatMessageReceiver)
        unbindService(serviceConnection)
        EventBusUtil.unregister(this)
        super.onDestroy()
    }

    /**
     * Result code 700 is checked before the request code, so any screen returning 700 recreates
     * this activity. For request 30, result_type 1 passes result_string on to GetQRtypeUtils and
     * result_type 2 shows a failure toast. Other types, and results without extras, are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 700) {
            recreate()
        } else if (requestCode == 30 && data != null) {
            val extras = data.extras ?: return
            if (extras.getInt("result_type") == 1) {
                val result = extras.getString("result_string")
                GetQRtypeUtils.getQRtype(result, mContext)
            } else if (extras.getInt("result_type") == 2) {
                ToastUtil.showToast("解析二维码失败")
            }
        }
    }

    /**
     * 解析二维码内容并跳转
     */
    private fun getQRtype(result: String?) {
        // Splits the scanned text on "&" and takes the part after the first "=" of each piece. For
        // example, "invite/personal?a=1&userId=42" yields 42, which is put under all four extras.
        // Every piece containing "userId=" starts the activity, so two such pieces start it twice.
        // A null result does nothing.
        if (result != null) {
            LogUtils.d("===解析二维====$result")
            if (result.contains("invite/personal")) {
                val list = result.split("&")
                val intent = Intent(mContext, FriendsInfoActivity::class.java)
                for (i in list.indices) {
                    if (list[i].contains("userId=")) {
                        val userId = list[i].split("=")[1]
                        intent.putExtra("id", userId)
                        intent.putExtra("friendId", userId)
                        intent.putExtra("userId", userId)
                        intent.putExtra("groupId", userId)
                        startActivity(intent)
                    }
                }
            } else if (result.contains("invite/groups")) {
                // Missing keys stay as empty strings in the extras. Within a single piece, the
                // first matching key in the order inviteCode, userId, groupId, groupCode wins.
                val list = result.split("&")
                var inviteCode = ""
                var userId = ""
                var groupCode = ""
                var groupId = ""
                for (i in list.indices) {
                    if (list[i].contains("inviteCode=")) {
                        inviteCode = list[i].split("=")[1]
                    } else if (list[i].contains("userId=")) {
                        userId = list[i].split("=")[1]
                    } else if (list[i].contains("groupId=")) {
                        groupId = list[i].split("=")[1]
                    } else if (list[i].contains("groupCode=")) {
                        groupCode = list[i].split("=")[1]
                    }
                }
                val intent = Intent(mContext, GroupChatDetailActivity::class.java)
                intent.putExtra("inviteCode", inviteCode)
                intent.putExtra("userId", userId)
                intent.putExtra("groupCode", groupCode)
                intent.putExtra("groupId", groupId)
                startActivity(intent)
            } else {
                ToastUtil.showToast(mContext.resources.getString(R.string.unable_to_indenfiy_qr))
            }
        }
    }

    /**
     * Any exception while parsing or routing, such as malformed JSON, is caught and dropped, so a
     * bad broadcast has no effect.
     */
    inner class ChatMessageReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val message = intent.getStringExtra(KEY_MESSAGE)
                val messageResponse = Gson().fromJson<MessageResponse>(message, MessageResponse::class.java)
                LogUtils.d("======targetType=>" + messageResponse.targetType + "==fromType=>" + messageResponse.fromType + "==targetId=>" + messageResponse.targetId + "==fromId=>" + messageResponse.fromId)
                // Messages with fromType 215 or 217 are skipped entirely.
                if (messageResponse.fromType == 215 || messageResponse.fromType == 217) {

                } else {
                    // The first chain decides how the message is counted or stored. msgType 4 from
                    // 212 bumps the friend-request count by one, and msgType 13 triggers a refresh
                    // through ChatManager. Everything else goes to messageViewModel with its msgId
                    // and targetType.
                    if (messageResponse.msgType == 4 && messageResponse.fromType == 212) {
                        ChatManager.Instance().setFriendUnreadCount(ChatManager.Instance().friendRequestUnreadCount + 1)
                        LogUtils.d("======friendRequestUnreadCount====" + ChatManager.Instance().friendRequestUnreadCount)
                        conversationListViewModel?.friendRequestCountLiveData()
                    } else if (messageResponse.msgType == 13) {
                        ChatManager.Instance().OnReceiveRefreshPub()
                    } else {
                        messageViewModel?.receiverMsg(messageResponse.msgId, messageResponse.targetType)
                    }
                    // The second chain runs on its own after the first and reacts to targetType
                    // and fromType pairs: 1/222 only notifies RxBus 101, and 2/303 notifies RxBus
                    // 104.
                    if (messageResponse.targetType == 1 && messageResponse.fromType == 222) {
                        RxBus.getDefault().send(101)

                    } else if (messageResponse.targetType == 1 && messageResponse.fromType == 211) {
                        // For 1/211 the single conversation with fromId is removed from
                        // ChatManager and the matching friend row is deleted locally before
                        // listeners are told through RxBus 101.
                        val conversation = Conversation(Conversation.ConversationType.Single, messageResponse.targetName, messageResponse.fromId, messageResponse.targetIcon)
                        ChatManager.Instance().cleanAndRemoveConversation(conversation, true)
                        LitePal.deleteAll(ContactFriendsDB::class.java, "friendId = ?", messageResponse.fromId.toString())
                        RxBus.getDefault().send(101)

                    } else if (messageResponse.targetType == 2 && messageResponse.fromType == 303) {
                        RxBus.getDefault().send(104)

                    } else if (messageResponse.targetType == 2 && messageResponse.fromType == 312) {
                        // For 2/312 the group conversation and its local row are removed only when
                        // targetId equals the current user id; for other users the message is
                        // ignored.
                        if (messageResponse.targetId == SpUtil.getUserId().toLong()) {
                            val conversation = Conversation(Conversation.ConversationType.Group, messageResponse.targetName, messageResponse.fromId, messageResponse.targetIcon)
                            ChatManager.Instance().removeConversation(conversation, true)
                            LitePal.deleteAll(GroupChatDB::class.java, "ids = ?", messageResponse.fromId.toString())
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    companion object {
        /**
         * Extra key read in initView to choose the starting page.
         */
        const val JUMP_FRAGMENT_NAME = "jumpFragment"
        @JvmField
        var isForeground = false
        @JvmField
        var MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION"
        /**
         * Extra key under which ChatMessageReceiver reads the JSON message.
         */
        const val KEY_MESSAGE = "message"
        const val KEY_EXTRAS = "extras"
    }

    /**
     * Created with the activity, so it exists before bindService and unbindService use it. The
     * safe cast leaves all three fields null if the binder is of another type.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            binder = service as? JWebSocketClientService.JWebSocketClientBinder
            jWebSClientService = binder?.service
            client = jWebSClientService?.client
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            jWebSClientService = null
            binder = null
            client = null
        }
    }

    /**
     * 启动并绑定聊天socket服务，它把收到的通知发给 ChatMessageReceiver
     */
    private fun bindJWebSClientService() {
        val intent = Intent(this, JWebSocketClientService::class.java)
        // The service is both started and bound. Under Android's rules a started service keeps
        // running after onDestroy unbinds it, until something stops it.
        startService(intent)
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * 注册聊天消息广播接收器
     */
    private fun doRegisterReceiver() {
        chatMessageReceiver = ChatMessageReceiver()
        // Only broadcasts with this exact action reach ChatMessageReceiver.
        val filter = IntentFilter("com.valsalio.didi.message_action")
        // The served androidx core (1.3.2) has no ContextCompat.registerReceiver with flags; the
        // platform takes RECEIVER_NOT_EXPORTED from API 33, and before that only senders holding
        // this app's signature permission reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(chatMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(chatMessageReceiver, filter, "$packageName.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
        }
    }

    /**
     * Keeps only rates of type "1" that involve USD and stores each one in currencyPriceMap under
     * its non-USD currency. A USD→EUR rate is first replaced by BigDecimalUtl.div of "1.00000000"
     * by the rate with the argument 8, then stored under EUR. An EUR→USD rate is stored under EUR
     * unchanged. Later entries for the same key overwrite earlier ones.
     */
    private fun getRateList() {
        RetrofitClient.get().retrofit
            .create(ApiService::class.java)
            .getRate()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<ArrayList<RateBean>?>() {
                override fun onSuccess(data: ArrayList<RateBean>?) {
                    if (data != null) {
                        for (rateBean in data) {
                            if ("1" == rateBean.type) {
                                if ("USD" == rateBean.baseCurrency) {
                                    rateBean.rate = BigDecimalUtl.div(
                                        "1.00000000",
                                        rateBean.rate,
                                        8
                                    )
                                    Constants.currencyPriceMap.put(rateBean.objCurrency, rateBean)
                                } else if ("USD" == rateBean.objCurrency) {
                                    Constants.currencyPriceMap.put(rateBean.baseCurrency, rateBean)
                                }
                            }
                        }
                    }
                }

            })
    }

    /**
     * Fetches only while currencyIconMap is empty. A null response leaves the map empty, so the
     * next MainActivity start asks again.
     */
    private fun getCurrencyIcon() {
        if (Constants.currencyIconMap.isEmpty()) {
            RetrofitClient.get().retrofit
                .create(ApiService::class.java)
                .getCurrencyIcon()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<HashMap<String, String>?>() {
                    override fun onSuccess(data: HashMap<String, String>?) {
                        if (data != null) {
                            Constants.currencyIconMap = data
                        }
                    }
                })
        }
    }

    /**
     * Follows the same rule as getCurrencyIcon, for vipLevelIconMap.
     */
    private fun getVipLevelIcon() {
        if (Constants.vipLevelIconMap.isEmpty()) {
            RetrofitClient.get().retrofit
                .create(ApiService::class.java)
                .getVipLevelIcon()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : BaseObserver<HashMap<String, String>?>() {
                    override fun onSuccess(data: HashMap<String, String>?) {
                        if (data != null) {
                            Constants.vipLevelIconMap = data
                        }
                    }
                })
        }
    }

    /**
     * 版本更新
     */
    private var isForceUpgrade = false
    /**
     * Sends the version name with its dots removed as an Int, so "1.2.3" is sent as 123. The flag
     * is stored before the dialog is shown, and onKeyDown then reads it.
     */
    private fun checkAppUpdate() {
        RetrofitClient.get().retrofit
            .create(ApiService::class.java)
            .getAppVersionUpdateGoogle(MyAppUtil.getVersionName(this).replace(".", "").toInt(), "didi_gg")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserver<SysVersionBean?>() {
                override fun onSuccess(data: SysVersionBean?) {
                    if (data != null) {
                        isForceUpgrade = data.forceUpgrade == 1
                        MegDialogUtil.showAppUpgradeDialog(this@MainActivity, data)
                    }
                }
            })
    }

    /**
     * While a forced upgrade is pending, every key event returns false without reaching super, so
     * the activity itself does not act on keys such as back.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (isForceUpgrade) {
            false
        } else super.onKeyDown(keyCode, event)
    }

    /**
     * The flag is true only between onResume and onPause, and it is set before super runs in both
     * methods.
     */
    override fun onResume() {
        // Sets the companion's @JvmField flag, which jpush/MyReceiver reads.
        isForeground = true
        super.onResume()
    }

    override fun onPause() {
        isForeground = false
        super.onPause()
    }

    /**
     * Runs on the main thread because its branches touch views and the pager. Codes 1 and 3 switch
     * to the tab of the same index.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateMembers(message: EventBusBean) {
        when (message.code) {
            1 -> {
                changeTabState(message.code)
                pager.setCurrentItem(message.code, false)
            }
            3 -> {
                changeTabState(message.code)
                pager.setCurrentItem(message.code, false)
            }
            106 -> {
                // Code 106 resets the friend-request count to 0 and hides the contact badge
                // straight away, without waiting for the LiveData observer.
                ChatManager.Instance().setFriendUnreadCount(0)

                conversationListViewModel?.friendRequestCountLiveData()
                tv_contact_unread.visibility = View.GONE
            }
            108, 500 -> {  //登出
                // Code 108 or 500 first unregisters from EventBus so no further events arrive here
                // during teardown. It then records the last online time while the user id is still
                // stored, and only after that clears the id.
                EventBusUtil.unregister(this)
                SpUtil.setLastOnlineTime(SpUtil.getUserId(), System.currentTimeMillis())
                // Trims the friend cache with -1, then disconnects ChatManager.
                ChatManager.Instance().friendListCache.trimToSize(-1)
                ChatManager.Instance().disconnect()
                val userBean = SpUtil.readUserBean()
                // Clears the stored user bean and resets the invite code, user id and access token
                // to empty strings and notifications to true.
                userBean.clearAllDate()
                SpUtil.writeUserBean(userBean)
                SpUtil.setInviteCode("")
                SpUtil.setUserId("")
                SpUtil.setAccessToken("")
                SpUtil.setNotification(true)
                // Removes the JPush alias, using 1001 as the sequence number, and deletes all rows
                // from the four local tables.
                JPushInterface.deleteAlias(mContext, 1001)
                LitePal.deleteAll(ContactFriendsDB::class.java)
                LitePal.deleteAll(GroupChatDB::class.java)
                LitePal.deleteAll(GroupMemberDB::class.java)
                LitePal.deleteAll(LocalContactBD::class.java)
                // Opens the login screen, resets the friend badge, then finishes. The finish leads
                // to onDestroy, which releases the receiver and the service.
                startActivity(LoginActivity::class.java)
                ChatManager.Instance().setFriendUnreadCount(0)
                conversationListViewModel?.friendRequestCountLiveData()
                tv_contact_unread.visibility = View.GONE
                finish()
            }
            109 -> {  //聊天socket重连
                // The last messages are fetched as on start, and so the friend requests among
                // them are counted from 0 again.
                ChatManager.Instance().setFriendUnreadCount(0)
                conversationListViewModel?.queryLastMessage()
            }
        }

    }

}
