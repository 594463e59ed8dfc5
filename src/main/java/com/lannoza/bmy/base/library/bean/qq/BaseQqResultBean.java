/*
 * Read-only QQ login result with return code, openid, access token and expiry; field names keep
 * their underscores, so field-name-based mapping matches those exact keys.
 */
package com.lannoza.bmy.base.library.bean.qq;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

/**
 * QQ登录回调信息
 */
public class BaseQqResultBean extends BaseDataBean {
    private int ret;
    private String openid;
    private String access_token;
    private String expires_in;

    public int getRet() {
        return ret;
    }

    public String getOpenid() {
        return openid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getExpires_in() {
        return expires_in;
    }
}
