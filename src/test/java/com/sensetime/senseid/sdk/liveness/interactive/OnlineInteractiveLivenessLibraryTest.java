/*
 * Tests OnlineInteractiveLivenessLibrary under Robolectric against a local SenseID server that is
 * started before each test and stopped after it. A shared listener turns the library's callbacks
 * into one ordered list of events. The check helper builds a DetectResult, hands it to
 * processDetectResult and runs the main looper until a final report arrives. behindTheLicence has
 * to run first so that the library has a listener to report to. The last test calls the private
 * checkCloudResult by reflection to reach each of its outcomes directly.
 */
package com.sensetime.senseid.sdk.liveness.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.elbevik.relaxpig.host.SenseIdServerStandIn;
import com.sensetime.sample.common.idcard.quality.ScanHost;
import com.sensetime.senseid.sdk.liveness.interactive.common.network.HttpResult;
import com.sensetime.senseid.sdk.liveness.interactive.common.type.ResultCode;
import com.sensetime.senseid.sdk.ocr.quality.common.network.AbstractHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlineInteractiveLivenessLibraryTest {
    /**
     * The tests pass only when the signature equals sha256Hex of this payload; "forged" or an
     * empty payload take the failing paths.
     */
    private static final byte[] DATA = "{\"frames\":3}".getBytes(StandardCharsets.UTF_8);

    /** What the library reported: "online" when the check went online, a ResultCode on failure, the CloudInfo on success. */
    private final List<Object> events = new ArrayList<>();
    /**
     * Only three callbacks record anything, so events can hold just "online", a ResultCode or a
     * CloudInfo.
     */
    private final OnAdvancedLivenessListener listener = new OnAdvancedLivenessListener() {
        @Override
        public void onInitialized() {
        }

        @Override
        public void onAligned() {
        }

        @Override
        public void onMotionSet(int times, int status) {
        }

        @Override
        public void onOnlineCheckBegin() {
            events.add("online");
        }

        @Override
        public void onStatusUpdate(int faceStatus, FaceOcclusion faceOcclusion, int faceQuality, int occlusionAction) {
        }

        @Override
        public void onSuccess(LivenessResult result, CloudInfo cloudInfo) {
            events.add(cloudInfo);
        }

        @Override
        public void onFailure(LivenessResult result, CloudInfo cloudInfo) {
            events.add(result.getResultCode());
        }
    };
    /**
     * JUnit makes a new test instance for each test, so every test starts with a fresh library and
     * an empty events list.
     */
    private final OnlineInteractiveLivenessLibrary library = new OnlineInteractiveLivenessLibrary();
    private Application app;
    private SenseIdServerStandIn server;

    @Before
    public void setUp() throws Exception {
        // installApp gives the package a signature and registers blankj's provider before the
        // library sees the app.
        app = ScanHost.installApp();
        server = SenseIdServerStandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes the text under the app's files dir and returns its path, which init takes as a
     * licence or model path.
     */
    private String file(String name, String text) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /** The library where the engine would leave it once it has a detection: its listener set. */
    private void behindTheLicence() {
        // With a null licence, init reports STID_E_LICENSE_FILE_NOT_FOUND through the wrapped
        // listener, as the first test shows; clearing drops that report.
        library.init(app, null, null, null, null, null, new LivenessListenerWrap(listener));
        events.clear();
    }

    private static DetectResult detection(byte[] data, String signature) {
        // An empty frameList means the detection carries no images.
        DetectResult result = new DetectResult();
        result.protobuf = new SignedObject(data, signature);
        result.frameList = Collections.emptyList();
        return result;
    }

    /** Hands the detection to the library and returns what it reports once it is done. */
    private List<Object> check(ResultCode code, DetectResult detection) throws InterruptedException {
        events.clear();
        library.processDetectResult(code, detection, 1200, Collections.<SignedObject>emptyList());
        // Stops on two events, such as "online" plus its result, or on a single event other than
        // "online", which is a failure reported without going online; otherwise it gives up after
        // ten seconds.
        ScanHost.await(() -> events.size() > 1 || events.size() == 1 && !"online".equals(events.get(0)));
        return events;
    }

    @Test
    public void initReportsTheMissingLicenceFileAModelOrTheRefusal() throws Exception {
        LivenessListenerWrap wrap = new LivenessListenerWrap(listener);
        String licence = file("SENSEID_LIVENESS.lic", "any licence");
        String model = file("M_Liveness.model", "model");
        // The three calls expect, in order: a null licence path, a null model path, then a licence
        // file whose text is refused.
        assertFalse(library.init(app, null, model, model, "", model, wrap));
        assertFalse(library.init(app, licence, model, null, "", model, wrap));
        assertFalse(library.init(app, licence, model, model, "", model, wrap));
        assertEquals(Arrays.asList(ResultCode.STID_E_LICENSE_FILE_NOT_FOUND, ResultCode.STID_E_ALIGNMENT_MODEL_FILE_NOT_FOUND,
                ResultCode.STID_E_LICENSE_INVALID), events);
    }

    @Test
    public void detectionIsCheckedOnlineAndSucceedsWithTheScore() throws Exception {
        behindTheLicence();
        // A valid signature leads to "online" and then a CloudInfo with score 1.0 and HTTP 200.
        List<Object> result = check(ResultCode.OK, detection(DATA, AbstractHttpUtils.sha256Hex(DATA)));
        assertEquals("online", result.get(0));
        assertEquals(1.0, ((CloudInfo) result.get(1)).mLivenessScore, 0);
        assertEquals(200, ((CloudInfo) result.get(1)).mHttpCode);
    }

    @Test
    public void failuresLocalOrOnlineAreReportedAndAStoppedCheckStaysSilent() throws Exception {
        behindTheLicence();
        // A local failure code skips the online check and is reported as it stands.
        assertEquals(Arrays.asList(ResultCode.STID_E_TIMEOUT), check(ResultCode.STID_E_TIMEOUT, detection(DATA, "")));
        assertEquals(Arrays.asList("online", ResultCode.STID_E_HACK), check(ResultCode.OK, detection(DATA, "forged")));
        assertEquals(Arrays.asList("online", ResultCode.STID_E_SERVER_DETECT_FAIL), check(ResultCode.OK, detection(new byte[0], "")));

        events.clear();
        // A null list is passed here instead of an empty one.
        library.processDetectResult(ResultCode.OK, detection(DATA, AbstractHttpUtils.sha256Hex(DATA)), 1200, null);
        library.stopDetection();
        // The sleep and idle give a late report time to reach the main looper; the assertion
        // expects none after stopDetection.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("online"), events);

        // With the server down, the online check ends in STID_E_SERVER_ACCESS.
        server.stop();
        assertEquals(Arrays.asList("online", ResultCode.STID_E_SERVER_ACCESS),
                check(ResultCode.OK, detection(DATA, AbstractHttpUtils.sha256Hex(DATA))));
    }

    @Test
    public void cloudResultNeedsABodyItsOwnBizNoAndItsSignature() throws Exception {
        Method checkCloudResult = OnlineInteractiveLivenessLibrary.class.getDeclaredMethod("checkCloudResult", HttpResult.class, String.class);
        checkCloudResult.setAccessible(true);
        String body = "{\"biz_no\":\"b1\"}";
        String signature = AbstractHttpUtils.sha256Hex(body.getBytes(StandardCharsets.UTF_8));
        // The four results are 3 for an empty body, 1 for another biz_no, 2 for a bad signature
        // and 0 when all three checks pass.
        assertEquals(3, checkCloudResult.invoke(library, reply("", signature), "b1"));
        assertEquals(1, checkCloudResult.invoke(library, reply(body, signature), "b2"));
        assertEquals(2, checkCloudResult.invoke(library, reply(body, "forged"), "b1"));
        assertEquals(0, checkCloudResult.invoke(library, reply(body, signature), "b1"));
    }

    private static HttpResult reply(String body, String signature) {
        // The inner ocr HttpResult carries a status of 200, the body and the signature under
        // SIGNATURE_HEADER, and the liveness HttpResult wraps it.
        return new HttpResult(new com.sensetime.senseid.sdk.ocr.quality.common.network.HttpResult(0, 200, body,
                Collections.singletonMap(AbstractHttpUtils.SIGNATURE_HEADER, signature)));
    }
}
