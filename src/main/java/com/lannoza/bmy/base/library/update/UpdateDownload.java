/*
 * Downloads a file from a URL to a local path in the background while showing progress in one
 * status-bar notification, then turns that notification into an install prompt. onPreExecute posts
 * notification id 1 with an empty progress bar. doInBackground streams the body to disk and
 * publishes progress. onPostExecute replaces the same notification with either an APK install
 * intent or a failure message. The builder, manager and path fields carry state from one callback
 * to the next.
 */
package com.lannoza.bmy.base.library.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.lannoza.bmy.base.library.R;
import com.lannoza.bmy.base.library.utils.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载
 *
 */
public class UpdateDownload extends AsyncTask<String, Integer, Boolean> {

    private NotificationCompat.Builder builder;
    private NotificationManager manager = null;
    private Context context;
    /**
     * Activity opened when the user taps the notification while the download runs.
     */
    private Class clazz;
    private String path;

    public UpdateDownload(Context context, Class clazz) {
        this.context = context;
        this.clazz = clazz;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // params[0] is the local destination file and params[1] the download URL.
        path = params[0];//下载路径
        String url = params[1];//服务器路径
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        try {
            HttpResponse resp = client.execute(get);
            if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = resp.getEntity();
                if (entity == null) {
                    return null;
                }
                long total_length = entity.getContentLength();
                InputStream is = entity.getContent();
                File f = new File(path);

                if (f.exists()) {
                    f.delete();
                }
                FileOutputStream bous = new FileOutputStream(f);
                byte[] buf = new byte[1024];
                int len = 0;
                int current_len = 0;
                while ((len = is.read(buf)) != -1) {
                    current_len += len;
                    bous.write(buf, 0, len);
                    // Percent of total bytes received so far, truncated: 1024 of 2048 bytes gives
                    // 50.
                    int progress = (int) ((current_len / (float) total_length) * 100);
                    // Only multiples of ten are published, so the notification changes in 10%
                    // steps; the same value can be sent for several consecutive reads.
                    if (progress % 10 == 0) {
                        publishProgress(progress);
                    }
                }
                is.close();
                bous.close();
                return true;
            }
        } catch (Exception e) {
            LogHelper.log(LogHelper.INFO, e);
        }
        // Reached on a non-200 status or any exception, and onPostExecute reports this as a
        // failure.
        return false;
    }

    //准备下载
    @Override
    protected void onPreExecute() {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.bmy_ic_empty);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.bmy_ic_empty));
        builder.setContentTitle("比目鱼更新");
        Intent it = new Intent(context, clazz);
        PendingIntent pi = PendingIntent.getActivity(context,
                0, it, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);
        builder.setProgress(100, 0, false);
        // Every notify here uses id 1, so each later update replaces this notification instead of
        // adding another.
        manager.notify(1, builder.build());
    }

    //更新下载进度
    @Override
    protected void onProgressUpdate(Integer... values) {
        builder.setContentText("下载进度：" + values[0] + "%");
        builder.setProgress(100, values[0], false);
        Notification no = builder.build();
        // Keeps the notification from being swiped away while the download runs.
        no.flags = Notification.FLAG_NO_CLEAR;
        manager.notify(1, no);
    }

    //下载完成
    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            builder.setProgress(100, 100, false);
            builder.setContentText("下载完成");
            // path was set in doInBackground, which always runs before this callback.
            Uri uri = Uri.fromFile(new File(path));
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            PendingIntent pi = PendingIntent.getActivity(context, 0, install,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pi);
            Notification no = builder.build();
            // Tapping opens the package installer and dismisses the notification, and the default
            // sound plays when it is posted.
            no.flags = Notification.FLAG_AUTO_CANCEL;
            no.defaults = Notification.DEFAULT_SOUND;
            manager.notify(1, no);
        } else {
            // Switches the bar to indeterminate mode with the failure text. This notification is
            // built without FLAG_NO_CLEAR, so it can be dismissed, and its content intent still
            // opens clazz.
            builder.setProgress(0, 0, true);
            builder.setContentText("下载失败..");
            manager.notify(1, builder.build());
        }
    }

}
