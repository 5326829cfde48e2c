package com.sensetime.senseid.sdk.ocr.quality.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.elbevik.relaxpig.host.SenseIdServerStandIn;
import com.sensetime.sample.common.idcard.quality.IdCardActivity;
import com.sensetime.sample.common.idcard.quality.ScanHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class IdCardScanTest {
    private static final String FRONT = "{\"name\":\"张三\",\"gender\":\"男\",\"nation\":\"汉\",\"year\":\"1990\","
            + "\"month\":\"01\",\"day\":\"02\",\"address\":\"北京市东城区\",\"number\":\"110101199001020011\"}";

    private final ScanHost host = new ScanHost();
    private SenseIdServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = SenseIdServerStandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The scan screen where a granted licence would leave the SDK: initialised, and told so. */
    private IdCardActivity scanBehindTheLicence(int side) {
        IdCardActivity activity = host.open(side);
        host.startCamera();
        IdCardApi.library.state = 1;
        IdCardApi.library.listener.onInitialized();
        return activity;
    }

    @Test
    public void oneSideIsUploadedAndTheCardReported() throws Exception {
        IdCardActivity activity = scanBehindTheLicence(1);
        host.deliver(host.cardFrame(FRONT));
        ScanHost.await(activity::isFinishing);

        JSONObject card = (JSONObject) host.success.calls.get(0);
        assertEquals("张三", card.getString("name"));
        assertEquals("1990-01-02", card.getString("extra_birthday"));
        assertEquals("NORMAL", card.getString("extra_front_image_source"));
        assertTrue(new File(card.getString("imagePath")).length() > 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, result.getIntExtra("extra_card_side", -1));
        assertEquals("110101199001020011", result.getStringExtra("number"));
    }
}
