/* Stand-in for lib_zxing's ZXingLibrary. The real one sizes its camera preview frame to the screen; the stand-in scanner (CaptureActivity) has no camera preview, so there is nothing to size. */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
    }
}
