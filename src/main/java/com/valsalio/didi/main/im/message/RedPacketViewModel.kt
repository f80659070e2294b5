/*
 * Holds the LiveData behind the red packet screens and fills it from ChatService and ApiService
 * calls. Each fetch method registers a request through addSubscribe, and on success writes the
 * result into a private LiveData that a matching getter exposes. Callers observe that getter, then
 * trigger the fetch. Null results are dropped for the currency, icon and balance lists but stored
 * as-is for the two record types. Sending hands its outcome to SendRedPacketObserver, which writes
 * the packetId flag. Receiving lets the caller supply its own observer.
 */
package com.valsalio.didi.main.im.message

import androidx.lifecycle.MutableLiveData
import com.valsalio.didi.api.ApiService
import com.valsalio.didi.api.ChatService
import com.valsalio.didi.base.BaseViewModel
import com.valsalio.didi.base.mvp.IView
import com.valsalio.didi.http.BaseObserver
import com.valsalio.didi.model.AccountBalance
import com.valsalio.didi.model.MyRedPacketRecord
import com.valsalio.didi.model.RedPacketRecord
import com.valsalio.didi.model.SupportCurrencyBean

class RedPacketViewModel : BaseViewModel() {

    // iconMap
    private val iconMaps: MutableLiveData<Map<String, String>> by lazy { MutableLiveData<Map<String, String>>() }

    // 支持的货币
    private val supportCurrencyList: MutableLiveData<List<SupportCurrencyBean>> by lazy { MutableLiveData<List<SupportCurrencyBean>>() }

    // 账户余额
    private val accountBalanceList: MutableLiveData<List<AccountBalance>> by lazy { MutableLiveData<List<AccountBalance>>() }

    // 红包是否发送成功
    private val packetId: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    // 选中的账户
    private val selectAccountBalance: MutableLiveData<AccountBalance> by lazy { MutableLiveData<AccountBalance>() }

    // 领取红包成功
    private val receivePacket: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    // 红包记录
    private val redPacketRecordLive: MutableLiveData<RedPacketRecord?> by lazy { MutableLiveData<RedPacketRecord?>() }

    // 我的红包记录
    private val myRedPacketRecordLive: MutableLiveData<MyRedPacketRecord> by lazy { MutableLiveData<MyRedPacketRecord>() }

    // 获取支持的货币
    fun getSupportCurrency() {
        // Only a non-null list replaces supportCurrencyList, so a null body keeps whatever value
        // observers already saw.
        addSubscribe(create<ChatService>(ChatService::class.java).getSupportCurrency(), object : BaseObserver<List<SupportCurrencyBean>?>() {
            override fun onSuccess(data: List<SupportCurrencyBean>?) {
                data?.let {
                    supportCurrencyList.value = data
                }
            }
        })

    }

    //获取货币icon
    fun getCurrencyIcon() {
        // The service returns a HashMap, which is stored directly into the Map-typed LiveData; a
        // null body leaves the previous icons in place.
        addSubscribe(create<ApiService>(ApiService::class.java).getCurrencyIcon(), object : BaseObserver<HashMap<String, String>?>() {
            override fun onSuccess(data: HashMap<String, String>?) {
                data?.let {
                    iconMaps.value = data
                }
            }
        })
    }

    /**
     * The getters return the MutableLiveData itself rather than a read-only view, so any observer
     * holding it can also write to it.
     */
    fun getIconMap(): MutableLiveData<Map<String, String>> {
        return iconMaps
    }

    fun getSupportCurrencies(): MutableLiveData<List<SupportCurrencyBean>> {
        return supportCurrencyList
    }

    // 获取账户余额
    fun getAccountBalances(): MutableLiveData<List<AccountBalance>> {
        return accountBalanceList
    }

    /**
     * The currency string is passed through unchanged, and each non-null response replaces the
     * whole balance list rather than merging into it.
     */
    fun getAccountBalance(currency: String) {
        addSubscribe(create<ChatService>(ChatService::class.java).getAccountBalance(currency), object : BaseObserver<List<AccountBalance>?>() {
            override fun onSuccess(data: List<AccountBalance>?) {
                data?.let {
                    accountBalanceList.value = data
                }
            }
        })
    }

    // 发送红包
    fun sendRedPacket(currency: String, totalAmount: Double,currencyType: String, exclusiveLists: String,
                      greeting: String, groupId: String, maxAmount: String, minAmount: String, password: String,
                      redPacketType: String, sendCount: Int, iView: IRedPacketView
    ) {
        // iView is passed twice: as IRedPacketView for showing password errors, and as the IView
        // that BaseObserver uses for its default handling.
        addSubscribe(create<ChatService>(ChatService::class.java).sendRedpacket(currency, totalAmount, currencyType, exclusiveLists, greeting,
                groupId, maxAmount, minAmount, password, redPacketType, sendCount),
                SendRedPacketObserver(this@RedPacketViewModel, iView, iView))
    }

    // 红包是否发送成功
    fun getRedPacketId(): MutableLiveData<Boolean> {
        // SendRedPacketObserver sets this flag to true on a non-null success and to false on any
        // error.
        return packetId
    }

    // 获取选中的账户
    fun getSelectAccount(): MutableLiveData<AccountBalance> {
        return selectAccountBalance
    }

    // 设置选中的账户
    fun setSelectAccount(accountBalance: AccountBalance) {
        // This uses setValue, which LiveData only allows on the main thread, so observers see the
        // new account synchronously.
        selectAccountBalance.value = accountBalance
    }

    // 领取红包
    fun receiveRedPacket(redPacketId: String, baseObserver: BaseObserver<RedPacketRecord?>) {
        // The caller supplies the observer, so no LiveData in this class is updated by a receive;
        // the caller handles the result.
        addSubscribe(create<ChatService>(ChatService::class.java).receiveRedPacket(redPacketId), baseObserver)
    }

    // 领取红包是否成功
    fun receivePacketSuccess(): MutableLiveData<Boolean> {
        return receivePacket
    }

    // 获取红包记录
    fun getRedPacketRecord(): MutableLiveData<RedPacketRecord?> {
        return redPacketRecordLive
    }

    fun receiveRedPacketRecord(redPacketId: String, iView: IView) {
        addSubscribe(create<ChatService>(ChatService::class.java).receiveRedPacketRecord(redPacketId), object : BaseObserver<RedPacketRecord?>(iView) {
            override fun onSuccess(data: RedPacketRecord?) {
                // Unlike the list fetches, a null record is stored too, so observers of
                // redPacketRecordLive must handle null.
                redPacketRecordLive.value = data
            }
        })
    }

    // 获取我的红包记录
    fun getMyRedPacketRecord(): MutableLiveData<MyRedPacketRecord> {
        return myRedPacketRecordLive
    }

    /**
     * This overload starts the fetch, while the no-argument getter of the same name returns the
     * LiveData. The value written here may be null.
     */
    fun getMyRedPacketRecord(iView: IView) {
        addSubscribe(create<ChatService>(ChatService::class.java).getMyRedPacketRecord(), object : BaseObserver<MyRedPacketRecord?>(iView) {
            override fun onSuccess(data: MyRedPacketRecord?) {
                myRedPacketRecordLive.value = data
            }
        })
    }
}
