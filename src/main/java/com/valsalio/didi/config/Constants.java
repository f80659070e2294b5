/*
 * Holds app-wide constants and some shared mutable state. Most members are fixed codes:
 * notification kinds as ints, post-type and transaction task codes as numeric strings, event
 * tokens, logout and error codes, and app package names. Next to them are public static fields
 * that any code can read or overwrite, such as the operating-parameter bean, the currency price
 * and icon maps (LinkedHashMaps, so they iterate in insertion order), and the current user's
 * nickname and avatar. Initializing the class calls MainApp.getContext(). That happens the first
 * time a non-constant member such as userNickName or one of the maps is used. The final String and
 * int codes are compile-time constants, so reading them does not trigger it.
 */
package com.valsalio.didi.config;

import com.valsalio.didi.R;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.model.ParamGetBean;
import com.valsalio.didi.model.RateBean;
import com.valsalio.didi.view.WaterView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The string logout codes keep a leading zero ("010124"), while the int error codes cannot, so
 * 10130 stands for the E010130 case. Compare each family only within its own type.
 */
public class Constants {
    /**
     * A single fixed name, so any two writes into the same directory target the same file.
     */
    public static final String cropImgName = "userPhoto.png";
    public static final String fileName = "xianshequ";

    //通知类型
    //   其他
    public static final int msg_notification_0 = 0;
    //  个人中心(消息类)
    public static final int msg_notification_1 = 1;
    //  个人中心(钱包类)
    public static final int msg_notification_2 = 2;
    //  个人中心
    public static final int msg_notification_3 = 3;
    //  礼品
    public static final int msg_notification_4 = 4;
    //  预赠卡列表
    public static final int msg_notification_5 = 5;
    //  生活圈
    public static final int msg_notification_6 = 6;
    //   银行卡列表
    public static final int msg_notification_7 = 7;
    //   内容详情
    public static final int msg_notification_8 = 8;
    //   url链接
    public static final int msg_notification_9 = 9;
    //  商家订单
    public static final int msg_notification_10 = 10;
    //  商家入口
    public static final int msg_notification_11 = 11;
    //  跳转评论详情
    public static final int msg_notification_12 = 12;

    //动态类型
    //  文字
    public static final String dynamic_100 = "100";
    //  图片
    public static final String dynamic_101 = "101";
    //  视频
    public static final String dynamic_102 = "102";
    //  共享
    public static final String dynamic_103 = "103";
    //  点赞
    public static final String dynamic_104 = "104";
    //  评论
    public static final String dynamic_105 = "105";
    //  转发
    public static final String dynamic_106 = "106";
    //  打赏
    public static final String dynamic_107 = "107";
    //  音频
    public static final String dynamic_108 = "108";
    //  图文
    public static final String dynamic_109 = "109";

    /**
     * 预赠卡列表
     */
    // 预赠   预赠人
    public static final String task_1001 = "1001";
    // 预赠   被预赠人
    public static final String task_1002 = "1002";
    // 卖卡   买卡人
    public static final String task_1003 = "1003";
    // 卖卡   卖卡人
    public static final String task_1004 = "1004";
    // 买卡   买卡人
    public static final String task_1005 = "1005";
    // 买卡   卖卡人
    public static final String task_1006 = "1006";
    // 赎回   赎回人
    public static final String task_1007 = "1007";
    // 赎回   被赎回人
    public static final String task_1008 = "1008";
    // 冲值   充值人
    public static final String task_1009 = "1009";
    // 扣款   被扣款人
    public static final String task_1010 = "1010";
    // 转账   转账人
    public static final String task_1011 = "1011";
    // 转账   被转账人
    public static final String task_1012 = "1012";
    // 收款   收款人
    public static final String task_1013 = "1013";
    // 收款   被收款人
    public static final String task_1014 = "1014";
    // 四方买卡  买卡人
    public static final String task_1015 = "1015";
    // 四方买卡  卖卡人
    public static final String task_1016 = "1016";
    // 预赠创建商家  预赠人
    public static final String task_1017 = "1017";


    /**
     * 红包列表
     */
    // 发红包   发红包人
    public static final String task_2001 = "2001";
    //  收红包    收红包人
    public static final String task_2002 = "2002";
    // 挂失  挂失人
    public static final String task_2003 = "2003";
    //  挂失  被挂失人
    public static final String task_2004 = "2004";
    //   解挂  解挂人
    public static final String task_2005 = "2005";
    //   解挂  被解挂人
    public static final String task_2006 = "2006";
    //   平台抢红包
    public static final String task_2007 = "2007";
    //   红包过期退款   平台抢红包
    public static final String task_2008 = "2008";

    /**
     * 钱包余额
     */
    // 转账   转账人
    public static final String task_3002 = "3002";
    //  冲值   充值人
    public static final String task_3004 = "3004";
    //   提现   提现人
    public static final String task_3005 = "3005";
    //   收款
    public static final String task_3010 = "3010";
    // 四方交易付款
    public static final String task_3015 = "3015";
    //四方交易退款
    public static final String task_3016 = "3016";
    //赎金退回/作废
    public static final String task_3017 = "3017";
    //赎金转入
    public static final String task_3018 = "3018";
    //后台赠送
    public static final String task_3019 = "3019";
    //从卡转钱冻结款到余额
    public static final String task_3020 = "3020";

    /**
     * 消息 扣款列表
     */
    //  系统消息 IM 充值   充值人
    public static final String task_6001 = "6001";
    //提现 转账  转账人
    public static final String task_6002 = "6002";
    //  转账    被转账人
    public static final String task_6003 = "6003";

