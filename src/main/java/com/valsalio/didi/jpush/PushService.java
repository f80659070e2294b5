/*
 * Subclasses the push library's JCommonService unchanged, under this package's name.
 */
package com.valsalio.didi.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
