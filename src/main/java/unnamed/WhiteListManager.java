/*
 * Singleton that builds the app whitelist from three sources. These are packages in a bundled
 * asset database (Pwhitelist rows whose IsUserList is not 1), a system ignore set from
 * IgnoreListConfig, and user choices in userigorelist with state 1 for ignored and 2 for
 * un-ignored. It also records junk-file whitelist entries in junkwhitelist. The constructor loads
 * every set once and registers with EventBus, after which async events keep the database and the
 * in-memory user sets in step. A WhitelistConfig2 event is answered with a TaskFilter built from
 * the current whitelist. unRegister clears the singleton, so the next getInstance builds a fresh
 * manager.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class WhiteListManager {
    /**
     * Set only by the getInstance call that creates the instance; contexts passed later are
     * ignored.
     */
    private static Context appContext;
    private static WhiteListManager instance;
    /**
     * Opened once in the constructor. While null, the queries on it return empty sets and the
     * writers do nothing.
     */
    SQLiteDatabase ignoreLiondefDb = null;
    SQLiteDatabase userIgnoreDb = null;
    AssetDatabaseManager dbHelper;
    /**
     * Loaded at construction. Only the two user sets are changed afterwards, by IgnoreUserPkgAdd
     * and UnIgnoreUserPkgAdd; the asset and system sets stay as first read.
     */
    private Set<String> ignoreLiondefPkgs = new HashSet<>();
    private Set<String> sysIgnorePkgs = new HashSet<>();
    private Set<String> ignoreNoShowPkgs = new HashSet<>();
    private Set<String> userIgnorePkgs = new HashSet<>();
    private Set<String> unIgnoreUserPkgs = new HashSet<>();
    /**
     * Used only by getIgnoreLiondefPkg, under that method's lock.
     */
    private Cursor cursor = null;
    String whiteListTag = "WhiteList";

    /**
     * Reads the static appContext, so it has to run through getInstance, which sets that field
     * first.
     */
    public WhiteListManager() {
        dbHelper = new AssetDatabaseManager(appContext);
        ignoreLiondefDb = dbHelper.getDatabase("ignoreliondefdb");
        DbManager dbManager = DbManager.getInstance(appContext);
        userIgnoreDb = dbManager.getdb("lionigoredb");
        ignoreNoShowPkgs = IgnoreListConfig.getIgnore_NoShow_Pkg();
        // The launcher package, when one is found, joins the no-show set.
        String launcherName = ProcessManager.getLauncherPackageName(appContext);
        if (launcherName != null) {
            ignoreNoShowPkgs.add(launcherName);
        }
        // These queries need the databases opened above; a failed open just leaves the matching
        // set empty.
        this.ignoreLiondefPkgs = getIgnoreLiondefPkg();
        this.sysIgnorePkgs = IgnoreListConfig.getIgnoreSysPkg(appContext);
        this.userIgnorePkgs = getIgnoreUserPkgSet();
        this.unIgnoreUserPkgs = getUnIgnoreUserPkgSet();
        Register();
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized WhiteListManager getInstance(Context mcontext) {
        if (instance == null) {
            appContext = mcontext;
            instance = new WhiteListManager();
        }
        return instance;
    }

    // state 1: ignored by the user, state 2: un-ignored by the user
    public final synchronized Set<String> getIgnoreUserPkgSet() {
        // Every query here swallows all exceptions and returns what it has collected, so a failing
        // database yields an empty or partial result. The id ordering has no effect on the HashSet
        // result.
        Set<String> pkglist = new HashSet<>();
        try {
            if (userIgnoreDb != null) {
                Cursor cursor = userIgnoreDb.rawQuery("select pkgname from userigorelist where state=? order by id desc", new String[]{"1"});
                while (cursor.moveToNext()) {
                    String pkgname = cursor.getString(0);
                    pkglist.add(pkgname);
                }
                cursor.close();
            }
        } catch (Exception e) {
        }

        return pkglist;
    }

    /**
     * Same query as getIgnoreUserPkgSet, but the list keeps the newest id first.
     */
    public final synchronized List<String> getIgnoreUserPkgList() {
        List<String> pkglist = new ArrayList<String>();
        try {
            if (userIgnoreDb != null) {
                Cursor cursor = userIgnoreDb.rawQuery("select pkgname from userigorelist where state=? order by id desc", new String[]{"1"});
                while (cursor.moveToNext()) {
                    String pkgname = cursor.getString(0);
                    pkglist.add(pkgname);
                }
                cursor.close();
            }
        } catch (Exception e) {
        }

        return pkglist;
    }

    public final synchronized Set<String> getIgnoreLiondefPkg() {
        Set<String> pkglist = new HashSet<>();
        try {
            if (ignoreLiondefDb != null) {
                // The loop is driven by the row count after moveToFirst, so an empty result skips
                // it entirely.
                cursor = ignoreLiondefDb.query("Pwhitelist", new String[]{"Package_Name"}, "IsUserList!=?",
                        new String[]{"1"}, null, null, "id desc", null);
                int nCount = cursor.getCount();
                cursor.moveToFirst();
                for (int i = 0; i < nCount; i++) {
                    String pkg_name = cursor.getString(cursor.getColumnIndex("Package_Name"));
                    pkglist.add(pkg_name);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {

        }

        return pkglist;
    }

    /**
     * State 2 rows, with the newest id first.
     */
    public final synchronized List<String> getUnIgnoreUserPkgList() {
        List<String> pkglist = new ArrayList<String>();
        try {
            if (userIgnoreDb != null) {
                Cursor cursor = userIgnoreDb.rawQuery("select pkgname from userigorelist where state=? order by id desc", new String[]{"2"});
                while (cursor.moveToNext()) {
                    String pkgname = cursor.getString(0);
                    pkglist.add(pkgname);
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return pkglist;
    }

    public final synchronized Set<String> getUnIgnoreUserPkgSet() {
        Set<String> pkglist = new HashSet<>();
        try {
            if (userIgnoreDb != null) {
                Cursor cursor = userIgnoreDb.rawQuery("select pkgname from userigorelist where state=? order by id desc", new String[]{"2"});
                while (cursor.moveToNext()) {
                    String pkgname = cursor.getString(0);
                    pkglist.add(pkgname);
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return pkglist;
    }

    /**
     * Duplicates across the sources are kept, and the un-ignored packages are then removed from
     * everywhere. For example, user {a}, asset {b}, system {b, c} and un-ignored {c} give a, b, b.
     */
    public final synchronized List<String> getCurwhiteList() {
        List<String> result_list = new ArrayList<String>();
        try {
            result_list.addAll(userIgnorePkgs);
            result_list.addAll(ignoreLiondefPkgs);
            result_list.addAll(sysIgnorePkgs);
            result_list.removeAll(unIgnoreUserPkgs);
        } catch (Exception e) {
        }
        return result_list;
    }

    /**
     * Deleting first keeps one type-1 row per path. Type 1 rows come from APK junk events, type 2
     * from cache and type 3 from residual, as routed in onEventAsync.
     */
    public final synchronized void JunkApkWhiteListAdd(String patch) {
        try {
            if (userIgnoreDb != null) {
                String sql_delete = "delete from "
                        + " junkwhitelist where patch=? and type=1;";
                userIgnoreDb.execSQL(sql_delete, new Object[]{patch});
                String sql_insert = "insert into junkwhitelist(patch,type) "
                        + "values(?,1);commit;";
                userIgnoreDb.execSQL(sql_insert, new Object[]{patch});
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deleting before inserting avoids a duplicate row for the same path and package.
     */
    public final synchronized void JunkCacheAddWhiteList(String junk_patch, String pkgname, String title) {
        try {
            if (userIgnoreDb != null) {
                String sql_delete = "delete from "
                        + " junkwhitelist where patch=? and package=? and type=2;";
                userIgnoreDb.execSQL(sql_delete, new Object[]{junk_patch, pkgname});
                String sql_insert = "insert into junkwhitelist(patch,package,descript,type) "
                        + "values(?,?,?,2);commit;";
                userIgnoreDb.execSQL(sql_insert, new Object[]{junk_patch, pkgname, title});
            }
        } catch (Exception e) {

        }

    }

    public final synchronized void JunkResidualAddWhiteList(String junk_patch, String pkgname, String title) {
        try {
            if (userIgnoreDb != null) {
                String sql_delete = "delete from "
                        + " junkwhitelist where patch=? and package=? and type=3;";
                userIgnoreDb.execSQL(sql_delete, new Object[]{junk_patch, pkgname});

                String sql_insert = "insert into junkwhitelist(patch,package,descript,type) "
                        + "values(?,?,?,3);commit;";
                userIgnoreDb.execSQL(sql_insert, new Object[]{junk_patch, pkgname, title});
            }
        } catch (Exception e) {

        }

    }

    /**
     * The in-memory sets change only after the write succeeds, so a failed write leaves both sets
     * untouched. The package moves from the un-ignored set to the ignored set, and getCurwhiteList
     * reflects it without reloading.
     */
    public final synchronized void IgnoreUserPkgAdd(String pkgname) {
        try {
            if (userIgnoreDb != null && pkgname != null) {
                String sql_insert = "insert or replace into userigorelist(pkgname,state) "
                        + "values(?,1);commit;";
                userIgnoreDb.execSQL(sql_insert, new Object[]{pkgname});
                userIgnorePkgs.add(pkgname);
                unIgnoreUserPkgs.remove(pkgname);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Mirror of IgnoreUserPkgAdd: it writes state 2 and moves the package into the un-ignored set,
     * which getCurwhiteList subtracts.
     */
    public final synchronized void UnIgnoreUserPkgAdd(String pkgname) {
        try {
            if (userIgnoreDb != null && pkgname != null) {
                String sql_insert = "insert or replace into userigorelist(pkgname,state) "
                        + "values(?,2);commit;";
                userIgnoreDb.execSQL(sql_insert, new Object[]{pkgname});
                userIgnorePkgs.remove(pkgname);
                unIgnoreUserPkgs.add(pkgname);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The check stops a second call from registering the same object twice.
     */
    public final void Register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);

        }
    }

    /**
     * Clears the singleton before unregistering, so the next getInstance call creates and
     * registers a new manager.
     */
    public final void unRegister() {
        instance = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    /**
     * EventBus runs onEventAsync handlers on a background thread. The synchronized writers keep
     * these handlers from interleaving with each other or with readers.
     */
    public final void onEventAsync(JunkEvent junkevent) {
        // The APK branch also requires the asset database to be open. Every type still needs
        // userIgnoreDb inside its writer.
        if (junkevent.getType() == JunkEvent.TYPE_APK && ignoreLiondefDb != null) {
            JunkApkWhiteListAdd(junkevent.getpatch());
        }
        if (junkevent.getType() == JunkEvent.TYPE_CACHE) {
            JunkCacheAddWhiteList(junkevent.getpatch(), junkevent.getPkgName(), junkevent.getNote());
        }

        if (junkevent.getType() == JunkEvent.TYPE_RESIDUAL) {
            JunkResidualAddWhiteList(junkevent.getpatch(), junkevent.getPkgName(), junkevent.getNote());
        }

    }

    public final void onEventAsync(IgnorePkgEvent ignorepkge) {
        String pkgname = ignorepkge.getPackageName();
        try {
            // The exception guard only matters if getPackageName itself fails, because the writer
            // already catches its own errors.
            IgnoreUserPkgAdd(pkgname);
        } catch (Exception e) {
        }
    }

    /**
     * A PackageInfo2 event un-ignores its package.
     */
    public final void onEventAsync(PackageInfo2 pkginfo) {
        String pkgname = pkginfo.getPackageName();
        try {
            UnIgnoreUserPkgAdd(pkgname);
        } catch (Exception e) {
        }
    }

    /**
     * LEVEL_ONE sends the current whitelist with the un-ignored list, and LEVEL_TWO sends it with
     * the ignored list. The type is read from a static on WhitelistConfig2, not from the event
     * object.
     */
    public final void onEventAsync(WhitelistConfig2 config) {
        if (WhitelistConfig2.getwhitelisttype() == WhitelistConfig2.LEVEL_ONE) {
            EventBus.getDefault().post(new TaskFilter(getCurwhiteList(), sysIgnorePkgs, getUnIgnoreUserPkgList(), TaskFilter.MODE_ONE));
        }
        if (WhitelistConfig2.getwhitelisttype() == WhitelistConfig2.LEVEL_TWO) {
            EventBus.getDefault().post(new TaskFilter(getCurwhiteList(), sysIgnorePkgs, getIgnoreUserPkgList(), TaskFilter.MODE_TWO));
        }
    }
}