    /**
     * The 7000 and 8000 series task codes have no description here. Like every task code they are
     * Strings, so compare them with equals, not ==.
     */
    public static final String task_7001 = "7001";
    public static final String task_7002 = "7002";
    public static final String task_7003 = "7003";
    public static final String task_7004 = "7004";
    public static final String task_7005 = "7005";
    public static final String task_7006 = "7006";
    public static final String task_7007 = "7007";
    public static final String task_8001 = "8001";

    /**
     * app运营配置参数
     */
    public static ParamGetBean paramGetBean;

    /**
     * A single static slot: assigning it replaces the WaterView that every other reader sees, and
     * the view stays referenced until it is set to null.
     */
    public static WaterView waterView;
    /**
     * 虚拟货币价格
     */
    public static Map<String, RateBean> currencyPriceMap = new LinkedHashMap<String, RateBean>();
    /**
     * 用户虚拟货币图标
     */
    public static HashMap<String, String> currencyIconMap = new LinkedHashMap<String, String>();

    /**
     * 用户虚拟货币图标(带有Vip层级)
     */
    public static HashMap<String, String> vipLevelIconMap = new LinkedHashMap<String, String>();

    /**
     * 是否显示红点;   yes:显示 no:不显示
     */
    public static final String SHOW_MINE = "SHOW_MINE";
    /**
     * Like SHOW_MINE, the value is the constant's own name, so it works as a key under which the
     * yes/no flag is stored.
     */
    public static final String SHOW_WALLET = "SHOW_WALLET";

    /**
     * 注册
     */
    public static final String adjust_event_register = "x3mi64";
    /**
     * 登录
     */
    public static final String adjust_event_login = "13z6qu";
    /**
     * 绑定邀请码
     */
    public static final String adjust_event_bindInvitation = "qw04c8";
    /**
     * 签到
     */
    public static final String adjust_event_sign = "vt10mm";

    /**
     * 提币
     */
    public static final String adjust_event_withdraw = "ol046v";

    /**
     * 偷币
     */
    public static final String adjust_event_steal = "6f98cx";
    /**
     * 分享
     */
    public static final String adjust_event_share = "extyhr";
    /**
     * 邀请
     */
    public static final String adjust_event_invitation = "2wb3lm";

    /**
     * 点击ICON : 榛果大战,宝箱,滑板车
     */
    public static final String adjust_event_clickPriMine = "oovl75";

    /**
     * 点击 我的 按钮
     */
    public static final String adjust_event_clickMine = "tni40a";

    /**
     * 打开我的界面
     */
    public static final String adjust_event_openMine = "kp26wd";

    /**
     * An event token with no description; like its neighbours it is opaque text and must not be
     * altered.
     */
    public static final String adjust_event_myMine = "qwwekv";

    /**
     * 点击 新版本更新 Banner
     */
    public static final String adjust_event_banner = "8a18yw";

    /**
     * 版本更新商城分类
     */
    public static final String VERSION_UPDATE_CATEGORY_GOOGLE = "didi_gg";


    /**
     * Starts with '&', so it can only extend a URL whose query string already has at least one
     * parameter.
     */
    public static final String tagNoGoogle = "&category=fgg";


    /**
     * 被加入到黑名单
     */
    public static final String LOGIN_OUT_E010101 = "010101";
    /**
     * 账号冻结
     */
    public static final String LOGIN_OUT_E010121 = "010121";

    /**
     * 账号冻结
     */
    public static final String LOGIN_OUT_E010122 = "010122";


    /**
     * 账号被踢
     */
    public static final String LOGIN_OUT_E010124 = "010124";

    /**
     * 黑名单用户
     */
    public static final String LOGIN_OUT_E_BLACKLIST_USER = "isv.blacklist_user";


    // 其他设备登录
    public static final int E010130 = 10130;
    //账号在其他设备登录
    public static final int E010141 = 10141;
    //请更新新版本
    public static final int E010142 = 10142;
    //版本号更新
    public static final int E010145 = 10145;
    //账号注销成功
    public static final int E010305 = 10305;
    //余额不足
    public static final int E010505 = 10505;


    /**
     * Resolved from a string resource once, when the class initializes. A later language switch
     * leaves this value in the old language unless it is reassigned.
     */
    public static String userNickName = MainApp.getContext().getString(R.string.please_login); //用户昵称
    /**
     * The default for "no avatar" is an empty string rather than null, so readers can call string
     * methods on it until someone assigns null.
     */
    public static String userHeadImg = "";     //用户头像


    /**
     * 是否切换语言
     */
    public static boolean isChangeLanguage = false;

    /**
     * 是否是最新版本
     * false 不是;
     * true 是;
     */
    public static boolean isNewVersion;

    /**
     * 常用邮箱列表
     */
    public static final String COMMON_EMAIL_LIST = "COMMON_EMAIL_LIST";

    /**
     * Each device kind carries a tag string, and getDeviceType returns that tag rather than the
     * enum name; for example, Android yields "android.xasq".
     */
    public enum DeviceTypeEnum {
        IOS("ios.xasq"),
        Android("android.xasq"),
        web("web端");

        /**
         * The empty default never survives, because the only constructor assigns the field.
         */
        String deviceType = "";

        DeviceTypeEnum(String type) {
            this.deviceType = type;
        }

        public String getDeviceType() {
            return deviceType;
        }

    }

    /**
     * These values have the form of Android application IDs. The two otherLogin constants below
     * are a different kind: upper-case provider tags, not package names.
     */
    public static final String whatsappPackageName = "com.whatsapp";
    public static final String facebookPackageName = "com.facebook.katana";
    public static final String instagramPackageName = "com.instagram.android";
    public static final String twitterPackageName = "com.twitter.android";
    public static final String otherLoginFacebook = "FACEBOOK";
    public static final String otherLoginTwitter = "TWITTER";
}
