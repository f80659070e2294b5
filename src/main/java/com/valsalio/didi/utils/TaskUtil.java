/*
 * Turns a task code string into a navigation action from the given activity. Most codes open one
 * target screen through startActivityForResult, some with extras such as an address or an "isOpen"
 * flag. A few codes instead post an EventBus event and may close the caller. Every screen is
 * opened by the same helper, so each one gets the same intent flags and a request code of 30 or
 * 10. A code that matches no case does nothing.
 */
package com.valsalio.didi.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valsalio.didi.http.HttpUrl;
import com.valsalio.didi.main.MainActivity;
import com.valsalio.didi.main.MyWebViewActivity;
import com.valsalio.didi.main.contact.GroupChatListActivity;
import com.valsalio.didi.main.forgetPwd.bi.TaskActivity;
import com.valsalio.didi.main.forgetPwd.map.OpenMineActivity;
import com.valsalio.didi.main.forgetPwd.miner.MinerActivity;
import com.valsalio.didi.main.im.groupchat.CreateGroupChatActivity;
import com.valsalio.didi.main.me.InvitationFriendActivity;
import com.valsalio.didi.main.me.assets.AssetsActivity;
import com.valsalio.didi.main.me.bindMobile.BindMobileActivity;
import com.valsalio.didi.main.me.info.InfoActivity;
import com.valsalio.didi.main.me.safeSet.AuthActivity1;
import com.valsalio.didi.main.me.safeSet.AuthActivity2;
import com.valsalio.didi.main.me.safeSet.AuthActivity3;
import com.valsalio.didi.main.me.safeSet.GoogleVerActivity;
import com.valsalio.didi.main.opinion.PostBlogActivity;
import com.valsalio.didi.model.EventBusBean;

import org.greenrobot.eventbus.EventBus;

public class TaskUtil {

