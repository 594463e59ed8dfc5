/*
 * Read-only bean carrying the openid, nickname and headimgurl strings of one user.
 */
package com.lannoza.bmy.library.bean.wx;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

/**
 * 微信用户信息
 */
public class WxCustomerInfoBean extends BaseDataBean {
    private String openid;
    private String nickname;
    private String headimgurl;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
