/*
 * Starts an Alipay payment for an order. pay builds the order string, runs the blocking PayTask on
 * a new thread with the caller's Activity, then switches back to the UI thread to toast either
 * success or the returned memo. Fields of the SDK's result are read with getValue.
 */
package com.raltelix.cheyixing.payment.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.model.baoyang.ProductOrderInfo;
import com.raltelix.cheyixing.util.ToastUtils;

import java.util.Locale;

/**
 * 支付宝支付: 由订单拼出支付请求, 在子线程里经 PayTask 支付, 再在主线程提示结果.
 */
public class AlipaySDK {

	/** 支付宝的支付成功码 */
	private static final String STATUS_SUCCESS = "9000";

	private static AlipaySDK instance;

	public static synchronized AlipaySDK getInstance() {
		if (instance == null) {
			instance = new AlipaySDK();
		}
		return instance;
	}

	public void pay(final Activity activity, ProductOrderInfo orderInfo) {
		final String payInfo = buildPayInfo(orderInfo);
		// PayTask.pay 会阻塞直到支付结束, 不能在主线程调用
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Passing true lets the SDK show its own loading indicator while it works.
				final String result = new PayTask(activity).pay(payInfo, true);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (STATUS_SUCCESS.equals(getValue(result, "resultStatus"))) {
							ToastUtils.showToastWithOutTitle(activity, activity.getString(R.string.pay_success));
						} else {
							// Any other status counts as failure, including a missing resultStatus
							// that reads as empty, and the memo text goes into the message.
							ToastUtils.showToastWithOutTitle(activity,
									activity.getString(R.string.pay_failed, getValue(result, "memo")));
						}
					}
				});
			}
		}).start();
	}

	/** 订单号, 商品名, 金额(元, 两位小数) */
	private String buildPayInfo(ProductOrderInfo orderInfo) {
		// Example: price 12.5 gives total_fee="12.50"; Locale.US keeps the decimal point a dot
		// under locales that use a comma.
		return "out_trade_no=\"" + orderInfo.getOrderNum() + "\""
				+ "&subject=\"" + orderInfo.getProductName() + "\""
				+ "&body=\"" + orderInfo.getProductName() + "\""
				+ "&total_fee=\"" + String.format(Locale.US, "%.2f", orderInfo.getPrice()) + "\""
				+ "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
	}

	/** 从 resultStatus={..};memo={..};result={..} 中取出 key 的值 */
	private static String getValue(String result, String key) {
		String prefix = key + "={";
		// Example: key "memo" in "resultStatus={a};memo={b}" gives "b"; a key that does not appear
		// gives "".
		int start = result.indexOf(prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		return result.substring(start, result.indexOf("}", start));
	}
}
