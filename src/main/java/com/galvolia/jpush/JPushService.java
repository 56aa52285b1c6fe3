/*
 * Empty subclass of JPush's JCommonService; all behavior is inherited.
 */
package com.galvolia.jpush;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {

}
