/*
 * Acts as one bus subscriber shared by LocalService: initInstance builds it once, loading the
 * cache rules and registering with EventBus, and unregister drops both the instance and the
 * subscription. A scan runs in a JunkScanner that calls back the dispatch methods, which record
 * the three sizes and repost them, and then finishScan, which writes junkGroups out and posts the
 * totals. Cleaning reads JSON back through JunkFileStore and removes every path an item lists,
 * going into folders. The size fields are reset under this object's lock whenever a new scan
 * starts.
 */
package unnamed;

import com.fentedex.battery.bean.JunkSizeBean;
import com.fentedex.battery.service.LocalService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Runs the junk scan for the screens (in LocalService): on StartScanEvent it starts a JunkScanner
 * with the rules of the asset database, passes its progress on as bus events, stores the result in
 * the scan file and reports the sizes; on CleanJunkEvent / CleanJunksEvent it deletes the files of
 * the items the screen wrote to the clean files.
 */
public final class JunkManager {

    /**
     * The one instance; null until initInstance and again after unregister, with both guarded by
     * the class lock.
     */
    private static JunkManager instance;

    private final LocalService service;
    /**
     * Public and loaded once in the constructor, before the instance subscribes to any event.
     */
    public final CacheRuleManager junkRules = new CacheRuleManager();
    /**
     * Set from outside this class; finishScan treats null as no groups and writes an empty JSON
     * array.
     */
    public ArrayList<JunkSectionItemNode> junkGroups;
    private JunkScanner scanner;
    /**
     * Last sizes the scanner reported; zeroed when a scan starts and added up by finishScan.
     */
    private long cacheSize;
    private long adCacheSize;
    private long residualSize;

    private JunkManager(LocalService service) {
        this.service = service;
        // Rules are loaded before registering, so no scan event can arrive ahead of them.
        junkRules.loadrulstring(service);
        EventBus.getDefault().register(this);
    }

    /**
     * Synchronized on the class, the same lock unregister takes, so an init and an unregister
     * cannot interleave around the null check.
     */
    public static synchronized JunkManager initInstance(LocalService service) {
        if (instance == null) {
            instance = new JunkManager(service);
        }
        return instance;
    }

