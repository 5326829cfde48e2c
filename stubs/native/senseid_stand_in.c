/*
 * Stand-in for the vendor's native libraries (libstidocr_frame, libstidocr_quality_jni and the
 * interactive liveness library), which can't be had here. The build compiles this file once and
 * installs it under each of those names. Every native method hands its call to Java code in
 * stubs/java: request signing and the bundle id to IdCardNative, the reply check of the liveness
 * library to AbstractInteractiveLivenessLibrary, and the frame check's per-frame callback to
 * IdCardLibrary.qualityInfoCallback, as the vendor's native layer calls it.
 */
#include <jni.h>

#define OCR "com/sensetime/senseid/sdk/ocr/quality/id/"
#define LIVENESS "com/sensetime/senseid/sdk/liveness/interactive/"
#define STRING "Ljava/lang/String;"

static jobject call_static(JNIEnv *env, const char *class_name, const char *name, const char *signature,
                           jstring a, jstring b, jstring c) {
    jclass cls = (*env)->FindClass(env, class_name);
    if (cls == NULL) {
        return NULL;
    }
    jmethodID method = (*env)->GetStaticMethodID(env, cls, name, signature);
    if (method == NULL) {
        return NULL;
    }
    return (*env)->CallStaticObjectMethod(env, cls, method, a, b, c);
}

JNIEXPORT jobject JNICALL
Java_com_sensetime_senseid_sdk_ocr_quality_id_OcrHttpUtils_nativeGetSignature(JNIEnv *env, jclass cls,
        jstring app_cert_hash, jstring sign_version, jstring params_hash) {
    return call_static(env, OCR "IdCardNative", "getSignature", "(" STRING STRING STRING ")L" OCR "ApiResult;",
                       app_cert_hash, sign_version, params_hash);
}

JNIEXPORT jobject JNICALL
Java_com_sensetime_senseid_sdk_ocr_quality_id_OcrHttpUtils_nativeGetBundleId(JNIEnv *env, jclass cls) {
    return call_static(env, OCR "IdCardNative", "getBundleId", "()L" OCR "ApiResult;", NULL, NULL, NULL);
}

JNIEXPORT jint JNICALL
Java_com_sensetime_senseid_sdk_ocr_quality_id_IdCardNative_nativeQualityInfoCallback(JNIEnv *env, jobject self,
        jobject library, jobject result) {
    jclass cls = (*env)->GetObjectClass(env, library);
    jmethodID method = (*env)->GetMethodID(env, cls, "qualityInfoCallback", "(L" OCR "DetectResult;)I");
    return method == NULL ? 0 : (*env)->CallIntMethod(env, library, method, result);
}

JNIEXPORT jobject JNICALL
Java_com_sensetime_senseid_sdk_liveness_interactive_OnlineInteractiveLivenessLibrary_na6453be5c97c0ea7711fbe6(
        JNIEnv *env, jobject self, jstring header, jstring body) {
    return call_static(env, LIVENESS "AbstractInteractiveLivenessLibrary", "checkResponse",
                       "(" STRING STRING ")L" LIVENESS "ApiResult;", header, body, NULL);
}
