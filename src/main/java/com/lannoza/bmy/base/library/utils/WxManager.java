/*
 * Lazily built singleton that creates WeChat API objects and forwards WeChat requests and
 * responses to a Handler as Messages. Each regWx call, including one made through getWxApi,
 * replaces the stored handler, so events reach only the most recently supplied Handler. Dispatch
 * does nothing until such a call supplies a non-null handler. Each Message carries a
 * BaseWxResultBean under the key "data", and what is set to WX_RESP or WX_REQ so the handler can
 * tell the two kinds apart.
 */
package com.lannoza.bmy.base.library.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lannoza.bmy.base.library.bean.wx.BaseWxResultBean;

public class WxManager {
    private final String TAG = WxManager.class.getSimpleName();
    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static WxManager manager;

    public static final int WX_RESP = 911;
    public static final int WX_REQ = 912;

    /**
     * Shared by all callers; the last handler passed to regWx wins.
     */
    private Handler handler;

    private WxManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized WxManager getInstance() {
        if (LangUtils.isEmpty(manager)) {
            manager = new WxManager();
        }
        return manager;
    }

    public IWXAPI getWxApi(Context context, String key, Handler handler) {
        // Always passes false, so the app is never registered through this path.
        return regWx(context, key, false, handler);
    }

    /**
     * @param context
     * @param key
     * @param reg      为 true 时向微信注册应用
     * @param handler
     * @return
     */
    public IWXAPI regWx(Context context, String key, boolean reg, Handler handler) {
        this.handler = handler;
        // The same reg flag goes to the factory and also decides whether registerApp is called.
        IWXAPI wApi = WXAPIFactory.createWXAPI(context, key, reg);
        if (reg)
            wApi.registerApp(key);
        return wApi;
    }

    public void dispatchResponse(BaseResp baseResp) {
        try {
            // With no handler set, the event is dropped silently.
            if (!LangUtils.isEmpty(handler)) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                BaseWxResultBean resultBean = new BaseWxResultBean();
                resultBean.setResp(baseResp);
                // The bean is stored as Serializable, which putSerializable requires.
                bundle.putSerializable("data", resultBean);
                message.setData(bundle);
                message.what = WxManager.WX_RESP;
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so the WeChat callback that called in never
            // sees them.
            Log.e(getClass().getSimpleName(), "dispatchResponse: ", e);
        }
    }

    public void dispatchRequest(BaseReq baseReq) {
        try {
            if (!LangUtils.isEmpty(handler)) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                BaseWxResultBean resultBean = new BaseWxResultBean();
                resultBean.setReq(baseReq);
                bundle.putSerializable("data", resultBean);
                message.setData(bundle);
                message.what = WxManager.WX_REQ;
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "dispatchRequest: ", e);
        }
    }

}
