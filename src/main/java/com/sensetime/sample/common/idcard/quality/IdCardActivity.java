/*
 * Runs a camera ID-card scan through IdCardApi. onPostCreate copies the model and license out of
 * assets and initializes the SDK. Its onInitialized callback applies thresholds, timeout and scan
 * options from mIdCardScanConfiguration, starts the SDK and sets mStartInputData so onPreviewFrame
 * begins feeding frames. That flag is the gate for frame input: it is cleared at the network
 * check, on failure, on success and at the start of reBegin. A successful read goes out as an
 * Intent result and as JSON through OcrTestModule.successCallBack, with card images saved to the
 * app cache. A failure either shows a retry dialog or goes through onDetectFail, which finishes
 * with a converted result code once failedCount passes 2.
 */
package com.sensetime.sample.common.idcard.quality;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.PathUtils;
import com.niuniu.mall.R;
import com.sensetime.sample.common.idcard.quality.mp4utils.MediaMuxerThread;
import com.sensetime.senseid.sdk.ocr.quality.id.CloudInfo;
import com.sensetime.senseid.sdk.ocr.quality.id.IdCardApi;
import com.sensetime.senseid.sdk.ocr.quality.id.IdCardInfo;
import com.sensetime.senseid.sdk.ocr.quality.id.OnIdCardScanListener;
import com.sensetime.senseid.sdk.ocr.quality.id.QualityInfo;
import com.sensetime.senseid.sdk.ocr.quality.id.ResultStatus;
import com.sensetime.senseid.sdk.ocr.quality.id.SignedObject;

import java.io.File;

/**
 * 电子证件sdk的使用摄像头的Activity的实现
 */
public class IdCardActivity extends AbstractIdCardActivity {