    /**
     * Clears the instance first so a later initInstance builds a new one; the isRegistered check
     * lets a second call pass without error.
     */
    public final void unregister() {
        synchronized (JunkManager.class) {
            instance = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus runs onEventAsync off the posting thread; the lock keeps two overlapping
     * StartScanEvents from both releasing the same scanner or leaving two running.
     */
    public final void onEventAsync(StartScanEvent event) {
        synchronized (this) {
            if (scanner != null) {
                // A scan still in progress is released before its sizes are zeroed and a new
                // scanner takes its place.
                scanner.release();
            }
            cacheSize = 0;
            adCacheSize = 0;
            residualSize = 0;
            scanner = new JunkScanner(service, this);
            scanner.start();
        }
    }

    public final void dispatchJunkScanPath(String path) {
        StatusEvent event = new StatusEvent();
        event.text = path;
        EventBus.getDefault().post(event);
    }

    public final void dispatchCacheSize(long size) {
        // Kept for finishScan as well as posted; each call replaces the previous value rather than
        // adding to it.
        cacheSize = size;
        CacheSizeEvent event = new CacheSizeEvent();
        event.size = size;
        EventBus.getDefault().post(event);
    }

    public final void dispatchADCacheSize(long size) {
        adCacheSize = size;
        ADCacheSizeEvent event = new ADCacheSizeEvent();
        event.size = size;
        EventBus.getDefault().post(event);
    }

    public final void dispatchResidualSize(long size) {
        residualSize = size;
        ResidualSizeEvent event = new ResidualSizeEvent();
        event.size = size;
        EventBus.getDefault().post(event);
    }

    public final void setFinishCache() {
        EventBus.getDefault().post(new FinishCacheEvent());
    }

    public final void setFinishAdCache() {
        EventBus.getDefault().post(new FinishAdCacheEvent());
    }

    public final void setFinishResidual() {
        EventBus.getDefault().post(new FinishResidualEvent());
    }

    /** Stores the groups in the scan file, then reports the sizes found. */
    public final void finishScan() {
        JSONArray groups = new JSONArray();
        if (junkGroups != null) {
            for (JunkSectionItemNode group : junkGroups) {
                groups.put(group.toJson());
            }
        }
        // The scan file is written before the result event goes out, so a screen reacting to the
        // event finds the groups already stored.
        JunkFileStore.writeScanJunkFile(service, groups.toString());
        JunkSizeBean bean = new JunkSizeBean();
        bean.cacheSize = cacheSize;
        bean.adSize = adCacheSize;
        bean.residualSize = residualSize;
        // The total is the sum of the three: sizes 10, 2 and 3 give 15 for both junkSize and size.
        bean.junkSize = cacheSize + adCacheSize + residualSize;
        bean.size = bean.junkSize;
        JunkScanResultEvent event = new JunkScanResultEvent();
        event.info = bean;
        EventBus.getDefault().post(event);
    }

    /** One item from the single-clean file; with a sub item, only that child's folders. */
    public final void onEventAsync(CleanJunkEvent event) {
        String json = JunkFileStore.readSingleCleanJunkFile(service);
        // An empty single-clean file means there is nothing to clean.
        if (json.length() == 0) {
            return;
        }
        JunkItemNode item = new JunkItemNode(json);
        // A sub of -1 deletes the whole item; any other sub, when expandable content exists,
        // deletes the paths of every CacheInfo in it but not the item's own content; with no
        // expandable content the whole item goes.
        if (event.sub != -1 && item.getExpandableContent() != null) {
            for (CacheInfo info : item.getExpandableContent()) {
                deleteCacheInfo(info);
            }
        } else {
            deleteItem(item);
        }
    }

    /** Every checked item of every group in the clean file. */
    public final void onEventAsync(CleanJunksEvent event) {
        // A read or parse failure stops the clean at that point; items already deleted stay
        // deleted.
        try {
            JSONArray groups = new JSONArray(JunkFileStore.readCleanJunkFile(service));
            for (int i = 0; i < groups.length(); i++) {
                // Each group is stored as a string inside the array and parsed again here; a group
                // without an "items" array is skipped.
                JSONObject group = new JSONObject(groups.getString(i));
                JSONArray items = group.optJSONArray("items");
                if (items == null) {
                    continue;
                }
                for (int j = 0; j < items.length(); j++) {
                    JunkItemNode item = new JunkItemNode(items.getString(j));
                    // Only items with checkType above 0 are removed; 0 or less leaves the item
                    // alone.
                    if (item.checkType > 0) {
                        deleteItem(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the content's own path and its five path lists into one list, skipping null lists,
     * deletes each, then deletes the expandable children.
     */
    private static void deleteItem(JunkItemNode item) {
        JunkListModel content = item.getContent();
        if (content != null) {
            List<String> paths = new ArrayList<String>();
            if (content.path != null) {
                paths.add(content.path);
            }
            addAll(paths, content.emptyFolderSet);
            addAll(paths, content.logFileSet);
            addAll(paths, content.tempFileSet);
            addAll(paths, content.otherCacheFolderSet);
            addAll(paths, content.residualPathList);
            for (String path : paths) {
                delete(new File(path));
            }
        }
        if (item.getExpandableContent() != null) {
            for (CacheInfo info : item.getExpandableContent()) {
                deleteCacheInfo(info);
            }
        }
    }

    private static void deleteCacheInfo(CacheInfo info) {
        if (info.path != null) {
            delete(new File(info.path));
        }
        if (info.pathList != null) {
            for (String path : info.pathList) {
                delete(new File(path));
            }
        }
    }

    private static void addAll(List<String> paths, List<String> more) {
        if (more != null) {
            paths.addAll(more);
        }
    }

    /**
     * Depth-first: children go before their folder, because File.delete removes only empty
     * directories. A plain file or a missing path lists as null and is simply deleted or ignored,
     * and no failure is reported.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
