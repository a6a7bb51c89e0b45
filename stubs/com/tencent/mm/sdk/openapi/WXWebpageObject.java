// Stand-in for the WeChat SDK's web-page object (the served SDK uses other packages).
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
