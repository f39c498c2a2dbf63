/*
 * Fetches skin text from the server with LockerServerApi.getSkin on a background thread and hands
 * it to the callback on the main thread; with no network it fails at once with code 999 and "no
 * connection".
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.concurrent.Executors;

public final class SkinDownloader {

    Context context = null;

    public SkinDownloader(Context context) {
        this.context = context;
    }

    public final void getSkinFromServer(final ResponseCallback<String> callback) {
        if (!AppInfo.isNetworkConnected(context)) {
            callback.onFailure(999, "no connection");
            return;
        }

        new AsyncTask<Void, Void, ApiResult<String>>() {
            @Override
            protected final ApiResult<String> doInBackground(Void... params) {
                return LockerServerApi.getSkin(context);
            }

            @Override
            protected final void onPostExecute(ApiResult<String> sr) {
                // A null or empty data field counts as failure and passes on the result's own code
                // and message.
                if (!TextUtils.isEmpty(sr.data)) {
                    callback.onSuccess(sr.data);
                } else {
                    callback.onFailure(sr.code, sr.msg);
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }
}
