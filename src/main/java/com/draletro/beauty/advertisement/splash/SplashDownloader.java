/*
 * Downloads a splash image synchronously with OkHttp to a local path. It writes to a ".tmp"
 * sibling and renames it on success, so the destination path exists only once the whole body has
 * been written. Returns true if the file is already there or if the download and rename succeed,
 * and false otherwise.
 */
package com.draletro.beauty.advertisement.splash;

import com.lemon.faceu.common.http.LoggingInterceptor;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SplashDownloader {
    boolean downloadFile(final String url, final String localUrl) {
        SplashLog.info("download url: " + url + " localPath : " + localUrl);
        File tmpFile = new File(localUrl + ".tmp");
        File destFile = new File(localUrl);
        // An existing file is taken as complete, because only a finished rename creates it.
        if (destFile.exists()) {
            SplashLog.info("destFile.exists(): " + destFile.exists());
            return true;
        }

        Request request;
        Response response;
        try {
            request = new Request.Builder()
                    .url(url)
                    .build();

            // A new client is built per call; OkHttp retries connection failures, and a 30 s
            // connect and 40 s read/write timeout bound each call.
            OkHttpClient okHttpClient = new OkHttpClient()
                    .newBuilder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(40, TimeUnit.SECONDS)
                    .writeTimeout(40, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .addInterceptor(new LoggingInterceptor())
                    .build();
            response = okHttpClient.newCall(request).execute();
        } catch (Exception e) {
            SplashLog.error("Exception on downloadFile, " + e.getMessage());
            return false;
        }

        // Non-2xx responses are closed and treated as failure without writing anything.
        if (response == null || !response.isSuccessful()) {
            StringUtils.closeQuietly(response);
            SplashLog.error("downloadFile response failed");
            return false;
        }
        // 先写入临时文件，成功后再重命名为目标文件
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            fos = new FileOutputStream(tmpFile);
            byte[] buf = new byte[2 * 1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }

            fos.flush();
            fos.close();
            is.close();

            // If the rename fails, the temp file is removed so no partial file is left behind.
            if (!tmpFile.renameTo(destFile)) {
                SplashLog.error("renameTo failed destFile : " + destFile.getName());

                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                return false;
            }

            return true;
        } catch (Exception e) {
            // Closes both streams and drops the partial temp file on any read or write error.
            StringUtils.closeQuietly(fos);
            StringUtils.closeQuietly(is);
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            SplashLog.error("error at downloadFile :" + e.getMessage());

            return false;
        }
    }
}
