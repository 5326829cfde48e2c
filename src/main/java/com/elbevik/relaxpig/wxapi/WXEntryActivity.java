package com.elbevik.relaxpig.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXCallbackActivity;

/**
 * 微信第三方分享回调Activity
 */
public class WXEntryActivity extends AbsWXCallbackActivity {
}
