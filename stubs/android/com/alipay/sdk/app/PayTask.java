/*
 * Stand-in for the Alipay client SDK's PayTask (billing): no cashier, no money moves. pay() answers in
 * the SDK's result form, resultStatus={..};memo={..};result={..}, and ALWAYS unpaid (6001, cancelled
 * by the user) unless a test's own call to setPaidForTest(true) says otherwise. Nothing in the app
 * or its start may call setPaidForTest.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean sPaidForTest;

	public PayTask(Activity activity) {
	}

	/** 仅供测试: 让之后的 pay() 答已支付 */
	public static void setPaidForTest(boolean paid) {
		sPaidForTest = paid;
	}

	public String pay(String orderInfo, boolean showLoading) {
		if (sPaidForTest) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
