/*
 * Static helpers used across this package: the emptiness test that the Gson, network and WeChat
 * helpers use as their null check, image-loader display options, view resizing, paths under the
 * external storage root, image URI prefixes, and date parsing. The two path methods follow one
 * pattern: hasSDCard gates the work, getSDCardPath supplies the root, a separator is added only
 * when it is missing, and the relative name is appended. None of the methods keep state between
 * calls.
 */
package com.lannoza.bmy.base.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lannoza.bmy.base.library.R;

import java.io.File;
import java.lang.reflect.Array;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class LangUtils {
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DRAWABLE = "drawable://";
    public static final String ASSETS = "assets://";

    /**
     * 判断指定对象是否为空
     * @param object
     * @return
     */
    public static boolean isEmpty(Object object) {
        // Starts as true, so a null argument reports empty.
        boolean eptFlag = true;
        if (null != object) {
            if (object.getClass().isArray()) {
                // Reflection covers arrays of any element type, primitive arrays included; a
                // zero-length array is empty.
                eptFlag = 0 == Array.getLength(object);
            } else if (object instanceof String) {
                // Whitespace-only text counts as empty; for example "  " trims to length 0.
                eptFlag = 0 == ((String) object).trim().length();
            } else if (object instanceof Map<?, ?>) {
                eptFlag = ((Map<?, ?>) object).isEmpty();
            } else if (object instanceof Collection<?>) {
                eptFlag = ((Collection<?>) object).isEmpty();
            } else {
                // Every other non-null object, such as a number, a Handler or a bean, counts as
                // non-empty, so for these types the method is just a null check.
                eptFlag = false;
            }
        }
        return eptFlag;
    }

    /**
     * 获取 UniversalImageLoader 图片显示参数
     * @return
     */
    public static DisplayImageOptions getDisplayImageOptions(boolean cache) {
        // The single flag turns disk and memory caching on or off together; the loading
        // placeholder comes from mipmap, while the empty-URI and failure images come from
        // drawable.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.bmy_ic_empty)
                .showImageOnFail(R.drawable.bmy_ic_empty)
                .showImageOnLoading(R.mipmap.bmy_ic_empty)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(cache)
                .cacheInMemory(cache)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        return options;
    }

    /**
     * 设置 View 宽度与高度
     * @param v
     * @param width
     * @param height
     */
    public static void setViewSize(View v, int width, int height) {
        // The view must already have layout params, because they are read and changed in place.
        ViewGroup.LayoutParams lps = v.getLayoutParams();
        // A size of 0 means keep the current value, so this method cannot set a dimension to
        // exactly 0.
        lps.height = height == 0 ? lps.height : height;
        lps.width = width == 0 ? lps.width : width;
    }

    /**
     * 判断是否挂载了sd卡
     *
     * @return true 有sd卡 false 没有sd卡
     */
    public static boolean hasSDCard() {
        String status = Environment.getExternalStorageState();
        // Only the fully mounted state counts, so storage mounted read-only returns false.
        return Environment.MEDIA_MOUNTED.equals(status);
    }

    /**
     * 获取sd卡路径
     *
     * @return sdcard路径
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 获取文件全路径
     * @param context
     * @param file 相对路径
     * @return
     */
    public static String getImagePath(Context context, String file) throws Exception {
        String path = "";
        if (hasSDCard()) {
            path = getSDCardPath();
            // For example, a root of "/storage/emulated/0" and a file of "a.jpg" become
            // "/storage/emulated/0/a.jpg".
            if (!path.endsWith(File.separator)) {
                path += File.separator;
            }
            path += file;
        } else
            throw new Exception("请先检查您的SDCard");
        return path;
    }

    /**
     * 创建文件
     * @param context
     * @param file 相对路径
     * @return
     */
    public static File createFile(Context context, String file) throws Exception {
        String path = "";
        File f = null;
        if (hasSDCard()) {
            path = getSDCardPath();
            if (!path.endsWith(File.separator)) {
                path += File.separator;
            }
            path += file;
            // The returned File names the path; no file is written here.
            f = new File(path);
            if (!f.exists() && f.isDirectory()) {
                f.mkdirs();
            }
        } else
            throw new Exception("请先检查您的SDCard");
        return f;
    }

    /**
     * 包装字符串
     * @param drawable
     * @return
     */
    public static String wrapDrawableString(int drawable) {
        return DRAWABLE + drawable;
    }

    /**
     * 包装字符串
     * @param asset
     * @return
     */
    public static String wrapAssetString(String asset) {
        return ASSETS + asset;
    }

    /**
     * 包装字符串
     * @param path
     * @return
     */
    public static String wrapFileString(String path) {
        File f = new File(path);
        Uri uri = Uri.fromFile(f);
        return uri.toString();
    }

    /**
     * 将日期字符串转换为毫秒数
     * @param date
     * @param exp
     * @return
     */
    public static Long dateToLong(String date, String exp) {
        // A new formatter is built on each call from the pattern exp, such as DATE_FORMAT, and
        // parses in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(exp);

        // Parse failures are swallowed, so 0 means either the epoch or text that did not match the
        // pattern.
        Long millisSecond = 0l;
        try {
            Date d = sdf.parse(date);
            millisSecond = d.getTime();
            return millisSecond;
        } catch (ParseException e) {
        }

        return millisSecond;
    }
}
