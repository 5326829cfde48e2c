package com.elbevik.relaxpig.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

/**
 * 微信第三方支付回调Activity
 */
public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
