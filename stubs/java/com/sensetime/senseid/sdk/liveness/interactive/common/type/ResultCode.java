package com.sensetime.senseid.sdk.liveness.interactive.common.type;

/**
 * Part of the stand-in for the vendor's liveness SDK (not served anywhere): the outcomes that the
 * SDK reports.
 */
public enum ResultCode {
    OK,
    STID_E_TIMEOUT,
    STID_E_HACK,
    STID_E_INVALID_ARGUMENTS,
    STID_E_LICENSE_FILE_NOT_FOUND,
    STID_E_LICENSE_INVALID,
    STID_E_DETECTION_MODEL_FILE_NOT_FOUND,
    STID_E_ALIGNMENT_MODEL_FILE_NOT_FOUND,
    STID_E_FACE_QUALITY_MODEL_FILE_NOT_FOUND,
    STID_E_FRAME_SELECTOR_MODEL_FILE_NOT_FOUND,
    STID_E_SERVER_ACCESS,
    STID_E_SERVER_TIMEOUT,
    STID_E_SERVER_DETECT_FAIL,
    STID_E_UNTRUSTED_RESULT
}
