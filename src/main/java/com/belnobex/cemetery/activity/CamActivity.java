/*
 * Launches the system camera as soon as the screen opens, first asking for camera and storage
 * permissions when camera access is not yet granted. On Android Q and later the photo goes to a
 * MediaStore entry created up front; on older releases it goes to a timestamped file exposed
 * through a FileProvider. openCamera stores the output URI in mCameraUri before the capture
 * starts. onActivityResult later resolves that URI to a path once the camera returns OK, and then
 * the activity finishes.
 */
package com.belnobex.cemetery.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;

import com.belnobex.cemetery.R;
import com.belnobex.cemetery.utils.Uri2PathUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CamActivity extends AppCompatActivity {
    /**
     * The request codes keep the camera result (16) apart from the permission result (18), and
     * each callback reacts only to its own code.
     */
    private static final int CAMERA_REQUEST_CODE = 16;
    private static final int PERMISSION_CAMERA_REQUEST_CODE = 18;
    /**
     * Evaluated once, when the activity is constructed; openCamera uses it to choose between a
     * MediaStore entry and a file on external storage.
     */
    private boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    /**
     * Written by openCamera before the capture starts, and read back in onActivityResult; it is
     * null when no output target could be created, and in that case the camera is never launched.
     */
    private Uri mCameraUri;
    /**
     * Set only on the pre-Q file path.
     */
    private String mCameraImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam);
        // The camera starts right away, either directly or from onRequestPermissionsResult after a
        // grant.
        checkPermissionAndCamera();
    }

    private void checkPermissionAndCamera() {
        int hasCameraPermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.CAMERA);
        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
            openCamera();
            return;
        }
        // Only the camera permission is checked above, but camera and storage are requested
        // together; the result handler looks only at the first entry, which is the camera.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CAMERA_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("==================resultCode = " + resultCode);
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The picture is written to the URI passed as EXTRA_OUTPUT, so the path comes from
                // the saved mCameraUri rather than from the returned intent.
                Log.e("pwx", "onActivityResult: " + Uri2PathUtil.getRealPathFromUri(this, this.mCameraUri));
                finish();
                return;
            }
            // Any result other than OK, such as the user backing out, shows a toast and leaves the
            // activity open.
            Toast.makeText(this, "取消", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_CAMERA_REQUEST_CODE) {
            // An empty grantResults array, as happens when the request is interrupted, counts as a
            // denial.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "拍照权限被拒绝", Toast.LENGTH_LONG).show();
                return;
            } else {
                openCamera();
                return;
            }
        }
    }

    private void openCamera() {
        Uri photoUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app can handle the capture intent, nothing is launched and no message is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            if (this.isAndroidQ) {
                // createImageUri returns null if the MediaStore insert fails, and that null stops
                // the launch below.
                photoUri = createImageUri();
            } else {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (photoFile != null) {
                    this.mCameraImagePath = photoFile.getAbsolutePath();
                    System.out.println("path = " + this.mCameraImagePath);
                    // The authority string has to match a FileProvider declared for the app, or
                    // getUriForFile throws.
                    photoUri = FileProvider.getUriForFile(this, "com.belnobex.cemetery.fileprovider", photoFile);
                } else {
                    photoUri = null;
                }
            }
            System.out.println("photoUri = " + photoUri);
            this.mCameraUri = photoUri;
            // With a null URI the camera is not started, and the activity just stays on its
            // layout.
            if (photoUri != null) {
                // Older platforms need the URI permission granted to each camera app explicitly
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, this.mCameraUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, this.mCameraUri);
                // The write flag lets the camera app write into the content URI it receives
                // through EXTRA_OUTPUT.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, CAMERA_REQUEST_CODE);
            }
        }
    }

    private Uri createImageUri() {
        ContentValues contentValues = new ContentValues();
        // The display name is the current time in milliseconds, so each call gets a new name
        // unless two calls land in the same millisecond.
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "" + System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The RELATIVE_PATH column exists only from Q, which is why it is guarded separately.
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/preventpro");
        }
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG");
        return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    /**
     * The name has the form yyyyMMdd_HHmmss.jpg, so two captures within the same second map to the
     * same file.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = timeStamp + ".jpg";
        File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "abc");
        if (!storageDir.exists()) {
            // The result of mkdirs is not checked; if it fails, the problem only shows up when the
            // camera tries to write.
            storageDir.mkdirs();
        }
        File tempFile = new File(storageDir, imageFileName);
        // Returns null when the storage holding the file is not mounted, and openCamera treats
        // that the same as a failed creation.
        if (!Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(tempFile))) {
            return null;
        }
        return tempFile;
    }
}
