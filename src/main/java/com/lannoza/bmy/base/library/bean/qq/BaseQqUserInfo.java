/*
 * Read-only QQ user profile with return code, message, nickname and avatar url, named to match the
 * keys it is mapped from.
 */
package com.lannoza.bmy.base.library.bean.qq;

import com.lannoza.bmy.base.library.bean.BaseDataBean;

/**
 * QQ用户信息
 */
public class BaseQqUserInfo extends BaseDataBean {
    private int ret;
    private String msg;
    private String nickname;
    private String figureurl_qq_2;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFigureurl_qq_2() {
        return figureurl_qq_2;
    }
}
