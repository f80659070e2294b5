/*
 * Holds the app's endpoint strings as static fields, built by joining a few base strings with path
 * suffixes. REST calls build on DEF_URL. In-app web pages build on DEF_HTML_URL or
 * DEF_WEBVIEW_URL, both of which route inside a "#/" fragment. A handful of fields give other
 * hosts in full. The class has no methods. Callers read the fields and, for those ending in "=" or
 * "/", append a code, id or sub path themselves. The final fields are compile-time constants,
 * while the webView fields without final are plain static variables read at runtime.
 */
package com.valsalio.didi.http;

public class HttpUrl {

    private static final String DEF_URL_DEV = "https://mobile.chatapp.example/api/";
    private static final String DEF_URL_DEV_OUT = "https://mobile.chatapp.example/api/contracts/api/";
    private static final String LOCAL_WEBSOCKET_URL = "ws://mobile.chatapp.example/api/chat-socket";
    private static final String LOCAL_IM_URL = "https://mobile.chatapp.example/api/chat/";

    /**
     * DEF_URL is a compile-time constant, so every final field joined from it is one too and gets
     * inlined into the classes that read it; editing the base means recompiling those readers, not
     * just this class.
     */
    public static final String DEF_URL = DEF_URL_DEV;
    private static final String DEF_OUT_SIT_URL_DEV = "https://mobile.chatapp.example/api/";
    /**
     * Uses the ws scheme, so it opens a WebSocket connection rather than an HTTPS request.
     */
    public static final String WEBSOCKET_URL = LOCAL_WEBSOCKET_URL;
    /**
     * LOCAL_IM_URL already ends in chat/, so this path ends in chat/chat.
     */
    public static final String IM_URL = LOCAL_IM_URL + "chat";
    /**
     * The base ends in a slash, so suffixes start without one; USER_URL below is the base followed
     * directly by user, and the trailing slash here lets callers append a file path.
     */
    public static final String IM_FILE_URL = DEF_URL + "imfile/file/";
    public static final String USER_URL = DEF_URL + "user";
    private static final String DEF_HTML_URL_DEV = "https://phone.chatapp.example/#/";
    private static final String DEF_WEBVIEW_URL = "https://mo.chatapp.example/#/";
    private static final String DEF_HTML_URL = DEF_HTML_URL_DEV;
    /**
     * Ends in inviteCode=, so a caller appends the code value; for a code ABC the route becomes
     * invite/groups?inviteCode=ABC, and since the base has "#/" the query sits inside the
     * fragment.
     */
    public static final String GROUP_QR_URL = DEF_HTML_URL + "invite/groups?inviteCode=";
    public static final String USER_QR_URL = DEF_HTML_URL + "invite/personal?inviteCode=";
    public static final String webViewInviteUrl = DEF_HTML_URL + "invite/friends?inviteCode=";
    public static final String INVITE_FRENDS = DEF_URL + "comm/mine/open/invite";
    public static final String ACCOUNT_URL = DEF_URL + "account";
    public static final String BASE_URL = DEF_URL + "base";
    public static final String COMM_URL = DEF_URL + "comm";
    // 搜帖子
    public static final String BLOG_SEARCH_URL = DEF_URL + "esearch";
    // website
    public final static String htmlTransferRecordUrl = DEF_HTML_URL + "wallet/transfer";
    public final static String htmlPickupMoneyRecordUrl = DEF_HTML_URL + "wallet/tibirecord";
    public final static String htmlPutMoneyRecordUrl = DEF_HTML_URL + "wallet/record";
    public final static String htmlAssetDetailsUrl = DEF_HTML_URL + "wallet/assDetail";
    public final static String htmlCoinDetailsUrl = DEF_HTML_URL + "wallet/coinDetail";
    public final static String htmlPrivacyAgreementUrl = DEF_HTML_URL + "staticpage/privacy";
    public final static String htmlCommunityStrategyUrl = DEF_HTML_URL + "staticpage/strategy";
    // 推广
    public final static String htmlPersonalInvitationUrl = DEF_HTML_URL + "invite/personal";
    public final static String htmlPersonalInviteRecordUrl = DEF_HTML_URL + "invite/record";
    // 文华
    public final static String htmlIdExampleLevelOneUrl = DEF_HTML_URL + "staticpage/example";
    public final static String htmlIdExampleLevelTwoUrl = DEF_HTML_URL + "staticpage/example2";
    public final static String htmlIdExampleLevelThreeUrl = DEF_HTML_URL + "staticpage/example3";
    // 页面在站点根目录下，不在 "#/" 路由内
    public final static String htmlDiAddUrl = "https://phone.chatapp.example/main.html"; // 地址

