package com.lannoza.bmy.base.library.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

/**
 * Gson 实体与 json 字符串转换辅助类
 *
 */
public class GsonHelper{
    private final String TAG = GsonHelper.class.getSimpleName();
    private static Gson gson;
    private GsonHelper(){}

    /**
     * Creates the shared Gson on first use and returns the same instance on every later call.
     */
    public static Gson getGsonInstance(){
        if(LangUtils.isEmpty(gson)) gson = new Gson();
        return gson;
    }

    /**
     * 将实体转换为 json 字符串
     * @param src 实体
     * @return
     */
    public static String toJson(Object src){
        if(LangUtils.isEmpty(gson)) getGsonInstance();
        return gson.toJson(src);
    }

    /**
     * 将 json 字符串转换为实体
     * @param json
     * @param typeToken a TypeToken of the wanted type, such as new TypeToken&lt;List&lt;X&gt;&gt;(){}
     * @param <T>
     * @return
     * @throws Exception
     */
    public static <T> Object fromJson(String json, T typeToken) throws Exception{
        if(LangUtils.isEmpty(gson)) getGsonInstance();
        try {
            return gson.fromJson(json, ((TypeToken<?>) typeToken).getType());
        }catch (JsonSyntaxException e){
            // Syntax errors are wrapped in a plain checked Exception, so callers must catch
            // Exception rather than JsonSyntaxException.
            throw new Exception(e);
        }
    }

    /**
     * 将 json 字符串转换为实体
     * @param json
     * @return
     * @throws Exception
     */
    public static <T> T fromJson(String json, Class<T> clazz) throws Exception{
        if(LangUtils.isEmpty(gson)) getGsonInstance();
        try {
            // A null or empty json string yields null instead of an exception.
            return gson.fromJson(json, clazz);
        }catch (JsonSyntaxException e){
            throw new Exception(e);
        }
    }

}
