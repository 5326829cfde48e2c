/*
 * Exposes screenshot and screen-recording notifications and an installed-apps list to uni-app
 * JavaScript. The two notification methods store their callback in a static field, which
 * CaptureScreenUtils reads when a matching media row appears. The remove methods and destroy take
 * the observers down again. CaptureScreenUtils fires the callbacks with invokeAndKeepAlive, so one
 * JS callback serves every later event.
 */
package com.hl.systemutil;

import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PermissionUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.util.ArrayList;
import java.util.List;

public class UtilModule extends UniDestroyableModule {
    public static UniJSCallback screenShotCallBack;

    public static UniJSCallback screenRecordCallBack;

    /**
     * Asks for storage access without waiting for the answer, then registers; since register acts
     * only once, a second call just replaces the stored callback.
     */
    @UniJSMethod(uiThread = true)
    public void userDidTakeScreenshotNotification(UniJSCallback jsCallback) {
        PermissionUtils.permission("STORAGE")
                .request();
        CaptureScreenUtils.register(ActivityUtils.getTopActivity());
        screenShotCallBack = jsCallback;
    }

    /**
     * Same flow as the screenshot method, but the stored callback is the one CaptureScreenUtils
     * calls for video rows.
     */
    @UniJSMethod(uiThread = true)
    public void screenCapturedDidChangeNotification(UniJSCallback jsCallback) {
        PermissionUtils.permission("STORAGE")
                .request();
        CaptureScreenUtils.register(ActivityUtils.getTopActivity());
        screenRecordCallBack = jsCallback;
    }

    @UniJSMethod(uiThread = false)
    public void listApps(UniJSCallback jsCallback) {
        // From Android 11 the package list depends on QUERY_ALL_PACKAGES. If it is denied,
        // jsCallback gets an empty list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PermissionUtils.permission("android.permission.QUERY_ALL_PACKAGES")
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            getAllApps(jsCallback);
                        }
                        @Override
                        public void onDenied() {
                            jsCallback.invoke(JSONObject.toJSON(new ArrayList<>()));
                        }
                    })
                    .request();
        } else {
            getAllApps(jsCallback);
        }
    }

    /**
     * Only the observer is removed and screenRecordCallBack stays set; while CaptureScreenUtils
     * still counts as registered, calling the subscribe method again does not add the observer
     * back.
     */
    @UniJSMethod(uiThread = true)
    public void removeScreenCapturedNotification() {
        CaptureScreenUtils.unregisterVideo();
    }

    @UniJSMethod(uiThread = true)
    public void removeTakeScreenshotNotification() {
        CaptureScreenUtils.unregisterCapture();
    }

    /**
     * Turns each entry from AppUtils.getAppsInfo into a JSON object with the name and package, a
     * fixed state of 1 and appType "android", then sends the whole list in one invoke.
     */
    private void getAllApps(UniJSCallback jsCallback) {
        List<AppUtils.AppInfo> list = AppUtils.getAppsInfo();
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            AppUtils.AppInfo appInfo = list.get(i);
            JSONObject obj = new JSONObject();
            obj.put("name", appInfo.getName());
            obj.put("packageName", appInfo.getPackageName());
            obj.put("state", 1);
            obj.put("appType", "android");
            result.add(obj);
        }
        jsCallback.invoke(JSONObject.toJSON(result));
    }


    /**
     * Runs when the module is destroyed; it removes both observers and resets registration but
     * leaves the static callbacks set.
     */
    @Override
    public void destroy() {
        CaptureScreenUtils.unregister();
    }
}
