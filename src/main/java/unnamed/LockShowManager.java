/*
 * Both methods fetch through LockerServerApi.requestLockList and count a code of 0 with a
 * non-empty body as success. getLockShowList blocks and records the list with its market version
 * in the preferences it is given; getAllLockShowList runs the same request on a new thread and
 * delivers the outcome on the main looper.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Fetches the charge-show (charging animation) list from the portal when the server's market
 * version is newer than the one cached.
 */
public final class LockShowManager {

    /** Which process's stat preferences hold the cached list: the UI's or the ":base" one's. */
    public enum StatSource {
        LOCAL, REMOTE
    }

    private final Context context;

    public LockShowManager(Context context) {
        this.context = context;
    }

    /**
     * Blocking; callers run it off the main thread. LockerServerApi caches the list in the local
     * stat preferences; it is also written to the given preferences (the remote ones in ":base")
     * with the market version it belongs to, so that version is not fetched again.
     */
    public final void getLockShowList(int marketVersion, SharedPreferences preferences) {
        ApiResult<String> result = LockerServerApi.requestLockList(context);
        // On failure nothing is written, so the stored version stays old and the next call fetches
        // again.
        if (result.code == 0 && !TextUtils.isEmpty(result.data)) {
            // commit writes synchronously, which this blocking method can afford.
            preferences.edit().putString("lock_show_list_cache_version_1", result.data)
                    .putInt("local_lock_show_market_version", marketVersion).commit();
        }
    }

    /**
     * Fetches the list off the main thread and answers on it: the list's JSON (cached as
     * requestLockList does), or the failure code.
     */
    public final void getAllLockShowList(final ResponseCallback<String> callback) {
        // Created on the calling thread but bound to the main looper, so the callback runs on the
        // main thread whichever thread calls this.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ApiResult<String> result = LockerServerApi.requestLockList(context);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.code == 0 && !TextUtils.isEmpty(result.data)) {
                            callback.onSuccess(result.data);
                        } else {
                            // A code of 0 with an empty body also ends here, so onFailure can
                            // receive code 0.
                            callback.onFailure(result.code, result.msg);
                        }
                    }
                });
            }
        }).start();
    }
}
