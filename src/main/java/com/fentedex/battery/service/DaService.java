package com.fentedex.battery.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.ResultReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a promoted app's logo ("url") into the cache folder "ad_cache" under the app's
 * package name ("pkg"), where BatteryNotifier2 looks for it, then reports 1 to the "callback"
 * receiver so the notification is drawn again with the logo.
 */
public class DaService extends IntentService {

    public DaService() {
        super("DaService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        ResultReceiver callback = intent.getParcelableExtra("callback");
        String url = intent.getStringExtra("url");
        String pkg = intent.getStringExtra("pkg");
        File dir = new File(getCacheDir().getPath() + File.separator + "ad_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Written under a temporary name first, so a half-written file is never taken as the logo.
        File temp = new File(dir, pkg + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            if (temp.renameTo(new File(dir, pkg)) && callback != null) {
                callback.send(1, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            temp.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