    /**
     * A null taskCode throws NullPointerException, because a switch on a String calls hashCode on
     * it. Several codes share one target, so adding a code to an existing group changes no other
     * behaviour. The opened screen reports back to the caller's onActivityResult under the request
     * code passed here.
     */
    public static void jumpActivity(Activity activity, String taskCode) {
        // These locals only carry each case's choice into the helper call. Each case assigns them
        // again, so no value leaks from one case into another.
        Class activityClass = null;
        Bundle bundle = null;
        switch (taskCode) {
            case "1001":
            case "1002":
            case "103":
                bundle = null;
                activityClass = MinerActivity.class;
                // Request code 30 is used by every case that starts an activity, except the two
                // web-view cases that pass 10.
                startActivityForResult(activity, activityClass, bundle, 30);
                break;
            case "1005":
                bundle = null;
                activityClass = GoogleVerActivity.class;
                startActivityForResult(activity, activityClass, bundle, 30);
                break;
            case "1008":
            case "104":
                bundle = new Bundle();
                // The web view reads the page to load from the "url" extra. Request code 10 keeps
                // this result apart from the 30 used elsewhere.
                bundle.putString("url", "https://phone.chatapp.example/#/nav/shequn");
                activityClass = MyWebViewActivity.class;
                startActivityForResult(activity, activityClass, bundle, 10);
                break;
            case "1009":
            case "1010":
            case "1011":
            case "1012":
            case "1013":
                bundle = null;
                activityClass = CreateGroupChatActivity.class;
                startActivityForResult(activity, activityClass, bundle, 30);
                break;
            case "2005":
            case "2007":
            case "1014":
            case "1015":
            case "1016":
                bundle = null;
                activityClass = GroupChatListActivity.class;
                startActivityForResult(activity, activityClass, bundle, 30);
                break;
            case "1006":
            case "2002":
            case "3016":
                bundle = new Bundle();
                // OpenMineActivity is opened by two code groups that differ only in this extra:
                // true here, false in the next case.
                bundle.putBoolean("isOpen", true);
                activityClass = OpenMineActivity.class;
                startActivityForResult(activity, activityClass, bundle, 30);
                break;
            case "2003":
            case "1007":
                bundle = new Bundle();
                bundle.putBoolean("isOpen", false);
                activityClass = OpenMineActivity.class;
                startActivityForResult(activity, activityClass, bundle, 30);
                break;
            case "2004":
            case "6003":
            case "106":
                // Subscribers receive EventBusBean(3). The check compares exact classes, so the
                // caller is finished unless it is MainActivity itself, and a MainActivity subclass
                // would still be finished.
                EventBus.getDefault().post(new EventBusBean(3));
                if (activity.getClass() != MainActivity.class)
                    activity.finish();
                break;
            case "2006":
                // This posts EventBusBean(1) and finishes the caller without the MainActivity
                // check, so MainActivity itself would close.
                EventBus.getDefault().post(new EventBusBean(1));
                activity.finish();
                break;
            case "3015":
                // This case posts no event. It only closes the caller when the caller is not
                // MainActivity.
                if (activity.getClass() != MainActivity.class)
                    activity.finish();
                break;
            case "3017":
                bundle = null;
                activityClass = AuthActivity1.class;
                startActivityForResult(activity, activityClass, bundle, 30);
                break;
            case "3018":
                bundle = null;
                activityClass = AuthActivity2.class;
                startActivityForResult(activity, activityClass, bundle, 30);
                break;
            case "3019":
                bundle = null;
                activityClass = AuthActivity3.class;
                startActivityForResult(activity, activityClass, bundle, 30);
                break;
            case "3020":
            case "1017":
            case "107":
            case "108":
                bundle = null;
                activityClass = AssetsActivity.class;
                startActivityForResult(activity, activityClass, bundle, 30);
                break;
            case "3004":
            case "3005":
                bundle = null;
                activityClass = InfoActivity.class;
                startActivityForResult(activity, activityClass, bundle, 30);
                break;
            case "3002":
                bundle = null;
                activityClass = BindMobileActivity.class;
                startActivityForResult(activity, activityClass, bundle, 30);
                break;
            case "1003":
            case "1004":
            case "2001":
            case "6001":
            case "100":
                bundle = null;
                activityClass = InvitationFriendActivity.class;
                startActivityForResult(activity, activityClass, bundle, 30);
                break;
            case "2008":
                bundle = null;
                activityClass = PostBlogActivity.class;
                startActivityForResult(activity, activityClass, bundle, 30);
                break;
            case "3010":
                bundle = new Bundle();
                // The address comes from HttpUrl.webViewMineListUrl instead of a literal. Unlike
                // the other web-view cases, this one uses request code 30.
                bundle.putString("url", HttpUrl.webViewMineListUrl);
                activityClass = MyWebViewActivity.class;
                startActivityForResult(activity, activityClass, bundle, 30);
                break;
            case "7001":
            case "7002":
            case "7003":
            case "7004":
            case "7005":
            case "7006":
            case "7007":
                // Calling from TaskActivity opens nothing, so it avoids a second copy of the same
                // screen.
                if (activity.getClass() != TaskActivity.class) {
                    bundle = null;
                    activityClass = TaskActivity.class;
                    startActivityForResult(activity, activityClass, bundle, 30);
                }
                break;
            case "6002":
            case "109":
                bundle = new Bundle();
                bundle.putString("url", "https://phone.chatapp.example/#/nav/game");
                activityClass = MyWebViewActivity.class;
                startActivityForResult(activity, activityClass, bundle, 10);
                break;
        }
    }

    /**
     * Builds an explicit intent for cls and copies the bundle's extras only when a bundle is
     * given. setFlags replaces all flags with FLAG_ACTIVITY_CLEAR_TOP. If the target already
     * exists in the task, the activities above it are removed instead of a new copy being stacked
     * on top. The result comes back to activity under REQUEST_CODE.
     */
    public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int REQUEST_CODE) {
        Intent intent = new Intent();
        intent.setClass(activity, cls);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
