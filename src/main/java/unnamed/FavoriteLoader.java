/*
 * Keeps the user's favorite apps as one preference string under "swipe_select_favorites_item",
 * made of "label!intentUri!!" entries joined end to end. setDefaultItemAppData builds that string
 * from an XML resource, and getItemAppSPData parses it back into AppShortcut items for installed
 * packages. setItemAppSPData and deleteItemAppSPData4Intent rewrite it from a list. Every writer
 * replaces the whole string, so the preference is the only state shared between methods. For
 * example, "Mail!intent:A!!Maps!intent:B!!" splits into two entries, and each is split again on
 * "!" into label and URI.
 */
package unnamed;

import com.fentedex.battery.R;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class FavoriteLoader {

    /**
     * Skips events until the first start tag (2) or the end of the document (1). Reaching the end,
     * or a start tag with another name, throws, which stops the caller's parsing.
     */
    private static void assertStartTag(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        int xmlType;
        do {
            xmlType = parser.next();
        } while (xmlType != 2 && xmlType != 1);
        if (xmlType != 2) {
            throw new XmlPullParserException("not start tag found");
        }
        if (!parser.getName().equals(tagName)) {
            throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() + ", expected " + tagName);
        }
    }

    /**
     * Appends one entry for the favorite described by att, reusing the caller's intent, whose
     * component and flags are overwritten on each call. Returns false when the package cannot be
     * found or is disabled. Otherwise it returns true, even if nothing was appended because
     * isInstalled was false.
     */
    private static boolean appendFavorite(Context context, TypedArray att, PackageManager pm, Intent intent, StringBuffer buffer) {
        final String packageName = att.getString(R.styleable.Favorite_packageName);
        final String className = att.getString(R.styleable.Favorite_className);

        final boolean isInstalled = AppUtils.isAppInstalled(context, packageName);
        try {

            // Throws NameNotFoundException for an unknown package, which the catch turns into
            // false.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            if (!applicationInfo.enabled) {
                return false;
            }

            if (isInstalled) {
                ComponentName component = new ComponentName(packageName, className);
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                String applicationLabel = pi.applicationInfo.loadLabel(pm).toString();
                intent.setComponent(component);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                String intentUri = intent.toUri(0);
                buffer.append(applicationLabel);
                buffer.append("!");
                buffer.append(intentUri);
                buffer.append("!!");
            }

        } catch (Exception e) {
            if (DebugConfig.enabled) {
                e.printStackTrace();
            }
            return false;
        }

        return true;
    }

    public static void deleteItemAppSPData() {

    }

    /**
     * Removes the first favorite whose intent URI equals uri and writes the list back, returning
     * 1, or -1 when no entry matches. The list comes from getItemAppSPData, which drops apps that
     * are not installed, so the rewrite also removes their entries.
     */
    public static int deleteItemAppSPData4Intent(Context context, String uri) {
        ArrayList<AppShortcut> data = getItemAppSPData(context);
        int index = -1;
        if (data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).intent.toUri(0).equals(uri)) {
                    index = i;
                    break;
                }
            }
        }
        if (index != -1) {
            data.remove(index);
            setItemAppSPData(data, context);
            return 1;
        }
        return -1;
    }


    public static ArrayList<AppShortcut> getItemAppSPData(Context context) {
        String data = SettingsPrefs.getInstance(context).getString("swipe_select_favorites_item");
        if (DebugConfig.enabled) {
            Log.d("easy-swipe", "保存的常用app：" + data);
        }
        ArrayList<AppShortcut> reslutlist = new ArrayList<>();
        // A null or empty value, or one lacking the "!!" separator, is reset to the empty string
        // and gives an empty list.
        if (data == null || data.equals("") || !data.contains("!!")) {
            SettingsPrefs.getInstance(context).putString("swipe_select_favorites_item", "");
            return reslutlist;
        }
        final PackageManager pm = context.getPackageManager();
        String[] items;
        // String.split drops trailing empty strings, so the final "!!" produces no extra item.
        items = data.split("!!");
        for (int i = 0; i < items.length; i++) {
            String[] item = items[i].split("!");
            // An item without a "!" resets the stored value to empty. The loop still continues,
            // and items already parsed are still returned.
            if (item.length > 1) {
                String applicationLabel = item[0];
                String intentUri = item[1];
                AppShortcut dataItem = new AppShortcut();

                Intent intent = null;
                try {
                    // A bad URI leaves intent null, and the item is still built.
                    intent = Intent.parseUri(intentUri, 0);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                dataItem.intent = intent;
                dataItem.order = 1;
                PackageInfo pi = null;
                String packageName = PackageInfoHolder.getPackageName(intent);
                try {
                    pi = pm.getPackageInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The current label from the package manager takes precedence. The stored label is
                // used only when the package lookup failed.
                applicationLabel = pi != null ? pi.applicationInfo.loadLabel(pm).toString() : applicationLabel;
                dataItem.label = applicationLabel;
                addInstalledApp(context, packageName, dataItem, reslutlist);

            } else {
                SettingsPrefs.getInstance(context).putString("swipe_select_favorites_item", "");
            }
        }
        return reslutlist;

    }

    /**
     * Adds the item only for an installed package whose icon loads without error, and returns
     * whether it was added.
     */
    private static boolean addInstalledApp(Context context, String packageName, AppShortcut dataItem, ArrayList<AppShortcut> reslutlist) {
        if (!AppUtils.isAppInstalled(context, packageName)) {
            return false;
        }
        try {
            dataItem.icon = ImageLoader.getInstance().loadImage(packageName, context);
            reslutlist.add(dataItem);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds the default favorites from the XML resource and replaces the stored value. When
     * DisplayConfig.needDisplaySelf() holds, the LauncherInfo entry for this context goes first.
     * Any exception, including a root tag other than favorites, skips the write and leaves the old
     * value.
     */
    public static void setDefaultItemAppData(Context context, int resId) {
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final PackageManager pm = context.getPackageManager();
        try {
            XmlResourceParser parser = context.getResources().getXml(resId);
            AttributeSet attrs = Xml.asAttributeSet(parser);
            assertStartTag(parser, "favorites");
            int type;
            int depth;
            depth = parser.getDepth();
            StringBuffer buffer = new StringBuffer();
            if (DisplayConfig.needDisplaySelf()) {
                String packageName = LauncherInfo.getPackageName(context);
                String className = LauncherInfo.getClassName(context, packageName);
                ComponentName component = packageName != null && className != null ? new ComponentName(packageName, className) : null;
                if (component != null) {
                    PackageInfo pi = pm.getPackageInfo(packageName, 0);
                    String applicationLabel = pi.applicationInfo.loadLabel(pm).toString();
                    mainIntent.setComponent(component);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    String intentUri = mainIntent.toUri(0);
                    buffer.append(applicationLabel);
                    buffer.append("!");
                    buffer.append(intentUri);
                    buffer.append("!!");
                }
            }
            // Reads until the end tag at the root's depth or the end of the document. Favorite
            // tags nested at any deeper level are therefore also visited.
            while (((type = parser.next()) != XmlPullParser.END_TAG ||
                    parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                // Attributes come from the current tag, and the TypedArray is recycled after every
                // tag.
                TypedArray itemAtt = context.obtainStyledAttributes(attrs, R.styleable.Favorite);
                final String name = parser.getName();
                if (name.equals("favorite")) {

                    // The return value is ignored, so a missing or disabled favorite is simply
                    // left out.
                    appendFavorite(context, itemAtt, pm, mainIntent, buffer);

                } else if (name.equals("quicksswitch")) {
                }
                itemAtt.recycle();
            }
            // Written only after the whole document has parsed, so a failure part way through
            // leaves the previous value untouched.
            SettingsPrefs.getInstance(context).putString("swipe_select_favorites_item", buffer.toString());
        } catch (Exception e) {
            if (DebugConfig.enabled) {
                e.printStackTrace();
            }
            return;
        }
    }

    /**
     * Serializes data in list order, skipping packages that are no longer installed, and
     * overwrites the stored value. An empty list stores the empty string.
     */
    public static void setItemAppSPData(ArrayList<AppShortcut> data, Context context) {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < data.size(); i++) {

            AppShortcut item = data.get(i);
            String label = item.label.toString();
            Intent intent = item.intent;
            boolean isInstalled = AppUtils.isAppInstalled(context, item.getPackageName());
            if (isInstalled) {
                String intentUri = intent.toUri(0);
                buffer.append(label);
                buffer.append("!");
                buffer.append(intentUri);
                buffer.append("!!");
            }
        }
        SettingsPrefs.getInstance(context).putString("swipe_select_favorites_item", buffer.toString());
    }


}
