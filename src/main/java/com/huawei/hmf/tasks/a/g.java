/*
 * Keeps weak references to tasks and cancels those still reachable when the host stops, so neither
 * Activities nor tasks are kept alive by it.
 */
package com.huawei.hmf.tasks.a;

import android.app.Activity;
import android.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import unnamed.id;

public final class g extends Fragment {
    private static final WeakHashMap<Activity, WeakReference<g>> b = new WeakHashMap();
    private final List<WeakReference<id<?>>> a = new ArrayList();

    // Cancels every still-referenced task once the host stops, then forgets them.
    @Override
    public final void onStop() {
        super.onStop();
        // Locking the list shuts out other code that synchronizes on it during the loop and clear.
        synchronized (this.a) {
            for (WeakReference weakReference : this.a) {
                // Null means the task was already collected, so it is skipped.
                id task = (id) weakReference.get();
                if (task != null) {
                    task.cancel();
                }
            }
            this.a.clear();
        }
    }
}
