/*
 * Stand-in for lib_zxing's CaptureActivity, the camera QR scanner. There is no camera here: it decodes
 * the picture the camera would see, a file the run names in the system property "zxing.capture.picture",
 * with zxing core, and answers as lib_zxing does: RESULT_OK with the extras result_type (1 read, 2 not)
 * and result_string.
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class CaptureActivity extends Activity {

    public static final String PICTURE = "zxing.capture.picture";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = new Bundle();
        try {
            BufferedImage picture = ImageIO.read(new File(System.getProperty(PICTURE)));
            int width = picture.getWidth();
            int height = picture.getHeight();
            int[] pixels = picture.getRGB(0, 0, width, height, null, 0, width);
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
            bundle.putInt("result_type", 1);
            bundle.putString("result_string", text);
        } catch (Exception e) {
            bundle.putInt("result_type", 2);
            bundle.putString("result_string", "");
        }
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }
}
