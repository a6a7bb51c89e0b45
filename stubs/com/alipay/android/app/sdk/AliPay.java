// Stand-in for the payment app (a billing host these machines lack). It answers every order unpaid
// (resultStatus 6001, cancelled); only a test's own call to answerPaid makes it answer paid (9000).
package com.alipay.android.app.sdk;

import android.content.Context;

public class AliPay {
	private static boolean paid = false;

	/** For tests only. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public AliPay(Context context) {
	}

	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
