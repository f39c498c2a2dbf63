/*
 * Scans device storage for removable junk on four worker threads and delivers each finding to a
 * main-looper handler, which files it into three result groups. The constructor loads the
 * installed-package map, the search roots and copies of the cache, residual and custom-folder
 * rules. start() then launches one thread each for rule-based app caches, custom and hard-coded
 * residual folders, residual rules, and common Android/data caches together with empty folders,
 * logs and temp files. Workers never touch the groups directly: they build JunkListModel items and
 * send them as messages whose what code picks the group, while the handler keeps the running size
 * totals. Each thread ends by sending its own completion code, and the scan finishes only after
 * all four codes have arrived.
 */
package unnamed;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fentedex.battery.R;
import com.fentedex.battery.service.LocalService;
import com.fentedex.battery.util.AssistantUtil;

import unnamed.CacheRuleManager.CacheItem;
import unnamed.CacheRuleManager.CustomFolder;
import unnamed.CacheRuleManager.ResidualItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance runs one scan. The four worker threads are fields created with the object, and a
 * Java Thread can be started only once, so calling start() a second time on the same instance
 * throws IllegalThreadStateException. A fresh scan therefore needs a new JunkScanner.
 */
public final class JunkScanner {

    /**
     * Sequence number assigned by the constructor. The handler drops every message once a newer
     * scanner has been built, because this value then no longer equals instanceCount.
     */
    private int instanceId = 0;
    /**
     * Static count of scanners constructed in this process; only the constructor increments it,
     * and the newest instance holds the value that the handler compares against.
     */
    private static int instanceCount;

    /**
     * Three result sections built by the constructor. Index 0 holds app caches (message 1), index
     * 1 the items sent with message 4, and index 2 residual items (message 3). Only the handler on
     * the main looper adds to them; release() sets the field to null, after which the handler's
     * null checks stop further adds.
     */
    private ArrayList<JunkSectionItemNode> junkGroups = null;
    /**
     * Start of scanForEmptyFolder in wall-clock milliseconds; the recursive walk stops once 30
     * seconds have passed since this moment.
     */
    long scanStartTime = 0;

    /**
     * Installed packages keyed by package name, loaded once in the constructor. Every
     * installed-or-not decision in the scan reads this snapshot, so apps installed or removed
     * during a scan are not seen.
     */
    Map<String, String> installedApps;
    /**
     * Cache rules keyed by package name, copied from listener.junkRules into a new HashMap, so
     * release() clears only this copy.
     */
    Map<String, List<CacheItem>> cacheRules = null;
    /**
     * Residual rules keyed by a relative path that may hold the >>> or <<< markers handled by
     * residualThread; also a private copy that release() clears.
     */
    Map<String, List<ResidualItem>> residualRules = null;
    /**
     * Custom folder rules keyed by a path appended to each search root. A rule marked hidden
     * collects only files ending in db plus empty directories.
     */
    Map<String, CustomFolder> customFolders;

    /**
     * Scratch set filled by collectAllFiles or collectDbFiles and then handed to postCustomFolder.
     * Two worker threads reuse this one field, so every reset, fill and post happens inside
     * synchronized(this).
     */
    Set<String> collectedPaths;
    /**
     * Result sets of the empty-folder walk. commonCacheThread creates them just before
     * scanForEmptyFolder, which clears and fills them and then posts each non-empty set as one
     * item.
     */
    Set<String> emptyFolders;
    Set<String> emptyLogFiles;
    Set<String> emptyTempFiles;
    /**
     * Storage roots from JunkFileStore. Every relative rule path is appended to each of them, so
     * one rule is checked once per root and may produce one item per root.
     */
    List<String> searchPaths;

    /**
     * Supplies resources, strings, the package name and the main looper for the handler.
     */
    LocalService service = null;
    /**
     * Receives each visited path as progress, the running totals, per-part finish callbacks and
     * the final group list.
     */
    JunkManager listener = null;

    /**
     * Running totals kept by the handler on the main thread and zeroed by start(): cacheSize
     * counts message 1, residualSize message 3 and adCacheSize message 4, each only for items the
     * target group accepted.
     */
    long cacheSize = 0;
    long residualSize = 0;
    long otherSize = 0;
    long adCacheSize = 0;

    /**
     * Completion flags, one per worker thread, set by the handler on codes 21 to 24. When the
     * fourth flag is set, the handler hands a copy of the groups to the listener and calls
     * finishScan.
     */
    boolean cacheJunkFinished = false;
    boolean customFolderFinished = false;
    boolean adCacheFinished = false;
    boolean residualFinished = false;

    private String language = Locale.getDefault().getLanguage();
    /**
     * Created last in the constructor. The worker threads use it only after start(), so it is
     * always in place by the time any message is sent.
     */
    private ScanHandler handler = null;

    /**
     * A regular file counts its length in bytes. Anything else, including a directory or a path
     * that does not exist, is measured by AssistantUtil.mgetpathsize on its path string. A null
     * file gives 0, so callers may pass an unchecked reference.
     */
    private static long sizeOf(File file) {
        if (file == null) {
            return 0L;
        }
        if (file.isFile()) {
            return file.length();
        } else {
            return AssistantUtil.getInstance().mgetpathsize(file.getPath());
        }
    }

    /**
     * Wraps a residual finding in a JunkListModel built with 3 as its first argument and
     * displayMode 2, and queues it as message 3, which the handler files into group 2 and adds to
     * residualSize. The item carries the size the caller passed rather than a fresh measurement,
     * so callers size the file first with sizeOf.
     */
    private void postResidualItem(File file, String appName, String pkgName, long size) {
        JunkListModel junkItem = new JunkListModel(3,
                size, appName, 2, true, pkgName, pkgName, file.getPath());
        junkItem.displayMode = 2;
        Message msg = new Message();
        msg.what = 3;
        msg.obj = junkItem;
        handler.sendMessage(msg);
    }

    /**
     * Queues a cache item as message 1 for group 0. An empty label falls back to the app name
     * looked up from the package, and then to "Application". The clean flag sets both the
     * cleanable argument and a status of 2, or 1 when false.
     */
    private void postCacheItem(File appCacheDir, String appLabel, String pkg, String customPath, boolean clean) {
        int junkStyle = 1;
        if (TextUtils.isEmpty(appLabel)) {
            appLabel = BatteryUtils.getNameByPackage(service, pkg);
            if (TextUtils.isEmpty(appLabel)) {
                appLabel = "Application";
            }
        }
        // The title is the junk_suffix format filled with the label after BatteryUtils.filter,
        // with every whitespace character removed; for example, a label "My App" appears as
        // "MyApp" in the title.
        String title = String.format(service.getResources().getString(R.string.junk_suffix), BatteryUtils.filter(appLabel).replaceAll("\\s*", ""));
        JunkListModel junkItem = new JunkListModel(junkStyle, 0, pkg, clean ? 2 : 1, clean, customPath, title, appCacheDir.getAbsolutePath());
        junkItem.systemType = 0;
        // The size is measured here, so callers need not supply one.
        junkItem.size = JunkScanner.sizeOf(appCacheDir);
        // A directory is posted whenever it lists at least one entry, even if its measured size is
        // zero; a plain file, or a path that does not exist, is posted only when its size is above
        // zero. An OutOfMemoryError while listing a huge directory drops the item silently.
        if(appCacheDir.isDirectory()){
        	try {
				File[] files = appCacheDir.listFiles();
				if(files != null && files.length > 0){
					Message msg = new Message();
					msg.what = 1;
					msg.obj = junkItem;
					handler.sendMessage(msg);
				}
			} catch (OutOfMemoryError e) {
			}
        }else{
        	if (junkItem.size > 0) {
        		Message msg = new Message();
        		msg.what = 1;
        		msg.obj = junkItem;
        		handler.sendMessage(msg);
        	}
        }
    }
 
    /**
     * Reports every empty folder as one aggregate item on message 4, destined for group 1,
     * carrying the full path list. Its size is the sum of sizeOf for each path that still exists,
     * and each path is also reported to the listener as scan progress.
     */
    private void postEmptyFolders(Set<String> emptyFolders) {
        boolean cleanable;
        int status = 2;
        cleanable = true;
        JunkListModel junkItem = new JunkListModel(2, 0, null,
                status, cleanable, null, null, null);
        junkItem.systemType = 2;
        junkItem.emptyFolderSet = new ArrayList<String>(emptyFolders);
        junkItem.appName = service.getResources().getString(R.string.empty_folder);
        long size = 0L;
        for (String path : emptyFolders) {
            File file = new File(path);
            listener.dispatchJunkScanPath(file.getPath());
            if (file.exists()) {
                size += JunkScanner.sizeOf(file);
            }
        }
        junkItem.size = size;
        junkItem.displayMode = 2;
        Message msg = new Message();
        msg.what = 4;
        msg.obj = junkItem;
        handler.sendMessage(msg);
    }

    /**
     * Posts one aggregate item for a custom or hashed-name folder on message 4, carrying every
     * collected path. The size is measured on the folder itself, not summed from the set, and the
     * status argument is 2 for an enabled rule and 1 otherwise.
     */
    private void postCustomFolder(Set<String> folderPaths, File appCacheDir, CustomFolder customFolder) {
        JunkListModel junkItem = new JunkListModel(2, 0, null,
                customFolder.enabled ? 2 : 1, true, null, customFolder.path, appCacheDir.getAbsolutePath());
        junkItem.systemType = 4;
        // ArrayList's copy constructor takes a snapshot of the set, so the caller may reset
        // collectedPaths right after this call returns.
        junkItem.otherCacheFolderSet = new ArrayList<String>(folderPaths);
        junkItem.size = JunkScanner.sizeOf(appCacheDir);
        junkItem.displayMode = 2;
        Message msg = new Message();
        msg.what = 4;
        msg.obj = junkItem;
        handler.sendMessage(msg);
    }

