/*
 * Tests the ID-card scan SDK, IdCardApi, along two paths against a local SenseID server. One path
 * opens IdCardActivity from the JS side through ScanHost and delivers camera frames. The other
 * drives IdCardApi directly with 64 by 48 frames. No licence is ever accepted, so each path forces
 * the library into state 1 and, where the screen needs it, sends onInitialized by hand. Frames
 * start with a card's fields as JSON text, and the listener records each report into outcomes,
 * which outcomeOf takes from one at a time.
 */
package com.sensetime.senseid.sdk.ocr.quality.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elbevik.relaxpig.host.SenseIdServerStandIn;
import com.niuniu.mall.R;
import com.sensetime.senseid.sdk.ocr.quality.common.network.AbstractHttpUtils;
import com.sensetime.senseid.sdk.ocr.quality.common.type.ResultCode;
import com.sensetime.sample.common.idcard.quality.IdCardActivity;
import com.sensetime.sample.common.idcard.quality.ScanHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IdCardScanTest {
    /**
     * The year, month and day fields are expected back joined as extra_birthday "1990-01-02".
     */
    private static final String FRONT = "{\"name\":\"张三\",\"gender\":\"男\",\"nation\":\"汉\",\"year\":\"1990\","
            + "\"month\":\"01\",\"day\":\"02\",\"address\":\"北京市东城区\",\"number\":\"110101199001020011\"}";

    /**
     * classify PHOTOCOPY is expected to come back as the back image's classification in the
     * two-sided test.
     */
    private static final String BACK = "{\"authority\":\"北京市公安局\",\"timelimit\":\"20200101-20300101\",\"classify\":\"PHOTOCOPY\"}";

    /**
     * The host's Recorders collect what the JS callbacks receive, in order.
     */
    private final ScanHost host = new ScanHost();
    private SenseIdServerStandIn server;
    /** What the SDK reported, in order: a ResultCode for a failure, the card for a success. */
    private final List<Object> outcomes = new ArrayList<>();
    private int qualityUpdates;
    /**
     * Adds "side N" when one side succeeds, a ResultCode on failure and the IdCardInfo on success.
     */
    private final OnIdCardScanListener listener = new OnIdCardScanListener() {
        @Override
        public void onInitialized() {
        }

        @Override
        public void onOneSideSuccess(IdCardInfo idCardInfo) {
            outcomes.add("side " + idCardInfo.getSide());
        }

        @Override
        public void onNetworkCheckBegin() {
        }

        @Override
        public void onFailure(ResultStatus resultStatus, CloudInfo cloudInfo, IdCardInfo idCardInfo) {
            outcomes.add(resultStatus.getResultCode());
        }

        @Override
        public void onQualityInfoUpdate(int side, QualityInfo qualityInfo) {
            qualityUpdates++;
        }

        @Override
        public void onSuccess(CloudInfo cloudInfo, IdCardInfo idCardInfo) {
            outcomes.add(idCardInfo);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = SenseIdServerStandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The scan screen where a granted licence would leave the SDK: initialised, and told so. */
    private IdCardActivity scanBehindTheLicence(int side) throws InterruptedException {
        // frames come at the display's pace, so the screen's endless loading spin lets the clock run
        ShadowChoreographer.setPaused(true);
        // open starts the scan from JS, builds the activity and idles the main looper once.
        IdCardActivity activity = host.open(side);
        // the licence is refused first
        ScanHost.await(() -> host.mp4.calls.size() == 1);
        // The camera and its surface have to come up before frames can be delivered, and cardFrame
        // takes the preview size from that camera.
        host.startCamera();
        // State 1 plus onInitialized puts the library where a granted licence would.
        IdCardApi.library.state = 1;
        IdCardApi.library.listener.onInitialized();
        return activity;
    }

    @Test
    public void oneSideIsUploadedAndTheCardReported() throws Exception {
        IdCardActivity activity = scanBehindTheLicence(1);
        // the seconds label counts, and only the main thread changes it
        TextView button = activity.findViewById(R.id.tvBtn);
        // A concurrent set, because the watcher may be called from any thread.
        Set<Thread> writers = ConcurrentHashMap.newKeySet();
        button.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                writers.add(Thread.currentThread());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        ScanHost.await(() -> button.getText().toString().equals("正在扫描识别（2s）"));
        assertEquals("正在扫描识别（2s）", button.getText().toString());
        // The main looper's thread is expected to be the only one that changed the label.
        assertEquals(Set.of(Looper.getMainLooper().getThread()), writers);
        host.deliver(host.cardFrame(FRONT));
        // Waits up to ten seconds for the screen to finish after the frame is recognised.
        ScanHost.await(activity::isFinishing);

        // The JS success callback's first argument is the card as JSON, including derived fields
        // and a path to a non-empty image file.
        JSONObject card = (JSONObject) host.success.calls.get(0);
        assertEquals("张三", card.getString("name"));
        assertEquals("1990-01-02", card.getString("extra_birthday"));
        assertEquals("NORMAL", card.getString("extra_front_image_source"));
        assertTrue(new File(card.getString("imagePath")).length() > 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, result.getIntExtra("extra_card_side", -1));
        assertEquals("110101199001020011", result.getStringExtra("number"));

        // a later scan's card comes without pictures: the first card's picture is not reported for it
        IdCardSideInfo bothSides = new IdCardSideInfo("", 0);
        // Side 0 covers both sides; the IdCardInfo is built from text alone, so it carries no
        // images.
        bothSides.side = 0;
        host.open(0);
        // The test expects two more success calls, at indexes 1 and 2, and neither may point at an
        // existing image file.
        IdCardApi.library.listener.onSuccess(null, new IdCardInfo(bothSides, FRONT));
        assertFalse(new File(((JSONObject) host.success.calls.get(1)).getString("imagePath")).exists());
        assertFalse(new File(((JSONObject) host.success.calls.get(2)).getString("imagePath")).exists());
    }

    /** The SDK on its own, where a granted licence would leave it, scanning with these options. */
    private void startBehindTheLicence(int mode, int side, boolean retain) {
        // The null licence makes init report a failure; idling delivers it and the clear drops it.
        IdCardApi.init(ScanHost.installApp(), null, null, listener);
        ShadowLooper.idleMainLooper();
        outcomes.clear();
        IdCardApi.library.state = 1;
        IdCardApi.setScanOptions(mode, side, retain);
        IdCardApi.start();
    }

    private static void feed(byte[] frame) {
        // The frame is 64 by 48 with the card rectangle from (8,8) to (56,40) and a rotation of
        // 90; a full frame is 64 * 48 * 3 / 2 = 4608 bytes.
        IdCardApi.inputData(frame, 64, 48, new Rect(8, 8, 56, 40), 90);
    }

    /** Feeds one frame and returns the first thing that the SDK reports after it. */
    private Object outcomeOf(String json) throws InterruptedException {
        feed(ScanHost.cardFrame(json, 64 * 48 * 3 / 2));
        ScanHost.await(() -> !outcomes.isEmpty());
        // Removes only the first report, so any later reports stay queued for the next call.
        return outcomes.remove(0);
    }

    @Test
    public void everyLicenceIsRefusedAndTheSdkDoesNotStart() throws Exception {
        // The first init has no licence and the second has a refused one; start then fails with
        // STID_E_CALL_API_IN_WRONG_STATE because init never succeeded.
        IdCardApi.init(RuntimeEnvironment.getApplication(), null, null, listener);
        ShadowLooper.idleMainLooper();
        File licence = new File(RuntimeEnvironment.getApplication().getFilesDir(), "SENSEID_OCR.lic");
        Files.write(licence.toPath(), "any licence".getBytes(StandardCharsets.UTF_8));
        IdCardApi.init(RuntimeEnvironment.getApplication(), licence.getPath(), null, listener);
        ShadowLooper.idleMainLooper();
        IdCardApi.start();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(ResultCode.STID_E_LICENSE_FILE_NOT_FOUND, ResultCode.STID_E_LICENSE_INVALID,
                ResultCode.STID_E_CALL_API_IN_WRONG_STATE), outcomes);
    }

    @Test
    public void gatewayRepliesAreChecked() throws Exception {
        // Each key is added to the card's JSON, and the expected code is checked against the first
        // report for that frame.
        Object[][] cases = {
                {"\"reply_status\":400", ResultCode.STID_E_SERVER_DETECT_FAIL},
                {"\"reply_status\":408", ResultCode.STID_E_SERVER_TIMEOUT},
                {"\"reply_status\":500", ResultCode.STID_E_SERVER_ACCESS},
                {"\"reply_empty\":1", ResultCode.STID_E_SERVER_ACCESS},
                {"\"reply_biz_no\":\"another\"", ResultCode.STID_E_UNTRUSTED_RESULT},
                {"\"reply_unsigned\":1", ResultCode.STID_E_UNTRUSTED_RESULT},
                {"\"reply_delay_ms\":1500", ResultCode.STID_E_SERVER_TIMEOUT},
        };
        // A 500 ms timeout makes the 1500 ms delay case time out; the finally block clears it so
        // other tests keep the default.
        System.setProperty(AbstractHttpUtils.TIMEOUT_PROPERTY, "500");
        try {
            for (Object[] c : cases) {
                // Each case starts the SDK again and reads only the first report.
                startBehindTheLicence(1, 1, false);
                assertEquals(c[0].toString(), c[1], outcomeOf("{\"name\":\"张三\"," + c[0] + "}"));
            }
        } finally {
            System.clearProperty(AbstractHttpUtils.TIMEOUT_PROPERTY);
        }
    }

    @Test
    public void qualityGateHoldsBackPoorFramesUntilTheTimeLimit() throws Exception {
        startBehindTheLicence(1, 2, false);
        // An all-dark frame, a flat frame, a 1536-byte frame that is shorter than full size, and a
        // good frame under a threshold of 1 are each expected to give one quality update and no
        // outcome.
        byte[] dark = new byte[64 * 48 * 3 / 2];
        Arrays.fill(dark, (byte) 20);
        byte[] flat = new byte[64 * 48 * 3 / 2];
        Arrays.fill(flat, (byte) 128);
        feed(dark);
        feed(flat);
        feed(ScanHost.cardFrame(BACK, 64 * 48 / 2));
        IdCardApi.setNormalThreshold(1f);
        feed(ScanHost.cardFrame(BACK, 64 * 48 * 3 / 2));
        assertEquals(4, qualityUpdates);
        assertTrue(outcomes.isEmpty());

        IdCardApi.setNormalThreshold(0.5f);
        // With a one-second limit and two seconds idled, the next frame is expected to give
        // STID_E_TIMEOUT instead of a card.
        IdCardApi.setTimeout(1);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(ResultCode.STID_E_TIMEOUT, outcomeOf(BACK));
    }

    @Test
    public void twoSidesAreMergedIntoOneUploadAndAKeptFirstSideSurvivesARestart() throws Exception {
        // Mode 2 with retain true: the front side is reported alone, and after a timeout, a stop
        // and a start, one BACK frame produces a side-0 card with the kept front fields and both
        // original images.
        startBehindTheLicence(2, 0, true);
        assertEquals("side 1", outcomeOf(FRONT));
        IdCardApi.setTimeout(1);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(ResultCode.STID_E_TIMEOUT, outcomeOf(BACK));

        IdCardApi.stop();
        IdCardApi.start();
        IdCardInfo card = (IdCardInfo) outcomeOf(BACK);
        assertEquals(0, card.getSide());
        assertEquals("张三", card.getName());
        assertEquals("北京市公安局", card.getAuthority());
        assertEquals(IdCardInfo.ImageClassify.NORMAL, card.getFrontImageClassify());
        assertEquals(IdCardInfo.ImageClassify.PHOTOCOPY, card.getBackImageClassify());
        assertTrue(card.getOriginalFrontImage().getContent().length > 0);
        assertTrue(card.getOriginalBackImage().getContent().length > 0);
    }
}
