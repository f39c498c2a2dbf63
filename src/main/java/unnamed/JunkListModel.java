/*
 * Describes one junk-cleaning entry: a package or path, its byte size, type, advice code and
 * selection state, plus lists of folders and files grouped by kind. The String constructor and
 * toJson form a JSON round trip on the same keys, except that icons are never written and null
 * lists come back as empty lists. getAdvice builds a localized advice label from a code, and match
 * compares entries by package name only.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.fentedex.battery.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JunkListModel {
    public String appName = "";
    /**
     * displayMode, junkType and systemType start at 1, 5 and 0, and keep those values unless set
     * directly or present in the JSON.
     */
    public int displayMode = 1;
    public ArrayList<String> emptyFolderSet;
    /**
     * Integer advice code written to and read from JSON; getAdvice gives labels for codes 1 and 2.
     */
    public int advice;
    public Drawable iconDrawable;
    public boolean inWhiteList;
    public boolean isRegex = false;
    public ArrayList<String> logFileSet;
    public int junkType = 5;
    public ArrayList<String> otherCacheFolderSet;
    public String packageDescription;
    public String packageName = "";
    public String path;
    /**
     * residualPathList is the only list with an explicit null; the other lists also start null
     * until parsed or assigned.
     */
    public ArrayList<String> residualPathList = null;
    public String regex = "";
    public String remark = "";
    /**
     * selected is stored under the JSON key isSelected.
     */
    public boolean selected;
    public long size;
    public ArrayList<String> tempFileSet;
    public Bitmap icon;
    public int systemType = 0;
    public JunkListModel() {
    }

    /**
     * Builds an entry from scan values. inWhiteList is forced to false, and the lists,
     * displayMode, regex and systemType keep their defaults.
     */
    public JunkListModel(int junkType, long size, String pkgName, int advice, boolean isSelected, String description, String apName, String pa) {
        this.junkType = junkType;
        this.size = size;
        this.packageName = pkgName;
        this.advice = advice;
        this.selected = isSelected;
        this.packageDescription = description;
        this.appName = apName;
        this.inWhiteList = false;
        this.path = pa;
    }

    /**
     * Every key is optional, so an absent key leaves that field's default. Any exception is
     * swallowed and stops parsing, leaving earlier fields set and later ones at their defaults; a
     * non-numeric size, for example, leaves even packageName at its empty default.
     */
    public JunkListModel(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has("size")) {
                size = jsonObject.getLong("size");
            }
            if (jsonObject.has("packageName")) {
                packageName = jsonObject.getString("packageName");
            }
            if (jsonObject.has("isSelected")) {
                selected = jsonObject.getBoolean("isSelected");
            }
            if (jsonObject.has("packageDescription")) {
                packageDescription = jsonObject.getString("packageDescription");
            }
            // junkType is read from the mJunkType key, matching toJson.
            if (jsonObject.has("mJunkType")) {
                junkType = jsonObject.getInt("mJunkType");
            }
            if (jsonObject.has("appName")) {
                appName = jsonObject.getString("appName");
            }
            if (jsonObject.has("inWhiteList")) {
                inWhiteList = jsonObject.getBoolean("inWhiteList");
            }
            if (jsonObject.has("path")) {
                path = jsonObject.getString("path");
            }
            if (jsonObject.has("displayMode")) {
                displayMode = jsonObject.getInt("displayMode");
            }
            if (jsonObject.has("advice")) {
                advice = jsonObject.getInt("advice");
            }
            if (jsonObject.has("regex")) {
                regex = jsonObject.getString("regex");
            }

            if (jsonObject.has("systemType")) {
                systemType = jsonObject.getInt("systemType");
            }

            if (jsonObject.has("isRegex")) {
                isRegex = jsonObject.getBoolean("isRegex");
            }
            // Each array is copied into a new ArrayList. An absent key leaves the list null, while
            // an empty array gives an empty list.
            if (jsonObject.has("emptyFolderSet")) {
                JSONArray emptyFolderArray = jsonObject.getJSONArray("emptyFolderSet");
                emptyFolderSet = new ArrayList<>();
                for (int i = 0; i < emptyFolderArray.length(); i++) {
                    emptyFolderSet.add(emptyFolderArray.getString(i));
                }
            }

            if (jsonObject.has("otherCacheFolderSet")) {
                JSONArray otherCacheArray = jsonObject.getJSONArray("otherCacheFolderSet");
                otherCacheFolderSet = new ArrayList<>();
                for (int i = 0; i < otherCacheArray.length(); i++) {
                    otherCacheFolderSet.add(otherCacheArray.getString(i));
                }
            }

            if (jsonObject.has("logFileSet")) {
                JSONArray logFileArray = jsonObject.getJSONArray("logFileSet");
                logFileSet = new ArrayList<>();
                for (int i = 0; i < logFileArray.length(); i++) {
                    logFileSet.add(logFileArray.getString(i));
                }
            }

            if (jsonObject.has("tempFileSet")) {
                JSONArray tempFileArray = jsonObject.getJSONArray("tempFileSet");
                tempFileSet = new ArrayList<>();
                for (int i1 = 0; i1 < tempFileArray.length(); i1++) {
                    tempFileSet.add(tempFileArray.getString(i1));
                }
            }

            // residualPathList uses the key mJunkResidualPathList.
            if (jsonObject.has("mJunkResidualPathList")) {
                JSONArray residualPathArray = jsonObject.getJSONArray("mJunkResidualPathList");
                residualPathList = new ArrayList<>();
                for (int i2 = 0; i2 < residualPathArray.length(); i2++) {
                    residualPathList.add(residualPathArray.getString(i2));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts from the advice string and appends the clean string for 2 or the keep string for 1;
     * any other code returns the prefix alone. It reads the adviceValue argument, not the advice
     * field.
     */
    public final String getAdvice(Context c, int adviceValue) {
        String str = c.getResources().getString(R.string.advice);
        if (2 == adviceValue) {
            str = str + c.getResources().getString(R.string.clean);
        }
        if (1 == adviceValue) {
            str = str + c.getResources().getString(R.string.keep);
        }
        return str;
    }

    /**
     * Equal packageName is the whole test, so different paths of one package match; this entry's
     * packageName must be non-null.
     */
    public final boolean match(JunkListModel junk) {
        return this.packageName.equals(junk.packageName);
    }

    /**
     * Writes every scalar field, and writes each null list as an empty array so the constructor
     * always finds the array keys. A null packageDescription or path leaves its key out, since
     * JSONObject.put with a null value removes the key. Icons are not written.
     */
    public final String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // size is written as a long, so getLong reads it back exactly.
            jsonObject.put("size", size);
            jsonObject.put("packageName", packageName);
            jsonObject.put("isSelected", selected);
            jsonObject.put("packageDescription", packageDescription);
            jsonObject.put("mJunkType", junkType);
            jsonObject.put("appName", appName);
            jsonObject.put("inWhiteList", inWhiteList);
            jsonObject.put("path", path);
            jsonObject.put("displayMode", displayMode);
            jsonObject.put("advice", advice);
            jsonObject.put("regex", regex);
            jsonObject.put("systemType", systemType);
            jsonObject.put("isRegex", isRegex);
            if (emptyFolderSet != null) {
                jsonObject.put("emptyFolderSet", new JSONArray(emptyFolderSet));
            } else {
                jsonObject.put("emptyFolderSet", new JSONArray());
            }
            if (otherCacheFolderSet != null) {
                jsonObject.put("otherCacheFolderSet", new JSONArray(otherCacheFolderSet));
            } else {
                jsonObject.put("otherCacheFolderSet", new JSONArray());
            }
            if (logFileSet != null) {
                jsonObject.put("logFileSet", new JSONArray(logFileSet));
            } else {
                jsonObject.put("logFileSet", new JSONArray());
            }
            if (tempFileSet != null) {
                jsonObject.put("tempFileSet", new JSONArray(tempFileSet));
            } else {
                jsonObject.put("tempFileSet", new JSONArray());
            }
            if (residualPathList != null) {
                jsonObject.put("mJunkResidualPathList", new JSONArray(residualPathList));
            } else {
                jsonObject.put("mJunkResidualPathList", new JSONArray());
            }
        } catch (JSONException e) {
            // A JSONException is only logged, and the partly filled object is still returned.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public final String toString() {
        // Debug text listing every field, including both icon objects, under their JSON key names.
        return "JunkListModel{icon=" + this.icon + ", iconDraw=" +
                this.iconDrawable + ", size=" + this.size +
                ", packageName='" + this.packageName + '\n' +
                ", isSelected=" + this.selected +
                ", packageDescription='" + this.packageDescription + '\'' +
                ", mJunkType=" + this.junkType +
                ", appName='" + this.appName + '\'' +
                ", inWhiteList=" + this.inWhiteList +
                ", path='" + this.path + '\'' +
                ", displayMode=" + this.displayMode +
                ", advice=" + this.advice +
                ", regex='" + this.regex + '\'' +
                ", systemType=" + this.systemType +
                ", emptyFolderSet=" + this.emptyFolderSet + '\n' +
                ", otherCacheFolderSet=" + this.otherCacheFolderSet + '\n' +
                ", logFileSet=" + this.logFileSet + '\n' +
                ", tempFileSet=" + this.tempFileSet + '\n' +
                ", mJunkResidualPathList=" + this.residualPathList + '\n' +
                ", isRegex=" + this.isRegex +
                '}';
    }
}
