/*
 * Asks the camera app to write a photo into a fixed file shared through this app's FileProvider.
 * When the camera returns, it reads that file back and decodes the code zxing finds in it. The
 * file path is rebuilt in every onCreate, so the result still finds the photo after the activity
 * is recreated.
 */
package com.belnobex.cemetery.zxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.belnobex.cemetery.utils.ToastUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Scans a code: takes a picture with the camera app, decodes it with zxing and returns the text in the
 * extra RESULT with RESULT_OK; nothing found or camera cancelled: a toast and RESULT_CANCELED.
 */
public class CaptureActivity extends AppCompatActivity {
    public static final String RESULT = "result";
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt on every creation, so onActivityResult finds the file after a recreation.
        photo = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "qrcode.jpg");
        // Only on first creation; a recreated activity is still waiting for the earlier camera
        // result and must not start a second capture.
        if (savedInstanceState == null) {
            // Removes an old picture, so a cancelled or failed shot cannot be decoded as a new
            // one.
            photo.delete();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.belnobex.cemetery.fileprovider", photo));
            // Lets the camera app write through the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Decodes only when the camera reported success.
        String text = resultCode == RESULT_OK ? decode(photo) : null;
        if (text == null) {
            // One toast for a picture without a readable code, another for a cancelled camera.
            ToastUtil.showToast(resultCode == RESULT_OK ? "未识别到二维码" : "取消");
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(RESULT, text));
        }
        // Finishes in every case, so the caller always gets a result.
        finish();
    }

    // The text of the code in the picture, or null when there is no picture or no code in it
    private static String decode(File picture) {
        try (InputStream in = new FileInputStream(picture)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream gives null when the file is not an image.
            if (bitmap == null) {
                return null;
            }
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            // One ARGB int per pixel, so a 2000 x 2000 photo needs 4,000,000 ints.
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            // zxing works on luminance: HybridBinarizer turns it into black and white before
            // MultiFormatReader tries its formats.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (IOException | NotFoundException e) {
            return null;
        }
    }
}
