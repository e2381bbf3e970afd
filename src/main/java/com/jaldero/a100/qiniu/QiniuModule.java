/*
 * Bridges React Native JavaScript to file uploads and video recording. upload() sends a local file
 * under a key and token, emitting "uploadProgress" events tagged with that key and settling the
 * promise passed to that call. cancel() adds a key to a shared concurrent set that the upload's
 * cancellation signal reads. takeVideo() must run before its result arrives: it stores the promise
 * in a field, starts the recording activity, and onActivityResult settles that promise. It then
 * copies the recorded file into the system video library on a background thread.
 */
package com.jaldero.a100.qiniu;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.UriUtils;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.jaldero.a100.QiniuVideoActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Simple Upload
 */
public class QiniuModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    /**
     * Used to register for activity results, start the recording activity, emit JS events and
     * reach the content resolver.
     */
    private ReactApplicationContext reactApplicationContext = null;
    /**
     * Holds the promise from the latest takeVideo() call; a second call before a result arrives
     * replaces the first.
     */
    private Promise promise;
    /**
     * A concurrent set, since cancel() and an upload's cancellation check and completion handler
     * may run on different threads.
     */
    private Set<String> cancelKeys = ConcurrentHashMap.newKeySet();

    public QiniuModule(ReactApplicationContext reactContext) {
        reactApplicationContext = reactContext;
        // Without this registration, onActivityResult would never see the recording result.
        reactApplicationContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this exact name.
        return "QiniuModule";
    }

    @ReactMethod
    public void upload(ReadableMap params, Promise promise) {
        // 临时 File
        String uri = params.getString("uri");
        File file;
        if (uri.startsWith("content://")) {
            file = UriUtils.uri2File(Uri.parse(uri));
        }else {
            file = new File(Uri.parse(uri).getPath());
        }
        // 上传使用的 key
        String key = params.getString("key");
        // 上传 token
        String token = params.getString("token");
        // 设置上传参数
        Configuration configuration = new Configuration.Builder()
                .zone(FixedZone.zone2)
                // 超过该大小的文件分块上传
                .putThreshhold(1895825408)
                .build();
        // A new manager with this configuration is built for every call.
        UploadManager manager = new UploadManager(configuration);
        // Progress is tagged with the key so JavaScript can tell concurrent uploads apart.
        UpProgressHandler progressHandler = new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                sendProgressEvent(key,percent);
            }
        };
        UploadOptions uploadOptions = new UploadOptions(
                null,
                null,
                false,
                progressHandler,
                new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        // Reports cancellation once cancel() has added this upload's key.
                        return cancelKeys.contains(key);
                    }
                });
        // The completion handler settles the promise passed to this call, not the takeVideo field.
        manager.put(file, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                // Clearing the key means a later upload that reuses it is not treated as
                // cancelled.
                cancelKeys.remove(key);
                if (info.isOK()) {
                    promise.resolve(key);
                } else {
                    LogUtils.i("qiniu","Upload Fail");
                    // Rejects with the response status code as a string and the response's error
                    // text as the message.
                    promise.reject(String.valueOf(info.statusCode), new Throwable(info.error));
                    LogUtils.i("qiniu",key + ", " + info.statusCode + ", " + info.error);
                }
            }
        }, uploadOptions);
    }
    @ReactMethod
    public void cancel(String key) {
        // Only marks the key, so the upload stops when its signal is next checked. A key with no
        // running upload stays in the set until an upload with that key completes.
        cancelKeys.add(key);
    }
    @ReactMethod
    public void takeVideo(Promise promise) {
        // Kept so onActivityResult can settle it once the recording activity returns.
        this.promise = promise;
        Intent intent = new Intent(reactApplicationContext,QiniuVideoActivity.class);
        // Request code 111000 must match the value checked in onActivityResult.
        reactApplicationContext.startActivityForResult(intent,111000,null);
    }


    private void sendProgressEvent(String key, double percent) {
        WritableMap params = new WritableNativeMap();
        params.putString("key",key);
        params.putDouble("progress", percent);
        // JavaScript receives an object of the form {key, progress}.
        this.reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("uploadProgress", params);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored.
        if (requestCode == 111000) {
            if (null != this.promise) {// 拍摄完毕
                if (resultCode == Activity.RESULT_OK) {// 拍摄成功，请求resolve
                    String filePath = data.getStringExtra("filePath");
                    WritableMap video = new WritableNativeMap();
                    video.putString("uri", "file://" + filePath);
                    promise.resolve(video);
                    // Runs after resolve, so a failure while saving does not reach JavaScript.
                    saveVideo(filePath);
                } else {// 录制异常或取消拍摄，请求reject
                    if (null != data) {
                        // If the activity set no error code, -2 is reported.
                        int errorCode = data.getIntExtra("errorCode", -2);
                        String msg = data.getStringExtra("message");
                        promise.reject(String.valueOf(errorCode), msg);
                    } else {
                        // Without result data, the call is rejected with code "-2".
                        promise.reject(String.valueOf(-2), "取消保存视频");
                    }
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {}

    /**
     * 将视频复制到系统媒体库
     */
    private void saveVideo(String filePath) {
        // The copy runs on its own thread, so the caller does not wait on file I/O.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File mVideoFile = new File(filePath);
                    ContentResolver resolver = reactApplicationContext.getContentResolver();
                    // Only the display name and the MIME type are set, hence a capacity of 2.
                    ContentValues values = new ContentValues(2);
                    values.put(MediaStore.Video.Media.DISPLAY_NAME, mVideoFile.getName());
                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    // The insert creates the library entry, and the stream below then fills it
                    // with the file's bytes.
                    Uri insertUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                    try (InputStream is = new FileInputStream(mVideoFile);
                         OutputStream os = resolver.openOutputStream(insertUri)) {
                        // Buffer of 1024 << 2 = 4096 bytes.
                        byte[] buff = new byte[1024 << 2];
                        int len;
                        while ((len = is.read(buff)) != -1) {
                            os.write(buff, 0, len);
                        }
                        // Both streams are then closed by try-with-resources.
                        os.flush();
                    }
                    // 多媒体库扫描文件（更新相册）
                    reactApplicationContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, insertUri));
                } catch (Exception e) {
                    // Failures are only printed; the promise has already been resolved.
                    e.printStackTrace();
                }
            }
        }).start();

    }
}
