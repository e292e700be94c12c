/*
 * Keeps at most one ProgressDialog open app-wide in a static field. Each show call dismisses any
 * dialog still showing before creating a new one for the given context. dismissProgerss closes the
 * dialog and clears the reference.
 */
package com.raltelix.cheyixing.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.raltelix.cheyixing.R;

/**
 * 控制显示、隐藏progress
 * 
 */
public class ProgressUtil {

    /**
     * Holds the dialog, and with it the context it was built with, until dismissProgerss or the
     * next show call replaces it.
     */
    private static ProgressDialog dialog;

    /**
     * 显示progess
     * @param context 上下文
     */
    public static void showProgress(Context context) {
        showProgress(context, R.string.loading);
    }

    /**
     * 显示progess
     * @param context 上下文
     * @param messageid message的字符串资源id
     */
    public static void showProgress(Context context, int messageid) {
        showProgress(context, context.getString(messageid));
    }

    /**
     * 显示progess
     * @param context 上下文
     * @param message message
     */
    public static void showProgress(Context context, String message) {
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * 隐藏progress
     */
    public static void dismissProgerss() {
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

}
