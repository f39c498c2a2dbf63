/*
 * Drives an in-app update. The constructor fetches UpdateInfo on the calling thread, isUpdatable
 * decides whether to prompt and records the prompt in preferences, and update either opens the
 * returned URL or shows the provided dialog and starts downLoad. The download thread writes the
 * APK into the public Downloads folder and reports progress to the handler. It then dismisses the
 * dialog and opens the package installer only after hasMatchingSignature accepts the file.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

public final class UpdateManager {
    public interface DialogProvider {
        Dialog getDialog();
    }

    String savePath;
    Dialog dialog;
    /**
     * Nothing shown here resets it, so after one cancel any later downLoad on this instance stops
     * after its first block.
     */
    boolean cancelled = false;
    String fileName = "nextVersion.apk";
    boolean downloaded = false;
    Context context;
    int progress = 0;
    private SharedPreferences preferences;
    UpdateInfo updateInfo;
    Handler handler;
    private DialogProvider dialogProvider;

    /**
     * Blocks until AppInfo.getUpdateInfo returns, since it runs the update check before the
     * constructor ends.
     */
    public UpdateManager(Context context, SharedPreferences preferences, Handler handler, DialogProvider dialogProvider, Locale locale) {
        this.context = context;
        this.preferences = preferences;
        this.handler = handler;
        this.dialogProvider = dialogProvider;
        this.updateInfo = AppInfo.getUpdateInfo(context, locale);
    }
    /** Stops a running download after the block being read. */
    public final void cancelUpdate() {
        cancelled = true;
    }

    public final void downLoad(){
        new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    URL url = new URL(updateInfo.getUrl());
                    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                    connection.connect();
                    // -1 when the server sends no length.
                    int i = connection.getContentLength();
                    InputStream is = connection.getInputStream();
                    File dirs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    savePath = dirs.toString();
                    if (!dirs.exists()) {
                        // mkdir creates only the last directory level, not missing parents.
                        dirs.mkdir();
                    }
                    File file = new File(savePath, fileName);
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    int j = 0;
                    byte buf[] = new byte[1024];
                    // message 999 reports progress, 998 reports the finished download
                    do {
                        int read = is.read(buf);
                        j = j + read;
                        // Percentage of bytes read so far, for example 512000 of 1024000 gives 50;
                        // the handler reads it through getProgress.
                        progress = (int)(((float)j / (float)i) * 100);
                        handler.sendEmptyMessage(999);
                        // read returns -1 at end of stream, which is the only path that sets
                        // downloaded; a cancelled loop leaves a partial file that is never
                        // installed.
                        if (read <= 0) {
                            handler.sendEmptyMessage(998);
                            downloaded = true;
                            break;
                        }
                        fileOutputStream.write(buf, 0, read);
                    } while (!cancelled);
                    fileOutputStream.close();
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whether the download finished, failed or was cancelled.
                if(null != dialog){
                    dialog.dismiss();
                }
                if(downloaded){
                    File origin = new File(savePath,fileName);
                    // The install screen opens only for a file whose package name and signatures
                    // match this app. From Android 7 it reads the file through the FileProvider,
                    // as a file: URI may no longer leave the app.
                    if(origin.exists() && hasMatchingSignature(origin)){
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", origin)
                                : Uri.parse("file://" + origin.toString()),"application/vnd.android.package-archive");
                        // The installer needs this grant to read the FileProvider content URI.
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        UpdateManager.this.context.startActivity(i);
                    }
                }
            }
        }).start();
    }
    /**
     * Accepts only an archive that parses, declares this app's package name, and has a non-empty
     * signature set equal to the installed one. Comparison is by set, so order does not matter,
     * and any exception gives false.
     */
    private boolean hasMatchingSignature(File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] expected = installed.signatures;
            Signature[] actual = archive.signatures;
            if (expected == null || actual == null || expected.length == 0 || actual.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(expected)).equals(new HashSet<Signature>(Arrays.asList(actual)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Day key in the default time zone, used so a prompt is recorded at most once per calendar
     * day.
     */
    public final String getFormatDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    public final int getProgress() {
        return this.progress;
    }

    public final UpdateInfo getUpdateInfo() {
        return this.updateInfo;
    }

    public final boolean isShowUpdateInfo() {
        return this.updateInfo.isShowUpdateInfo();
    }

    public final boolean isShown() {
        // True when a prompt was already recorded under today's date.
        if (getFormatDate().equals(this.preferences.getString("last_show_date", ""))) {
            return true;
        }
        return getFormatDate().equals(this.preferences.getString("newest_version", ""));
    }

    /**
     * A prompt is shown when the server says updatable and either the update is forced or none was
     * recorded today. For example, updatable, not forced and already shown today gives false,
     * while forced is shown every time and re-stores today's date. Each putString is committed
     * separately.
     */
    public final boolean isUpdatable() {
        boolean isUpdatable = this.updateInfo.isUpdatable();
        boolean isShown = isUpdatable && (this.updateInfo.isForceUpdate() || !isShown());
        if (isShown) {
            this.preferences.edit().putString("last_show_date", getFormatDate()).commit();
            this.preferences.edit().putString("newest_version", String.valueOf(this.updateInfo.getNewestVersion())).commit();
        }
        return isShown;
    }

    /**
     * On the non-Play path a null dialog from the provider means no download is started.
     */
    public final void update() {
        if (this.updateInfo.isGooglePlay()) {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.updateInfo.getUrl())));
        } else {
            this.dialog = this.dialogProvider.getDialog();
            if (this.dialog != null) {
                this.dialog.show();
                downLoad();
            }
        }
    }
}
