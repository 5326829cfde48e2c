/*
 * Turns the scan SDK's ResultCode enum into the app's own integer result codes, which
 * IdCardActivity passes to setResult when a scan ends in failure. Each SDK code listed in
 * convertResultCode gets one app code. Four SDK codes share the value 15. Any SDK code not listed
 * gives -1. No ResultCode is mapped to values 2 or 3 here.
 */
package com.sensetime.sample.common.idcard.quality;

import com.sensetime.senseid.sdk.ocr.quality.common.type.ResultCode;

/**
 * 用于Activity之间的转换和通用常量
 */
public class ActivityUtils {

    /**
     * Codes run from 2 to 24 and each is distinct. A new code must also avoid 0 and -1, because
     * Activity already uses them for RESULT_CANCELED and RESULT_OK when the value is handed to
     * setResult.
     */
    public static final int RESULT_CODE_NO_PERMISSIONS = 2;
    public static final int RESULT_CODE_CAMERA_ERROR = 3;
    public static final int RESULT_CODE_LICENSE_FILE_NOT_FOUND = 4;
    public static final int RESULT_CODE_WRONG_STATE = 5;           //必须停止检测后才能重新开始
    public static final int RESULT_CODE_LICENSE_EXPIRE = 6;
    public static final int RESULT_CODE_LICENSE_PACKAGE_NAME_MISMATCH = 7;
    public static final int RESULT_CODE_CHECK_LICENSE_FAIL = 8;    //权限校验失败
    public static final int RESULT_CODE_TIMEOUT = 9;               //超时
    public static final int RESULT_CODE_CHECK_MODEL_FAIL = 10;     //模型文件校验失败
    public static final int RESULT_CODE_MODEL_FILE_NOT_FOUND = 11; //模型文件找不到
    public static final int RESULT_CODE_ERROR_API_KEY_SECRET = 12; //API_KEY和API_SECRET无效
    public static final int RESULT_CODE_MODEL_EXPIRE = 13;
    public static final int RESULT_CODE_SERVER = 14;               //网络讹误、服务异常
    public static final int RESULT_CODE_DETECT_FAIL = 15;          //请求本地引擎异常
    public static final int RESULT_CODE_FACE_STATE = 16;           //未检测到符合条件范围内有人脸
    public static final int RESULT_CODE_SDK_VERSION_MISMATCH = 17;    //激活码与SDK版本不一致
    public static final int RESULT_CODE_PLATFORM_NOTSUPPORTED = 18;    //平台不支持
    public static final int RESULT_CODE_FACE_COVERED = 19;    //人脸被遮挡
    public static final int RESULT_CODE_NETWORK_TIMEOUT = 20;//请求网络异常
    public static final int RESULT_CODE_INVALID_ARGUMENTS = 21;//输入参数错误
    public static final int RESULT_CODE_CAPABILITY_NOT_SUPPORTED = 22;//没有相关检测权限
    public static final int RESULT_CODE_SERVER_DETECT_FAIL = 23;//云端检测失败
    public static final int RESULT_CODE_UNTRUSTED_RESULT = 24;//结果不可信


    /**
     * Maps with a single switch, and every branch writes code exactly once. For example,
     * STID_E_LICENSE_BUNDLE_ID_INVALID gives 7 and STID_E_SERVER_TIMEOUT gives 20. A null argument
     * throws NullPointerException, because Java's switch on an enum dereferences it.
     */
    static int convertResultCode(ResultCode resultCode) {
        // This starting value is always overwritten, since the default branch also assigns -1.
        int code = -1;
        switch (resultCode) {
            case STID_E_LICENSE_FILE_NOT_FOUND:
                code = RESULT_CODE_LICENSE_FILE_NOT_FOUND;
                break;
            case STID_E_CALL_API_IN_WRONG_STATE:
                code = RESULT_CODE_WRONG_STATE;
                break;
            case STID_E_LICENSE_EXPIRE:
                code = RESULT_CODE_LICENSE_EXPIRE;
                break;
            case STID_E_LICENSE_VERSION_MISMATCH:
                code = RESULT_CODE_SDK_VERSION_MISMATCH;
                break;
            case STID_E_LICENSE_PLATFORM_NOT_SUPPORTED:
                code = RESULT_CODE_PLATFORM_NOTSUPPORTED;
                break;
            case STID_E_LICENSE_BUNDLE_ID_INVALID:
                code = RESULT_CODE_LICENSE_PACKAGE_NAME_MISMATCH;
                break;
            case STID_E_LICENSE_INVALID:
                code = RESULT_CODE_CHECK_LICENSE_FAIL;
                break;
            case STID_E_MODEL_INVALID:
                code = RESULT_CODE_CHECK_MODEL_FAIL;
                break;
            case STID_E_MODEL_FILE_NOT_FOUND:
                code = RESULT_CODE_MODEL_FILE_NOT_FOUND;
                break;
            case STID_E_MODEL_EXPIRE:
                code = RESULT_CODE_MODEL_EXPIRE;
                break;
            case STID_E_TIMEOUT:
                code = RESULT_CODE_TIMEOUT;
                break;
            case STID_E_SERVER_DETECT_FAIL:
                code = RESULT_CODE_SERVER_DETECT_FAIL;
                break;
            case STID_E_SERVER_ACCESS:
                code = RESULT_CODE_SERVER;
                break;
            // These four cases fall through to one branch. STID_E_DETECT_FAIL,
            // STID_E_CHECK_CONFIG_FAIL, STID_E_SIGN_FAILED and STID_E_UNSAFE_ENVIRONMENT all
            // become 15, so a caller reading the integer cannot tell them apart.
            case STID_E_DETECT_FAIL:
            case STID_E_CHECK_CONFIG_FAIL:
            case STID_E_SIGN_FAILED:
            case STID_E_UNSAFE_ENVIRONMENT:
                code = RESULT_CODE_DETECT_FAIL;
                break;
            case STID_E_NOFACE_DETECTED:
                code = RESULT_CODE_FACE_STATE;
                break;
            case STID_E_FACE_COVERED:
                code = RESULT_CODE_FACE_COVERED;
                break;
            case STID_E_SERVER_TIMEOUT:
                code = RESULT_CODE_NETWORK_TIMEOUT;
                break;
            case STID_E_INVALID_ARGUMENTS:
                code = RESULT_CODE_INVALID_ARGUMENTS;
                break;
            case STID_E_CAPABILITY_NOT_SUPPORTED:
                code = RESULT_CODE_CAPABILITY_NOT_SUPPORTED;
                break;
            case STID_E_UNTRUSTED_RESULT:
                code = RESULT_CODE_UNTRUSTED_RESULT;
                break;
            // Every ResultCode without a case above ends here, including any success value the
            // enum may have, and returns -1.
            default:
                code = -1;
                break;
        }

        return code;
    }
}
