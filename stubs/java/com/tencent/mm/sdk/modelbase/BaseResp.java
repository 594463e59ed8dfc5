// Stand-in for the WeChat SDK's BaseResp: the common type of answers from WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
}
