/*
 * Robolectric tests that drive QiniuModule through the stubbed React bridge against a local upload
 * server. The test object is itself the Promise: resolve and reject store the outcome in value,
 * which await polls while running main-looper work, and events the module emits land in event.
 * Before each test the server gets a fixed secret and token is signed with it; upload, takeVideo
 * and gallery serve these tests and Example.
 */
package com.jaldero.a100;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import com.facebook.react.bridge.*;
import com.jaldero.a100.qiniu.*;
import java.io.*;
import java.nio.file.*;
import java.util.Map;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import upload.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class QiniuModuleTest implements Promise {
    /**
     * The context wraps this activity, so requests the module starts land on it, where its shadow
     * can see them.
     */
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    Object event;
    ReactApplicationContext context = new ReactApplicationContext(activity, (name, data) -> System.out.println(name + " " + (event = data)));
    QiniuModule module = (QiniuModule) new QiniuPackage().createNativeModules(context).get(0);
    Object value;
    String pom = "file://" + new File("pom.xml").getAbsolutePath();
    Uri shared;
    String token;

    @Before
    public void start() throws Exception {
        UploadServer.start("secret");
        token = UploadServer.token();
    }

    Object upload(String uri, String key, String token) throws Exception {
        WritableNativeMap params = new WritableNativeMap();
        params.putAll(Map.of("uri", uri, "key", key, "token", token));
        module.upload(params, this);
        return await();
    }

    // the camera app records, or cancels on null
    Object takeVideo(byte[] recorded) throws Exception {
        module.takeVideo(this);
        var start = shadowOf(activity).getNextStartedActivityForResult();
        var video = Robolectric.buildActivity(QiniuVideoActivity.class, start.intent).setup().get();
        var camera = shadowOf(video).getNextStartedActivityForResult();
        if (camera != null) {
            shared = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (recorded != null) {
                try (OutputStream out = context.getContentResolver().openOutputStream(shared)) {
                    out.write(recorded);
                }
            }
            // Request code 1 mirrors the one QiniuVideoActivity used; no data intent is needed
            // since that activity keeps the file path itself.
            video.onActivityResult(1, recorded != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        }
        // Forwards the video activity's result to the module under the module's own request code.
        context.onActivityResult(activity, start.requestCode, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        return await();
    }

    /**
     * Polls up to 3000 times at 10 ms, about 30 seconds; value is cleared so the next call waits
     * afresh, and null comes back on timeout.
     */
    Object await() throws Exception {
        for (int i = 0; value == null && i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Object answer = value;
        value = null;
        System.out.println(answer);
        return answer;
    }

    String gallery() throws Exception {
        var broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        for (int i = 0; broadcasts.isEmpty() && i < 500; i++) {
            Thread.sleep(10);
        }
        // Throws if no broadcast arrives within about 5 seconds or nothing was inserted.
        return broadcasts.get(0).toUri(0) + " " + shadowOf(context.getContentResolver()).getInsertStatements().get(0).getContentValues();
    }

    @Override
    public void resolve(Object value) { this.value = value; }

    @Override
    public void reject(String code, String message) { value = "reject " + code + " " + message; }

    @Test
    public void uploadsFileWithProgressRejectsBadTokenAndCancels() throws Exception {
        assertEquals("a", upload(pom, "a", token));
        assertArrayEquals(Files.readAllBytes(Paths.get("pom.xml")), UploadServer.files.get("a"));
        assertEquals("{progress=1.0, key=a}", event.toString());
        // Replacing "access:" with "access:x" prefixes the signature part with x, so the server's
        // signature check fails.
        assertEquals("reject 401 bad token", upload(pom, "b", token.replace("access:", "access:x")));
        module.cancel("c");
        // A cancel registered before the upload makes it reject with -2; the retry expects
        // success.
        assertEquals("reject -2 null", upload(pom, "c", token));
        assertEquals("c", upload(pom, "c", token));
    }

    @Test // all FileProvider's uses: its path cache outlives a test
    public void takeVideoRecordsIntoSharedFileThatUploadsByContentUri() throws Exception {
        File video = new File(takeVideo("video".getBytes()).toString().replaceAll(".*file://|}", ""));
        assertEquals("video", new String(Files.readAllBytes(video.toPath())));
        assertTrue(gallery().endsWith("MEDIA_SCANNER_SCAN_FILE;end _display_name=" + video.getName() + " mime_type=video/mp4"));
        assertEquals("d", upload(shared.toString(), "d", token));
        assertEquals("video", new String(UploadServer.files.get("d")));
        assertEquals("reject -2 取消保存视频", takeVideo(null));
        // Unresolvable intents now throw ActivityNotFoundException, so no camera app is found and
        // the -1 branch runs.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("reject -1 没有相机应用", takeVideo(null));
    }
}
