/*
 * Keeps app settings and user session data in one private SharedPreferences file, opened the first
 * time it is needed through double-checked locking. Each accessor reads or writes one key. Most
 * setters save with commit, which writes before returning, while the two time setters use apply.
 * Some keys are made per conversation or per user by adding an id and the current userId to a
 * prefix. The logged-in user is stored as Gson JSON, and the per-user create keys are stored as a
 * JSON array that is read in full and written back in full on each change.
 */
package com.valsalio.didi.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;

import com.valsalio.didi.R;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.model.UserBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpUtil {
    private static SharedPreferences sharedPreferences;
    public static final String SHARED_PATH = "app_share";
    /*
    ***********************************************偏好设置相关常量****************************************************************
     */

    private static final String KEY_CONVERSATION_MSG_TIMEOUT = "conversation_msg_timeout";
    private static final String KEY_LAST_ONLINE_TIME = "last_online_time";
    /**
     * 获取SharedPreferences实例
     *
     * @return
     */
    private static SharedPreferences getDefaultSharedPreferences() {
        if (sharedPreferences == null) {
            synchronized (SpUtil.class) {
                if (sharedPreferences == null) {
                    sharedPreferences = MainApp.Companion.getContext().getSharedPreferences(SHARED_PATH, Activity.MODE_PRIVATE);
                }
            }
        }
        return sharedPreferences;
    }

    /**
     * 获取编辑器
     *
     * @return
     */
    @SuppressLint("CommitPrefEdits")
    private static SharedPreferences.Editor getEditor() {
        SharedPreferences settings = getDefaultSharedPreferences();
        // Each call returns a new editor; its changes are saved only when commit or apply is
        // called on it.
        SharedPreferences.Editor edit = settings.edit();
        return edit;
    }

    // *********************************设置相关***********************************
    /**
     * 设置上次在线时间
     */
    public static void setLastOnlineTime(String conversationID, long currentTime) {
        // The key is the prefix joined to the id, so conversation "42" is stored under
        // "last_online_time42".
        getEditor().putLong(KEY_LAST_ONLINE_TIME + conversationID, currentTime).apply();
    }

    /**
     * 获取上次在线时间，默认为0（初始时候）
     */
    public static long getLastOnlineTime(String converstionID) {
        return getDefaultSharedPreferences().getLong(KEY_LAST_ONLINE_TIME + converstionID, 0);
    }

    /**
     * 设置时间
     */
    public static void setConversationMsgTimeout(String listId, long currentTime) {
        // The key includes the userId read at call time, so each user has separate timeouts for
        // the same listId.
        getEditor().putLong(KEY_CONVERSATION_MSG_TIMEOUT + getUserId() + listId, currentTime).apply();
    }

    /**
     * 获取超时时间
     */
    public static long getConversationMsgTimeout(String listId) {
        // With nothing stored, the time is set to now plus seven days and saved. Because now is
        // earlier than that time, this call returns 0. Later calls return the stored time only
        // once the current time has reached it, and 0 before then.
        long time = getDefaultSharedPreferences().getLong(KEY_CONVERSATION_MSG_TIMEOUT + getUserId() + listId, 0);
        // 没有时间数据，当前时间后推一周
        if (time == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR_OF_DAY, 24 * 7);
            time = calendar.getTimeInMillis();
            setConversationMsgTimeout(listId, time);
        }

        // 当前时间大于等于时间
        if (System.currentTimeMillis() >= time) {
            return time;
        }
        return 0;
    }



    /**
     * 设置是否是第一次登陆
     */
    public static void setFirstTimeLogin(boolean isFirstLogin) {
        getEditor().putBoolean("firstTimeLogin", isFirstLogin).commit();
    }

    /**
     * 获取是否是第一次登陆
     *
     * @return
     */
    public static boolean getFirstTimeLogin() {
        // Returns true until setFirstTimeLogin stores a value.
        return getDefaultSharedPreferences().getBoolean("firstTimeLogin", true);
    }

    /**
     * 设置token
     *
     * @param accessToken
     */
    public static void setAccessToken(String accessToken) {
        getEditor().putString("accessToken", accessToken).commit();
    }

    /**
     * 获取token
     *
     * @return
     */
    public static String getAccessToken() {
        return getDefaultSharedPreferences().getString("accessToken", "");
    }

    public static void setHeadImgSignatureTag(String tag) {
        getEditor().putString("headImgSignatureTag", tag).commit();
    }

    public static String getHeadImgTag() {
        return getDefaultSharedPreferences().getString("headImgSignatureTag", "");
    }

    /**
     * 设置当前币种标识
     */
    public static void setCurrCurrency(String currency) {
        getEditor().putString("currency", currency).commit();
    }

    /**
     * 获取当前币种标识
     *
     * @return
     */
    public static String getCurrCurrency() {
        // Falls back to "USD" when no currency has been saved.
        return getDefaultSharedPreferences().getString("currency", "USD");
    }

    /**
     * 设置userId
     *
     * @param userId
     */
    public static void setUserId(String userId) {
        getEditor().putString("userId", userId).commit();
    }

    /**
     * 获取当前userId
     */
    public static String getUserId() {
        // userId may be stored as a String or as a long. Reading it as a String throws
        // ClassCastException for a long, so it is read again as a long: 1234 becomes "1234", while
        // a missing value (-1) leaves "".
        String userId = "";
        try {
            userId = getDefaultSharedPreferences().getString("userId", "");
        } catch (ClassCastException e) {
            long id = getDefaultSharedPreferences().getLong("userId", -1);
            if (id != -1) userId += id;
        }
        return userId;
    }

    public static void setLastLoginUserAccount(String user) {
        getEditor().putString("userAccount", user).commit();
    }

    public static String getLastLoginUserAccount() {
        return getDefaultSharedPreferences().getString("userAccount", "");
    }

    public static void setDeviceId(String deviceId) {
        getEditor().putString("deviceId", deviceId).commit();
    }

    public static String getDeviceId() {
        return getDefaultSharedPreferences().getString("deviceId", "");
    }

    public static void setLauncherImg(String url) {
        getEditor().putString("launcherImgUrl", url).commit();
    }

    public static void setNotification(boolean isOpen) {
        getEditor().putBoolean("isOpen", isOpen).commit();
    }

    public static boolean getNotification() {
        return getDefaultSharedPreferences().getBoolean("isOpen", true);
    }

    public static String getLauncherImg() {
        return getDefaultSharedPreferences().getString("launcherImgUrl", "");
    }

    public static void setMemberSingleChat(int membersingle) {
        getEditor().putInt("membersingle", membersingle).commit();
    }

    public static int getMemberSingleChat() {
        return getDefaultSharedPreferences().getInt("membersingle", 0);
    }

    public static void writeUserBean(Object obj) {
        Gson gson = new Gson();
        String userInfo = gson.toJson(obj);
        getEditor().putString("userBean", userInfo).commit();
    }

    /**
     * 获取登录用户信息
     */
    public static UserBean readUserBean() {
        Gson gson = new Gson();
        Type type = new TypeToken<UserBean>() {

        }.getType();
        // Returns null when no user JSON has been saved.
        UserBean usrBean = gson.fromJson(getDefaultSharedPreferences().getString("userBean", null), type);
        return usrBean;
    }

    /**
     * 将对象序列化为Base64字符串
     *
     * @param object
     * @return
     */
    private static String Object2String(Object object) {
        // Serializes the object with Java serialization and then encodes the bytes as Base64 with
        // DEFAULT flags. The object must be Serializable, otherwise the IOException is caught and
        // null is returned.
        String productBase64 = null;
        // 实例化一个ByteArrayOutputStream对象，用来装载序列化后的字节
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            // 然后将得到的字符数据装载到ObjectOutputStream
            oos.writeObject(object);
            // 最后，用Base64.encode将字节文件转换成Base64编码保存在String中
            productBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            // 关闭ObjectOutputStream
            oos.close();
            return productBase64;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将String转化成Object
     *
     * @param str
     * @return
     */
    private static Object String2Object(String str) {
        String productBase64 = str;
        // 读取字节
        byte[] base64 = Base64.decode(productBase64.getBytes(), Base64.DEFAULT);
        // 封装到ByteArrayInputStream
        ByteArrayInputStream bais = new ByteArrayInputStream(base64);
        try {
            // 再次封装
            ObjectInputStream bis = new ObjectInputStream(bais);
            // 读取对象
            Object object = bis.readObject();
            bis.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setAppLanguage(String appLanguage) {
        getEditor().putString(MainApp.Companion.getContext().getString(R.string.app_language_pref_key), appLanguage)
                .commit();
    }

    public static String getAppLanguage() {
        // The preference key comes from a string resource. With nothing stored, the default is the
        // language of the locale that AppLanguageUtils.getLocaleByLanguage returns for that same
        // resource string.
        return getDefaultSharedPreferences().getString(
                MainApp.Companion.getContext().getString(
                		R.string.app_language_pref_key),
                AppLanguageUtils.getLocaleByLanguage(MainApp.Companion.getContext().getString(R.string.app_language_pref_key))
                        .getLanguage());
    }



    /**
     * 保存钱包折合BTC总和
     *
     * @param walletSum BTC的总数和
     */
    public static void setTotalWalletToBTCSum(String walletSum) {
        getEditor().putString("totalWalletToBTC", walletSum).commit();
    }

    public static String getTotalWalletToBTCSum() {
        // The default is the text "0.0", not a number.
        return getDefaultSharedPreferences().getString("totalWalletToBTC", "0.0");
    }

    public static String getInviteCode() {
        return getDefaultSharedPreferences().getString("inviteCode", "");
    }

    public static void setInviteCode(String inviteCode) {
        getEditor().putString("inviteCode", inviteCode).commit();
    }

    public static void setRongCloudToken(String token) {
        getEditor().putString("rongCloudToken", token).commit();
    }

    public static void setCreateKey(String createKey) {
        // This is a read-modify-write of the whole map. It depends on readUserBean returning a
        // saved user. Only the current user's entry is replaced; entries for other users are kept.
        HashMap<String, String> map = getCreateKeyMap();
        UserBean userBean = readUserBean();
        String userId = userBean.getUserId();
        map.put(userId, createKey);
        setCreateKeyMap(map);
    }

    private static void setCreateKeyMap(HashMap<String, String> map) {
        // All entries go into one JSONObject inside an array with a single element, for example
        // [{"u1":"k1","u2":"k2"}], which is the shape getCreateKeyMap reads back.
        JSONArray arr = new JSONArray();
        Set<Map.Entry<String, String>> entries = map.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entries.iterator();
        JSONObject createKey = new JSONObject();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            try {
                createKey.put(next.getKey(), next.getValue());
            } catch (JSONException e) {

            }
        }
        arr.put(createKey);
        getEditor().putString("createKey", arr.toString()).commit();
    }

    public static String getCreateKey() {
        // Returns "" when the current user has no entry.
        String legalCreateKey = "";
        HashMap<String, String> map = getCreateKeyMap();
        UserBean userBean = readUserBean();
        String userId = userBean.getUserId();
        if (map.containsKey(userId)) {
            legalCreateKey = map.get(userId);
        }
        return legalCreateKey;
    }

    private static HashMap<String, String> getCreateKeyMap() {
        HashMap<String, String> createKeyMap = new HashMap<>();
        String createKeyStr = getDefaultSharedPreferences().getString("createKey", "");
        // Names from every object in the array are merged into one map, and a later duplicate key
        // overwrites an earlier one. If parsing fails, the exception is printed and the entries
        // read before the failure are returned.
        if (!createKeyStr.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(createKeyStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONArray jsonArray1 = jsonObject.names();
                    if (jsonArray1 != null) {
                        for (int j = 0; j < jsonArray1.length(); j++) {
                            String key = jsonArray1.getString(j);
                            String value = jsonObject.getString(key);
                            createKeyMap.put(key, value);
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return createKeyMap;
    }
}
