/*
 * Holds one cache-folder entry and turns it into JSON text and back, so entries can be stored or
 * passed as strings. toJson writes every field except icon, and the JSON constructor reads the
 * same keys back. The bitmap is therefore lost on a round trip and must be loaded again.
 */
package unnamed;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One child of an expandable junk entry: a cache folder (or, for a regex rule, the folders it
 * matched in pathList). toJson and the JSON constructor use the same keys.
 */
public final class CacheInfo {
    public String name;
    public String path;
    public List<String> pathList;
    public long size;
    public Bitmap icon;
    public boolean selected;
    public boolean isChild;
    public boolean isRegex;
    public String regex;
    public boolean expandable;
    public String packageName;

    public CacheInfo() {
    }

    /**
     * Keys that are missing come back as null for strings, 0 for size and false for flags. A parse
     * failure only prints the stack trace, so fields read before the error keep their values and
     * the rest keep their defaults.
     */
    public CacheInfo(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            name = jo.optString("name", null);
            path = jo.optString("path", null);
            size = jo.optLong("size");
            selected = jo.optBoolean("selected");
            isChild = jo.optBoolean("isChild");
            isRegex = jo.optBoolean("isRegex");
            regex = jo.optString("regex", null);
            expandable = jo.optBoolean("expandable");
            packageName = jo.optString("packageName", null);
            JSONArray paths = jo.optJSONArray("pathList");
            // pathList is created only when the JSON has the array, so an entry saved without a
            // list reads back with a null list, not an empty one.
            if (paths != null) {
                initList();
                for (int i = 0; i < paths.length(); i++) {
                    pathList.add(paths.getString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the list only once, so calling it again keeps the paths already added.
     */
    public final void initList() {
        if (pathList == null) {
            pathList = new ArrayList<String>();
        }
    }

    public final String toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("name", name);
            jo.put("path", path);
            jo.put("size", size);
            jo.put("selected", selected);
            jo.put("isChild", isChild);
            jo.put("isRegex", isRegex);
            // A null regex, name, path or packageName removes that key instead of storing it, and
            // the JSON constructor's null default then restores null.
            jo.put("regex", regex);
            jo.put("expandable", expandable);
            jo.put("packageName", packageName);
            if (pathList != null) {
                jo.put("pathList", new JSONArray(pathList));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }
}
