/*
 * Serializable holder that pairs a WeChat SDK request with its response, so both can be passed
 * together as one data bean.
 */
package com.lannoza.bmy.base.library.bean.wx;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.lannoza.bmy.base.library.bean.BaseDataBean;

/**
 * 微信通用回调信息
 */
public class BaseWxResultBean extends BaseDataBean{
    private final String TAG = "BaseWxResp";

    /**
     * Either field stays null until its setter is called.
     */
    private BaseReq req;
    private BaseResp resp;

    public BaseReq getReq() {
        return req;
    }

    public void setReq(BaseReq req) {
        this.req = req;
    }

    public BaseResp getResp() {
        return resp;
    }

    public void setResp(BaseResp resp) {
        this.resp = resp;
    }
}
