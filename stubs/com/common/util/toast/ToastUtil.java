package com.common.util.toast;

import android.app.ActivityThread;
import android.widget.Toast;

/** Stand-in for the toast helper library (not served by Maven Central): a short toast on the application. */
public class ToastUtil {
    public static void show(String msg) {
        Toast.makeText(ActivityThread.currentApplication(), msg, Toast.LENGTH_SHORT).show();
    }
}
