/*
 * Declares the app's HTTP endpoints for chat messages, media uploads, red packets, account balance
 * and supported currencies as one Retrofit interface. Each annotation carries an absolute URL,
 * which Retrofit uses in place of its base URL. Every method returns an RxJava Observable of
 * BaseResponse<T>, so no request is sent until a subscriber attaches. Form-encoded methods put
 * their @Field values in the request body. The red-packet and balance methods put their @Query
 * values in the URL, even for POST. Upload methods take a RequestBody that the caller builds in
 * full.
 */
package com.valsalio.didi.api

import com.valsalio.didi.base.BaseResponse
import com.valsalio.didi.model.AccountBalance
import com.valsalio.didi.model.MessageResponse
import com.valsalio.didi.model.MyRedPacketRecord
import com.valsalio.didi.model.RedPacketRecord
import com.valsalio.didi.model.RedPacketStatus
import com.valsalio.didi.model.SupportCurrencyBean
import com.valsalio.didi.model.UploadMedia

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ChatService {

    /**
     * Both values are sent as decimal text in the form body, and the reply is a list that may hold
     * several MessageResponse items.
     */
    @FormUrlEncoded
    @POST("https://mobile.chatapp.example/api/chat/chat/rest/getLastMsgs")
    fun getLastMsg(@Field("userId")userId:String, @Field("lastTime")lastTime:Long):Observable<BaseResponse<List<MessageResponse>>>


    /**
     * All nine fields are non-nullable, so the caller must supply every one, including refMsgBody
     * when no message is quoted. The reply is the single MessageResponse returned for the sent
     * message.
     */
    @FormUrlEncoded
    @POST("https://mobile.chatapp.example/api/chat/chat/rest/send")
    fun sendMessage(@Field("reqId")reqId:String,@Field("targetType")targetType:Int,
                    @Field("targetId")targetId:Long,@Field("fromType")fromType:Int,@Field("fromId")fromId:Long,
                    @Field("msgType")msgType:Int,@Field("msgHeader")msgHeader:String,@Field("msgBody")msgBody:String,
                    @Field("refMsgBody")refMsgBody:String
                    ):Observable<BaseResponse<MessageResponse>>

    /**
     * 收到消息回调
     */
    @FormUrlEncoded
    @POST("https://mobile.chatapp.example/api/chat/chat/rest/getMsgInfo")
    fun receiverMessage(@Field("msgId")msgId:Long,@Field("targetType")targetType: Int):Observable<BaseResponse<MessageResponse>>



    @POST("https://mobile.chatapp.example/api/imfile/file/uploadFile")
    fun uploadImFile(@Body requestBody: RequestBody) :Observable<BaseResponse<UploadMedia>>

    /**
     * Unlike uploadImFile and uploadImVoice, the photo and video uploads reply with a list of
     * UploadMedia, one entry per item the server reports.
     */
    @POST("https://mobile.chatapp.example/api/imfile/file/uploadFileForPhote")
    fun uploadImPhoto(@Body requestBody: RequestBody):Observable<BaseResponse<List<UploadMedia>>>

    /**
     * The caller must build the body in the same way as for uploadImPhoto.
     */
    @POST("https://mobile.chatapp.example/api/imfile/file/uploadFileForVideo")
    fun uploadImVideo(@Body requestBody: RequestBody):Observable<BaseResponse<List<UploadMedia>>>

    /**
     * The voice upload replies with a single UploadMedia, not a list.
     */
    @POST("https://mobile.chatapp.example/api/imfile/file/uploadFileForVoice")
    fun uploadImVoice(@Body requestBody: RequestBody):Observable<BaseResponse<UploadMedia>>

    /**
     * 检查红包状态
     */
    @POST("https://mobile.chatapp.example/api/redpacket/redpacket/chkRedpacket")
    fun checkRedPacketStatus(@Query("redPacketId")redPacketId:String):Observable<BaseResponse<RedPacketStatus>>

    /**
     * 发红包
     */
    @POST("https://mobile.chatapp.example/api/redpacket/redpacket/sendRedpacket")
    fun sendRedpacket(
        @Query("accountType")accountType:String,
        @Query("amount")amount:Double,
        @Query("currencyType")currencyType:String,
        @Query("exclusiveLists")exclusiveLists:String,
        @Query("greetings")greetings:String,
        @Query("groupId")groupId:String,
        @Query("maxAmount")maxAmount:String,
        @Query("minAmount")minAmount:String,
        @Query("password")password:String,
        @Query("redPacketType")redPacketType:String,
        @Query("sendCount")sendCount:Int):Observable<BaseResponse<Any>>

    /**
     *  抢红包
     */
    @POST("https://mobile.chatapp.example/api/redpacket/redpacket/receivceRedpacket")
    fun receiveRedPacket(@Query("redPacketId")redPacketId:String):Observable<BaseResponse<RedPacketRecord>>

    /**
     * 查看红包记录
     */
    @POST("https://mobile.chatapp.example/api/redpacket/record/receivceRecord")
    fun receiveRedPacketRecord(@Query("redPacketId")redPacketId:String):Observable<BaseResponse<RedPacketRecord>>

    /**
     * This is the only red-packet call with no parameters, so the server must work out the user
     * from the session, for example the cookies kept by the client.
     */
    @POST("https://mobile.chatapp.example/api/redpacket/record/myRedPacketRecord")
    fun getMyRedPacketRecord():Observable<BaseResponse<MyRedPacketRecord>>


    /**
     * 获取最近聊天数据
     */
    @FormUrlEncoded()
    @POST("https://mobile.chatapp.example/api/chat/chat/user/queryUserMsgs")
    fun queryUserMsg(@Field("fromId")fromId:Long,
                     @Field("targetId")targetId:Long,
                     @Field("msgOrder")msgOrder:Long,
                     @Field("sort")sort:String):Observable<BaseResponse<List<MessageResponse>>>

    /**
     * 获取最近聊天数据
     */
    @FormUrlEncoded()
    @POST("https://mobile.chatapp.example/api/chat/chat/group/queryGroupMsgs")
    fun queryGroupMsg(@Field("targetId")targetId:Long,
                     @Field("msgOrder")msgOrder:Long,
                     @Field("sort")sort:String):Observable<BaseResponse<List<MessageResponse>>>



    @GET("https://mobile.chatapp.example/api/account/getTransferAmountList/didi")
    fun getAccountBalance(@Query("currency")currency:String):Observable<BaseResponse<List<AccountBalance>>>

    /**
     * 支持的币种
     */
    @GET("https://mobile.chatapp.example/api/comm/red/envelopes/support/currency")
    fun getSupportCurrency():Observable<BaseResponse<List<SupportCurrencyBean>>>




}