    /**
     * Returns true when some residual-rule key that JunkFileStore.isChildDir relates to path has
     * an item naming an installed package, either as a single name or as several joined by +. The
     * residual thread uses it to hold back a finding that another rule ties to an app that is
     * still present. Any exception, such as a null item list, ends the search with false.
     */
    private boolean hasResidualRule(String path) {
        try {
            for (String key : residualRules.keySet()) {
	        	if(JunkFileStore.isChildDir(path, key)){
	                List<ResidualItem> residualSet = residualRules.get(key);
	                for (ResidualItem residualItem : residualSet) {
	                    if (isAnyPackageInstalled(residualItem.path)) {
	                    	return true;
	                    }
	                }
	        	}
	        }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Worker that first runs scanCustomFolders, then checks a fixed table of vendor directories
     * for leftovers of uninstalled apps, then the DCIM thumbnails folder, and finally sends code
     * 22. Each stage has its own catch, so a failure in one stage does not stop the next, and code
     * 22 is always sent.
     */
    private Thread customFolderThread = new Thread(new Runnable() {
        @SuppressWarnings("unchecked")
		@Override
        public void run() {
        	try {
        		scanCustomFolders();
        	} catch (Exception e) {
			}
            try {
                try {
                    // Maps a directory relative to each search root (every key starts with a
                    // slash, so it is appended directly) to a map of package-name pattern to
                    // display label. A HashMap keeps one value per key, so a second put for the
                    // same directory replaces the earlier map.
                    Map<String, Map<String, String>> ruleMap = new HashMap<String, Map<String, String>>();
                    Map<String, String> pkgMap = new HashMap<String, String>();
                    // Offline Dictionary
                    pkgMap.put("com.greenleaf.android.*", service.getResources().getString(R.string.greenlife_apps));
                    ruleMap.put("/offlineDict", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    // Flashcards
                    pkgMap.put("com.greenleaf.android.*", service.getResources().getString(R.string.greenlife_apps));
                    ruleMap.put("/flashcards", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    // Dena
                    pkgMap.put("jp.mbga.*", service.getResources().getString(R.string.dena_co_ltd));
                    ruleMap.put("/.dena/mobage", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    // herocraft
                    pkgMap.put("com.herocraft.*", service.getResources().getString(R.string.hero_craft));
                    ruleMap.put("/herocraft", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    // playscape
                    pkgMap.put("mominis.Generic_Android.*", service.getResources().getString(R.string.play_scape));
                    ruleMap.put("/.mominis_playscape", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    // securax
                    pkgMap.put("com.zoiper.android.*", service.getResources().getString(R.string.securax_ltd));
                    ruleMap.put("/zoiper", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    // acer
                    pkgMap.put("com.acer.*", service.getResources().getString(R.string.acer_inc));
                    ruleMap.put("/AOP/acer", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    // cloudplay
                    pkgMap.put("com.xunlei.*", service.getResources().getString(R.string.xun_lei));
                    ruleMap.put("/CLOUDPLAY", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    // thunder_backup
                    pkgMap.put("com.xunlei.*", service.getResources().getString(R.string.xun_lei));
                    ruleMap.put("/.thunder_backup", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    // netease
                    pkgMap.put("com.netease.*", service.getResources().getString(R.string.netease_game));
                    ruleMap.put("/netease/mpay/preference", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    // 51PK
                    pkgMap.put("com.pk51.snk.*", service.getResources().getString(R.string.kof97));
                    ruleMap.put("/51PK", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    // fishingjoy3
                    pkgMap.put("org.cocos2d.*", service.getResources().getString(R.string.fishingjoy3));
                    ruleMap.put("/Android/data/com.cocospay", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    // ubisoft
                    pkgMap.put("com.ubisoft.*", service.getResources().getString(R.string.ubisoft_entertainment));
                    ruleMap.put("/ubisoft", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    // cyou
                    pkgMap.put("com.KodGames.QinMoon.*", service.getResources().getString(R.string.cyou));
                    ruleMap.put("/QinMoonMBI", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    // superdream_info_company
                    pkgMap.put("com.dreambrother.*", service.getResources().getString(R.string.superdream_info_company));
                    ruleMap.put("/com.dreambrother", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    // kongregate
                    pkgMap.put("com.kongregate.mobile.*", service.getResources().getString(R.string.kongregate));
                    ruleMap.put("/.kongregate", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    // pocketgems
                    pkgMap.put("com.pocketgems.android.secretpassages.*", service.getResources().getString(R.string.pocketgems));
                    ruleMap.put("/pocketgems", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    // scoompa
                    pkgMap.put("com.scoompa.*", service.getResources().getString(R.string.scoompa));
                    ruleMap.put("/scoompa_backup_id", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    // netease
                    pkgMap.put("com.netease.*", service.getResources().getString(R.string.netease_game));
                    ruleMap.put("/netease/mcount/logs", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    // runtastic
                    pkgMap.put("com.runtastic.android.*", service.getResources().getString(R.string.runtastic));
                    ruleMap.put("/runtastic", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    //flashscore
                    pkgMap.put("eu.livesport.*", service.getResources().getString(R.string.mismarcadores));
                    ruleMap.put("/flashscore", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    //bianfeng
                    pkgMap.put("com.bf.*", service.getResources().getString(R.string.bf_game));
                    ruleMap.put("/bianfeng", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    //colopl
                    pkgMap.put("jp.colopl.*", service.getResources().getString(R.string.colopl));
                    ruleMap.put("/Colopl", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    //SunnyKitty
                    pkgMap.put("com.YouXin.Sunny*", service.getResources().getString(R.string.hi_kitties));
                    ruleMap.put("/Sunnykitty", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    //SunnyPuppies
                    pkgMap.put("com.YouXin.Sunny*", service.getResources().getString(R.string.hi_dogs));
                    ruleMap.put("/SunnyPuppies", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    //mojang
                    pkgMap.put("com.mojang.*", service.getResources().getString(R.string.mojang_ab));
                    pkgMap.put("D623com.mojang.minecraftpe", service.getResources().getString(R.string.mojang_ab));
                    ruleMap.put("/games/com.mojang", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    // palmple
                    pkgMap.put("com.palmple.*", service.getResources().getString(R.string.smilegate_megaport));
                    pkgMap.put("com.stove.gsptt.googlelive", service.getResources().getString(R.string.smilegate_megaport));
                    ruleMap.put("/.Palmple", pkgMap);
                    Map<String, String> palmpleMap = pkgMap;
                    pkgMap = new HashMap<String, String>();
                    // ZeptoLab
                    pkgMap.put("com.zeptolab.*", service.getResources().getString(R.string.zeptolab));
                    pkgMap.put("com.tencent.tmgp.CTRO", service.getResources().getString(R.string.zeptolab));
                    pkgMap.put("com.yodo1.ctrexperiments.YODO1_01", service.getResources().getString(R.string.zeptolab));
                    pkgMap.put("com.yodo1.ctr_original.QIHU360_01", service.getResources().getString(R.string.zeptolab));
                    ruleMap.put("/ZeptoLab/Cut the Rope", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    // SnailGame
                    pkgMap.put("com.snailgame.*", service.getResources().getString(R.string.tjxm_game));
                    pkgMap.put("com.tencent.tmgp.tjxm", service.getResources().getString(R.string.tjxm_game));
                    pkgMap.put("com.snailgameusa.tp", service.getResources().getString(R.string.tjxm_game));
                    pkgMap.put("com.kimi.linetw.tjxm", service.getResources().getString(R.string.tjxm_game));
                    pkgMap.put("com.kimi.ggplay.tjxmtw", service.getResources().getString(R.string.tjxm_game));
                    ruleMap.put("/SnailGame", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    // CatStudio
                    pkgMap.put("com.catstudio.*", service.getResources().getString(R.string.cat_studio_hk_game));
                    pkgMap.put("com.dreamstudio.epicdefense0", service.getResources().getString(R.string.cat_studio_hk_game));
                    ruleMap.put("/catstudio", pkgMap);
                 // mantano-sas
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.mantano.reader.*", service.getResources().getString(R.string.mantano_sas));
                    pkgMap.put("com.digibooks4all.tradebit2", service.getResources().getString(R.string.mantano_sas));
                    pkgMap.put("com.android.aldiko", service.getResources().getString(R.string.mantano_sas));
                    pkgMap.put("com.txtr.android.lenovo", service.getResources().getString(R.string.mantano_sas));
                    pkgMap.put("com.aldiko.android", service.getResources().getString(R.string.mantano_sas));
                    pkgMap.put("com.txtr.android", service.getResources().getString(R.string.mantano_sas));
                    ruleMap.put("/.adobe-digital-editions", pkgMap);
                    // CatStudio/Cat Studio
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.catstudio.*", service.getResources().getString(R.string.cat_studio_hk_game));
                    pkgMap.put("com.dreamstudio.epicdefense", service.getResources().getString(R.string.mantano_sas));
                    pkgMap.put("com.dreamstudio.epicdefense2", service.getResources().getString(R.string.mantano_sas));
                    pkgMap.put("com.dreamstudio.bubblebear", service.getResources().getString(R.string.mantano_sas));
                    pkgMap.put("com.dreamstudio.ageofwar", service.getResources().getString(R.string.mantano_sas));
                    pkgMap.put("com.dreamstudio.magicdefender1", service.getResources().getString(R.string.mantano_sas));
                    pkgMap.put("com.dreamstudio.epicdefense0", service.getResources().getString(R.string.mantano_sas));
                    ruleMap.put("/Android/data/com.catstudio.promo", pkgMap);
                    // Jd rules are built, but "/.Palmple" keeps the palmple rules
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.jingdong.*", service.getResources().getString(R.string.smilegate_megaport));
                    pkgMap.put("com.jd.*", service.getResources().getString(R.string.smilegate_megaport));
                    ruleMap.put("/.Palmple", palmpleMap);
                    pkgMap = new HashMap<String, String>();
                    // zdworks
                    pkgMap.put("com.zdworks.*", service.getResources().getString(R.string.residual_zdworks));
                    ruleMap.put("/.zdworks", pkgMap);
                    // zdworks
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.zdworks.*", service.getResources().getString(R.string.residual_zdworks));
                    ruleMap.put("/.zdclock", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    // city maps togo
                    pkgMap.put("com.ulmon.android.*", service.getResources().getString(R.string.city_maps_togo));
                    ruleMap.put("/Android/data/com.ulmon.android", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    // camel_games
                    pkgMap.put("com.camelgames.*", service.getResources().getString(R.string.camel_games));
                    ruleMap.put("/.camelgames", pkgMap);
                    // mafengwo_mobile
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.mfw.*", service.getResources().getString(R.string.mafengwo_mobile));
                    ruleMap.put("/mfw/traveldiary", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.mfw.*", service.getResources().getString(R.string.mafengwo_mobile));
                    ruleMap.put("/mfo", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.mfw.*", service.getResources().getString(R.string.mafengwo_mobile));
                    ruleMap.put("/.mfw", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.telltalegames.*", service.getResources().getString(R.string.telltale_games));
                    ruleMap.put("/Telltale", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.pokercity.bydrqp.*", service.getResources().getString(R.string.fishing_joy));
                    ruleMap.put("/pokercity_bydrqp", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("org.cocos2dx.FishingJoy2.*", service.getResources().getString(R.string.fishing_joy_2));
                    ruleMap.put("/fishingJoy2Backup", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.boyaa.*", service.getResources().getString(R.string.boyaa_game));
                    ruleMap.put("/.boyaa_private", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.qqgame.*", service.getResources().getString(R.string.qq_game));
                    ruleMap.put("/happyGame", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.pape.nuannew.*", service.getResources().getString(R.string.nuan_new));
                    ruleMap.put("/NuanNuanNew", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.douguo.*", service.getResources().getString(R.string.dou_guo));
                    ruleMap.put("/douguo", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.moqikaka.*", service.getResources().getString(R.string.moqikaka));
                    pkgMap.put("com.heitao.*", service.getResources().getString(R.string.moqikaka));
                    ruleMap.put("/.moqikaka", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.vxinyou.mof.*", service.getResources().getString(R.string.mof_game));
                    ruleMap.put("/com.vxinyou.mof", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.qihoo.*", service.getResources().getString(R.string.qihoo_software));
                    ruleMap.put("/360/sdk", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("lsh.*", service.getResources().getString(R.string.fc_nes_game));
                    pkgMap.put("com.androidemu.*", service.getResources().getString(R.string.fc_nes_game));
                    ruleMap.put("/lsh", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.androidemu.*", service.getResources().getString(R.string.fc_nes_game));
                    ruleMap.put("/lshpsrom", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.locojoy.*", service.getResources().getString(R.string.locojoy_game));
                    ruleMap.put("/JoyUCResource", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("main.org_alone*", service.getResources().getString(R.string.orange_game));
                    ruleMap.put("/AvgOrange", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.king2.*", service.getResources().getString(R.string.king2_game));
                    ruleMap.put("/KingII", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.cutt.*", service.getResources().getString(R.string.cutt_company));
                    ruleMap.put("/cutt", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.hytc.*", service.getResources().getString(R.string.onenineeight_game));
                    ruleMap.put("/lwsgdata", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.dianxinos.*", service.getResources().getString(R.string.daxin_residual));
                    pkgMap.put("cn.opda.a.phonoalbumshoushou", service.getResources().getString(R.string.daxin_residual));
                    pkgMap.put("com.ljmobile.yjb.root.uninstall", service.getResources().getString(R.string.daxin_residual));
                    ruleMap.put("/dianxin", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.playrix.township.chukong.*", service.getResources().getString(R.string.township_residual));
                    ruleMap.put("/Android/data/township_chukong", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.shinian.wineleven.*", service.getResources().getString(R.string.fifa_residual));
                    ruleMap.put("/shinian", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.hjwl.newox.*", service.getResources().getString(R.string.royal_game_residual));
                    ruleMap.put("/NiuPic", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.lop.*", service.getResources().getString(R.string.yiya_education_residual));
                    ruleMap.put("/MOGO_AUDIANCE", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.hsh.rxgx.*", service.getResources().getString(R.string.hot_school_game_residual));
                    ruleMap.put("/com.hsh.rxgx", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.hilink.*", service.getResources().getString(R.string.hilik_game_residual));
                    pkgMap.put("cc.hilink.*", service.getResources().getString(R.string.hilik_game_residual));
                    ruleMap.put("/hilink", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.lechao.ball.*", service.getResources().getString(R.string.hot_school_game_residual));
                    ruleMap.put("/.com.lechao.ball", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.yiyouworld.youybs.*", service.getResources().getString(R.string.hot_school_game_residual));
                    ruleMap.put("/Youybs", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("db.sevenq.*", service.getResources().getString(R.string.qixiong_game_residual));
                    ruleMap.put("/DB7Q", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.playcrab.crius.*", service.getResources().getString(R.string.play_crab_game_residual));
                    ruleMap.put("/.com.playcrab.crius", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.lakoo.mozu.*", service.getResources().getString(R.string.lakoo_game_residual));
                    ruleMap.put("/mozu", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.joypiegame.msg*", service.getResources().getString(R.string.joyce_game_residual));
                    ruleMap.put("/joypiegame", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.sporemiracle.dmw.*", service.getResources().getString(R.string.spore_miracle_game_residual));
                    ruleMap.put("/.com.sporemiracle.dmw", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.iugame.g2.ld.*", service.getResources().getString(R.string.iu_game_residual));
                    ruleMap.put("/com.iugame.g2", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.weckj.shenhua.*", service.getResources().getString(R.string.weckj_game_residual));
                    ruleMap.put("/com.weckj.myth217", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("ru.yandex.*", service.getResources().getString(R.string.yandex_navigator_residual));
                    ruleMap.put("/yandexmaps", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("air.com.spilgames.*", service.getResources().getString(R.string.spil_games_residual));
                    ruleMap.put("/spilgames", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.appxy.*", service.getResources().getString(R.string.tiny_scanner_residual));
                    ruleMap.put("/MyTinyScan", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("com.touchtao.*", service.getResources().getString(R.string.touchtao_game_residual));
                    ruleMap.put("/touchtao", pkgMap);
                    pkgMap = new HashMap<String, String>();
                    pkgMap.put("us.kick9.*", service.getResources().getString(R.string.soul_hunters_residual));
                    ruleMap.put("/com.kick9.platform", pkgMap);
                    // A directory is reported only when it exists, is a non-empty directory, and
                    // no installed package matches any pattern in its map under
                    // JunkFileStore.isCommonPattern. Every root is checked, so the same relative
                    // folder may be reported once per root.
                    for (String key : ruleMap.keySet()) {
                        for (String rootPath : searchPaths) {
                            File residualFile = new File(rootPath + key);
                            if (residualFile.isDirectory() && !isEmptyDir(residualFile.getAbsolutePath())) {
                                String label = null;
                                int index = 0;
                                Map<String, String> dirRules = ruleMap.get(key);
                                // label ends up as the value of whichever pattern the HashMap
                                // iterates last, while index counts matches across all patterns,
                                // so a single match from any of them keeps the folder out of the
                                // results.
                                for (String mainPkg : dirRules.keySet()) {
                                    label = dirRules.get(mainPkg);
                                    for (String pkg : installedApps.keySet()) {
                                        if (JunkFileStore.isCommonPattern(mainPkg, pkg)) {
                                            index++;
                                        }
                                    }
                                }
                                if (index == 0) {
                                    // The label is passed as both the app name and the package
                                    // argument, and the size is measured on the whole directory.
                                    postResidualItem(residualFile, label, label, JunkScanner.sizeOf(residualFile));
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
            try {
                scanThumbnails();
            } catch (Exception e) {
            }
            handler.sendEmptyMessage(22);
        }
    });

    /**
     * Posts the .thumbnails folder under the shared DCIM directory as one item on message 4 when
     * it lists at least one entry; the loop over this one-entry set returns after the first post.
     * The length passed to the constructor is overwritten by the sizeOf value set just after.
     */
    private void scanThumbnails() {
        Set<String> thumbnailFolders = new HashSet<String>();
        thumbnailFolders.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                + File.separator + ".thumbnails");
        for (String path : thumbnailFolders) {
            File thumbnails = new File(path);
            if (thumbnails.exists() && thumbnails.isDirectory()) {
                try {
                    File[] files = thumbnails.listFiles();
                    if (files != null && files.length > 0) {
                        String label = service.getString(R.string.thumbnails_folder);
                        JunkListModel junkItem = new JunkListModel(2, thumbnails.length(), label, 2, true,
                                thumbnails.getPath(), label, thumbnails.getAbsolutePath());
                        junkItem.systemType = 3;
                        junkItem.size = JunkScanner.sizeOf(thumbnails);
                        junkItem.displayMode = 2;
                        Message msg = new Message();
                        msg.what = 4;
                        msg.obj = junkItem;
                        handler.sendMessage(msg);
                        return;
                    }
                } catch (OutOfMemoryError e) {
                }
            }
        }
    }

    /**
     * Runs the rule-based cache scan for installed apps. Code 21 is sent even when the scan
     * throws, so the finish check in the handler never waits forever on this thread.
     */
    private Thread cacheJunkThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                scanForCacheJunk();
            } catch (Exception e) {
            }
            // This code must be sent exactly once; the handler treats its arrival as the end of
            // the cache part.
            handler.sendEmptyMessage(21);
        }
    });

    /**
     * For each residual-rule key, skips the key when one of its items points at an app that is
     * still installed, then resolves the key under every search root in one of three forms: a >>>
     * regex matched against a directory listing, a <<< placeholder expanded with each child name,
     * or a literal relative path. Matches are posted as residual items, and code 23 is sent after
     * the last key.
     */
    private Thread residualThread = new Thread(new Runnable() {
        @Override
        public void run() {
            for (String pkg : residualRules.keySet()) {
                if (!TextUtils.isEmpty(pkg)) {
                    pkg = pkg.trim();
                } else {
                    continue;
                }
                // hitRule means the rule's app is still present: an item path names an installed
                // package, or the item's trimmed, lower-cased appName appears among the installed
                // map's values. Items with an empty appName and no installed path are passed over,
                // so the next item decides.
                boolean hitRule = false;
                if (residualRules.get(pkg) != null) {
                    for (ResidualItem residualItem : residualRules.get(pkg)) {
                        if (pkg.indexOf(">>>") != -1 && pkg.lastIndexOf(">>>") != pkg.indexOf(">>>")) {
                            // keys holding two ">>>" markers are always scanned
                            break;
                        } else if (isAnyPackageInstalled(residualItem.path)) {
                            hitRule = true;
                            break;
                        } else {
                            String category = residualItem.appName;
                            if (!TextUtils.isEmpty(category)) {
                                category = category.trim().toLowerCase();
                            } else {
                                continue;
                            }
                            if (!TextUtils.isEmpty(category) && installedApps.containsValue(category)) {
                                hitRule = true;
                                break;
                            }
                        }
                    }
                } else {
                    continue;
                }
                if (hitRule) {
                    continue;
                }

                // The try wraps the whole per-root loop, so an exception while resolving a key
                // abandons that key's remaining roots, prints the trace, and moves on to the next
                // key.
                try {
                    for (String path : searchPaths) {
                        String scannedPath = null;
                        String scannedType = null;
                        // Residual keys are joined to the root with a separator, unlike cache rule
                        // paths, which are appended directly.
                        String fileTree = path + File.separator + pkg;
                        List<String> resFileList = new ArrayList<String>();
                        // >>> form, used when the key holds two markers: the text between them is
                        // a regex for an entry inside the directory before the first marker.
                        // Example: root /sdcard and key data/>>>com\.x.*>>> give resFolderPath
                        // /sdcard/data/, a listing of /sdcard/data/, and the regex
                        // /sdcard/data/com\.x.*; the child /sdcard/data/com.x.y matches, and since
                        // com.x.y is not installed, it is collected.
                        if (fileTree.indexOf(">>>") != -1 && pkg.lastIndexOf(">>>") != pkg.indexOf(">>>")) {
                            scannedPath = fileTree.substring(fileTree.indexOf(">>>")).replace(">>>", "");
                            String resFolderPath = fileTree.substring(0, fileTree.indexOf(">>>"));
                            String regPath = fileTree.replace(">>>", "");
                            String[] params = (File.separator + pkg).split("/");
                            if (params != null) {
                                // baseFile is the directory holding the first marker:
                                // resFolderPath cut just after its last separator, so a marker in
                                // the middle of a name still lists the parent directory.
                                File baseFile = new File(resFolderPath.substring(0, resFolderPath.lastIndexOf(File.separator) + 1));
                                listener.dispatchJunkScanPath(baseFile.getPath());
                                try {
                                    File[] infos = baseFile.listFiles();
                                    if (infos != null && infos.length != 0) {
                                        for (File file : infos) {
                                            listener.dispatchJunkScanPath(file.getPath());
                                            if (file != null && file.exists()) {
                                                // The regex is matched with find(), so it may hit
                                                // anywhere inside the absolute path rather than
                                                // having to match the whole path.
                                                Pattern ptn = Pattern.compile(regPath);
                                                AppUtils2.getAppRootDirFromFullPath(searchPaths, file.getAbsolutePath());
                                                // residual file path
                                                Matcher matcher = ptn.matcher(file.getAbsolutePath());
                                                if (matcher.find()) {
                                                    // The text after resFolderPath is the matched entry
                                                    // name. It is tested as a package name, or several
                                                    // joined by +, so leftovers of apps that are still
                                                    // installed are skipped.
                                                    scannedPath = file.getAbsolutePath().substring(resFolderPath.length());
                                                    if (!isAnyPackageInstalled(scannedPath)) {
                                                        resFileList.add(file.getAbsolutePath());
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        continue;
                                    }
                                } catch (OutOfMemoryError e) {
                                    continue;
                                }
                                // Each collected path that still exists is posted with the last
                                // matched scannedPath as its name and a fixed resource string as
                                // the label. The continue at the end of this branch then skips the
                                // <<< and literal forms for this root.
                                if (resFileList.size() > 0) {
                                    for (String resPath : resFileList) {
                                        File resFile = new File(resPath);
                                        listener.dispatchJunkScanPath(resFile.getPath());
                                        if (resFile.exists()) {
                                            long fileSize = JunkScanner.sizeOf(resFile);
                                            postResidualItem(resFile,
                                                    scannedPath,
                                                    service.getResources().getString(R.string.mobisystems_residual_files), fileSize);
                                        }
                                    }
                                }
                            }
                            continue;
                        } else if (fileTree.indexOf("<<<") != -1) {
                            // The listed directory is fileTree up to "/<<<", so the marker must
                            // directly follow a slash; otherwise substring receives -1 and throws,
                            // which the per-key catch turns into a skipped key.
                            scannedType = fileTree.substring(0, fileTree.indexOf("/<<<"));
                            String[] params = (File.separator + pkg).split("/");
                            if (params != null) {
                                File baseFile = new File(scannedType);
                                listener.dispatchJunkScanPath(baseFile.getPath());
                                try {
                                    File[] infos = baseFile.listFiles();
                                    if (infos != null && infos.length != 0) {
                                        for (File file : infos) {
                                            listener.dispatchJunkScanPath(file.getPath());
                                            if (file != null && file.exists()) {
                                                String dir = AppUtils2.getAppRootDirFromFullPath(searchPaths, file.getAbsolutePath());
                                                StringBuilder regPath = new StringBuilder();
                                                // The regex is built from the segments up to and
                                                // including the first one that starts with <<<, with
                                                // the marker text removed; later segments take no
                                                // part in matching.
                                                for (int i = 0; i < params.length; i++) {
                                                    if (!TextUtils.isEmpty(params[i])) {
                                                        regPath.append("/" + params[i]);
                                                    }
                                                    if (params[i].startsWith("<<<")) {
                                                        break;
                                                    }
                                                }
                                                Pattern ptn = Pattern.compile(regPath.toString().replace("<<<", ""));
                                                Matcher matcher = ptn.matcher(dir);
                                                if (matcher.find()) {
                                                    StringBuilder tempPath = new StringBuilder();
                                                    String[] newParams = new String[params.length];
                                                    // Every segment starting with <<< is replaced by the
                                                    // child's name, so a key with two such segments puts
                                                    // the same name in both places.
                                                    for (int i = 0; i < params.length; i++) {
                                                        if (!TextUtils.isEmpty(params[i]) && params[i].startsWith("<<<")) {
                                                            newParams[i] = file.getName();
                                                        } else {
                                                            newParams[i] = params[i];
                                                        }
                                                    }
                                                    // residual file path
                                                    for (String s : newParams) {
                                                        if (!TextUtils.isEmpty(s)) {
                                                            tempPath.append("/" + s);
                                                        }
                                                    }
                                                    resFileList.add(path + tempPath.toString());
                                                }
                                            }
                                        }
                                    } else {
                                        continue;
                                    }
                                } catch (OutOfMemoryError e) {
                                    continue;
                                }
                            }
                        }
                        // Collected <<< paths are posted only if they still exist. Each uses the
                        // first non-null item of the key for name and package, and is held back
                        // when hasResidualRule finds a related installed app; the loop breaks
                        // after that first item. The continue then skips the literal check for
                        // this root.
                        if (resFileList.size() > 0) {
                            for (String file : resFileList) {
                                File resFile = new File(file);
                                listener.dispatchJunkScanPath(resFile.getPath());
                                if (resFile.exists()) {
                                    long fileSize = JunkScanner.sizeOf(resFile);
                                    for (ResidualItem residualItem : residualRules.get(pkg)) {
                                        if (residualItem == null) {
                                            continue;
                                        }
                                        if (!hasResidualRule(pkg)) {
                                            postResidualItem(resFile,
                                                    residualItem.path,
                                                    residualItem.appName, fileSize);
                                        }
                                        break;
                                    }
                                }
                            }
                            continue;
                        }

                        // Literal form: the key is taken as a plain relative path under the root
                        // and reported whole if it exists, with the same first-item and
                        // hasResidualRule rules as above.
                        File intra_external = new File(path + File.separator + pkg);
                        listener.dispatchJunkScanPath(intra_external.getPath());
                        if (intra_external.exists()) {
                            long fileSize = JunkScanner.sizeOf(intra_external);
                            for (ResidualItem residualItem : residualRules.get(pkg)) {
                                if (residualItem == null) {
                                    continue;
                                }
                                if (!hasResidualRule(pkg)) {
                                    postResidualItem(intra_external,
                                            residualItem.path,
                                            residualItem.appName, fileSize);
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Sent after every key has been tried, including keys that threw, so the handler can
            // mark the residual part finished.
            handler.sendEmptyMessage(23);
        }
    });

    /**
     * Runs the Android/data cache scan and then the empty-folder scan, creating fresh result sets
     * first. Code 24 is sent even if either step throws, since each step has its own catch.
     */
    private Thread commonCacheThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                scanCommonRuleCache();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
            	// The sets are created on this thread right before use; scanForEmptyFolder clears
            	// them again at its start.
            	emptyFolders = new HashSet<String>();
            	emptyLogFiles = new HashSet<String>();
            	emptyTempFiles = new HashSet<String>();
                scanForEmptyFolder();
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(24);
        }
    });

    /**
     * Walks installed packages and, for each one that has cache rules, checks every rule under
     * every search root. cacheOption 0 means the rule path is literal and is posted when it
     * exists, cleanable only when cacheType equals 1. Any other option hands the rule to
     * scanForCacheByReg, whose failures are printed and skipped so that later rules still run.
     */
    protected final void scanForCacheJunk() {
        for (String key : installedApps.keySet()) {
            if (!TextUtils.isEmpty(key)) {
                key = key.trim();
            } else {
                continue;
            }
            if (installedApps.get(key) != null) {
                if (!cacheRules.containsKey(key)) {
                    continue;
                }
                for (CacheItem cacheItem : cacheRules.get(key)) {
                    if (cacheItem.cacheOption == 0) {
                        File cacheFile;
                        for (String root : searchPaths) {
                            // The rule path is appended to the root without a separator, so cache
                            // rule paths carry their own leading slash.
                            cacheFile = new File(root + cacheItem.path);
                            listener.dispatchJunkScanPath(root + cacheItem.path);
                            if (cacheFile.exists()) {
                                // The display label comes from the rule's package name, not from
                                // the installed-map key used for the lookup.
                                String label = BatteryUtils.getNameByPackage(service, cacheItem.packageName);
                                postCacheItem(cacheFile, label, cacheItem.packageName, cacheItem.pathName, 1 == cacheItem.cacheType);
                            }
                        }
                    } else {
                        try {
                            scanForCacheByReg(cacheItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                continue;
            }
        }
    }

    /**
     * Returns the depth of a path below the first search root found anywhere inside it, counted as
     * the number of pieces from splitting on the separator. Example: root /sdcard and /sdcard/a/b
     * leave /a/b, which splits into "", a and b, so the depth is 3; the root itself leaves an
     * empty string, which splits into one piece. Only a missing or null file, or an exception,
     * gives 0.
     */
    protected final int getScanEmptyFolderLayer(File sourcefile) {
        int layer = 0;
        try {
            if (sourcefile != null && sourcefile.exists()) {
                String path = sourcefile.getAbsolutePath();
                if (searchPaths != null) {
                    for (String p : searchPaths) {
                        if (path.indexOf(p) != -1) {
                            path = path.substring(p.length());
                            break;
                        }
                    }
                }
                String[] params = path.split(File.separator);
                if (params != null) {
                    layer = params.length;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return layer;
    }

    /**
     * Treats anything listFiles cannot list, such as a plain file, a missing path or an unreadable
     * directory, as empty. An OutOfMemoryError while listing also leaves the answer as empty.
     */
    private static boolean isEmptyDir(String path) {
        boolean isempty = true;
        try {
            File[] list = new File(path).listFiles();
            if (list == null || list.length == 0) {
                isempty = true;
            } else {
                isempty = false;
            }
        } catch (OutOfMemoryError ex) {
        }
        return isempty;
    }

    /**
     * Reports all collected log files as one item on message 4. The size is the sum of the byte
     * lengths of those that still exist, and each path is reported to the listener as progress.
     */
    private void postLogFiles(Set<String> LogFilesPaths) {
        JunkListModel junkItem = new JunkListModel(2, 0, null,
        		2, true, null, null, null);
        junkItem.systemType = 5;
        junkItem.logFileSet = new ArrayList<String>(LogFilesPaths);
        junkItem.appName = service.getResources().getString(R.string.logFiles);
        long size = 0L;
        for (String path : LogFilesPaths) {
            File file = new File(path);
            listener.dispatchJunkScanPath(file.getPath());
            if (file.exists()) {
            	size += file.length(); 
            }
        }
        junkItem.size = size;
        junkItem.displayMode = 2;
        Message msg = new Message();
        msg.what = 4;
        msg.obj = junkItem;
        handler.sendMessage(msg);
    }
    
    /**
     * Same as postLogFiles, but for the temp file set, with its own systemType and label.
     */
    private void postTempFiles(Set<String> tempFilesPaths) {
    	JunkListModel junkItem = new JunkListModel(2, 0, null,
    			2, true, null, null, null);
    	junkItem.systemType = 6;
    	junkItem.tempFileSet = new ArrayList<String>(tempFilesPaths);
    	junkItem.appName = service.getResources().getString(R.string.tempFiles);
    	long size = 0L;
    	for (String path : tempFilesPaths) {
    		File file = new File(path);
    		listener.dispatchJunkScanPath(file.getPath());
    		if (file.exists()) {
    			size += file.length(); 
    		}
    	}
    	junkItem.size = size;
    	junkItem.displayMode = 2;
    	Message msg = new Message();
    	msg.what = 4;
    	msg.obj = junkItem;
    	handler.sendMessage(msg);
    }

    /**
     * Drops the result groups and clears the shared maps and lists. The workers iterate these
     * collections without locks, so calling this while a scan is still running can make a worker
     * throw or see empty data.
     */
    public final void release() {
        junkGroups = null;
        installedApps.clear();
        cacheRules.clear();
        residualRules.clear();
        searchPaths.clear();
        customFolders.clear();
    }

    /**
     * Inspects every package folder under Android/data on each root. Two -ext name patterns are
     * tried first; otherwise the folder is checked for a hashed-name leftover and then for a fixed
     * list of cache subfolders. Each subfolder that exists becomes a cache item when its package
     * is installed, or else joins unity_3d_folders, which is posted once at the end as a single
     * aggregate item.
     */
    protected final void scanCommonRuleCache() {
    	final String relative_data_path = "Android/data";
        // Collects subfolders of packages that are not installed, across all roots, for the single
        // postUnity3dFolders call at the end.
        Set<String> unity_3d_folders = new HashSet<String>();
        Set<String> systemCache = new HashSet<String>();
        for (String root : searchPaths) {
            String cachePath = root + File.separator + relative_data_path;
            File rootPath = new File(cachePath);
            listener.dispatchJunkScanPath(rootPath.getPath());
            if (rootPath.exists()) {
                File[] directories = null;
                try {
                    directories = rootPath.listFiles();
                } catch (OutOfMemoryError e) {
                    continue;
                }
                if (directories == null || directories.length == 0) {
                    return;
                }
                for (File file : directories) {
                    listener.dispatchJunkScanPath(file.getPath());
                    if (file != null && file.exists()) {
                        String pkg = file.getName();
                        if (!TextUtils.isEmpty(pkg)) {
                            // Tencent and QQ game "-ext" folders
                            if (!scanPackageFolder(pkg, cachePath, "^com.tencent(.*)-ext", service.getString(R.string.tencent_game_cache), service.getString(R.string.tencent_game_residual))) {
                                if (!scanPackageFolder(pkg, cachePath, "com.qqgame(.*)-ext", service.getString(R.string.tencent_game_cache), service.getString(R.string.qq_game_residual))) {
                                    // folders named "com." plus 32 hex digits
                                    if (JunkFileStore.isCommonPattern("com.[0-9a-f]{32}", pkg) && !isAnyPackageInstalled(pkg)) {
                                        // A hashed name that is not an installed package is
                                        // reported whole as a custom-folder item listing every
                                        // path it contains, under the lock that guards
                                        // collectedPaths. The fixed subfolder checks below still
                                        // run for it.
                                        File unity_3d_game_cache = new File(cachePath + File.separator + pkg);
                                        listener.dispatchJunkScanPath(unity_3d_game_cache.getPath());
                                        if (unity_3d_game_cache.exists() && !isEmptyDir(unity_3d_game_cache.getAbsolutePath())) {
                                            synchronized (this) {
                                                collectedPaths = new HashSet<String>();
                                                collectAllFiles(unity_3d_game_cache);
                                                postCustomFolder(collectedPaths, unity_3d_game_cache, new CustomFolder(unity_3d_game_cache.getAbsolutePath(), service.getString(R.string.useless_game_cache)));
                                            }
                                        }
                                    }
                                    // isSimple stays true only while each of the seven cache
                                    // subfolders checked next is missing or empty. If any of them
                                    // has content, the generic cache folder is not considered on
                                    // its own.
                                    boolean isSimple = true;
                                    // cache/UnityShaderCache
                                    File unity_cache = new File(cachePath + File.separator + pkg + "/cache/UnityShaderCache");
                                    listener.dispatchJunkScanPath(unity_cache.getPath());
                                    if (unity_cache.exists()) {
                                        // A non-empty folder clears isSimple, while an empty one
                                        // leaves it unchanged yet is still posted or collected
                                        // when it exists; postCacheItem then skips an empty
                                        // directory for installed packages.
                                        isSimple = !isEmptyDir(unity_cache.getAbsolutePath()) ? false : isSimple;
                                        if (isAnyPackageInstalled(pkg)) {
                                            String label = service.getString(R.string.cache_name);
                                            postCacheItem(unity_cache, "", pkg, label, true);
                                        } else {
                                            unity_3d_folders.add(unity_cache.getAbsolutePath());
                                        }
                                    }
                                    // __chartboost/CBImagesDirectory
                                    File chartboost_image_cache = new File(cachePath + File.separator + pkg + "/cache/__chartboost/CBImagesDirectory");
                                    listener.dispatchJunkScanPath(chartboost_image_cache.getPath());
                                    if (chartboost_image_cache.exists()) {
                                        isSimple = !isEmptyDir(chartboost_image_cache.getAbsolutePath()) ? false : isSimple;
                                        if (isAnyPackageInstalled(pkg)) {
                                            String label = service.getString(R.string.image_cache_name);
                                            postCacheItem(chartboost_image_cache, "", pkg, label, true);
                                        } else {
                                            unity_3d_folders.add(chartboost_image_cache.getAbsolutePath());
                                        }
                                    }

                                    // __chartboost/CBVideoDirectory
                                    File chartboost_video_cache = new File(cachePath + File.separator + pkg + "/cache/__chartboost/CBVideoDirectory");
                                    listener.dispatchJunkScanPath(chartboost_video_cache.getPath());
                                    if (chartboost_video_cache.exists()) {
                                        isSimple = !isEmptyDir(chartboost_video_cache.getAbsolutePath()) ? false : isSimple;
                                        if (isAnyPackageInstalled(pkg)) {
                                            String label = service.getString(R.string.video_cache_name);
                                            postCacheItem(chartboost_video_cache, "", pkg, label, true);
                                        } else {
                                            unity_3d_folders.add(chartboost_video_cache.getAbsolutePath());
                                        }
                                    }

                                    // UILImages
                                    File uil_images = new File(cachePath + File.separator + pkg + "/cache/uil-images");
                                    listener.dispatchJunkScanPath(uil_images.getPath());
                                    if (uil_images.exists()) {
                                        isSimple = !isEmptyDir(uil_images.getAbsolutePath()) ? false : isSimple;
                                        if (isAnyPackageInstalled(pkg)) {
                                            String label = service.getString(R.string.image_cache_name);
                                            postCacheItem(uil_images, "", pkg, label, true);
                                        } else {
                                            unity_3d_folders.add(uil_images.getAbsolutePath());
                                        }
                                    }

                                    // qmi-plugins
                                    File qmi_plugins = new File(cachePath + File.separator + pkg + "/cache/qmi-plugins");
                                    listener.dispatchJunkScanPath(qmi_plugins.getPath());
                                    if (qmi_plugins.exists()) {
                                        isSimple = !isEmptyDir(qmi_plugins.getAbsolutePath()) ? false : isSimple;
                                        if (isAnyPackageInstalled(pkg)) {
                                            String label = service.getString(R.string.cache_name);
                                            postCacheItem(qmi_plugins, "", pkg, label, true);
                                        } else {
                                            unity_3d_folders.add(qmi_plugins.getAbsolutePath());
                                        }
                                    }

                                    // .vungle
                                    File vungle = new File(cachePath + File.separator + pkg + "/cache/.vungle");
                                    listener.dispatchJunkScanPath(vungle.getPath());
                                    if (vungle.exists()) {
                                        isSimple = !isEmptyDir(vungle.getAbsolutePath()) ? false : isSimple;
                                        if (isAnyPackageInstalled(pkg)) {
                                            String label = service.getString(R.string.cache_name);
                                            postCacheItem(vungle, "", pkg, label, true);
                                        } else {
                                            unity_3d_folders.add(vungle.getAbsolutePath());
                                        }
                                    }

                                    // .VungleCacheDir
                                    File vungle_cache_dir = new File(cachePath + File.separator + pkg + "/cache/.VungleCacheDir");
                                    listener.dispatchJunkScanPath(vungle_cache_dir.getPath());
                                    if (vungle_cache_dir.exists()) {
                                        isSimple = !isEmptyDir(vungle_cache_dir.getAbsolutePath()) ? false : isSimple;
                                        if (isAnyPackageInstalled(pkg)) {
                                            String label = service.getString(R.string.cache_name);
                                            postCacheItem(vungle_cache_dir, "", pkg, label, true);
                                        } else {
                                            unity_3d_folders.add(vungle_cache_dir.getAbsolutePath());
                                        }
                                    }

                                    // cache
                                    if (isSimple && shouldScanCache(pkg, "Android/data" + File.separator + pkg + "/cache", root)) {
                                        File generic_cache = new File(cachePath + File.separator + pkg + "/cache");
                                        listener.dispatchJunkScanPath(generic_cache.getPath());
                                        if (generic_cache.exists()) {
                                            if (Build.VERSION.SDK_INT > 22) {
                                                if (isAnyPackageInstalled(pkg)) {
                                                    if (!JunkFileStore.getUndeleteSystemCache().contains(pkg)) systemCache.add(generic_cache.getAbsolutePath());
                                                } else {
                                                    unity_3d_folders.add(generic_cache.getAbsolutePath());
                                                }
                                            } else {
                                                if (!isAnyPackageInstalled(pkg)) unity_3d_folders.add(generic_cache.getAbsolutePath());
                                            }
                                        }
                                    }

                                    //files
                                    boolean skip = false;
                                    if (JunkFileStore.isCommonCachePattern(pkg)) {
                                        File file_cache = new File(cachePath + File.separator + pkg + "/files");
                                        listener.dispatchJunkScanPath(file_cache.getPath());
                                        if (file_cache.exists()) {
                                            skip = !isEmptyDir(file_cache.getAbsolutePath());
                                            if (isAnyPackageInstalled(pkg)) {
                                                String label = service.getString(R.string.cache_name);
                                                postCacheItem(file_cache, "", pkg, label, true);
                                            } else {
                                                unity_3d_folders.add(file_cache.getAbsolutePath());
                                            }
                                        }
                                    }
                                    if (!skip) {
                                        // files/repository
                                        if (JunkFileStore.isCommonPattern("com.tabtale(.*)", pkg)) {
                                            File file_cache1 = new File(cachePath + File.separator + pkg + "/files/repository");
                                            listener.dispatchJunkScanPath(file_cache1.getPath());
                                            if (file_cache1.exists()) {
                                                if (isAnyPackageInstalled(pkg)) {
                                                    String label = service.getString(R.string.cache_name);
                                                    postCacheItem(file_cache1, "", pkg, label, true);
                                                } else {
                                                    unity_3d_folders.add(file_cache1.getAbsolutePath());
                                                }
                                            }
                                            File file_cache2 = new File(cachePath + File.separator + pkg + "/files/bundle");
                                            listener.dispatchJunkScanPath(file_cache2.getPath());
                                            if (file_cache2.exists()) {
                                                if (isAnyPackageInstalled(pkg)) {
                                                    String label = service.getString(R.string.cache_name);
                                                    postCacheItem(file_cache2, "", pkg, label, true);
                                                } else {
                                                    unity_3d_folders.add(file_cache2.getAbsolutePath());
                                                }
                                            }
                                        }
                                        // files/shader
                                        File file_cache6 = new File(cachePath + File.separator + pkg + "/files/shader");
                                        listener.dispatchJunkScanPath(file_cache6.getPath());
                                        if (file_cache6.exists()) {
                                            if (isAnyPackageInstalled(pkg)) {
                                                String label = service.getString(R.string.game_cache);
                                                postCacheItem(file_cache6, "", pkg, label, true);
                                            } else {
                                                unity_3d_folders.add(file_cache6.getAbsolutePath());
                                            }
                                        }

                                        // /yume_android_sdk
                                        File file_cache4 = new File(cachePath + File.separator + pkg + "/files/yume_android_sdk");
                                        listener.dispatchJunkScanPath(file_cache4.getPath());
                                        if (file_cache4.exists()) {
                                            if (isAnyPackageInstalled(pkg)) {
                                                String label = service.getString(R.string.cache_name);
                                                postCacheItem(file_cache4, "", pkg, label, true);
                                            } else {
                                                unity_3d_folders.add(file_cache4.getAbsolutePath());
                                            }
                                        }
                                        // /.vungle
                                        File file_cache3 = new File(cachePath + File.separator + pkg + "/files/.vungle");
                                        listener.dispatchJunkScanPath(file_cache3.getPath());
                                        if (file_cache3.exists()) {
                                            if (isAnyPackageInstalled(pkg)) {
                                                String label = service.getString(R.string.cache_name);
                                                postCacheItem(file_cache3, "", pkg, label, true);
                                            } else {
                                                unity_3d_folders.add(file_cache3.getAbsolutePath());
                                            }
                                        }
                                        // files/unitycache/temp
                                        File file_cache5 = new File(cachePath + File.separator + pkg + "/files/unitycache/temp");
                                        listener.dispatchJunkScanPath(file_cache5.getPath());
                                        if (file_cache5.exists()) {
                                            if (isAnyPackageInstalled(pkg)) {
                                                String label = service.getString(R.string.cache_name);
                                                postCacheItem(file_cache5, "", pkg, label, true);
                                            } else {
                                                unity_3d_folders.add(file_cache5.getAbsolutePath());
                                            }
                                        }

                                        File file_cache7 = new File(cachePath + File.separator + pkg + "/files/al");
                                        listener.dispatchJunkScanPath(file_cache7.getPath());
                                        if (file_cache7.exists()) {
                                            // The scanner's own package is left out here. The
                                            // continue moves to the next Android/data entry, so
                                            // that package's testdata and debug folders are not
                                            // checked either.
                                            try {
                                                if (pkg != null && pkg.equalsIgnoreCase(service.getPackageName())) {
                                                    continue;
                                                }
                                            } catch (Exception e) {
                                            }

                                            if (isAnyPackageInstalled(pkg)) {
                                                String label = service.getString(R.string.image_cache_name);
                                                postCacheItem(file_cache7, "", pkg, label, true);
                                            } else {
                                                unity_3d_folders.add(file_cache7.getAbsolutePath());
                                            }
                                        }
                                        // /files/MiPushLog
                                        File file_cache8 = new File(cachePath + File.separator + pkg + "/files/MiPushLog");
                                        listener.dispatchJunkScanPath(file_cache8.getPath());
                                        if (file_cache8.exists()) {
                                            if (isAnyPackageInstalled(pkg)) {
                                                String label = service.getString(R.string.mi_log_cache);
                                                postCacheItem(file_cache8, "", pkg, label, true);
                                            } else {
                                                unity_3d_folders.add(file_cache8.getAbsolutePath());
                                            }
                                        }

                                        // mobi cache
                                        if (JunkFileStore.isMobiCommonCachePattern(pkg)) {
                                            File file_cache = new File(cachePath + File.separator + pkg + "/files/cache");
                                            listener.dispatchJunkScanPath(file_cache.getPath());
                                            if (file_cache.exists()) {
                                                if (!isEmptyDir(file_cache.getAbsolutePath())) {
                                                    skip = true;
                                                }
                                                if (isAnyPackageInstalled(pkg)) {
                                                    String label = service.getString(R.string.cache_name);
                                                    postCacheItem(file_cache, "", pkg, label, true);
                                                } else {
                                                    unity_3d_folders.add(file_cache.getAbsolutePath());
                                                }
                                            }
                                        }
                                        // .fcaches
                                        File fcaches = new File(cachePath + File.separator + pkg + "/files/cache/.fcaches");
                                        listener.dispatchJunkScanPath(fcaches.getPath());
                                        if (fcaches.exists() && !skip) {
                                            if (isAnyPackageInstalled(pkg)) {
                                                String label = service.getString(R.string.cache_name);
                                                postCacheItem(fcaches, "", pkg, label, true);
                                            } else {
                                                unity_3d_folders.add(fcaches.getAbsolutePath());
                                            }
                                        }

                                        // files/cache/__chartboost/images
                                        File chartboost_image = new File(cachePath + File.separator + pkg + "/files/cache/__chartboost/images");
                                        listener.dispatchJunkScanPath(chartboost_image.getPath());
                                        if (chartboost_image.exists() && !skip) {
                                            if (isAnyPackageInstalled(pkg)) {
                                                String label = service.getString(R.string.image_cache_name);
                                                postCacheItem(chartboost_image, "", pkg, label, true);
                                            } else {
                                                unity_3d_folders.add(chartboost_image.getAbsolutePath());
                                            }
                                        }
                                    }

                                    // testdata
                                    File testdata = new File(cachePath + File.separator + pkg + "/testdata");
                                    listener.dispatchJunkScanPath(testdata.getPath());
                                    if (testdata.exists()) {
                                        if (isAnyPackageInstalled(pkg)) {
                                            String label = service.getString(R.string.test_data_cache);
                                            postCacheItem(testdata, "", pkg, label, true);
                                        } else {
                                            unity_3d_folders.add(testdata.getAbsolutePath());
                                        }
                                    }
                                    // debug
                                    File debug = new File(cachePath + File.separator + pkg + "/debug");
                                    listener.dispatchJunkScanPath(debug.getPath());
                                    if (debug.exists()) {
                                        if (isAnyPackageInstalled(pkg)) {
                                            String label = service.getString(R.string.debug_cache);
                                            postCacheItem(debug, "", pkg, label, true);
                                        } else {
                                            unity_3d_folders.add(debug.getAbsolutePath());
                                        }
                                    }

                                }
                            }

                        }
                    }
                }
            }
        }

        // All uninstalled-package folders from every root go out as one item, and
        // postUnity3dFolders also drops that item when its total size is zero.
        if (unity_3d_folders.size() > 0)
            postUnity3dFolders(unity_3d_folders);
    }
    /**
     * Decides whether the generic Android/data/<pkg>/cache folder may be reported by the common
     * scan. It returns false for one hard-coded package, and also false when a cache rule for the
     * package has a path containing cpath (case-insensitive) whose folder under the root str
     * exists, is a directory, and measures more than 4*1024 by mgetpathsize. With no cache rules
     * loaded at all, it returns true.
     */
    private boolean shouldScanCache(String pkg, String cpath, String str) {
        if(cacheRules.size() != 0){
            if(pkg.toLowerCase().equals("com.ea.game.simcitymobile_row"))
                return false;
            if (cacheRules.containsKey(pkg)) {
                for (CacheItem cacheItem : cacheRules.get(pkg)) {
                    String tempPath = cacheItem.path;
                    if(tempPath.toLowerCase().contains(cpath.toLowerCase())){
                        File f = new File(str+tempPath);
                        if(f.exists() && f.isDirectory() && AssistantUtil.getInstance().mgetpathsize(f.getAbsolutePath())>4*1024){
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
    /**
     * Handles a package folder whose name matches ruleRegex. If the folder is a non-empty
     * directory, its name minus the last four characters is taken as the package, so
     * com.x.game-ext becomes com.x.game. An installed package gives a cache item under that name,
     * otherwise a residual item labeled residualName. Returns true only when the folder was
     * reported; an exception before that yields false, and the caller falls through to its other
     * checks.
     */
    private boolean scanPackageFolder(String pkg, String dataPath, String ruleRegex, String cacheName, String residualName){
    	boolean isContainAppFolder = false;
        try {
            if(JunkFileStore.isCommonPattern(ruleRegex, pkg)){
                File tencent_cache = new File(dataPath + File.separator + pkg);
                listener.dispatchJunkScanPath(tencent_cache.getPath());
                if(tencent_cache.exists() && tencent_cache.isDirectory() && !isEmptyDir(tencent_cache.getAbsolutePath())){
                    String label = cacheName;
                    String name = pkg.substring(0, pkg.length() - 4);
                    if (installedApps.containsKey(name)) {
                        postCacheItem(tencent_cache, "", name, label, true);
                    } else {
                    	postResidualItem(tencent_cache, residualName, residualName, JunkScanner.sizeOf(tencent_cache));
                    }
                    isContainAppFolder = true;
                }
            }
        } catch (Exception e) {
        }
        return isContainAppFolder;
    }
    /**
     * Starts the 30-second budget, clears the three result sets, and walks each distinct root: the
     * primary external storage directory plus every search path. Roots under android/data and
     * paths containing lionbackup are skipped, and a root that lists nothing is itself recorded as
     * empty. Each non-empty result set is then posted as one aggregate item.
     */
    protected final void scanForEmptyFolder() {
    	scanStartTime = System.currentTimeMillis();
    	emptyFolders.clear();
        emptyLogFiles.clear();
        emptyTempFiles.clear();
        // The HashSet removes the duplicate when the external storage path is also one of the
        // search paths.
        Set<String> set = new HashSet<String>();
        set.add(Environment.getExternalStorageDirectory().getPath());
        if (searchPaths != null) {
            for (String path : searchPaths) {
                set.add(path);
            }
        }
        for (String path : set) {
            // The android/data test is a case-insensitive substring check, so any root whose path
            // contains that fragment is skipped entirely.
            if (TextUtils.isEmpty(path) || path.toLowerCase().indexOf("android/data") != -1) {
                continue;
            }
            File lf = new File(path);
            listener.dispatchJunkScanPath(lf.getPath());
            if (lf.exists() && lf.isDirectory() && !lf.getPath().contains("lionbackup")) {
                try {
                    if (lf.listFiles() != null && lf.listFiles().length != 0)
                        scanInfoFolderForEmpty(lf);
                    else
                        emptyFolders.add(path);
                } catch (OutOfMemoryError ex) {
                }
            }
        }
        
        if (emptyFolders.size() > 0) {
            postEmptyFolders(emptyFolders);
        }
        if (emptyLogFiles.size() > 0) {
            postLogFiles(emptyLogFiles);
        }
        if (emptyTempFiles.size() > 0) {
        	postTempFiles(emptyTempFiles);
        }
    }

    /**
     * Recursive walk that sorts what it finds. .log files outside one excluded path fragment go to
     * emptyLogFiles, .temp and .tmp files go to emptyTempFiles, and directories with no entries go
     * to emptyFolders unless they match the ignore list or lie under android/data. It gives up
     * once 30 seconds have passed since scanStartTime, checked on entry and before each child, so
     * a large tree may be covered only in part.
     */
    protected final void scanInfoFolderForEmpty(File sourcefile) {
    	if (System.currentTimeMillis() - scanStartTime > 30 * 1000) {
            return;
        }
        if (sourcefile == null || !sourcefile.exists()) {
            return;
        }
        if (!sourcefile.isDirectory()) {
            if (sourcefile.getAbsolutePath().endsWith(".log")) {
            	String filePath = sourcefile.getAbsolutePath();
            	List<String> logfilePaths = new ArrayList<String>();
            	logfilePaths.add("games/com.mojang/minecraftWorlds/");
            	boolean iscontain = false;
            	for (String logfilePath : logfilePaths) {
            		if (filePath.contains(logfilePath)) {
            			iscontain = true;
            			break;
            		}
            	}
            	if (iscontain) {
            		return;
                }
            	// Log files are collected whatever their size; only their location decides.
            	emptyLogFiles.add(sourcefile.getAbsolutePath());
            } else if (sourcefile.getAbsolutePath().endsWith(".temp") || sourcefile.getAbsolutePath().endsWith(".tmp")) {
            	emptyTempFiles.add(sourcefile.getAbsolutePath());
            }
        } else {
            if (sourcefile.getPath().contains("lionbackup")) {
                return;
            }
            // Depth 0 means the path vanished, and a depth above 6 stops the descent. With root
            // /sdcard, the directory /sdcard/a/b/c/d/e (six pieces) is still listed; its
            // subdirectories are not examined, but plain files inside it are still sorted, because
            // files are handled before this check.
            if (getScanEmptyFolderLayer(sourcefile) == 0) {
                return;
            }
            if (getScanEmptyFolderLayer(sourcefile) > 6) {
                return;
            }
            boolean canList = true;
            File[] infos = null;
            try {
                infos = sourcefile.listFiles();
            } catch (OutOfMemoryError error) {
                infos = null;
                canList = false;
            }
            if (!canList) {
                return;
            }
            try {
                if (infos != null && infos.length != 0) {
                    for (File file : infos) {
                        listener.dispatchJunkScanPath(file.getPath());
                        if (System.currentTimeMillis() - scanStartTime > 30 * 1000) {
                            return;
                        }
                        try {
                            if (file == null || !file.exists()) {
                                continue;
                            }
                            if (!file.getName().equals(".") && !file.getName().equals("..")) {
                                scanInfoFolderForEmpty(file);
                            }
                        } catch (Exception e) {
                            // An exception on one child ends the walk of this whole directory, not
                            // just that child.
                            e.printStackTrace();
                            return;
                        }
                    }
                } else {
                    // A directory with no entries is dropped if its path contains any ignore-list
                    // entry (case-insensitive) or lies under android/data; otherwise it is
                    // recorded as empty.
                    for (String ignore : IgnoreListConfig.getIgnoreFolderList()) {
                    	if (sourcefile.getAbsolutePath().toLowerCase().contains(ignore.toLowerCase())) {
                    		return;
                    	}
                    }
                    boolean androiddata = false;
                    if (sourcefile.getAbsolutePath().toLowerCase().indexOf("android/data") != -1) {
                    	androiddata = true;
                    }
                    if (!androiddata) {
                    	emptyFolders.add(sourcefile.getAbsolutePath());
                    	return;
                    }
                }
            } catch (OutOfMemoryError error) {
            }
        }
    }

    protected final void scanForCacheByReg(CacheItem cacheItem) {
        if (cacheItem.path.indexOf("/<<<") != -1) {
            String cachePath = cacheItem.path.substring(0, cacheItem.path.indexOf("/<<<"));
            String[] params = (cacheItem.path).split("/");
            if (params == null) {
                return;
            }
            for (String root : searchPaths) {
                String rootCachePath = root + cachePath;
                listener.dispatchJunkScanPath(rootCachePath);
                File rootPath = new File(rootCachePath);
                if (rootPath.exists()) {
                    File[] infos = null;
                    try {
                        infos = rootPath.listFiles();
                    } catch (OutOfMemoryError e) {
                        continue;
                    }
                    if (infos == null || infos.length == 0) {
                        return;
                    }
                    for (File file : infos) {
                        if (file != null) {
                            listener.dispatchJunkScanPath(file.getPath());
                        }
                        if (file != null && file.exists()) {
                            String fileTree = AppUtils2.getAppRootDirFromFullPath(searchPaths, file.getAbsolutePath());
                            StringBuilder regPath = new StringBuilder();
                            for (int i = 0; i < params.length; i++) {
                                if (!TextUtils.isEmpty(params[i])) {
                                    regPath.append("/" + params[i]);
                                }
                                if (params[i].startsWith("<<<")) {
                                    break;
                                }
                            }

                            // The pattern is compiled again for each child and matched with
                            // find(), so it may hit anywhere in the derived path rather than
                            // having to match the whole of it.
                            Pattern ptn = Pattern.compile(regPath.toString().replace("<<<", ""));
                            Matcher matcher = ptn.matcher(fileTree);
                            if (matcher.find()) {
                                StringBuilder tempPath = new StringBuilder();
                                String[] newParams = new String[params.length];
                                for (int i = 0; i < params.length; i++) {
                                    if (!TextUtils.isEmpty(params[i]) && params[i].startsWith("<<<")) {
                                        newParams[i] = file.getName();
                                    } else {
                                        newParams[i] = params[i];
                                    }
                                }
                                // scanned file path
                                for (String s : newParams) {
                                    if (!TextUtils.isEmpty(s)) {
                                        tempPath.append("/" + s);
                                    }
                                }
                                // The candidate joins the root and the substituted segments, and
                                // it is posted only if it exists.
                                File scannedFile = new File(root + tempPath.toString());
                                listener.dispatchJunkScanPath(root + tempPath.toString());
                                if (scannedFile.exists()) {

                                    // The item keeps the original rule path as its regex and is
                                    // marked isRegex. Its title is built from that rule path,
                                    // falling back to the app name and then to "Application" when
                                    // the path is empty. cacheType 1 makes it cleanable with
                                    // status 2; any other value gives status 1.
                                    String path = cacheItem.path;
                                    String name = cacheItem.packageName;
                                    String label = cacheItem.pathName;
                                    String regex = cacheItem.path;
                                    boolean isSimple = true;
                                    if (1 == cacheItem.cacheType) {
                                        isSimple = true;
                                    } else {
                                        isSimple = false;
                                    }
                                    if (TextUtils.isEmpty(path)) {
                                        path = BatteryUtils.getNameByPackage(service, name);
                                        if (TextUtils.isEmpty(path)) {
                                            path = "Application";
                                        }
                                    }

                                    String title = String.format(service.getResources().getString(R.string.junk_suffix), BatteryUtils.filter(path).replaceAll("\\s*", ""));
                                    JunkListModel junkItem = new JunkListModel(1, 0, name, isSimple ? 2 : 1, isSimple, label, title, scannedFile.getAbsolutePath());
                                    junkItem.systemType = 0;
                                    junkItem.regex = regex;
                                    junkItem.isRegex = true;
                                    junkItem.size = JunkScanner.sizeOf(scannedFile);
                                    // Same posting rule as postCacheItem: a directory needs at
                                    // least one entry, and a file needs a length above zero.
                                    if (scannedFile.isDirectory()) {
                                        try {
											File[] files = scannedFile.listFiles();
											if(files != null && files.length > 0){
												Message msg = new Message();
												msg.what = 1;
												msg.obj = junkItem;
												handler.sendMessage(msg);
											}
										} catch (OutOfMemoryError e) {
										}
                                    } else {
                                        if (junkItem.size > 0) {
                                            Message msg = new Message();
                                            msg.what = 1;
                                            msg.obj = junkItem;
                                            handler.sendMessage(msg);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    continue;
                }
            }
        }
    }

    /**
     * Reports custom rule folders first, then a series of fixed-path residual checks, then
     * hashed-name leftovers under data/build and system/data on each root.
     */
    protected final void scanCustomFolders() {
        for (String path : customFolders.keySet()) {
            for (String root : searchPaths) {
                String fold_path = root + path;
                listener.dispatchJunkScanPath(root);
                File custom_cache = new File(fold_path);
                if (!custom_cache.exists()) {
                    continue;
                }
                // collectedPaths is reset, filled and handed over under the scanner's lock,
                // because scanCommonRuleCache uses the same field on another thread.
                synchronized (this) {
                    collectedPaths = new HashSet<String>();
                    // A hidden rule collects only files ending in db and empty directories; any
                    // other rule collects every file and directory.
                    if (!customFolders.get(path).hidden) {
                        collectAllFiles(custom_cache);
                    } else {
                        collectDbFiles(custom_cache);
                    }
                    postCustomFolder(collectedPaths, custom_cache, customFolders.get(path));
                }
            }
        }

        // The fixed folder on each root is reported as residual only when no installed package
        // matches the pattern tested by isLibiitechInstalled.
        if (!isLibiitechInstalled()) {
            for (String root : searchPaths) {
                File iCloudZone = new File(root + File.separator + "icloudzone");
                listener.dispatchJunkScanPath(root + File.separator + "icloudzone");
                if (iCloudZone.exists() && !isEmptyDir(iCloudZone.getAbsolutePath())) {
                    String residualName = service.getResources().getString(R.string.icloud_zone_cache);
                    postResidualItem(iCloudZone, residualName, residualName, JunkScanner.sizeOf(iCloudZone));
                }
            }
        }
 
        // These checks share one try, so an exception in any of them skips the rest of the list.
        // Each one reads installedApps and posts its own residual or cache items.
        try {
            scanDegooGame();
            scanKnownGameResidues();
            scanPokercity();
            scanGameloft();
            scanYodawnla();
            scanMatchingSubfolders("vn.weplay.", "/WePlay", service.getResources().getString(R.string.weplay_game_cache));
            scanTuomiAndSygic();
            scanUninstalledResidue("com.glu.*", "/Android/data/com.glu.android.gwallet", service.getResources().getString(R.string.glu_gwallet_residual));
            scanUninstalledResidue("com.tuyoo.*", "/data/data/com.tuyoo.game", service.getResources().getString(R.string.tuyoo_game_residual));
            scanQQGameAndMobisystems();
        } catch (Exception e) {
        }
        try {
            // data/build and system/data on each root are searched for child folders named by the
            // hashed pattern that are not installed packages. Each non-empty one is posted whole
            // with its collected paths, under the same lock.
            for (String root : searchPaths) {
                String data_build = root + File.separator + "data/build";
                File data_build_file = new File(data_build);
                if (!data_build_file.exists()) {
                    continue;
                }

                File[] data_build_folds = null;
                try {
                    data_build_folds = data_build_file.listFiles();
                } catch (OutOfMemoryError e) {
                    continue;
                }
                if (data_build_folds == null || data_build_folds.length == 0) {
                    return;
                }
                for (File data_build_fold : data_build_folds) {
                    listener.dispatchJunkScanPath(data_build_fold.getPath());
                    if (data_build_fold != null && data_build_fold.exists()) {
                        String pkg = data_build_fold.getName();
                        if (!TextUtils.isEmpty(pkg)) {
                            if (JunkFileStore.isCommonPattern("com.[0-9a-f]{32}", pkg)) {
                                if (!isAnyPackageInstalled(pkg)) {
                                    File unity_3d_game_cache = new File(data_build + File.separator + pkg);
                                    listener.dispatchJunkScanPath(unity_3d_game_cache.getPath());
                                    if (unity_3d_game_cache.exists() && !isEmptyDir(unity_3d_game_cache.getAbsolutePath())) {
                                        synchronized (this) {
                                            collectedPaths = new HashSet<String>();
                                            collectAllFiles(unity_3d_game_cache);
                                            postCustomFolder(collectedPaths, unity_3d_game_cache, new CustomFolder(unity_3d_game_cache.getAbsolutePath(), service.getString(R.string.useless_game_cache)));
                                        }
                                    }
                                }
                            }
                        } else {
                            continue;
                        }
                    }
                }

                String system_data = root + File.separator + "system/data";
                File system_data_file = new File(system_data);
                listener.dispatchJunkScanPath(system_data_file.getPath());
                if (!system_data_file.exists()) {
                    continue;
                }

                File[] system_data_folds = null;
                try {
                    system_data_folds = system_data_file.listFiles();
                } catch (OutOfMemoryError e) {
                    continue;
                }
                if (system_data_folds == null || system_data_folds.length == 0) {
                    return;
                }
                for (File system_data_fold : system_data_folds) {
                    listener.dispatchJunkScanPath(system_data_fold.getPath());
                    if (system_data_fold != null && system_data_fold.exists()) {
                        String pkg = system_data_fold.getName();
                        if (!TextUtils.isEmpty(pkg)) {
                            if (JunkFileStore.isCommonPattern("com.[0-9a-f]{32}", pkg)) {
                                if (!isAnyPackageInstalled(pkg)) {
                                    File unity_3d_game_cache = new File(system_data + File.separator + pkg);
                                    if (unity_3d_game_cache.exists() && !isEmptyDir(unity_3d_game_cache.getAbsolutePath())) {
                                        synchronized (this) {
                                            collectedPaths = new HashSet<String>();
                                            collectAllFiles(unity_3d_game_cache);
                                            postCustomFolder(collectedPaths, unity_3d_game_cache, new CustomFolder(unity_3d_game_cache.getAbsolutePath(), service.getString(R.string.useless_game_cache)));
                                        }
                                    }
                                }
                            }
                        } else {
                            continue;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * Depth-first collection of every file and every directory at and below sourcefile, with each
     * directory added after its children. Each visited path is also reported as progress. An
     * OutOfMemoryError while listing leaves that directory out but keeps everything collected so
     * far.
     */
    private void collectAllFiles(File sourcefile) {
        listener.dispatchJunkScanPath(sourcefile.getPath());
        if (!sourcefile.exists()) {
            return;
        }
        if (sourcefile.isFile()) {
            collectedPaths.add(sourcefile.getAbsolutePath());
        } else {
            try {
                File[] infos = sourcefile.listFiles();
                if (infos != null && infos.length != 0) {
                    for (int i = 0; i < infos.length; i++) {
                        collectAllFiles(infos[i]);
                    }
                }
                collectedPaths.add(sourcefile.getAbsolutePath());
            } catch (OutOfMemoryError error) {
            }
        }
    }
    /**
     * Collects files whose path ends in db, which also matches names like mydb without a dot, and
     * directories that list no entries. Non-empty directories are only descended into and never
     * added themselves.
     */
    private void collectDbFiles(File sourcefile) {
        listener.dispatchJunkScanPath(sourcefile.getPath());
        if (!sourcefile.exists()) {
            return;
        }
        if (sourcefile.isFile()) {
        	if (!TextUtils.isEmpty(sourcefile.getAbsolutePath())) {
        		if (sourcefile.getAbsolutePath().endsWith("db")) {
                	collectedPaths.add(sourcefile.getAbsolutePath());
				}
			}
        } else {
            try {
                File[] infos = sourcefile.listFiles();
                if (infos != null && infos.length != 0) {
                    for (int i = 0; i < infos.length; i++) {
                        collectDbFiles(infos[i]);
                    }
                }
                else{
                    collectedPaths.add(sourcefile.getAbsolutePath());
                }
            } catch (OutOfMemoryError error) {
            }
        }
    }

    /**
     * Runs on the service's main looper and is the only code that changes the result groups,
     * totals and finish flags, so the workers need no locks for them. Messages are ignored once a
     * newer JunkScanner has been constructed.
     */
    static final class ScanHandler extends Handler {
        JunkScanner owner = null;

        public ScanHandler(JunkScanner scanner) {
            super(scanner.service.getMainLooper());
            owner = scanner;
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (owner.instanceId != JunkScanner.instanceCount) {
                return;
            }
            // Any exception while handling a message is printed and that message is dropped,
            // without affecting later messages.
            try {
                boolean isAdded = false;
                switch (msg.what) {
                    // Code 1 carries cache items. displayMode 2 adds a plain JunkItemNode to group
                    // 0, and any other mode adds an expandable node; items with systemType 41 are
                    // renamed to the custom-scan title. cacheSize grows only when the group
                    // accepts the node.
                    case 1: {
                        JunkListModel item = (JunkListModel) msg.obj;
                        if (item.displayMode == 2) {
                            JunkItemNode junk = new JunkItemNode();
                            junk.setContent(item);
                            junk.checkType = 2;
                            if (owner.junkGroups != null) {
                                if (item.systemType == 41) {
                                    owner.junkGroups.get(0).getItems().size();
                                    item.packageDescription = owner.service.getString(R.string.customscan_title);
                                    item.appName = owner.service.getString(R.string.customscan_title);
                                }
                                isAdded = owner.junkGroups.get(0).addJunkItem(junk);
                            }
                        } else {
                            JunkItemNode junk = new JunkItemNode(1);
                            junk.setContent(item);
                            junk.checkType = 2;
                            if (owner.junkGroups != null) {
                                isAdded = owner.junkGroups.get(0).addExpandableItem(junk);
                            }
                        }
                        if (isAdded) {
                            owner.cacheSize += item.size;
                            owner.listener.dispatchCacheSize(owner.cacheSize);
                        }
                        break;
                    }
                    case 2:
                        break;
                    // Code 3 carries residual items. They go to group 2 with their own path as the
                    // single residual path, and residualSize grows only when the group accepts
                    // them.
                    case 3: {
                        JunkListModel item = (JunkListModel) msg.obj;
                        JunkItemNode junk = new JunkItemNode();
                        item.residualPathList = new ArrayList<String>();
                        item.residualPathList.add(item.path);
                        junk.setContent(item);
                        junk.checkType = 2;
                        if (owner.junkGroups != null) {
                            isAdded = owner.junkGroups.get(2).addJunkItem(junk);
                        }
                        if (isAdded) {
                            owner.residualSize += item.size;
                            owner.listener.dispatchResidualSize(owner.residualSize);
                        }
                        break;
                    }
                    // Code 4 carries aggregate and folder items. They go to group 1 and add to
                    // adCacheSize when accepted.
                    case 4: {
                        JunkListModel item = (JunkListModel) msg.obj;
                        JunkItemNode junk = new JunkItemNode();
                        junk.setContent(item);
                        junk.checkType = 2;
                        if (owner.junkGroups != null) {
                            isAdded = owner.junkGroups.get(1).addJunkItem(junk);
                        }
                        if (isAdded) {
                            owner.adCacheSize += item.size;
                            owner.listener.dispatchADCacheSize(owner.adCacheSize);
                        }
                        break;
                    }
                    // Codes 21 to 24 mark the cache, custom-folder, residual and common-cache
                    // threads as done. Whichever code arrives last sees the other three flags set,
                    // copies junkGroups into listener.junkGroups and calls finishScan, so
                    // finishScan runs once per scan. Code 22 has no per-part callback.
                    case 21: {
                        owner.cacheJunkFinished = true;
                        if (owner.listener != null) {
                            owner.listener.setFinishCache();
                        }
                        if (owner.adCacheFinished && owner.customFolderFinished && owner.residualFinished) {
                            owner.listener.junkGroups = new ArrayList<JunkSectionItemNode>(owner.junkGroups);
                            owner.listener.finishScan();
                        }
                        break;
                    }
                    case 22: {
                        owner.customFolderFinished = true;
                        if (owner.adCacheFinished && owner.cacheJunkFinished && owner.residualFinished) {
                            owner.listener.junkGroups = new ArrayList<JunkSectionItemNode>(owner.junkGroups);
                            owner.listener.finishScan();
                        }
                        break;
                    }
                    case 23: {
                        owner.residualFinished = true;
                        if (owner.listener != null) {
                            owner.listener.setFinishResidual();
                        }
                        if (owner.adCacheFinished && owner.cacheJunkFinished && owner.customFolderFinished) {
                            owner.listener.junkGroups = new ArrayList<JunkSectionItemNode>(owner.junkGroups);
                            owner.listener.finishScan();
                        }
                        break;
                    }
                    case 24:{
                        owner.adCacheFinished = true;
                        if (owner.listener != null) {
                            owner.listener.setFinishAdCache();
                        }
                        if (owner.customFolderFinished && owner.cacheJunkFinished && owner.residualFinished) {
                            owner.listener.junkGroups = new ArrayList<JunkSectionItemNode>(owner.junkGroups);
                            owner.listener.finishScan();
                        }
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets the totals and flags, then starts the four workers. They run concurrently, so the
     * order of items within each group depends on timing.
     */
    public final void start() {
        cacheSize = 0L;
        residualSize = 0L;
        otherSize = 0L;
        adCacheSize = 0L;

        cacheJunkFinished = false;
        customFolderFinished = false;
        adCacheFinished = false;
        residualFinished = false;

        cacheJunkThread.start();
        customFolderThread.start();
        residualThread.start();
        commonCacheThread.start();
    }

    /**
     * Registers itself as the newest scanner, which silences the handler of any earlier instance,
     * and loads the installed apps, search roots and rules. It then builds the three open, checked
     * result sections in the order cache junk, ad cache, residual, matching the indexes the
     * handler uses.
     */
    public JunkScanner(LocalService context, JunkManager listener) {
        instanceCount++;
        instanceId = instanceCount;
        this.service = context;
        this.listener = listener;
        installedApps = AppUtils2.getInstalledAppMap(context);
        searchPaths = JunkFileStore.getSearchPathList(context);

        customFolders = listener.junkRules.initCustomFolder();
        // HashMap's copy constructor gives this scanner its own maps, so release() clearing them
        // leaves the rule maps in listener.junkRules intact.
        cacheRules = new HashMap<String, List<CacheItem>>(this.listener.junkRules.getCachesMap());
        residualRules = new HashMap<String, List<ResidualItem>>(this.listener.junkRules.getResidualMap());

        junkGroups = new ArrayList<JunkSectionItemNode>();
        JunkSectionItemNode junk1 = new JunkSectionItemNode();
        JunkScanItem junk1Content = new JunkScanItem();
        junk1Content.nameResId = R.string.cache_junk;
        junk1Content.size = 0;
        junk1.setContent(junk1Content);
        junk1.setCheckStatus(true);
        junk1.open();
        junk1.checkType = 2;
        junkGroups.add(0, junk1);

        JunkSectionItemNode junk2 = new JunkSectionItemNode();
        JunkScanItem junk2Content = new JunkScanItem();
        junk2Content.nameResId = R.string.ad_cache;
        junk2Content.size = 0;
        junk2.setContent(junk2Content);
        junk2.setCheckStatus(true);
        junk2.open();
        junk2.checkType = 2;
        junkGroups.add(1, junk2);

        JunkSectionItemNode junk3 = new JunkSectionItemNode();
        JunkScanItem junk3Content = new JunkScanItem();
        junk3Content.nameResId = R.string.redisual_junk_files;

        junk3Content.size = 0;
        junk3.setContent(junk3Content);
        junk3.setCheckStatus(true);
        junk3.open();
        junk3.checkType = 2;
        junkGroups.add(2, junk3);

        // The handler reads service for its looper, so it is built after service is set; it binds
        // to the service's main looper.
        handler = new ScanHandler(this);
    }

    /**
     * Posts the collected uninstalled-package folders as one item on message 4, with the paths in
     * emptyFolderSet. Nothing is sent when the set is empty or when the summed size of the
     * existing paths is zero.
     */
    private void postUnity3dFolders(Set<String> folderPaths) {
        if (folderPaths.size() == 0)
            return;
        boolean cleanable = true;
        int status = 2;
        String packageName = null;
        String label = service.getString(R.string.unity_3d_folder);

        JunkListModel junkItem = new JunkListModel(2, 0, packageName,
                status, cleanable, null, null, null);
        junkItem.systemType = 2;
        junkItem.emptyFolderSet = new ArrayList<String>(folderPaths);
        junkItem.appName = label;
        long size = 0l;
        for (String path : folderPaths) {
            File file = new File(path);
            if (file.exists()) {
                size += JunkScanner.sizeOf(file);
            }
        }
        junkItem.size = size;

        junkItem.displayMode = 2;
        if (junkItem.size > 0) {
            Message msg = new Message();
            msg.what = 4;
            msg.obj = junkItem;
            handler.sendMessage(msg);
        }
    }

    /**
     * Posts root+modulePath on each root as residual when it is a non-empty directory and no
     * installed package matches productName under JunkFileStore.isCommonPattern. modulePath needs
     * its own leading slash.
     */
    private void scanUninstalledResidue(String productName, String modulePath, String label) {
        boolean installed = false;
        for(String pkg : installedApps.keySet()){
            if(JunkFileStore.isCommonPattern(productName, pkg)){
                installed = true;
            }
        }
        if(!installed){
            for(String root : searchPaths){
                File gwallet = new File(root + modulePath);
                listener.dispatchJunkScanPath(root + modulePath);
                if(gwallet.exists() && gwallet.isDirectory()){
                    try {
                        if(!isEmptyDir(gwallet.getAbsolutePath())){
                            String residualName = label;
                            postResidualItem(gwallet, residualName, residualName,JunkScanner.sizeOf(gwallet));
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Two independent checks share one try. When no installed package matches the first family's
     * two patterns, a hidden folder on each root is reported whole, and each subfolder of a second
     * folder is reported when its derived package is not installed. When no package matches the
     * third pattern, each non-empty subfolder of a hidden folder whose name matches that pattern
     * is reported.
     */
    private void scanQQGameAndMobisystems(){
        try {
            int qqGameInstalledCount = 0;
            int mobiInstalledCount = 0;
            for(String pkg : installedApps.keySet()){
                if(JunkFileStore.isCommonPattern("com.tencent.qqgame(.*)", pkg) ||
                        JunkFileStore.isCommonPattern("com.qqgame(.*)", pkg)){
                    qqGameInstalledCount ++;
                }
                if(JunkFileStore.isCommonPattern("com.mobisystems(.*)", pkg)){
                    mobiInstalledCount ++;
                }
            }
            if(qqGameInstalledCount == 0){
                for(String root : searchPaths){
                    File dotHideQQGame = new File(root + File.separator + ".QQGame");
                    listener.dispatchJunkScanPath(dotHideQQGame.getPath());
                    if (dotHideQQGame.exists() && dotHideQQGame.isDirectory() && !isEmptyDir(dotHideQQGame.getAbsolutePath())) {
                        String residualName = service.getResources().getString(R.string.qq_game_residual);
                        postResidualItem(dotHideQQGame, residualName, residualName,JunkScanner.sizeOf(dotHideQQGame));
                    }
                    File tencentQQGame = new File(root + File.separator + "/tencent/QQGame");
                    listener.dispatchJunkScanPath(tencentQQGame.getPath());
                    if(tencentQQGame.exists() && tencentQQGame.isDirectory()){
                        File[] folds = tencentQQGame.listFiles();
                        for(File f : folds){
                            listener.dispatchJunkScanPath(f.getPath());
                            if(f != null && f.isDirectory()){
                                // The subfolder name is appended to a fixed package prefix, and
                                // the result is looked up as an exact key in installedApps.
                                String pkg = "com.qqgame." +f.getName();
                                if(!installedApps.keySet().contains(pkg) && !isEmptyDir(f.getAbsolutePath())){
                                    String residualName = service.getResources().getString(R.string.qq_game_residual);
                                    postResidualItem(f, residualName, residualName,JunkScanner.sizeOf(f));
                                }
                            }
                        }
                    }
                }
            }
            if(mobiInstalledCount == 0){
                for(String root : searchPaths){
                    File dotHideMobiSys = new File(root + "/.Mobile Systems");
                    listener.dispatchJunkScanPath(dotHideMobiSys.getPath());
                    if (dotHideMobiSys.exists() && dotHideMobiSys.isDirectory() && !isEmptyDir(dotHideMobiSys.getAbsolutePath())) {
                        File[] folds = dotHideMobiSys.listFiles();
                        if(folds == null || folds.length <= 0)
                            continue;
                        for(File fold : folds){
                            listener.dispatchJunkScanPath(fold.getPath());
                            if(fold!=null && fold.exists() && fold.isDirectory() && !isEmptyDir(fold.getAbsolutePath())){
                                if(JunkFileStore.isCommonPattern("com.mobisystems(.*)", fold.getName())){
                                    String residualName = service.getResources().getString(R.string.mobisystems_residual_files);
                                    postResidualItem(fold, residualName, residualName,JunkScanner.sizeOf(fold));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Accepts one package name or several joined by +. With +, each piece is trimmed and the first
     * installed one gives true, so "a.one + b.two" tests a.one and then b.two. A single name is
     * looked up exactly as given, without trimming. Empty or null input gives false.
     */
    private boolean isAnyPackageInstalled(String pkgs){
        if(!TextUtils.isEmpty(pkgs) && pkgs.indexOf("+") != -1 ){
            String[] packages = pkgs.split("\\+");
            if(packages == null)
                return false;
            for(String pkg : packages){
                if(!TextUtils.isEmpty(pkg) && installedApps.containsKey(pkg.trim())){
                    return true;
                }
            }
        }else{
            if(!TextUtils.isEmpty(pkgs) &&  installedApps.containsKey(pkgs)){
                return true;
            }
        }
        return false;
    }

    /**
     * True when any installed package matches the pattern; the loop keeps running after the first
     * match.
     */
    private boolean isLibiitechInstalled(){
        boolean isLibiitechInstalled = false;
        for(String pkg : installedApps.keySet()){
            if(JunkFileStore.isCommonPattern("com.libiitech(.*)", pkg)){
                isLibiitechInstalled = true;
            }
        }
        return isLibiitechInstalled;
    }
    /**
     * Reads three flags: one exact package and two pattern families. If no package of the first
     * family is installed, one fixed folder per root is reported. For the other two folders: with
     * neither the exact package nor the second family installed, both are reported; with only the
     * exact package installed, only the first of them is; with the second family installed,
     * neither is. Both folders use the same label.
     */
    private void scanTuomiAndSygic(){
        boolean auraInstalled = installedApps.containsKey("com.aideronrobotics.android.aura");
        boolean tuomiInstalled = false;
        boolean sygicInstalled = false;
        for(String pkg : installedApps.keySet()){
            if(JunkFileStore.isCommonPattern("com.sygic.*", pkg)){
                sygicInstalled = true;
            }
            if(JunkFileStore.isCommonPattern("com.tuomi(.*)", pkg) || JunkFileStore.isCommonPattern("com.tencent.tmgp(.*)", pkg)){
                tuomiInstalled = true;
            }
        }
        if(!tuomiInstalled){
            for(String root : searchPaths){
                String tuomi = root + "/tuo3";
                File tuomiFile = new File(tuomi);
                listener.dispatchJunkScanPath(tuomi + File.separator + "/tuo3");
                if(tuomiFile.exists() && tuomiFile.isDirectory() && !isEmptyDir(tuomiFile.getAbsolutePath())){
                    String residualName = service.getResources().getString(R.string.tuomi_game);
                    postResidualItem(tuomiFile, residualName, residualName,JunkScanner.sizeOf(tuomiFile));
                }
            }
        }
        if(!auraInstalled && !sygicInstalled){
            for(String root : searchPaths){
                String dotSygic = root + "/Sygic";
                String dotAura = root + "/Aura";
                File dotSygicFile = new File(dotSygic);
                if(dotSygicFile.exists() && dotSygicFile.isDirectory() && !isEmptyDir(dotSygicFile.getAbsolutePath())){
                    String residualName = service.getResources().getString(R.string.aura_game_cache);
                    postResidualItem(dotSygicFile, residualName, residualName,JunkScanner.sizeOf(dotSygicFile));
                }
                File dotAuraFile = new File(dotAura);
                if(dotAuraFile.exists() && dotAuraFile.isDirectory() && !isEmptyDir(dotAuraFile.getAbsolutePath())){
                    String residualName = service.getResources().getString(R.string.aura_game_cache);
                    postResidualItem(dotAuraFile, residualName, residualName,JunkScanner.sizeOf(dotAuraFile));
                }
            }
        } else {
            if(auraInstalled && !sygicInstalled){
                for(String root : searchPaths){
                    String dotSygic = root + "/Sygic";

                    File dotSygicFile = new File(dotSygic);
                    if(dotSygicFile.exists() && dotSygicFile.isDirectory() && !isEmptyDir(dotSygicFile.getAbsolutePath())){
                        String residualName = service.getResources().getString(R.string.aura_game_cache);
                        postResidualItem(dotSygicFile, residualName, residualName,JunkScanner.sizeOf(dotSygicFile));
                    }
                }
            }
        }

    }
    /**
     * Reports a fixed games folder on each root as residual when no installed package matches the
     * pattern and the folder is non-empty.
     */
    private void scanGameloft(){
        boolean isInstalled = false;
        for(String pkg : installedApps.keySet()){
            if(JunkFileStore.isCommonPattern("com.gameloft(.*)", pkg)){
                isInstalled = true;
            }
        }
        if(!isInstalled){
            for(String root : searchPaths){
                File gameloftGames = new File(root + File.separator + "gameloft/games");
                listener.dispatchJunkScanPath(root + File.separator + "gameloft/games");
                if(gameloftGames.exists() && gameloftGames.isDirectory() && !isEmptyDir(gameloftGames.getAbsolutePath())){
                    String residualName = service.getResources().getString(R.string.gameloft_game_cache);
                    postResidualItem(gameloftGames, residualName, residualName,JunkScanner.sizeOf(gameloftGames));
                }

            }
        }
    }
    /**
     * Reports one fixed Android/data folder on each root as residual when no installed package
     * matches the pattern and the folder is non-empty.
     */
    private void scanYodawnla(){
        boolean isInstalled = false;
        for(String pkg : installedApps.keySet()){
            if(JunkFileStore.isCommonPattern("com.yodawnla(.*)", pkg)){
                isInstalled = true;
            }
        }
        if(!isInstalled){
            for(String root : searchPaths){
                File dotYodawnla = new File(root + File.separator + "/Android/data/com.yodawnla");
                listener.dispatchJunkScanPath(root + File.separator + "/Android/data/com.yodawnla");
                if(dotYodawnla.exists() && dotYodawnla.isDirectory() && !isEmptyDir(dotYodawnla.getAbsolutePath())){
                    String residualName = service.getResources().getString(R.string.yodawnla_game_cache);
                    postResidualItem(dotYodawnla, residualName, residualName,JunkScanner.sizeOf(dotYodawnla));
                }

            }
        }
    }
    /**
     * Unlike the other checks, this one uses a case-insensitive prefix test instead of
     * isCommonPattern; the fixed folder is reported when no installed package starts with that
     * prefix.
     */
    private void scanPokercity(){
        boolean isPokercityInstalled = false;
        for(String pkg : installedApps.keySet()){
            if(pkg != null && pkg.toLowerCase().startsWith("com.pokercity.")){
                isPokercityInstalled = true;
            }
        }
        if(!isPokercityInstalled){
            for(String root : searchPaths){
                File pokercity = new File(root + File.separator + "pokercity");
                listener.dispatchJunkScanPath(root + File.separator + "pokercity");
                if(pokercity.exists() && pokercity.isDirectory() && !isEmptyDir(pokercity.getAbsolutePath())){
                    String residualName = service.getResources().getString(R.string.pokercity_residual);
                    postResidualItem(pokercity, residualName, residualName,JunkScanner.sizeOf(pokercity));
                }
            }
        }
    }
    /**
     * One pass over the installed packages sets five flags. Because of the else-if chain, a
     * package counts only for the first family it matches. Each family with no installed package
     * then has its fixed folders (two for the last family) reported as residual on every root when
     * they are non-empty.
     */
    private void scanKnownGameResidues(){
        boolean is6677Installed = false;
        boolean isSinyeeInstalled = false;
        boolean isMominisInstalled = false;
        boolean isHerocraftInstalled = false;
        boolean isGreenleafInstalled = false;
        for(String pkg : installedApps.keySet()){
            if(JunkFileStore.isCommonPattern("com.g6677.android(.*)", pkg) || JunkFileStore.isCommonPattern("com.tp.android(.*)", pkg)){
                is6677Installed = true;
            } else if(JunkFileStore.isCommonPattern("com.sinyee(.*)", pkg)){
                isSinyeeInstalled = true;
            } else if(JunkFileStore.isCommonPattern("mominis.Generic_Android(.*)", pkg)){
                isMominisInstalled = true;
            } else if(JunkFileStore.isCommonPattern("com.herocraft.game(.*)", pkg)){
                isHerocraftInstalled = true;
            } else if(JunkFileStore.isCommonPattern("com.greenleaf.android.translator(.*)", pkg)){
                isGreenleafInstalled = true;
            }
        }
        if(!is6677Installed){
            for(String root : searchPaths){
                File sixSevenGme = new File(root + File.separator + "6677Game");
                listener.dispatchJunkScanPath(root + File.separator + "6677Game");
                if(sixSevenGme.exists() && sixSevenGme.isDirectory() && !isEmptyDir(sixSevenGme.getAbsolutePath())){
                    String residualName = service.getResources().getString(R.string.sixseven_game_cache);
                    postResidualItem(sixSevenGme, residualName, residualName,JunkScanner.sizeOf(sixSevenGme));
                }
            }
        }
        if(!isSinyeeInstalled){
            for(String root : searchPaths){
                File sinyee = new File(root + File.separator + "com.sinyee.babybus");
                listener.dispatchJunkScanPath(root + File.separator + "com.sinyee.babybus");
                if(sinyee.exists() && sinyee.isDirectory() && !isEmptyDir(sinyee.getAbsolutePath())){
                    String residualName = service.getResources().getString(R.string.sinyee_residual);
                    postResidualItem(sinyee, residualName, residualName,JunkScanner.sizeOf(sinyee));
                }
            }
        }
        if(!isMominisInstalled){
            for(String root : searchPaths){
                File mominis = new File(root + File.separator + ".mominis_playscape");
                listener.dispatchJunkScanPath(root + File.separator + ".mominis_playscape");
                if(mominis.exists() && mominis.isDirectory() && !isEmptyDir(mominis.getAbsolutePath())){
                    String residualName = service.getResources().getString(R.string.mominis_residual);
                    postResidualItem(mominis, residualName, residualName,JunkScanner.sizeOf(mominis));
                }
            }
        }
        if(!isHerocraftInstalled){
            for(String root : searchPaths){
                File herocraft = new File(root + File.separator + "herocraft");
                listener.dispatchJunkScanPath(root + File.separator + "herocraft");
                if(herocraft.exists() && herocraft.isDirectory() && !isEmptyDir(herocraft.getAbsolutePath())){
                    String residualName = service.getResources().getString(R.string.herocraft_residual);
                    postResidualItem(herocraft, residualName, residualName,JunkScanner.sizeOf(herocraft));
                }
            }
        }
        if(!isGreenleafInstalled){
            for(String root : searchPaths){

                File offlineDict = new File(root + File.separator + "offlineDict");
                listener.dispatchJunkScanPath(root + File.separator + "offlineDict");
                if(offlineDict.exists() && offlineDict.isDirectory() && !isEmptyDir(offlineDict.getAbsolutePath())){
                    String residualName = service.getResources().getString(R.string.greenleaf_translator);
                    postResidualItem(offlineDict, residualName, residualName,JunkScanner.sizeOf(offlineDict));
                }
                File flashcards = new File(root + File.separator + "flashcards");
                listener.dispatchJunkScanPath(root + File.separator + "flashcards");
                if(flashcards.exists() && flashcards.isDirectory() && !isEmptyDir(flashcards.getAbsolutePath())){
                    String residualName = service.getResources().getString(R.string.greenleaf_translator);
                    postResidualItem(flashcards, residualName, residualName,JunkScanner.sizeOf(flashcards));
                }
            }
        }
    }
    /**
     * With any matching package installed, only the .tmp subfolder is reported, as a cache item
     * once per matching package and root, so two matching packages give two items for the same
     * folder. With none installed, the whole folder is reported as residual instead.
     */
    private void scanDegooGame(){
        List<String> degooInstalled = new ArrayList<String>();
        for(String pkg : installedApps.keySet()){
            if(JunkFileStore.isCommonPattern("com.degoo.android(.*)", pkg)){
                degooInstalled.add(pkg);
            }
        }
        if(degooInstalled.size() > 0){
            // clean .tmp folder
            for(String root : searchPaths){
                File tmpFold = new File(root + File.separator + "DegooGame/.tmp");
                listener.dispatchJunkScanPath(root + File.separator + "DegooGame/.tmp");
                if(tmpFold.exists() && tmpFold.isDirectory() && !isEmptyDir(tmpFold.getAbsolutePath())){
                    for(String pkg : degooInstalled){
                        String path = "";
                        postCacheItem(tmpFold, path, pkg, service.getString(R.string.degoo_game_cache),true);
                    }
                }
            }
        }else{
            // not installed, report the whole DegooGame folder as residual
            for(String root : searchPaths){
                File degooFold = new File(root + File.separator + "DegooGame");
                listener.dispatchJunkScanPath(root + File.separator + "DegooGame");
                if(degooFold.exists() && degooFold.isDirectory() && !isEmptyDir(degooFold.getAbsolutePath())){
                    String residualName = service.getResources().getString(R.string.degoo_game_residual);
                    postResidualItem(degooFold, residualName, residualName,JunkScanner.sizeOf(degooFold));
                }
            }
        }
    }

    /**
     * Lists searchDirPath under each root and reports every non-empty child directory whose name,
     * appended to pkgNamePattern, is not an installed package name. Example: prefix p.q. and child
     * folder app give p.q.app. pkgNamePattern is used as a literal prefix here, not as a pattern.
     */
    private void scanMatchingSubfolders(String pkgNamePattern, String searchDirPath, String label){
        for(String root : searchPaths){
            String weplayPath = root + searchDirPath;
            File weplayDataPath = new File(weplayPath);
            listener.dispatchJunkScanPath(weplayPath);
            if(weplayDataPath.exists() && weplayDataPath.isDirectory()){
                try {
                    File[] weplayApps = weplayDataPath.listFiles();
                    if(weplayApps != null){
                        for(File weplayApp : weplayApps){
                            listener.dispatchJunkScanPath(weplayApp.getPath());
                            if(weplayApp != null && weplayApp.exists() && weplayApp.isDirectory()){
                                String pkg = pkgNamePattern + weplayApp.getName();
                                if(!installedApps.containsKey(pkg) && !isEmptyDir(weplayApp.getAbsolutePath())){
                                    postResidualItem(weplayApp, label, label, JunkScanner.sizeOf(weplayApp));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