    public static final String currencyIconsUrl = DEF_URL + "comm/currencies/icons";//获取币种图片接口

    public static final String signInfoUrl = DEF_URL + "user/sign/info";//打卡信息
    public static final String unReadMsgNumUrl = DEF_URL + "base/msg/unread/num";//未读消息条数
    public static final String signUrl = DEF_URL + "user/sign/in";//打卡

    public static final String signRewardUrl = DEF_URL + "comm/sign/reward";//领取打卡奖励

    public static final String taskBlockUrl = DEF_URL + "comm/v2/homepage/taskblock";//任务区域


    public static final String dailyTaskUrl = DEF_URL + "comm/task/daily/list";//日常任务列表
    public static final String growthTaskUrl = DEF_URL + "comm/task/growth/list";//成长任务列表
    public static final String recommendTaskUrl = DEF_URL + "comm/task/recommended/list";//推荐任务列表
    public static final String usablePowerUrl = DEF_URL + "comm/v2/mine/usable/power";//我的卡牌
    /**
     * Not built from DEF_URL, so it names a separate host and does not move when the base changes.
     */
    public static final String moneyAccountUrl = "https://mobile.marketapp.example/api/market/rate/list/new"; //钱包账户币种余额列表
    public static final String assetsListUrl = DEF_URL + "comm/capital/statistics"; //通話資產统计列表
    public static final String stealCurrencyUrl = DEF_URL + "comm/area/stealcurrency"; //区域偷取列表
    public static final String newsDevelopmentsUrl = DEF_URL + "comm/steal/flow"; //最新动态list
    public static final String collectCurrencyUrl = DEF_URL + "comm/area/takecurrency"; //收取列表
    /**
     * Spelled out in full rather than built from DEF_WEBVIEW_URL, though it starts with the same
     * text, so changing DEF_WEBVIEW_URL leaves this and the next field as they are; not final, so
     * code elsewhere may reassign it at runtime.
     */
    public static String webViewPaymentsRecordsUrl = "https://mo.chatapp.example/#/webView/shouzhi"; //收支记录
    public static String webViewMoreDevelopmentUrl = "https://mo.chatapp.example/#/webView/dongtai"; //更多动态

    public static final String inviteCodeUrl = DEF_URL + "user/invite/qrcode"; //邀请好友
    public static final String inviteBindUrl = DEF_URL + "user/invite/bind"; //绑定上级邀请码


    public static final String miningPrivateCheckUrl = DEF_URL + "comm/v2/mining/private/check"; //获取可开采列表
    public static final String miningStatusUrl = DEF_URL + "comm/v2/mining/status"; //矿机是否正在开采中
    /**
     * Holds the same path as MY_MINE_LIST further down.
     */
    public static final String mineList = DEF_URL + "comm/v2/mine/list";//攻城列表

    /**
     * Absolute address of an outside service, independent of the app's base strings.
     */
    public static final String googleMapAddressUrl = "https://restapi.amap.com/v3/geocode/regeo"; //获取地址
    public static final String friendsRankPowerWalkUrl = DEF_URL + "comm/power/rank/friends"; //驿站走动加载

    public static final String userLevelInfoUrl = DEF_URL + "comm/power/upinfo";//获取升级权益
    public static final String htmlGroundListUrl = DEF_HTML_URL + "nav/shequn"; //地上
    public static final String powerRewardUrl = DEF_URL + "comm/send/power"; // dd 加总能量值
    public static final String withdrawAreaUrl = DEF_URL + "comm/withdraw/area/limit"; //查询提币自己区域币种限额
    public static final String withdrawExchangeUrl = DEF_URL + "comm/withdraw/exchange"; //查询提币自己区域币种限额
    /**
     * Hard-coded and non-final like the two above, so it too stays put when DEF_WEBVIEW_URL
     * changes.
     */
    public static String webViewTibiUrl = "https://mo.chatapp.example/#/webView/tibi/choose"; //提币

