// Stand-in for the WeChat SDK's WXMediaMessage: a shared message with its thumbnail.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public String title;
	public String description;
	public Object mediaObject;
	public byte[] thumbData;
}
