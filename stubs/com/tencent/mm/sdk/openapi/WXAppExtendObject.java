// Stand-in for the WeChat SDK's app-data object (the served SDK uses other packages).
package com.tencent.mm.sdk.openapi;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	public String extInfo;
}
