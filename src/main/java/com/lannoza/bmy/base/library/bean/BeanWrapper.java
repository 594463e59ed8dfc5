/*
 * Response envelope with success flag, message and payload of type T; only the flag has a setter.
 */
package com.lannoza.bmy.base.library.bean;

/**
 * 接口返回数据的统一结构：flag 成功标识，msg 提示信息，data 数据
 */
public class BeanWrapper<T> extends BaseDataBean {
    private boolean flag;
    private String msg;
    private T data;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
