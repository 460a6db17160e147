package com.app.skzq.photoview;

import android.content.Context;
import android.os.Build;

public final class GestureDetectorFactory {
    /**
     * 按 Build.VERSION 选择实现: 低于 5 用 CupcakeGestureDetector, 低于 8 用 EclairGestureDetector,
     * 其他用 FroyoGestureDetector
     *
     * @param context  Context
     * @param listener OnGestureListener
     * @return GestureDetector2
     */
    public static GestureDetector2 create(Context context, OnGestureListener listener) {
        GestureDetector2 detector;

        int currentapiVersion = Build.VERSION.SDK_INT;

        if (currentapiVersion < Build.VERSION_CODES.ECLAIR) {
            detector = new CupcakeGestureDetector(context);
        } else if (currentapiVersion < Build.VERSION_CODES.FROYO) {
            detector = new EclairGestureDetector(context);
        } else {
            detector = new FroyoGestureDetector(context);
        }
        detector.setOnGestureListener(listener);

        return detector;
    }
}
