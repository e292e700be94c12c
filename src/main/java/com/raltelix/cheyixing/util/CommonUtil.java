/*
 * Small UI helpers: sex labels with matching icons and a single-choice dialog built from them,
 * progress-dialog calls passed on to ProgressUtil, and dp-to-pixel conversion.
 */
package com.raltelix.cheyixing.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.raltelix.cheyixing.MainApplication;
import com.raltelix.cheyixing.R;

public class CommonUtil {

    /**
     * 性别文字, 顺序同 User 的性别码 M, F, S (与 User.getGenderString 同一组字符串)
     */
    public static final String[] SEXES = {
            MainApplication.getInstance().getString(R.string.sex_m),
            MainApplication.getInstance().getString(R.string.sex_f),
            MainApplication.getInstance().getString(R.string.sex_s)};

    /**
     * 性别图标, 与 SEXES 一一对应
     */
    public static final int[] ICONS = {R.drawable.ic_boy, R.drawable.ic_girl, R.drawable.ic_sex_null};

    /**
     * 性别单选对话框
     */
    public static void showChooseSexDialog(Context context, int checked, DialogInterface.OnClickListener listener) {
        // checked is an index into SEXES, and -1 leaves nothing selected. The listener receives
        // the clicked index, which also picks the matching icon from ICONS.
        new AlertDialog.Builder(context).setSingleChoiceItems(SEXES, checked, listener).show();
    }

    public static void showProgressDialog(Context context, String message) {
        ProgressUtil.showProgress(context, message);
    }

    /**
     * ProgressUtil 的对话框是可取消的(ProgressDialog 的默认), 调用方传的都是 true
     */
    public static void showProgressDialog(Context context, String message, boolean cancelable) {
        ProgressUtil.showProgress(context, message);
    }

    public static void closeProgressDialog() {
        ProgressUtil.dismissProgerss();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // plus 0.5 gives 5; 10dp gives 15.5, which truncates to 15.
        return (int) (dpValue * scale + 0.5f);
    }
}
