/*
 * Base Android screen for ID-card scanning. It shows a camera preview with an overlay, tip text, a
 * warning and an action button, and reads the scan configuration from the launching intent.
 * Subclasses drive scanning through reBegin and the preview-frame callback, and toggle
 * mStartInputData, which keeps the button-label loops running on a background thread. failed()
 * re-enables the button, and on a repeated failure it switches to taking a photo. A photo or
 * gallery picture is compressed with Luban and returned both as the activity result and through
 * OcrTestModule callbacks, and then the screen finishes.
 */
package com.sensetime.sample.common.idcard.quality;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.niuniu.mall.R;
import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;
import com.sensetime.sample.common.idcard.quality.mp4utils.MediaMuxerThread;
import com.sensetime.sample.common.idcard.quality.ui.camera.SenseCamera;
import com.sensetime.sample.common.idcard.quality.ui.camera.SenseCameraPreview;
import com.sensetime.senseid.sdk.ocr.quality.id.IdCardApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Abstract: subclasses must implement reBegin and Camera.PreviewCallback's onPreviewFrame. onFail
 * from SenseCameraPreview.StartListener is handled here.
 */
public abstract class AbstractIdCardActivity extends AppCompatActivity implements Camera.PreviewCallback , SenseCameraPreview.StartListener {

    /**
     * Names of the license and model files; nothing in this class reads them.
     */
    protected static final String LICENSE_FILE_NAME = "SENSEID_OCR.lic";
    protected static final String MODEL_FILE_NAME = "M_Ocr_Idcard_Detect_Align_Quality_Mobile_wp_half_2.4.3.model";

    protected SenseCamera mCamera;
    protected SenseCameraPreview mCameraPreview;
    protected View mLoadingView = null;
    protected TextView mTipsView = null;
    protected TextView tvWarning = null;
    protected TextView tvBtn = null;
    protected ImageView mImgChoosePic = null;

    /**
     * Runs when tvBtn is tapped. It is package-private, so overriding subclasses must live in this
     * package.
     */
    abstract void reBegin();

    protected CardOverlayView mOverlayView = null;
    private Context context;

    /**
     * Requested preview size, 1280x960 (4:3), passed to the camera builder in onResume.
     */
    protected static final int DEFAULT_PREVIEW_WIDTH = 1280;
    protected static final int DEFAULT_PREVIEW_HEIGHT = 960;

    public static final String EXTRA_FRONT_IMAGE_SOURCE = "extra_front_image_source";
    public static final String EXTRA_BACK_IMAGE_SOURCE = "extra_back_image_source";
    public static final String EXTRA_ERROR_INFO = "extra_error_info";

    /**
     * Result-field keys; only EXTRA_CARD_SIDE is written by this class.
     */
    public static final String EXTRA_NAME = "name"; //姓名
    public static final String EXTRA_NATION = "nation"; //民族
    public static final String EXTRA_ADDRESS = "address"; //地址

    public static final String EXTRA_SEX = "gender"; //性别

    public static final String EXTRA_NUMBER = "number"; //id number
    public static final String EXTRA_AUTHROITY = "authority";
    public static final String EXTRA_TIMELIMIT = "timelimit"; //有效期限
    public static final String EXTRA_BIRTHDAY = "extra_birthday";
    public static final String YEAR_OF_BIRTH = "yearOfBirth";
    public static final String MONTH_OF_BIRTH = "monthOfBirth";
    public static final String DAY_OF_BIRTH = "dayOfBirth";

    /**
     * Picture results put 999 under this key, marking a picked image rather than a scanned one.
     */
    public static final String EXTRA_CARD_SIDE = "extra_card_side"; //card's side
    /**
     * Key of the Parcelable IdCardScanConfiguration that onCreate reads.
     */
    public static final String EXTRA_ID_CARD_DETECT_CONFIGURATION = "extra_id_card_detect_configuration";
    public static final String IMAGE_PATH = "imagePath";

