/*
 * Checks under Robolectric that both WeChat callback activities are declared exported, so another
 * app can start them, and that each one finishes by itself when launched. The payment one must
 * also leave RESULT_CANCELED as its result.
 */
package com.elbevik.relaxpig.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXCallbackTest {

    @Test
    public void weChatStartsBothCallbacksWhichCloseAndThePayOneAnswersUnpaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // Both are looked up as the app's own package plus ".wxapi", the path the test expects the
        // manifest to declare.
        assertTrue(pm.getActivityInfo(new ComponentName(app, app.getPackageName() + ".wxapi.WXEntryActivity"), 0).exported);
        assertTrue(pm.getActivityInfo(new ComponentName(app, app.getPackageName() + ".wxapi.WXPayEntryActivity"), 0).exported);

        Intent share = new Intent().setClassName(app, WXEntryActivity.class.getName());
        // setup() runs create, start and resume, so isFinishing being true means finish() was
        // called during those steps.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, share).setup().get().isFinishing());
        Intent pay = new Intent().setClassName(app, WXPayEntryActivity.class.getName());
        WXPayEntryActivity payActivity = Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup().get();
        assertTrue(payActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payActivity).getResultCode());
    }
}
