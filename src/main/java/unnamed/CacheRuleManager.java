/*
 * Builds in-memory cleaning rules from a bundled rule file. loadrulstring copies the "internal"
 * asset to files/lioncloud/lionrule when needed and reads the file's text through AssistantUtil.
 * It then clears every collection and refills them from four tab-separated sections: cache
 * entries, residual entries, custom folders and extra paths. The nested classes are the row types.
 * The getters hand out the live collections, so callers see rules only after loadrulstring has
 * run.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.fentedex.battery.util.AssistantUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CacheRuleManager {
  /**
   * One row of the cache section; cacheType decides whether it lands in cachesMap (type 1) or
   * secondaryCaches (any other value).
   */
  public static final class CacheItem {
    public int id;
    public String name;
    public String packageName;
    public String pathName;
    public String path;
    public int cacheType;
    public int cacheOption;

  }

  /**
   * One row of the custompath section; the parser keys it by packageName, so a later row for the
   * same package replaces an earlier one.
   */
  public static final class CustomFolder {
    public String packageName;
    public String path;
    public boolean enabled = true;
    public boolean hidden = false;

    public CustomFolder(String packageName, String path) {
      this.packageName = packageName;
      this.path = path;
      enabled = true;
      hidden = false;
    }

  }

  /**
   * One row of the app section, grouped in residualMap by packageName; the parser never sets
   * state, so it stays 0.
   */
  public static final class ResidualItem {
    public String appName;
    public String path;
    public String packageName;
    public int state = 0;

  }

  private static CacheRuleManager instance;

  private static Object staticLock = new Object();

  /**
   * Serialises loadrulstring; the getters do not take it, so a caller reading during a reload can
   * see maps that are cleared or only partly refilled.
   */
  protected Object lock = new Object();

  /**
   * Package name to its type-1 cache entries, in file order.
   */
  Map<String, List<CacheItem>> cachesMap;

  Map<String, List<ResidualItem>> residualMap;

  /**
   * Package name to cache entries whose cacheType is anything but 1.
   */
  Map<String, List<CacheItem>> secondaryCaches;

  Map<String, List<CacheItem>> tertiaryCaches;

  Map<String, List<ResidualItem>> sharedResiduals;

  Map<String, CustomFolder> customFolders;

  /**
   * One-field rows after the apkpath header, in file order; a plain ArrayList, unlike the maps.
   */
  List<String> extraPaths;

  /**
   * Stores only the first instance created in the static field; each later instance gets its own
   * empty collections and is not stored.
   */
  public CacheRuleManager() {
    if (instance == null) {
      instance = this;
    }
    cachesMap = new ConcurrentHashMap<>();
    residualMap = new ConcurrentHashMap<>();
    secondaryCaches = new ConcurrentHashMap<>();
    tertiaryCaches = new ConcurrentHashMap<>();
    sharedResiduals = new ConcurrentHashMap<>();
    customFolders = new ConcurrentHashMap<>();
    extraPaths = new ArrayList<>();

  }

  /**
   * Copies in 1000-byte chunks until read returns 0 or end of stream (-1); it never closes either
   * stream, and the caller closes them in its finally blocks.
   */
  protected final void CopyAssertFileToDisk(InputStream input, OutputStream output) throws IOException {
    int len;
    byte[] buffer = new byte[1000];
    while ((len = input.read(buffer)) > 0) {
      output.write(buffer, 0, len);
    }
  }

  public final Map<String, List<CacheItem>> getCachesMap() {
    return cachesMap;
  }

  public final Map<String, List<ResidualItem>> getResidualMap() {
    return residualMap;
  }

  public final Map<String, CustomFolder> initCustomFolder() {
    return customFolders;
  }

  /**
   * Until this runs the getters return empty collections, and each call fully replaces the
   * previous rules. Any exception, such as a non-numeric header count or a header line that is too
   * short, is printed and swallowed by the catches at the end, leaving whatever was parsed up to
   * that point.
   */
  public final void loadrulstring(Context context) {
    synchronized (lock) {

      // mkdir creates only this one level, below the files directory that getFilesDir already
      // provides.
      String path = context.getFilesDir().getPath() + "/lioncloud";
      File fileq = new File(path);
      if (!fileq.exists())
        fileq.mkdir();
      String path1 = context.getFilesDir().getPath() + "/lioncloud/lionrule";
      File filew = new File(path1);
      AssetManager am = context.getAssets();

      try {
        InputStream asseretinput;
        OutputStream diskoutput;
        String newstr;
        boolean istoupdate = false;
        // the bundled rule file is used unless the stored version is newer than the asset version
        if (MemoryUtils.getLionRuledbSP_CacheDbversion(context) - MemoryUtils.getDbversionAssets(context, "dbversion.txt") <= 0) {
          // Example: stored version 3 against asset version 5 gives -2, so the asset is copied
          // again; stored 6 against asset 5 gives 1, so the existing file is kept unless it is
          // missing.
          istoupdate = true;
        }

        if (istoupdate || !filew.exists()) {
          asseretinput = am.open("internal");
          try {
            diskoutput = new FileOutputStream(filew);
            try {
              this.CopyAssertFileToDisk(asseretinput, diskoutput);
            } finally {
              diskoutput.close();
            }
          } finally {
            asseretinput.close();
          }
        }

        newstr = AssistantUtil.getInstance().getlionrule(filew.getPath());
        Log.i("breezeCD", "rules:" + newstr);
        StringReader reader = new StringReader(newstr);
        String[] datalineStrs = newstr.split("\n");
        // Clearing happens before any line is checked, so a file whose first line is not a cache
        // header leaves every collection empty.
        this.cachesMap.clear();
        this.residualMap.clear();
        this.secondaryCaches.clear();
        this.tertiaryCaches.clear();
        this.sharedResiduals.clear();
        this.customFolders.clear();
        this.extraPaths.clear();

        long cacherecordline = 0;
        long appapkline = 0;
        long customline = 0;
        long apkline = 0;
        String[] els;

        for (int i = 0; i < datalineStrs.length; i++) {
          els = datalineStrs[i].split("\\t");
          // each section starts with a "liontable" header line giving its row count
          if (i == 0) {
            if ((els[0].equals("liontable")) && (els[1].equals("cache"))) {
              cacherecordline = Long.parseLong(els[2]);
            } else {
              return;
            }
          }
          // A later header is looked for only when every earlier count is non-zero, so a zero
          // count means no later section is read. A wrong header at its expected line ends
          // parsing.
          if (cacherecordline != 0 && (i == cacherecordline + 1)) {
            if ((els[0].equals("liontable")) && (els[1].equals("app"))) {
              appapkline = Long.parseLong(els[2]);
            } else {
              return;
            }
          }
          if (cacherecordline != 0 && appapkline != 0 && (i == cacherecordline + appapkline + 2)) {
            if ((els[0].equals("liontable")) && (els[1].equals("custompath"))) {
              customline = Long.parseLong(els[2]);
            } else {
              return;
            }
          }
          if (cacherecordline != 0 && appapkline != 0 && customline != 0 && (i == cacherecordline + appapkline + customline + 3)) {
            if ((els[0].equals("liontable")) && (els[1].equals("apkpath"))) {
              apkline = Long.parseLong(els[2]);
            } else {
              return;
            }
          }

          // appapkline == 0 limits this to lines before the app header. Rows without exactly 7
          // fields, or with a non-numeric id, type or option, are skipped.
          if (i != 0 && cacherecordline != 0 && appapkline == 0 && i <= cacherecordline) {
            if (els.length != 7) {
              continue;
            }
            final CacheItem cacheItem = new CacheItem();
            String packagename = els[1];
            String name = els[2];
            String filepathname = els[3];
            String filepathpath = els[4];

            try {
              cacheItem.id = Integer.parseInt(els[0]);
            } catch (Exception e) {
              continue;
            }
            cacheItem.packageName = packagename;
            cacheItem.name = name;
            cacheItem.pathName = filepathname;
            cacheItem.path = BatteryUtils.replacepathutilchar(filepathpath, packagename);

            if (TextUtils.isEmpty(cacheItem.pathName)) {
              cacheItem.pathName = "Cache";
            }

            try {
              cacheItem.cacheType = Integer.parseInt(els[5]);
              cacheItem.cacheOption = Integer.parseInt(els[6]);
            } catch (Exception e) {
              continue;
            }

            if (cacheItem.cacheType == 1) {
              if (this.cachesMap.keySet().contains(cacheItem.packageName)) {
                this.cachesMap.get(cacheItem.packageName).add(cacheItem);
              } else {
                // The anonymous ArrayList subclass's initialiser block performs the first add, so
                // a new package starts with a one-item list.
                this.cachesMap.put(cacheItem.packageName, new ArrayList<CacheItem>() {
                  {
                    this.add(cacheItem);
                  }
                });
              }
            } else {
              if (this.secondaryCaches.keySet().contains(cacheItem.packageName)) {
                this.secondaryCaches.get(cacheItem.packageName).add(cacheItem);
              } else {
                this.secondaryCaches.put(cacheItem.packageName, new ArrayList<CacheItem>() {
                  {
                    this.add(cacheItem);
                  }
                });
              }
            }

          }

          // Residual rows need exactly 4 fields; the first field is not stored.
          if (i != 0 && cacherecordline != 0 && appapkline != 0 && i > cacherecordline + 1 && i < cacherecordline + appapkline + 2) {
            if (els.length != 4) {
              continue;
            }
            final ResidualItem residualItem = new ResidualItem();
            residualItem.appName = els[1];
            residualItem.path = els[2];
            residualItem.packageName = els[3];
            if (this.residualMap.keySet().contains(residualItem.packageName)) {
              this.residualMap.get(residualItem.packageName).add(residualItem);
            } else {
              this.residualMap.put(residualItem.packageName, new ArrayList<ResidualItem>() {
                {
                  this.add(residualItem);
                }
              });
            }
          }

          // Folder rows need exactly 2 fields: package, then path.
          if (i != 0 && cacherecordline != 0 && appapkline != 0 && customline != 0 && i > cacherecordline + appapkline + 2 && i < cacherecordline + appapkline + customline + 3) {
            if (els.length != 2) {
              continue;
            }
            CustomFolder customFolder = new CustomFolder(els[0], els[1]);
            this.customFolders.put(customFolder.packageName, customFolder);
          }

          // The apkpath count only has to be non-zero. Every line after its header is read, with
          // one-field lines added and the rest skipped.
          if (i != 0 && cacherecordline != 0 && appapkline != 0 && customline != 0 && apkline != 0 && i > cacherecordline + appapkline + customline + 3) {
            if (els.length != 1) {
              continue;
            }
            this.extraPaths.add(els[0]);
          }
        }


      } catch (IOException e) {
        e.printStackTrace();
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

}