    /**
     * Never null after onCreate, because a default is created when the intent has none.
     */
    protected IdCardScanConfiguration mIdCardScanConfiguration;
    /**
     * Only dismissDialog touches it, dismissing and clearing it.
     */
    private AlertDialog mResultDialog;


    /**
     * Views and listeners are set up here, but the camera itself is built in onResume, so it is
     * recreated every time the screen returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcard);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        mOverlayView = findViewById(R.id.overlay);
        mTipsView = findViewById(R.id.tips);
        mImgChoosePic = findViewById(R.id.imgChoose);
        tvWarning = findViewById(R.id.tvWarning);
        tvBtn = findViewById(R.id.tvBtn);

        tvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reBegin();
            }
        });

        // The red colour applies to the span appended just before each setForegroundColor, so the
        // "注意：" heading and the "身份证原件" phrase are red.
        SpanUtils.with(tvWarning)
                .append("注意：").appendLine()
                .setForegroundColor(Color.parseColor("#ff0000"))
                .append("请务必使用")
                .append("身份证原件")
                .setForegroundColor(Color.parseColor("#ff0000"))
                .append("进行扫描，若使用复印件扫描可能会影响下款进度。").create();


        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without the extra, the default is scan mode 1 and scan side 1, which is the front side.
        mIdCardScanConfiguration = getIntent().getParcelableExtra(EXTRA_ID_CARD_DETECT_CONFIGURATION);
        if (mIdCardScanConfiguration == null) {
            mIdCardScanConfiguration = new IdCardScanConfiguration();
            mIdCardScanConfiguration.setScanMode(1);
            mIdCardScanConfiguration.setScanSide(1);
        }

        // scan side: 1 = front, 2 = back, otherwise auto
        int scanTip = 1 == mIdCardScanConfiguration.getScanSide() ?
                R.string.scan_tip_front : 2 == mIdCardScanConfiguration.getScanSide() ?
                R.string.scan_tip_back : R.string.scan_tip_auto;
        mTipsView.setText(scanTip);

        if (mIdCardScanConfiguration.getScanSide() != 1) {
            mIdCardScanConfiguration.getScanSide();
        }

        mLoadingView = findViewById(R.id.img_loading);
        mCameraPreview = findViewById(R.id.camera_preview);

        // Preview start failures come back through onFail below.
        mCameraPreview.setStartListener(this);


        // Kept for the gallery picker builder, which takes a Context.
        this.context = this;

        mImgChoosePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseByPic(false);
            }
        });
    }

    /**
     * Lets the user supply the card image directly. If showCamera is true, the camera opens;
     * otherwise a single-pick gallery opens inside this activity. Both paths share the compress
     * engine and the same result handling.
     */
    private void chooseByPic(boolean showCamera){

        CompressFileEngine compressEngine = new CompressFileEngine() {
            @Override
            public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
                // Luban skips compressing images under 100 KB. On error it reports a null path for
                // that source so the picker can still complete.
                Luban.with(context).load(source).ignoreBy(100).setCompressListener(new OnNewCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String source, File compressFile) {
                        if (call != null) {
                            call.onCallback(source, compressFile.getAbsolutePath());
                        }
                    }

                    @Override
                    public void onError(String source, Throwable e) {
                        if (call != null) {
                            call.onCallback(source, null);
                        }
                    }
                }).launch();
            }
        };



        if(showCamera){

            PictureSelector.create(this)
                    .openCamera(SelectMimeType.ofImage())
                    .setCompressEngine(compressEngine)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            // Only the first item is used. Its compressed path becomes "realPath",
                            // and "isFace" is true when the scan side is 1. setResult is called
                            // before finish so the caller receives it. cameraCallBack rather than
                            // chooseCallBack tells the module which path produced the image, and
                            // mp4CallBack gets the recorder's file path.
                            if (!result.isEmpty()) {
                                Intent intent=new Intent();
                                intent.putExtra(EXTRA_CARD_SIDE, 999);
                                intent.putExtra("realPath", result.get(0).getCompressPath());
                                intent.putExtra("isFace", mIdCardScanConfiguration.getScanSide() == 1);

                                setResult(RESULT_OK,intent);

                                OcrTestModule.cameraCallBack.invoke(result.get(0).getCompressPath());
                                OcrTestModule.mp4CallBack.invoke(MediaMuxerThread.filePath);

                               finish();

                            }

                        }

                        @Override
                        public void onCancel() {
                        }
                    });


        }else {

            // Gallery allows one image and shows a camera entry in the grid, with no image
            // preview.
            PictureSelector.create(context)
                    .openGallery(SelectMimeType.ofImage())
                    .isDisplayCamera(true)
                    .setSelectMaxFileSize(8000)
                    .isPreviewImage(false)
                    .setMaxSelectNum(1)
                    .isPreviewFullScreenMode(false)
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setCompressEngine(compressEngine)
                    .buildLaunch(R.id.fragment_container,new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            if (!result.isEmpty()) {

                                Intent intent=new Intent();
                                intent.putExtra(EXTRA_CARD_SIDE, 999);
                                intent.putExtra("realPath", result.get(0).getCompressPath());
                                intent.putExtra("isFace", mIdCardScanConfiguration.getScanSide() == 1);

                                setResult(RESULT_OK,intent);

                                OcrTestModule.chooseCallBack.invoke(result.get(0).getCompressPath());

                                OcrTestModule.mp4CallBack.invoke(MediaMuxerThread.filePath);

                                finish();
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });


        }



    }

    /**
     * Keeps both label loops alive; each loop rechecks it about once a second. Subclasses set it;
     * onDestroy clears it.
     */
    protected boolean mStartInputData = false;

    /**
     * Disables the button and counts seconds in its label. The count starts at 1, so after three
     * loop passes the label reads "（3s）". The loop ends only when mStartInputData becomes false.
     */
    protected void start(){
        tvBtn.setEnabled(false);
        tvBtn.setBackgroundResource(R.drawable.shape_runing_btn_unable);
        ThreadUtils.SimpleTask<String> task = new ThreadUtils.SimpleTask<String>() {
            int time = 1;
            @Override
            public String doInBackground() throws Throwable {
                while (mStartInputData) {
                    setButtonText("正在扫描识别（" + time + "s）");
                    Thread.sleep(1000);
                    time += 1;
                }
                return null;
            }

            @Override
            public void onSuccess(String result) {
                time = 0;
            }

        };

        ThreadUtils.executeBySingle(task);

    }

    /**
     * Cycles the label through zero to three dots once a second. time 1 gives one dot, 2 gives
     * two, 3 gives three, and 4 (time % 4 == 0) gives none, then it repeats.
     */
    protected void networkCheckBegin(){
        ThreadUtils.SimpleTask<String> task = new ThreadUtils.SimpleTask<String>() {
            @Override
            public String doInBackground() throws Throwable {

                int time = 1;

                while (mStartInputData) {
                    if (time % 4 == 0) {
                        setButtonText("正常提交数据");
                    }
                    if (time % 4 == 1) {
                        setButtonText("正常提交数据.");
                    }
                    if (time % 4 == 2) {
                        setButtonText("正常提交数据..");
                    }
                    if (time % 4 == 3) {
                        setButtonText("正常提交数据...");
                    }
                    Thread.sleep(1000);

                    time += 1;
                }
                return null;
            }

            @Override
            public void onSuccess(String result) {
            }
        };

        ThreadUtils.executeBySingle(task);
    }

    /**
     * The label loops run on a background thread, so the text is set on the main thread, and only
     * while the loops' flag still holds: a failure's text set meanwhile stays.
     */
    private void setButtonText(final String text) {
        tvBtn.post(new Runnable() {
            @Override
            public void run() {
                if (mStartInputData) {
                    tvBtn.setText(text);
                }
            }
        });
    }

    /**
     * Counts failures for this activity instance; nothing here resets it.
     */
    protected int failedCount = 0;

    /**
     * Re-enables the button with a retry message. On the first call failedCount is 0, so only the
     * text changes. From the second call on, the camera picker opens as well. This method does not
     * clear mStartInputData itself.
     */
    protected void failed(){

        tvBtn.setEnabled(true);
        tvBtn.setBackgroundResource(R.drawable.shape_runing_btn_enable);
        tvBtn.setText("提交数据失败，请重试");

        // after a repeated failure, fall back to taking a photo
        if(failedCount>=1){
            chooseByPic(true);
        }
        failedCount+=1;
    }


    /**
     * Any previous camera is stopped before a new one is built. The third builder argument is true
     * for front-side scans. The frame callback is attached only after the preview starts. An
     * IOException is just logged, which leaves mCamera set but without a running preview.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (mCamera != null) {
                mCamera.stop(false);
                mCamera = null;
            }

            mCamera = new SenseCamera.Builder(this)
                    .setRequestedPreviewSize(DEFAULT_PREVIEW_WIDTH, DEFAULT_PREVIEW_HEIGHT,mIdCardScanConfiguration.getScanSide() == 1)
                    .build();
            mCameraPreview.start(mCamera);
            mCamera.setOnPreviewFrameCallback(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when no permissions are given, and false at the first permission that is not
     * granted.
     */
    protected boolean checkPermission(String... permissions) {
        if (permissions == null || permissions.length < 1) {
            return true;
        }
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns without copying on a null or empty argument, or if an existing destination cannot be
     * deleted or missing parent directories cannot be created. It copies in 1 KB chunks until read
     * returns -1 at end of stream. IOExceptions are only logged.
     */
    protected void copyAssetsToFile(Context context, String assetName, String destPath) {
        if (context == null || TextUtils.isEmpty(assetName) || TextUtils.isEmpty(destPath)) {
            return;
        }
        File destFile = new File(destPath);
        if (destFile.exists()) {
            if (!destFile.delete()) {
                return;
            }
        } else {
            File parent = destFile.getParentFile();
            if (parent != null && !parent.exists()) {
                if (!parent.mkdirs()) {
                    return;
                }
            }
        }

        try {
            InputStream inputStream = context.getApplicationContext().getAssets().open(assetName);
            FileOutputStream fileOutputStream = new FileOutputStream(destPath);
            byte[] buf = new byte[1024];
            int len = inputStream.read(buf);
            while (len > 0) {
                fileOutputStream.write(buf, 0, len);
                len = inputStream.read(buf);
            }
            inputStream.close();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the flag first ends the label loops within about a second and makes any
     * already-posted label updates do nothing. The ID-card SDK is then stopped and released before
     * the camera preview.
     */
    @Override
    protected void onDestroy() {
        mStartInputData = false;

        IdCardApi.stop();
        IdCardApi.release();

        mCameraPreview.stop();
        mCameraPreview.release();

        releaseLoadingView();
        dismissDialog();

        releaseLoadingView();
        super.onDestroy();
    }

    /**
     * Result code 3 tells the caller the preview could not start. finish is skipped when the
     * activity is already finishing.
     */
    @Override
    public void onFail() {
        setResult(3);
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Closes whatever dialog mResultDialog holds.
     */
    protected void showResultDialog(String result) {
        dismissDialog();
    }

    /**
     * Clearing the reference makes repeated calls no-ops.
     */
    private void dismissDialog() {
        if (mResultDialog != null) {
            if (mResultDialog.isShowing()) {
                mResultDialog.dismiss();
            }
            mResultDialog = null;
        }
    }

    /**
     * Detaches the animation listener before clearing the animation so no callback fires on the
     * hidden view. Repeated calls simply leave the view hidden.
     */
    protected void releaseLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.animate().setListener(null);
            mLoadingView.clearAnimation();
            mLoadingView.setVisibility(View.GONE);
        }
    }
}
