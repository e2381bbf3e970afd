/*
 * Has the device's camera app record a video into a new .mp4 in app-private storage, shared with
 * it as a FileProvider content URI, then finishes with the outcome: the file path under "filePath"
 * on RESULT_OK, the camera's own result code with no data otherwise, or RESULT_CANCELED with
 * errorCode -1 when no camera app exists.
 */
package com.jaldero.a100;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

public class QiniuVideoActivity extends Activity {
    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoFile = new File(getFilesDir(), System.currentTimeMillis() + ".mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", videoFile));
        try {
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED, new Intent().putExtra("errorCode", -1).putExtra("message", "没有相机应用"));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // videoFile is kept in a field because the camera's result carries no path, so its data
        // intent is ignored.
        setResult(resultCode, resultCode == RESULT_OK ? new Intent().putExtra("filePath", videoFile.getPath()) : null);
        finish();
    }
}
