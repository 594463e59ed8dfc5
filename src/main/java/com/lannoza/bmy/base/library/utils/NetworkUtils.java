/*
 * Sorts the device's active network into one of three int codes for callers that only need Wi-Fi,
 * mobile or none.
 */
package com.lannoza.bmy.base.library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    private final String TAG = NetworkUtils.class.getSimpleName();

    /**
     * Callers compare against these three values; no other value is ever returned.
     */
    public static final int NETWORK_NOT_CONNECTED=0;
    public static final int NETWORK_WIFI_CONNECTED=1;
    public static final int NETWORK_MOBILE_CONNECTED=2;

    public NetworkUtils(){}

    /**
     * 判断当前网络连接状态
     * @param context
     * @return
     */
    public static int getNetworkConnectedStatus(Context context){
        // Returns NETWORK_NOT_CONNECTED when there is no active network or its type is neither
        // Wi-Fi nor mobile.
        int connectStatus=NETWORK_NOT_CONNECTED;
        // The context must be non-null to reach the connectivity service.
        ConnectivityManager cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result is null when no network is active, and the isEmpty check below covers that
        // case.
        NetworkInfo networkInfo=cm.getActiveNetworkInfo();
        if(!LangUtils.isEmpty(networkInfo)){
            if(networkInfo.getType()==ConnectivityManager.TYPE_WIFI){
                connectStatus=NETWORK_WIFI_CONNECTED;
            }else if(networkInfo.getType()==ConnectivityManager.TYPE_MOBILE){
                connectStatus=NETWORK_MOBILE_CONNECTED;
            }
        }
        return connectStatus;
    }
}
