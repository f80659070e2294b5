/*
 * Declares the app's HTTP endpoints as a Retrofit interface, from which Retrofit generates the
 * implementation at runtime; each method builds one request. Most methods carry an absolute URL in
 * their annotation, which ignores the Retrofit base URL; the @Url methods take their endpoint from
 * the caller, and only a relative value there is resolved against the base URL. Request data
 * travels in three ways: form fields (@Field or @FieldMap under @FormUrlEncoded), URL query
 * parameters (@Query or @QueryMap), or multipart parts. A POST that has only query parameters is
 * sent with an empty body. Every method except getGoogleMapAddress returns an RxJava Observable of
 * BaseResponse, and a request runs only when its Observable is subscribed, once per subscription.
 */
package com.valsalio.didi.api

import com.valsalio.didi.base.BaseResponse
import com.valsalio.didi.main.forgetPwd.bi.SignInfoBean
import com.valsalio.didi.main.forgetPwd.bi.TaskBean
import com.valsalio.didi.main.forgetPwd.miner.CurrencyIconsBean
import com.valsalio.didi.main.forgetPwd.phoneNumArea.PhoneNumAreaBean
import com.valsalio.didi.main.home.BlockCurrencyUnclaimedBean
import com.valsalio.didi.main.login.LoginBean
import com.valsalio.didi.main.me.assets.AddressBookBean
import com.valsalio.didi.main.me.assets.AssetsBean
import com.valsalio.didi.main.me.assets.CurrencyBean
import com.valsalio.didi.main.me.assets.InAccountTypeBean
import com.valsalio.didi.main.me.assets.OutAccountTypeBean
import com.valsalio.didi.main.me.assets.PickupMoneyAddressBookBean
import com.valsalio.didi.main.me.assets.PickupMoneyDataBean
import com.valsalio.didi.main.me.assets.RechargeAddressBean
import com.valsalio.didi.main.me.safeSet.GoogleSecretBean
import com.valsalio.didi.main.me.safeSet.IdentityAuthBean
import com.valsalio.didi.main.me.safeSet.SysVersionBean
import com.valsalio.didi.main.register.LtNumberBean
import com.valsalio.didi.model.BannerBean
import com.valsalio.didi.model.BlogMessage
import com.valsalio.didi.model.BlogSearchUser
import com.valsalio.didi.model.CommentList
import com.valsalio.didi.model.ConfigDayListBean
import com.valsalio.didi.model.CurrencyAmountBean
import com.valsalio.didi.model.FollowCount
import com.valsalio.didi.model.FriendInfoBean
import com.valsalio.didi.model.FriendsLsitBean
import com.valsalio.didi.model.GameCurrencyBean
import com.valsalio.didi.model.GameOrderBean
import com.valsalio.didi.model.GetRewardReturnBean
import com.valsalio.didi.model.GroupByCodeBean
import com.valsalio.didi.model.GroupChatListBean
import com.valsalio.didi.model.GroupChatNewsBean
import com.valsalio.didi.model.GroupChatReportBean
import com.valsalio.didi.model.GroupCurrencyBean
import com.valsalio.didi.model.GroupDataBean
import com.valsalio.didi.model.GroupMembersBean
import com.valsalio.didi.model.HomeMiningStatusBean
import com.valsalio.didi.model.HotTag
import com.valsalio.didi.model.InviteCodeBean
import com.valsalio.didi.model.InviteFrendsBean
import com.valsalio.didi.model.LanguageBean
import com.valsalio.didi.model.LevelCountBean
import com.valsalio.didi.model.LikeList
import com.valsalio.didi.model.MineBean
import com.valsalio.didi.model.MoblieMatchBean
import com.valsalio.didi.model.MyWalletBean
import com.valsalio.didi.model.NewDevContentBean
import com.valsalio.didi.model.ParamGetBean
import com.valsalio.didi.model.PowerProfitBean
import com.valsalio.didi.model.RankBean
import com.valsalio.didi.model.RateBean
import com.valsalio.didi.model.RewardBean
import com.valsalio.didi.model.RsaBean
import com.valsalio.didi.model.SearchFriendBean
import com.valsalio.didi.model.ShareList
import com.valsalio.didi.model.SingleChatSettingBean
import com.valsalio.didi.model.SquareList
import com.valsalio.didi.model.SuccessResultBean
import com.valsalio.didi.model.TransferBean
import com.valsalio.didi.model.UploadImageBean
import com.valsalio.didi.model.UsablePowerBean
import com.valsalio.didi.model.UserBean
import com.valsalio.didi.model.UserLevelBean
import com.valsalio.didi.model.VipLevelBean
import com.valsalio.didi.model.VipUserLevelBean

import io.reactivex.Observable

import java.util.ArrayList
import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Instances come from Retrofit's create(), which reads these annotations when a method is first
 * called. The annotation strings are what the server sees: renaming a Kotlin parameter changes
 * nothing on the wire, but editing a key string or path changes the request.
 */
interface ApiService {

