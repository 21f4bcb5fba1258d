/*
 * Empty subclass; all callback handling is inherited from the DCloud Weixin OAuth callback
 * activity.
 */
package com.melnerio.app.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
