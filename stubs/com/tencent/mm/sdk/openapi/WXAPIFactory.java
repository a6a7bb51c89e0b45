// Stand-in for the WeChat SDK's factory (the served SDK uses other packages). The WeChat app is not on these
// machines, so the API it gives keeps each request sent to it, where a run can read what was shared.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new SentRequests();
	}

	public static class SentRequests implements IWXAPI {
		public final List<SendMessageToWX.Req> requests = new ArrayList<SendMessageToWX.Req>();
		private String appId;

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			// Always false; the real API checks the device.
			return false;
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			return appId != null && requests.add(req);
		}
	}
}