    /**
     * SDK callbacks for the scan. onNetworkCheckBegin, onFailure and onSuccess each clear
     * mStartInputData first, so onPreviewFrame stops passing frames once the scan leaves the input
     * stage.
     */
    private OnIdCardScanListener mListener = new OnIdCardScanListener() {


        @Override
        public void onInitialized() {
            // Settings are pushed only after initialization has been reported, and before
            // IdCardApi.start below, so the scan begins with the configured thresholds, timeout
            // and scan options.
            IdCardApi.setBlurryThreshold(mIdCardScanConfiguration.getBlurryThreshold());
            IdCardApi.setDimLightThreshold(mIdCardScanConfiguration.getDimLightThreshold());
            IdCardApi.setHighLightThreshold(mIdCardScanConfiguration.getHighLightThreshold());
            IdCardApi.setIncompleteThreshold(mIdCardScanConfiguration.getIncompleteThreshold());
            IdCardApi.setNormalThreshold(mIdCardScanConfiguration.getNormalThreshold());
            IdCardApi.setOccludedThreshold(mIdCardScanConfiguration.getOccludedThreshold());
            IdCardApi.setTimeout(mIdCardScanConfiguration.getTimeLimit());
            IdCardApi.setScanOptions(mIdCardScanConfiguration.getScanMode(), mIdCardScanConfiguration.getScanSide(), mIdCardScanConfiguration.isRetainFirstSideData());

            IdCardApi.start();
            // The flag is set before the activity's start() so frames arriving right after are
            // already accepted by onPreviewFrame.
            mStartInputData = true;
            // Qualified to reach the activity's own start(), which begins the frame callbacks, as
            // reBegin's comment notes.
            IdCardActivity.this.start();

        }

        @Override
        public void onOneSideSuccess(final IdCardInfo idCardInfo) {
            // View.post runs the text change on the view's UI thread, whatever thread the callback
            // arrives on.
            mTipsView.post(new Runnable() {
                @Override
                public void run() {
                    mTipsView.setText(R.string.scan_success);
                }
            });

            // 一面识别成功后提示扫描另一面（1为正面）
            mTipsView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Side 1 asks for the back and any other value asks for the front. This runs
                    // 1000 ms after the success text above and replaces it.
                    mTipsView.setText(idCardInfo.getSide() == 1 ? R.string.scan_tip_back
                            : R.string.scan_tip_front);
                }
            }, 1000);
        }

        @Override
        public void onNetworkCheckBegin() {
            // Frame input stops while the network check runs.
            mStartInputData = false;
            IdCardActivity.this.networkCheckBegin();

            mLoadingView.setVisibility(View.VISIBLE);
            // Loading spinner: each pass rotates -360 degrees in 350 ms. onAnimationEnd restarts
            // it with this same listener, so the spin loops until the animation is cancelled or
            // the view is released.
            mLoadingView.animate().rotationBy(-360f).setDuration(350).setInterpolator(new LinearInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Resetting to 0 makes every pass run from 0 to -360 rather than
                            // letting the rotation value keep growing.
                            mLoadingView.setRotation(0f);
                            mLoadingView.animate().rotationBy(-360f).setDuration(350).setListener(this).start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).start();
        }

        @Override
        public void onFailure(ResultStatus resultStatus, CloudInfo cloudInfo, IdCardInfo idCardInfo) {
            mStartInputData = false;
            // The recording path is reported on every failure, before the retry decision, just as
            // onSuccess reports it.
            OcrTestModule.mp4CallBack.invoke(MediaMuxerThread.filePath);

            // With retry enabled, the five codes below show a retry dialog that includes the code,
            // and every other code goes through onDetectFail. With retry disabled, both the error
            // dialog and onDetectFail run.
            if (mIdCardScanConfiguration.isRetryEnable()) {
                switch (resultStatus.getResultCode()) {
                    // 可重试扫描的错误码
                    case STID_E_DETECT_FAIL:                   //检测异常
                    case STID_E_SERVER_ACCESS:                 //网络失败
                    case STID_E_SERVER_DETECT_FAIL:            //云端检测失败
                    case STID_E_TIMEOUT:                      //超时
                    case STID_E_SERVER_TIMEOUT:               //请求网络超时
                        showResultDialog(getString(R.string.common_idcard_rebegin_message, resultStatus.getResultCode()));
                        break;
                    default:
                        onDetectFail(resultStatus, cloudInfo);
                        break;
                }
            } else {
                showResultDialog(getString(R.string.common_idcard_error, ""));
                onDetectFail(resultStatus, cloudInfo);
            }
        }

        @Override
        public void onQualityInfoUpdate(int retCode, QualityInfo qualityInfo) {

        }

        // Each side's data is written twice: to the result Intent and to a JSON object. For side 0
        // both blocks run, so successCallBack is invoked twice, first with the back data and then
        // with the front data.
        @Override
        public void onSuccess(CloudInfo cloudInfo, IdCardInfo idCardInfo) {
            mStartInputData = false;

            // A null idCardInfo skips setResult and only finishes the activity.
            if (idCardInfo != null) {
                Intent intent = new Intent();
                OcrTestModule.mp4CallBack.invoke(MediaMuxerThread.filePath);

                intent.putExtra(EXTRA_CARD_SIDE, idCardInfo.getSide());

                // 2为背面，0为双面
                if (idCardInfo.getSide() == 2 || idCardInfo.getSide() == 0) {
                    // Back-side fields are written for side 2 or side 0.
                    intent.putExtra(EXTRA_AUTHROITY, idCardInfo.getAuthority());
                    intent.putExtra(EXTRA_TIMELIMIT, idCardInfo.getTimeLimit());
                    intent.putExtra(EXTRA_BACK_IMAGE_SOURCE, idCardInfo.getBackImageClassify().name());

                    SignedObject backObject = idCardInfo.getOriginalBackImage();
                    // Fixed file names in the app cache, so each scan overwrites the last image.
                    // imagePath is reported even when no image bytes arrived; the last scan's
                    // file is deleted first, so the path then names no file.
                    String backpath = PathUtils.getInternalAppCachePath() + "/id_back.jpg";
                    FileUtils.delete(backpath);
                    // Decodes and saves only when image bytes are present and non-empty.
                    if (backObject != null && backObject.getContent() != null && backObject.getContent().length > 0) {

                        Bitmap backImgBitmap = BitmapFactory.decodeByteArray(backObject.getContent(), 0, backObject
                                .getContent().length);    //背面
                        ResultImageHelper.getInstance().setBackImage(backImgBitmap);
                        ImageUtils.save(backImgBitmap, backpath, Bitmap.CompressFormat.JPEG);
                    }
                    JSONObject object = new JSONObject();
                    object.put(EXTRA_AUTHROITY, idCardInfo.getAuthority());
                    object.put(EXTRA_TIMELIMIT, idCardInfo.getTimeLimit());
                    object.put(EXTRA_BACK_IMAGE_SOURCE, idCardInfo.getBackImageClassify().name());
                    object.put(IMAGE_PATH, backpath);
                    OcrTestModule.successCallBack.invoke(object);
                }

                // 1为正面，0为双面
                if (idCardInfo.getSide() == 1 || idCardInfo.getSide() == 0) {
                    intent.putExtra(EXTRA_NAME, idCardInfo.getName());
                    intent.putExtra(EXTRA_SEX, idCardInfo.getGender());
                    intent.putExtra(EXTRA_NATION, idCardInfo.getNation());
                    // The birthday, in the extra and in the JSON below, is set only when all three
                    // parts are non-empty.
                    boolean hasBirthday = !TextUtils.isEmpty(idCardInfo.getYearOfBirth()) && !TextUtils.isEmpty(idCardInfo.getMonthOfBirth()) && !TextUtils.isEmpty(idCardInfo.getDayOfBirth());
                    // Built in every case. For example, "1990", "1" and "2" give "1990-1-2", while
                    // an empty month would give "1990--2", which is why it is only written when
                    // hasBirthday is true.
                    String birthday = idCardInfo.getYearOfBirth() + "-" + idCardInfo.getMonthOfBirth() + "-" + idCardInfo.getDayOfBirth();
                    if (hasBirthday)
                        intent.putExtra(EXTRA_BIRTHDAY, birthday);
                    intent.putExtra(EXTRA_ADDRESS, idCardInfo.getAddress());
                    intent.putExtra(EXTRA_NUMBER, idCardInfo.getNumber());
                    intent.putExtra(EXTRA_FRONT_IMAGE_SOURCE, idCardInfo.getFrontImageClassify()
                            .name());

                    SignedObject frontObject = idCardInfo.getOriginalFrontImage();
                    String facePath = PathUtils.getInternalAppCachePath() + "/id_face.jpg";
                    FileUtils.delete(facePath);
                    if (frontObject != null && frontObject.getContent() != null && frontObject.getContent().length > 0) {

                        Bitmap faceImgBitmap = BitmapFactory.decodeByteArray(frontObject.getContent(), 0, frontObject
                                .getContent().length);    //正面
                        ResultImageHelper.getInstance().setFrontImage(faceImgBitmap);
                        ImageUtils.save(faceImgBitmap, facePath, Bitmap.CompressFormat.JPEG);
                    }
                    JSONObject object = new JSONObject();
                    object.put(EXTRA_NAME, idCardInfo.getName());
                    object.put(EXTRA_SEX, idCardInfo.getGender());
                    object.put(EXTRA_NATION, idCardInfo.getNation());
                    if (hasBirthday)
                        object.put(EXTRA_BIRTHDAY, birthday);
                    // The raw year, month and day are always written, even when empty, so the JSON
                    // consumer can see partial dates.
                    object.put(YEAR_OF_BIRTH, idCardInfo.getYearOfBirth());
                    object.put(MONTH_OF_BIRTH, idCardInfo.getMonthOfBirth());
                    object.put(DAY_OF_BIRTH, idCardInfo.getDayOfBirth());
                    object.put(EXTRA_ADDRESS, idCardInfo.getAddress());
                    object.put(EXTRA_NUMBER, idCardInfo.getNumber());
                    object.put(EXTRA_FRONT_IMAGE_SOURCE, idCardInfo.getFrontImageClassify().name());
                    object.put(IMAGE_PATH, facePath);
                    OcrTestModule.successCallBack.invoke(object);

                }
                // The Intent already carries every field for the side or sides read.
                setResult(RESULT_OK, intent);
            }
            // Finishes on every success, whether or not a result was set.
            finish();

        }
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Both files are placed under an assets folder in internal files storage, and the SDK is
        // given their absolute paths.
        final File assetsDir = new File(getFilesDir(), "assets");

        final String licensePath = new File(assetsDir, LICENSE_FILE_NAME).getAbsolutePath();
        final String idcardModelPath = new File(assetsDir, MODEL_FILE_NAME).getAbsolutePath();

        // Both copies run before IdCardApi.init, which is given these paths. Completion is
        // reported through mListener.onInitialized.
        copyAssetsToFile(this, MODEL_FILE_NAME, idcardModelPath);
        copyAssetsToFile(this, LICENSE_FILE_NAME, licensePath);

        IdCardApi.init(this, licensePath, idcardModelPath, mListener);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        // Frames are dropped until onInitialized or reBegin sets the flag.
        if (!mStartInputData) {
            return;
        }
        int rotation = mCamera.getRotationDegrees();

        // The overlay mask rectangle is converted from view coordinates into picture coordinates
        // and passed together with the preview size and the camera rotation.
        IdCardApi.inputData(data, mCamera.getPreviewSize().getWidth(), mCamera.getPreviewSize().getHeight(),
                mCameraPreview.convertViewRectToPicture(mOverlayView.getMaskBounds()), rotation);

    }


    @Override
    void reBegin() {
        // Order matters: input is stopped first, then the SDK. The spinner and tips are reset,
        // then the SDK restarts, and only after that is frame input allowed again.
        mStartInputData = false;

        IdCardApi.stop();
        releaseLoadingView();
        mTipsView.setText(null);
        IdCardApi.start();
        mStartInputData = true;
        //开始FrameBuffer回调
        start();
    }


    private void onDetectFail(ResultStatus resultStatus, CloudInfo cloudInfo) {
        // While failedCount is 0, 1 or 2, failed() is called. Beyond that, the activity finishes
        // with an error.
        if (failedCount <= 2) {
            failed();
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_ERROR_INFO, "超时或识别异常");
            // The error callback receives only this fixed message, never the result code.
            OcrTestModule.errorCallBack.invoke("超时或识别异常");
            // The SDK code is converted by ActivityUtils.convertResultCode, and an unmapped code
            // becomes -1.
            setResult(ActivityUtils.convertResultCode(resultStatus.getResultCode()), data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the activity's reference to the listener after the superclass teardown.
        mListener = null;
    }
}
