/*
 * Image downloader for Universal Image Loader that overrides only the network path, so network
 * images are fetched with the HttpClient supplied at construction while other URI schemes keep
 * BaseImageDownloader's handling.
 */
package com.lannoza.bmy.base.library.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * UniversalImageLoader 的图片下载器，网络图片通过指定的 HttpClient 获取
 */
public class HttpClientImageDownloader extends BaseImageDownloader {
    private HttpClient httpClient;

    public HttpClientImageDownloader(Context context, HttpClient httpClient) {
        super(context);
        this.httpClient = httpClient;
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        // Issues a plain GET and returns the response entity's stream, which the image loader then
        // reads and closes.
        HttpGet httpRequest = new HttpGet(imageUri);
        HttpResponse response = httpClient.execute(httpRequest);
        return response.getEntity().getContent();
    }
}