    /**
     * The caller supplies both the full endpoint and every form field. Retrofit writes each map
     * entry as key=value.toString() into the form body. A null key or value in the map makes
     * request building fail with IllegalArgumentException, which reaches the subscriber as an
     * error.
     */
    @FormUrlEncoded
    @POST
    fun getVerCode(@Url url: String, @FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * Has the same caller-URL form shape as getVerCode, but the response data is parsed into
     * LoginBean, the same type that reqLogin and reqValidCodeLogin return.
     */
    @FormUrlEncoded
    @POST
    fun sendReqRegister(@Url url: String, @FieldMap map: HashMap<String, Any>): Observable<BaseResponse<LoginBean>>

    /**
     * Because the annotation holds an absolute URL, this request ignores the base URL. The map
     * keys become the form field names exactly as given.
     */
    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/user/login/account")
    fun reqLogin(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<LoginBean>>

    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/user/login/validcode")
    fun reqValidCodeLogin(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<LoginBean>>

    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/user/pwd/reset")
    fun sendReqFindBackPwd(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/user/pwd/update")
    fun sendReqChangLoginPwd(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>


    /**
     * type is appended to the query string of a GET. For example, getMyUserInfo(1) adds type=1.
     */
    @GET("https://api.app-backend.example/api/user/home/page/info")
    fun getMyUserInfo(@Query("type") type:Int): Observable<BaseResponse<UserBean>>

    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/user/fundpwd/set")
    fun sendReqSetFundpwd(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    @POST("https://api.app-backend.example/api/user/fundpwd/set/first")
    fun sendReqSetFundpwdFirst(@Query("password") password: String): Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/user/check/validcode")
    fun sendReqCheckVerificationCode(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * nickName is URL-encoded as a query value, so spaces and non-ASCII characters are escaped,
     * not sent raw. The result reuses LoginBean.
     */
    @POST("https://api.app-backend.example/api/user/set/nickname")
    fun sendReqSetNickName(@Query("nickName") nickName: String): Observable<BaseResponse<LoginBean>>

    /**
     * The Kotlin parameter is named sex, but the wire key is gender.
     */
    @POST("https://api.app-backend.example/api/user/set/gender")
    fun sendReqSetSex(@Query("gender") sex: String): Observable<BaseResponse<LoginBean>>

    @POST("https://api.app-backend.example/api/user/set/personal_sign")
    fun sendReqSetPersonalSign(@Query("personalSign") personalSign: String): Observable<BaseResponse<Any>>

    @Multipart
    @POST("https://api.app-backend.example/api/base/upload/image/head")
    fun sendReqUploadFileHead(@Part file: MultipartBody.Part): Observable<BaseResponse<UploadImageBean>>

    /**
     * Has the same shape as sendReqUploadFileHead and also returns UploadImageBean. Only the
     * endpoint differs.
     */
    @Multipart
    @POST("https://api.app-backend.example/api/base/upload/image")
    fun sendReqUploadFile(@Part file: MultipartBody.Part): Observable<BaseResponse<UploadImageBean>>

    /**
     * headUrl is sent under the key icon as a query parameter of a bodiless POST.
     */
    @POST("https://api.app-backend.example/api/user/set/icon")
    fun sendReqSetHeadIcon(@Query("icon") headUrl: String): Observable<BaseResponse<LoginBean>>

    @GET("https://api.app-backend.example/api/user/tlCode/queryTlCode")
    fun getLtNumber9(): Observable<BaseResponse<ArrayList<LtNumberBean>>>

    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/user/tlCode/setTlCode")
    fun sendTlCode(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<LoginBean>>

    /**
     * googleValidCode goes in the query string of a GET. The response type, GoogleSecretBean, is
     * shared with getGoogleSecretKey.
     */
    @GET("https://api.app-backend.example/api/user/google/info")
    fun getGoogleInfo(@Query("googleValidCode") googleValidCode: String): Observable<BaseResponse<GoogleSecretBean>>

    @GET("https://api.app-backend.example/api/user/google/refresh")
    fun getGoogleSecretKey(): Observable<BaseResponse<GoogleSecretBean>>


    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/user/google/bind")
    fun sendReqBindGoogle(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>


    /**
     * sendReqBindEmail and sendReqChangEmail post the same form-map shape to different paths, and
     * both return LoginBean.
     */
    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/user/email/bind/first")
    fun sendReqBindEmail(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<LoginBean>>

    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/user/email/rebind")
    fun sendReqChangEmail(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<LoginBean>>

    /**
     * The two identity steps are independent calls with their own form maps. Nothing in this
     * interface enforces that step1 is called before step2.
     */
    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/user/identity/auth/step1")
    fun sendReqAuthStep1(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/user/identity/auth/step2")
    fun sendReqAuthStep2(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>


    @GET("https://api.app-backend.example/api/user/identity/details")
    fun getIdAuthInfo(): Observable<BaseResponse<IdentityAuthBean>>

    @GET("https://api.app-backend.example/api/base/manyLanguage/list")
    fun getLanguage(): Observable<BaseResponse<ArrayList<LanguageBean>>>

    @GET("https://api.app-backend.example/api/base/country/list")
    fun getPhoneNumAreaList(): Observable<BaseResponse<ArrayList<PhoneNumAreaBean>>>

    /**
     * currentVersion is an Int query value, so a version of 12 is sent as currentVersion=12.
     */
    @GET("https://api.app-backend.example/api/base/sys/version/get")
    fun getAppVersionUpdate(@Query("currentVersion")currentVersion:Int): Observable<BaseResponse<SysVersionBean>>

    /**
     * Is the same as getAppVersionUpdate with an extra category query parameter, sent to a
     * different path.
     */
    @GET("https://api.app-backend.example/api/base/sys/version/get/category")
    fun getAppVersionUpdateGoogle(@Query("currentVersion")currentVersion:Int, @Query("category")category:String): Observable<BaseResponse<SysVersionBean>>

    @POST
    fun getNewsDevelopmentsList(@Url url: String,@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<NewDevContentBean>>



    /**
     * Here currentVersion is a String query value, while the version-update calls above take an
     * Int. Both are written into the URL as text.
     */
    @GET("https://api.app-backend.example/api/user/param/get")
    fun getParam(@Query("code") code: String,@Query("currentVersion") currentVersion: String): Observable<BaseResponse<ParamGetBean>>

    /**
     * This endpoint is on a different host from the other fixed endpoints, so it does not depend
     * on the main API host or on the base URL.
     */
    @GET("https://rates.app-backend.example/api/market/rate/list/new")
    fun getRate(): Observable<BaseResponse<ArrayList<RateBean>>>

    @GET("https://api.app-backend.example/api/account/getBalance")
    fun getCanTransfer(@Query("currency") currency: String,@Query("accountType") accountType: String): Observable<BaseResponse<TransferBean>>

    /**
     * getAccountCapital and getAccountCapitalList call the same path. The first adds a currency
     * query filter, and the second sends no parameters.
     */
    @GET("https://api.app-backend.example/api/account/getMyAssets")
    fun getAccountCapital(@Query("currency") currency: String): Observable<BaseResponse<ArrayList<AssetsBean>>>

    @GET("https://api.app-backend.example/api/account/getMyAssets")
    fun getAccountCapitalList(): Observable<BaseResponse<ArrayList<AssetsBean>>>

    /**
     * Each map entry becomes a key=value query pair, with the value converted by toString(). A
     * null key or value fails the request before it is sent.
     */
    @GET("https://api.app-backend.example/api/account/getWithdrawAddressList")
    fun getPickupMoneyAddressList(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<ArrayList<PickupMoneyAddressBookBean>>>

    /**
     * Sends its map as a form body, where getPickupMoneyAddressList sends one as a query string,
     * and it returns a single AddressBookBean, not a list.
     */
    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/account/getWithdrawAddressBook")
    fun getPickupMoneyAddressBookList(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<AddressBookBean>>

    @GET("https://api.app-backend.example/api/account/getUserCurrencyCapitalDetail")
    fun getPickupMoneyData(@Query("currency") currency: String): Observable<BaseResponse<PickupMoneyDataBean>>

    /**
     * The result type is Any, so the data has no typed model. Its runtime class depends on the
     * converter the Retrofit instance is built with.
     */
    @GET("https://api.app-backend.example/api/account/trade/cfd/data/cantransferin")
    fun isCanTrance(@Query("currency") currency: String): Observable<BaseResponse<Any>>

    /**
     * The mineEnabled query is appended to whatever URL the caller passes. If that URL already
     * carries mineEnabled, the parameter appears twice.
     */
    @GET
    fun getCurrenciesIcons(@Url url: String,@Query("mineEnabled") mineEnabled: Int): Observable<BaseResponse<ArrayList<CurrencyIconsBean>>>

    /**
     * types is an Int and currency is a String. Both are sent as GET query parameters.
     */
    @GET("https://api.app-backend.example/api/account/currency/supportedAccountTypes")
    fun getInAccountTypes(@Query("types") types:Int,@Query("currency") currency: String): Observable<BaseResponse<ArrayList<InAccountTypeBean>>>



    @GET("https://api.app-backend.example/api/account/accountTypes")
    fun getAllAccountTypes(): Observable<BaseResponse<ArrayList<OutAccountTypeBean>>>

    @GET("https://api.app-backend.example/api/account/getCurrency/didi")
    fun getCurrencyInfo(@Query("currency") currency: String): Observable<BaseResponse<CurrencyBean>>

    /**
     * Adds a withdraw address from a form map. Its Any result carries no typed data.
     */
    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/account/addWithdrawAddressBook")
    fun sendAddPickupMoneyAddress(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/account/withdrawal/didi")
    fun sendPickupMoney(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>


    /**
     * Despite the get prefix, this is a form POST. The RechargeAddressBean arrives in the response
     * data.
     */
    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/account/getRechargeAddress/didi")
    fun getPutMoneyInfo(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<RechargeAddressBean>>


    /**
     * Posts the transfer as a form map. getSerialNumber below fetches its value from a separate
     * GET on its own path.
     */
    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/account/accountTransfer")
    fun sendFundTransfer(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    @GET("https://api.app-backend.example/api/account/accountTransferUUID")
    fun getSerialNumber(): Observable<BaseResponse<Any>>

    /**
     * This is a GET, so paymentAccountId travels in the query string.
     */
    @GET("https://api.app-backend.example/api/account/deleteWithdrawAddressBook")
    fun sendDelWithdrawAddress(@Query("paymentAccountId") paymentAccountId: String): Observable<BaseResponse<Any>>


    @GET
    fun getInviteCode(@Url url: String): Observable<BaseResponse<InviteCodeBean>>

    @GET
    fun getMineList(@Url url: String, @QueryMap map: HashMap<String, Any>): Observable<BaseResponse<ArrayList<MineBean>>>

    /**
     * getMinePeoples and getMineMoney have the same signature and result type, InviteFrendsBean.
     * They differ only by the URL each caller passes.
     */
    @GET
    fun getMinePeoples(@Url url: String, @QueryMap map: HashMap<String, Any>): Observable<BaseResponse<InviteFrendsBean>>

    @GET
    fun getMineMoney(@Url url: String, @QueryMap map: HashMap<String, Any>): Observable<BaseResponse<InviteFrendsBean>>

    /**
     * This POST carries its map as query parameters with an empty body, and the caller sets the
     * endpoint.
     */
    @POST
    fun sendInviteBind(@Url url: String, @QueryMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    @GET("https://api.app-backend.example/api/comm/power/upinfo")
    fun getUserLevelInfo() : Observable<BaseResponse<UserLevelBean>>

    @GET("https://api.app-backend.example/api/comm/power/profit")
    fun getUserPowerProfit():Observable<BaseResponse<ArrayList<PowerProfitBean>>>

    @GET
    fun getUserLevelInfo(@Url url: String): Observable<BaseResponse<UserLevelBean>>

    /**
     * bId is appended as a query parameter to the caller's URL, and the POST body is empty.
     */
    @POST
    fun sendReqCollectCurrency(@Url url:String, @Query("bId") bId:String):Observable<BaseResponse<GetRewardReturnBean>>

    /**
     * Has the same result type as sendReqCollectCurrency, but all of its parameters come from a
     * caller-built query map.
     */
    @POST
    fun sendReqStealCurrency(@Url url:String, @QueryMap map: HashMap<String, Any>):Observable<BaseResponse<GetRewardReturnBean>>

    /**
     * getTaskStrategy and getTaskMines share the same shape: a caller URL plus a code query,
     * returning untyped data.
     */
    @POST
    fun getTaskStrategy(@Url url:String, @Query("code") code:String):Observable<BaseResponse<Any>>

    @POST
    fun getTaskMines(@Url url:String, @Query("code") code:String):Observable<BaseResponse<Any>>

    @GET
    fun getHomeMiningStatus(@Url url:String):Observable<BaseResponse<ArrayList<HomeMiningStatusBean>>>

    /**
     * This overload takes a caller URL and a HashMap<String, Any>. The overload below uses a fixed
     * endpoint and a Map<String, String>, and both return a List of RewardBean.
     */
    @GET
    fun getPowerRewardList(@Url url:String, @QueryMap map: HashMap<String, Any>):Observable<BaseResponse<List<RewardBean>>>

    /**
     * The unread count arrives as untyped data, so the caller has to read it from whatever the
     * converter produced.
     */
    @GET
    fun getUnReadMsgNum(@Url url:String):Observable<BaseResponse<Any>>

    /**
     * Returns an ArrayList of RewardBean, while both getPowerRewardList overloads declare a List
     * of the same element type.
     */
    @GET
    fun getTaskBlockList(@Url url:String):Observable<BaseResponse<ArrayList<RewardBean>>>

    /**
     * Accepts any read-only Map, not just HashMap. Its entries become query parameters of a
     * bodiless POST.
     */
    @POST
    fun getStartMine(@Url url:String, @QueryMap map: Map<String, Any>):Observable<BaseResponse<Any>>

    /**
     * getGrowthTaskList, getRecommendedTaskList and getDailyTaskList share the List<TaskBean>
     * result and differ only by the caller's URL.
     */
    @GET
    fun getGrowthTaskList(@Url url:String):Observable<BaseResponse<List<TaskBean>>>

    @GET
    fun getRecommendedTaskList(@Url url:String):Observable<BaseResponse<List<TaskBean>>>

    @GET
    fun getDailyTaskList(@Url url:String):Observable<BaseResponse<List<TaskBean>>>

    /**
     * Returns a typed SignInfoBean. getSignReward below uses the same caller-URL GET shape but
     * returns untyped data.
     */
    @GET
    fun getSignInfo(@Url url:String):Observable<BaseResponse<SignInfoBean>>

    @GET
    fun getSignReward(@Url url:String):Observable<BaseResponse<Any>>

    /**
     * Every value must already be a String, because the map type is Map<String, String>.
     */
    @GET("https://api.app-backend.example/api/comm/send/power")
    fun getPowerRewardList(@QueryMap map:Map<String,String>):Observable<BaseResponse<List<RewardBean>>>

    @POST
    fun getOpenMineList(@Url url:String, @QueryMap map: HashMap<String, Any>):Observable<BaseResponse<Any>>

    /**
     * Returns the same AssetsBean list type as getAccountCapitalList, but from a different
     * endpoint.
     */
    @GET("https://api.app-backend.example/api/comm/getAccountCapitalList")
    fun getMiningAccountCapitalList():Observable<BaseResponse<ArrayList<AssetsBean>>>

    /**
     * Banner filters come from a caller-built query map on a GET.
     */
    @GET("https://api.app-backend.example/api/base/banner/list")
    fun getBanner(@QueryMap map: HashMap<String, Any>):Observable<BaseResponse<ArrayList<BannerBean> >>

    @GET("https://api.app-backend.example/api/comm/vip/user/level")
    fun getVipLevel():Observable<BaseResponse<VipUserLevelBean>>

    /**
     * The data is a String-to-String map, not a bean, so each entry is looked up by key.
     */
    @GET("https://api.app-backend.example/api/comm/vip/level/icon")
    fun getVipLevelIcon():Observable<BaseResponse<HashMap<String,String>>>

    @GET("https://api.app-backend.example/api/comm/vip/level/list")
    fun getVipLevelList():Observable<BaseResponse<ArrayList<VipLevelBean>>>

    /**
     * getVipLevelCurrency is overloaded. The no-argument form calls the level-count path and
     * returns LevelCountBean. The two-argument form calls the level-currency path and returns a
     * list of ConfigDayListBean.
     */
    @GET("https://api.app-backend.example/api/comm/vip/level/count")
    fun getVipLevelCurrency():Observable<BaseResponse<LevelCountBean>>

    @GET("https://api.app-backend.example/api/comm/vip/level/currency")
    fun getVipLevelCurrency(@Query("levelId")levelId:String,@Query("days")days:String):Observable<BaseResponse<ArrayList<ConfigDayListBean>>>

    /**
     * All six values, including password and bizId, are URL query parameters of a POST whose body
     * is empty.
     */
    @POST("https://api.app-backend.example/api/comm/vip/payment")
    fun getVipLevelPayment(@Query("levelId")levelId:String,@Query("days")days:String,@Query("currency")currency:String,
                           @Query("amount")amount:String,@Query("password")password:String,@Query("bizId")bizId:String):Observable<BaseResponse<Any>>


    @POST
    fun getMiningPrivateCheckId(@Url url:String,@Query("password")password:Int):Observable<BaseResponse<Any>>

    @GET
    fun getAssetsList(@Url url:String):Observable<BaseResponse<List<MyWalletBean>>>

    /**
     * Is a form POST in which pageNo is sent under the key pageNumber. pageSize defaults to 10
     * when a Kotlin caller omits it, and because it is a non-null Int it is always sent.
     */
    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/esearch/invitation/esSearchByKeyword")
    fun getSearchSquareList(@Field("keyword") keyword: String, @Field("pageNumber")pageNo: Int,
                            @Field("pageSize")pageSize: Int = 10): Observable<BaseResponse<SquareList>>



    /**
     * The keyword parameter is sent under the form key nickName.
     */
    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/perspective/user/vagueSearch")
    fun getSearchUserList(@Field("nickName") keyword: String, @Field("pageNumber")pageNo: Int,
                            @Field("pageSize")pageSize: Int = 10): Observable<BaseResponse<List<BlogSearchUser>>>


    /**
     * getUserDetail and getSquareList post to the same path. getUserDetail adds a userInfoId
     * field, and getSquareList sends only the paging fields.
     */
    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/perspective/invitation/getInvitationListPage")
    fun getUserDetail(@Field("userInfoId") userInfoId: String, @Field("pageNumber")pageNo: Int,
                        @Field("pageSize")pageSize: Int = 10): Observable<BaseResponse<SquareList>>

    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/perspective/invitation/getInvitationListPage")
    fun getSquareList(@Field("pageNumber")pageNo: Int,
                            @Field("pageSize")pageSize: Int = 10): Observable<BaseResponse<SquareList>>


    /**
     * This POST has neither fields nor query parameters, so Retrofit sends an empty body.
     * getMessageDots below has the same path, parameters and result.
     */
    @POST("https://api.app-backend.example/api/perspective/user/findNoticeFlag")
    fun getMessageDot(): Observable<BaseResponse<BlogMessage>>

    @POST("https://api.app-backend.example/api/perspective/user/findNoticeFlag")
    fun getMessageDots(): Observable<BaseResponse<BlogMessage>>

    /**
     * Returns its data as a String-to-String map.
     */
    @GET("https://api.app-backend.example/api/base/commodity/icons/currency")
    fun getCurrencyIcon(): Observable<BaseResponse<HashMap<String,String>>>

    @GET("https://api.app-backend.example/api/perspective/label/allLabelInfo")
    fun getPostTag(): Observable<BaseResponse<List<HotTag>>>



    /**
     * userInfoId is sent under the query key sysUserId.
     */
    @POST("https://api.app-backend.example/api/perspective/user/focusCount")
    fun getFollowCount(@Query("sysUserId") userInfoId: String): Observable<BaseResponse<FollowCount>>


    /**
     * These paging calls use the form key pageNum, while the search, detail, square and comment
     * calls use pageNumber. Each key has to stay as its endpoint expects.
     */
    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/perspective/user/focusUserInfo")
    fun getFollowList(@Field("pageNum")pageNo: Int,
                      @Field("pageSize")pageSize: Int = 10): Observable<BaseResponse<SquareList>>


    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/perspective/userLiked/pointMeList")
    fun getLikeMyList(@Field("pageNum")pageNumber: Int,
                      @Field("pageSize")pageSize: Int = 10): Observable<BaseResponse<LikeList>>




    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/perspective/userLiked/myPointList")
    fun getMyLikeList(@Field("pageNum")pageNumber: Int,
                      @Field("pageSize")pageSize: Int = 10): Observable<BaseResponse<SquareList>>

    /**
     * shareType is an Int form field. It is posted next to userId and the pageNum paging fields.
     */
    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/perspective/share/queryShareList")
    fun getMyShareList(@Field("shareType")shareType:Int,@Field("userId")userId:String, @Field("pageNum")pageNumber: Int,
                      @Field("pageSize")pageSize: Int = 10): Observable<BaseResponse<ShareList>>

    /**
     * Unlike the like and share lists, this one pages with pageNumber.
     */
    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/perspective/reply/getMyReply")
    fun getMyReply(@Field("replyType")replyType:Int,@Field("userId")userId:String,@Field("pageNumber")pageNumber: Int,
                       @Field("pageSize")pageSize: Int = 10): Observable<BaseResponse<CommentList>>




    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/perspective/reply/getAllReply")
    fun getAllComment(@Field("invitationId")invitationId: String, @Field("pageNumber")pageNumber: Int,
                   @Field("pageSize")pageSize: Int = 10): Observable<BaseResponse<CommentList>>


    /**
     * All seven values are non-null Strings and are sent as form fields, so a caller has to supply
     * a String for every beReply field on each comment.
     */
    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/perspective/reply/comment")
    fun pushComment(@Field("id")id:String,@Field("invitationId")invitationId: String,@Field("replyComment")replyComment: String,
                    @Field("beReplyUserId")beReplyUserId: String,@Field("beReplyName")beReplyName: String,@Field("beReplyImg")beReplyImg: String,
                    @Field("beReplyContent")beReplyContent: String): Observable<BaseResponse<Any>>



    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/perspective/userLiked/userLiked")
    fun putLike(@Field("invitationId")invitationId: String): Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/perspective/share/shareInvitation")
    fun pushShare(@Field("invitationId")invitationId: String): Observable<BaseResponse<Any>>


    /**
     * code is a query parameter of a bodiless POST.
     */
    @POST("https://api.app-backend.example/api/comm/task/share")
    fun postShareSuccess(@Query("code")code:String): Observable<BaseResponse<Any>>

    /**
     * focusStatus is sent as a String form field, together with the target's focusUserId.
     */
    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/perspective/user/focusUser")
    fun pushFollow(@Field("focusStatus")focusStatus: String,@Field("focusUserId")focusUserId: String): Observable<BaseResponse<Any>>

    /**
     * Each text value is a named part that the caller builds as a RequestBody, and that body's
     * media type becomes the part's content type. file is a list of parts that already carry their
     * own names. Retrofit adds every element, so an empty list adds no file parts.
     */
    @Multipart
    @POST("https://api.app-backend.example/api/perspective/invitation/addOrUpdateInvitation")
    fun postBlog(
            @Part("content") content: RequestBody,
            @Part("origin") origin: RequestBody,
            @Part("poster") poster: RequestBody,
            @Part("limitsOfAuthority") limitsOfAuthority: RequestBody,
            @Part("invitationLabelIds") invitationLabelIds: RequestBody,
            @Part("invitationLabelNames") invitationLabelNames: RequestBody,
            @Part file: List<MultipartBody.Part>
    ): Observable<BaseResponse<Any>>


    @POST("https://api.app-backend.example/api/perspective/invitation/getDetailContent")
    fun getBlogDetail( @Body body: Map<String, String>): Observable<BaseResponse<List<SquareList.RowsBean>>>


    @POST("https://api.app-backend.example/api/perspective/invitation/delInvitation")
    fun delInvitation(@Query("invitationId")invitationId:String): Observable<BaseResponse<Any>>


    @GET("https://api.app-backend.example/api/comm/game/currency/list")
    fun getGameCurrencyList(): Observable<BaseResponse<ArrayList<GameCurrencyBean>>>

    /**
     * currency is a query parameter of a GET, and the result is a single CurrencyAmountBean.
     */
    @GET("https://api.app-backend.example/api/comm/game/currency/amount")
    fun getGameCurrencyAmount(@Query("currency") currency:String): Observable<BaseResponse<CurrencyAmountBean>>

    /**
     * currency, amount and orderNo are all query parameters of a POST with an empty body.
     */
    @POST("https://api.app-backend.example/api/comm/game/order")
    fun getGameOrder(@Query("currency")currency: String, @Query("amount")amount: String,@Query("orderNo")orderNo:String): Observable<BaseResponse<GameOrderBean>>

    @GET("https://api.app-backend.example/api/comm/block/currency/unclaimed")
    fun getBlockCurrencyUnclaimed(): Observable<BaseResponse<List<BlockCurrencyUnclaimedBean>>>

    @POST("https://api.app-backend.example/api/contracts/api/friends/list")
    fun getFriendsList(@Query("userId")userId: String): Observable<BaseResponse<FriendsLsitBean>>

    /**
     * The Kotlin parameter is userId, but the wire key is friendId.
     */
    @POST("https://api.app-backend.example/api/contracts/api/friendsapply/list")
    fun getNewFriendsList(@Query("friendId")userId: String): Observable<BaseResponse<FriendsLsitBean>>

    /**
     * Both userId and mobiles are single String query values of a bodiless POST.
     */
    @POST("https://api.app-backend.example/api/contracts/api/user/queryAddressBook")
    fun queryAddressBook(@Query("userId")userId: String,@Query("mobiles")mobiles:String): Observable<BaseResponse<ArrayList<MoblieMatchBean>>>

    @POST("https://api.app-backend.example/api/contracts/api/user/queryByCode")
    fun queryByCode(@Query("code")code: String): Observable<BaseResponse<ArrayList<SearchFriendBean>>>

    /**
     * status is sent as the Int query value applyStatus, together with the application id and both
     * user ids.
     */
    @POST("https://api.app-backend.example/api/contracts/api/friendsapply/updateSimple")
    fun applyAddFriend(@Query("id")id: String,@Query("userId")userId: String,@Query("friendId")friendId:String,@Query("applyStatus")status: Int): Observable<BaseResponse<Any>>

    /**
     * Shares applyStatus with applyAddFriend but posts to the add path, and also carries a content
     * value.
     */
    @POST("https://api.app-backend.example/api/contracts/api/friendsapply/add")
    fun addFriend(@Query("userId")userId: String,@Query("friendId")friendId:String,@Query("content")content:String,@Query("applyStatus")applyStatus: Int): Observable<BaseResponse<Any>>

    @POST("https://api.app-backend.example/api/contracts/api/friends/delete")
    fun deleteFriend(@Query("friendId")friendId: String,@Query("userId")userId: String): Observable<BaseResponse<Any>>

    /**
     * The caller builds the RequestBody and its media type, and Retrofit sends it unchanged with
     * no converter involved.
     */
    @POST("https://api.app-backend.example/api/contracts/api/group/batchInviteAddGroup")
    fun batchInviteAddGroup(@Body body: RequestBody): Observable<BaseResponse<Any>>

    /**
     * Takes no parameters, so it sends an empty POST body and returns GroupChatReportBean.
     */
    @POST("https://api.app-backend.example/api/contracts/api/imimpeachtype/list")
    fun reportGroup(): Observable<BaseResponse<GroupChatReportBean>>

    /**
     * The group id is sent under the key groupId here, while most other group calls use gId.
     */
    @POST("https://api.app-backend.example/api/contracts/api/group/queryGroupByGroupId")
    fun queryGroupByGroupId(@Query("groupId")gId:String): Observable<BaseResponse<GroupDataBean>>

    @POST("https://api.app-backend.example/api/contracts/api/group/queryGroupAnnouce")
    fun queryGroupAnnouce(@Query("gId")gId:String): Observable<BaseResponse<ArrayList<GroupChatNewsBean>>>

    @POST("https://api.app-backend.example/api/contracts/api/group/queryPersonalOfGroup")
    fun queryPersonalOfGroup(@Query("gId")gId:String): Observable<BaseResponse<GroupDataBean>>

    /**
     * This overload adds queryUserId. Without it, only gId is sent to the same path.
     */
    @POST("https://api.app-backend.example/api/contracts/api/group/queryPersonalOfGroup")
    fun queryPersonalOfGroup(@Query("gId")gId:String,@Query("queryUserId")queryUserId:String): Observable<BaseResponse<GroupDataBean>>

    @POST("https://api.app-backend.example/api/contracts/api/group/queryGroupMembers")
    fun queryGroupMembers(@Query("gId")gId:String): Observable<BaseResponse<ArrayList<GroupMembersBean>>>

    /**
     * quitGroup and quitPersonGroup call the same path. quitPersonGroup also sends beQuitUserId.
     */
    @POST("https://api.app-backend.example/api/contracts/api/group/quitGroup")
    fun quitGroup(@Query("gId")gId:String): Observable<BaseResponse<Any>>

    @POST("https://api.app-backend.example/api/contracts/api/group/quitGroup")
    fun quitPersonGroup(@Query("gId")gId:String,@Query("beQuitUserId")beQuitUserId:String): Observable<BaseResponse<Any>>

    @POST("https://api.app-backend.example/api/contracts/api/group/releaseGroup")
    fun releaseGroup(@Query("gId")gId:String): Observable<BaseResponse<Any>>

    @POST("https://api.app-backend.example/api/contracts/api/user/info")
    fun getFriendInfo(@Query("id") id: String): Observable<BaseResponse<FriendInfoBean>>

    /**
     * Has the same caller-URL form shape as getVerCode: the map becomes form fields, and null keys
     * or values fail the request.
     */
    @FormUrlEncoded
    @POST
    fun sendSignData(@Url url: String, @FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * groupStatus is an Int here, but setGroupPermissionPrivate sends a groupStatus value as a
     * String. Either way it ends up as text in the URL.
     */
    @POST("https://api.app-backend.example/api/contracts/api/group/createGroup")
    fun createGroupChat(@Query("groupName") groupName:String, @Query("groupStatus") groupStatus: Int,@Query("groupOwnerUserId") groupOwnerUserId: String):Observable<BaseResponse<SuccessResultBean>>

    @POST("https://api.app-backend.example/api/contracts/api/group/getSensitiveWordForText")
    fun getSensitiveWordForText(@Query("param") param:String): Observable<BaseResponse<Any>>

    @POST("https://api.app-backend.example/api/contracts/api/group/queryGroupByPara")
    fun queryGroupByPara(@Query("param") param:String): Observable<BaseResponse<ArrayList<SearchFriendBean>>>


    @POST("https://api.app-backend.example/api/contracts/api/group/queryGroupList")
    fun getGroupList():Observable<BaseResponse<GroupChatListBean>>

    @POST("https://api.app-backend.example/api/contracts/api/group/queryGroupByCode")
    fun queryGroupByCode(@Query("groupCode")groupCode: String):Observable<BaseResponse<GroupByCodeBean>>

    @POST("https://api.app-backend.example/api/contracts/api/group/queryCurrencyList")
    fun queryCurrencyList():Observable<BaseResponse<ArrayList<GroupCurrencyBean>>>

    @Multipart
    @POST("https://api.app-backend.example/api/contracts/api/group/groupAnnouce")
    fun sendGroupAnnouce(@Query("groupId")groupId:String,@Query("content")content:String,@Query("nickName")nickName:String,@Part file: MultipartBody.Part):Observable<BaseResponse<Any>>

    /**
     * The Kotlin parameter is groupCode, but it is sent under the query key groupId.
     */
    @POST("https://api.app-backend.example/api/contracts/api/group/addGroupByQr")
    fun addGroupByQr(@Query("groupId")groupCode: String):Observable<BaseResponse<Any>>

    /**
     * The four report values go in the query string, and the files go as pre-named multipart
     * parts. An empty file list leaves the multipart body with no parts.
     */
    @Multipart
    @POST("https://api.app-backend.example/api/contracts/api/impeach/add")
    fun addReport(@Query("othersId")othersId:String, @Query("impeachType")impeachType:String, @Query("impeachOpinionId")impeachOpinionId:String,
                  @Query("content")content:String, @Part file: List<MultipartBody.Part>):Observable<BaseResponse<GroupChatReportBean>>

    /**
     * The group id is sent under the key id. The avatar is the only multipart part.
     */
    @Multipart
    @POST("https://api.app-backend.example/api/contracts/api/group/setGroupBase")
    fun updateGroupAvatar(@Query("id")groupId: String,@Part file: MultipartBody.Part):Observable<BaseResponse<Any>>

    /**
     * Every setGroupBase method sends id plus only its own keys, so the same path receives a
     * different set of parameters from each method. For example, setGroupChangeNickname sends id
     * and groupName.
     */
    @POST("https://api.app-backend.example/api/contracts/api/group/setGroupBase")
    fun setGroupChangeContent(@Query("id")groupId: String,@Query("groupProfile")groupProfile:String):Observable<BaseResponse<Any>>

    @POST("https://api.app-backend.example/api/contracts/api/group/setGroupBase")
    fun setGroupChangeNickname(@Query("id")groupId: String,@Query("groupName")nickName:String):Observable<BaseResponse<Any>>

    /**
     * Sends all six permission flags in a single request. The single-flag methods below each send
     * one of these keys alone with id.
     */
    @POST("https://api.app-backend.example/api/contracts/api/group/setGroupBase")
    fun setGroupPermission(@Query("id")groupId: String,@Query("screenshotsReminderStatus")screenshotsReminderStatus:String,@Query("forbiddenWordsStatus")forbiddenWordsStatus:String,
                           @Query("memberSingleChatStatus")memberSingleChatStatus:String,@Query("sendPicturesStatus")sendPicturesStatus:String,
                           @Query("sendConnectionStatus")sendConnectionStatus:String,@Query("copyMessagesStauts")copyMessagesStauts:String):Observable<BaseResponse<Any>>

    @POST("https://api.app-backend.example/api/contracts/api/group/setGroupBase")
    fun setGroupPermissionScreenshot(@Query("id")groupId: String,@Query("screenshotsReminderStatus")screenshotsReminderStatus: String):Observable<BaseResponse<Any>>

    @POST("https://api.app-backend.example/api/contracts/api/group/setGroupBase")
    fun setGroupPermissionForbiddenWords(@Query("id")groupId: String,@Query("forbiddenWordsStatus")forbiddenWordsStatus: String):Observable<BaseResponse<Any>>

    @POST("https://api.app-backend.example/api/contracts/api/group/setGroupBase")
    fun setGroupPermissionMemberSingleChat(@Query("id")groupId: String,@Query("memberSingleChatStatus")memberSingleChatStatus: String):Observable<BaseResponse<Any>>

    @POST("https://api.app-backend.example/api/contracts/api/group/setGroupBase")
    fun setGroupPermissionSendPictures(@Query("id")groupId: String,@Query("sendPicturesStatus")sendPicturesStatus: String):Observable<BaseResponse<Any>>

    @POST("https://api.app-backend.example/api/contracts/api/group/setGroupBase")
    fun setGroupPermissionSendConnection(@Query("id")groupId: String,@Query("sendConnectionStatus")sendConnectionStatus: String):Observable<BaseResponse<Any>>

    @POST("https://api.app-backend.example/api/contracts/api/group/setGroupBase")
    fun setGroupPermissionCopyMessages(@Query("id")groupId: String,@Query("copyMessagesStauts")copyMessagesStauts: String):Observable<BaseResponse<Any>>

    /**
     * groupStatus is sent as a String here, while createGroupChat takes it as an Int.
     */
    @POST("https://api.app-backend.example/api/contracts/api/group/setGroupBase")
    fun setGroupPermissionPrivate(@Query("id")groupId: String,@Query("groupStatus")groupStatus: String):Observable<BaseResponse<Any>>

    /**
     * saveTime is sent as a String query value on the same setGroupBase path.
     */
    @POST("https://api.app-backend.example/api/contracts/api/group/setGroupBase")
    fun setGroupSaveTime(@Query("id")groupId: String,@Query("saveTime")saveTime: String):Observable<BaseResponse<Any>>

    @POST("https://api.app-backend.example/api/contracts/api/group/setGroupBase")
    fun setGroupmemberLevelStatus(@Query("id")groupId: String, @Query("memberLevelStatus")memberLevelStatus: String):Observable<BaseResponse<Any>>

    /**
     * updateGroupMuteNotifications and updateGroupstickyStatus key the record by id and return
     * GroupDataBean. The authStatus and forbidden variants key it by userId and return untyped
     * data.
     */
    @POST("https://api.app-backend.example/api/contracts/api/group/updateGroupPersonalInfo")
    fun updateGroupMuteNotifications(@Query("id")id:String,@Query("groupId")gId:String,
                                     @Query("muteNotifications")muteNotifications: String):Observable<BaseResponse<GroupDataBean>>

    @POST("https://api.app-backend.example/api/contracts/api/group/updateGroupPersonalInfo")
    fun updateGroupstickyStatus(@Query("id")id:String,@Query("groupId")gId:String,
                                @Query("stickyStatus")stickyStatus: String):Observable<BaseResponse<GroupDataBean>>

    /**
     * The Kotlin parameter is named id, but it is sent under the key userId.
     */
    @POST("https://api.app-backend.example/api/contracts/api/group/updateGroupPersonalInfo")
    fun updateGroupPersonalauthStatus(@Query("userId")id:String,@Query("groupId")gId:String,
                                      @Query("authStatus")authStatus: String):Observable<BaseResponse<Any>>

    @POST("https://api.app-backend.example/api/contracts/api/group/updateGroupPersonalInfo")
    fun updateGroupPersonalforbidden(@Query("userId")id:String,@Query("groupId")gId:String,
                                     @Query("forbiddenWordsStatus")forbiddenWordsStatus: String):Observable<BaseResponse<Any>>

    @GET
    fun getFriendsRankPowerList(@Url url:String, @QueryMap map: HashMap<String, Any>):Observable<BaseResponse<RankBean>>

    /**
     * The chat setting is looked up by the userId and friendId pair, and the result is a
     * SingleChatSettingBean.
     */
    @POST("https://api.app-backend.example/api/contracts/api/usersession/list")
    fun singleChatSetting(@Query("userId")userId:String,@Query("friendId")friendId: String): Observable<BaseResponse<SingleChatSettingBean>>

    /**
     * Each usersession update method sends id, userId and friendId plus exactly one setting key:
     * noNoticeFlag, topFlag or msgExpireTime.
     */
    @POST("https://api.app-backend.example/api/contracts/api/usersession/update")
    fun setSingleChatSettingNoticeFlag(@Query("id")id:String,@Query("userId")userId:String,
                                       @Query("friendId")friendId:String,@Query("noNoticeFlag")noNoticeFlag: String):Observable<BaseResponse<Any>>

    @POST("https://api.app-backend.example/api/contracts/api/usersession/update")
    fun setSingleChatSettingtopFlag(@Query("id")id:String,@Query("userId")userId:String,
                                    @Query("friendId")friendId:String,@Query("topFlag")topFlag: String):Observable<BaseResponse<Any>>

    @POST("https://api.app-backend.example/api/contracts/api/usersession/update")
    fun setSingleChatSettingExpireTime(@Query("id")id:String,@Query("userId")userId:String,
                                       @Query("friendId")friendId:String,@Query("msgExpireTime")msgExpireTime: String):Observable<BaseResponse<Any>>

    @GET("https://api.app-backend.example/api/user/rsa/get")
    fun getRsaPub(): Observable<BaseResponse<RsaBean>>

    /**
     * All ids go in the single userIds query value. The result is a list of RsaBean, where
     * getRsaPub returns just one.
     */
    @GET("https://api.app-backend.example/api/user/rsa/list/get")
    fun getRsaPubs(@Query("userIds") userIds: String): Observable<BaseResponse<List<RsaBean>>>

    /**
     * The rsaPub value is URL-encoded as a query parameter of a bodiless POST.
     */
    @POST("https://api.app-backend.example/api/user/rsa/set")
    fun sendRsaPub(@Query("rsaPub") rsaPub: String): Observable<BaseResponse<Any>>

    /**
     * text and the target to are form fields, and the translated data arrives typed as a String.
     */
    @FormUrlEncoded
    @POST("https://api.app-backend.example/api/translation/translation/translationText")
    fun getTranslateText(@Field("text") text: String, @Field("to") to: String): Observable<BaseResponse<String>>

    @GET
    fun getUsablePower(@Url url: String): Observable<BaseResponse<UsablePowerBean>>

    /**
     * This is the only method whose result is not wrapped in BaseResponse. The subscriber receives
     * whatever the converter produces for Any from the raw response body.
     */
    @GET
    fun getGoogleMapAddress(@Url url: String): Observable<Any>

    /**
     * Has the same caller-URL form shape as sendReqRegister and returns LoginBean.
     */
    @FormUrlEncoded
    @POST
    fun sendReqBindOrChangeMobile(@Url url: String, @FieldMap map: HashMap<String, Any>): Observable<BaseResponse<LoginBean>>

}