    /**
     * Ends in id=, so the caller appends the item id; 42 gives a route ending
     * webView/kuang/detail?id=42.
     */
    public static String webViewMineDetailUrl = DEF_WEBVIEW_URL + "webView/kuang/detail?id="; //矿洞列表详情
    public static String webViewMineListUrl = DEF_WEBVIEW_URL + "webView/kuang/list"; //攻城列表
    public static String webViewMyMineUrl = DEF_WEBVIEW_URL + "webView/kuang/my"; //我的矿
    public static final String shareSuccessUrl = DEF_URL + "comm/task/share"; //任务分享成功

    public static final String htmlGameUrl = DEF_HTML_URL + "nav/game"; // 游戏

    public static final String taskStrategyUrl = DEF_URL + "comm/v2/task/view/strategy"; //任务攻略
    public static final String taskMinesUrl = DEF_URL + "comm/v2/task/view/mines"; //任务攻略矿洞列表
    public static String webViewTaskRecordUrl = DEF_WEBVIEW_URL + "webView/renwujilu";//任务记录

    /**
     * Never assigned here, so it stays null until other code sets it.
     */
    public static String webViewLoadTestUrl;
    public static final String noticeTitlesUrl = DEF_URL + "base/notice/titles";//公告列表详情
    public static String webViewNoticeListUrl = DEF_WEBVIEW_URL + "webView/notice/list";

    //channel
    public final static String REPORT_CHAT_URL = DEF_URL + "contracts/api/imimpeachtype"; //发消息权限
    public final static String REPORT_URL = DEF_URL + "contracts/api/impeach"; //举报
    public final static String NEW_FRIEND_URL = DEF_URL + "contracts/api/friendsapply";
    /**
     * Both red packet paths end in a slash for the caller to append a sub path.
     */
    public final static String REDPACKET_URL = DEF_URL + "redpacket/redpacket/";
    public final static String REDPACKET_RECORD_URL = DEF_URL + "redpacket/record/";
    public final static String SHARE_OPINION_URL = DEF_HTML_URL + "share/opinion";
    public final static String GROUP_CHAT_URL = DEF_URL + "contracts/api/group";
    public final static String FRIEND_URL = DEF_URL + "contracts/api/friends";
    public final static String ADD_FREIND_URL = DEF_URL + "contracts/api/user";

    //communicate
    public static final String SEND_MOBILE_URL = DEF_URL + "user/send/code/mobile";
    public static final String SEND_MOBILE_SELF_URL = DEF_URL + "user/send/code/mobile/self";
    public static final String SEND_EMAIL_URL = DEF_URL + "user/send/email";
    public static final String SEND_EMAIL_SELF_URL = DEF_URL + "user/send/code/email/self";
    public static final String USER_SESSION_URL = DEF_URL + "contracts/api/usersession";
    public static final String OPINION_URL = DEF_URL + "perspective";

    public static final String TRANSLATE_URL = DEF_URL + "translation";
    // 挖矿攻城
    public static final String MINE_LEFT = DEF_URL + "comm/mining/status";
    public static final String MY_MINE = DEF_URL + "comm/mine/mymine";
    public static final String MY_MINE_START = DEF_URL + "comm/mining/start";
    public static final String MY_MINE_LIST = DEF_URL + "comm/v2/mine/list";
    public static final String OPEN_MINE = DEF_URL + "comm/v2/mine/open";
    public static final String MY_MINE_COUNT = DEF_URL + "comm/mining/count";//有几个未付款交易
    public static final String MINE_MONEY = DEF_URL + "comm/mine/acct/canuse";//挖矿可用余额
    public static final String MINE_PREVIEW = DEF_URL + "comm/mine/expect";//预估收益
    public static final String MINE_PROFIT = DEF_URL + "comm/open/mine/profit";//收益
    public static final String MINE_CURRENC = DEF_URL + "comm/currencies";//所有币
    public static final String MY_MINE_INFO = DEF_URL + "comm/mine/info";//矿机详情
    public static final String MINE_GET_PROFIT = DEF_URL + "comm/mine/take/profit";//获取收益
    //我的挖矿
    public static final String MINE_GET_MINERNUMBER = DEF_URL + "comm/all/mine/amount";//我的币
}
