/*
 * Manages the user's chosen quick-switch tools, stored as one string under the settings key
 * swipe_select_tools_item. setDefaultItemToolsData fills that string from an XML resource.
 * getItemToolsSPData parses it into ToolItem objects, drops unavailable actions and swaps in
 * localized titles. setItemToolsSPData writes a list back in the same format and again drops
 * unavailable actions. deleteItemToolsSPData4Action runs a load, a removal and a save in sequence.
 * Each of these methods asks isAvailableToolsItem whether an action may appear.
 */
package unnamed;

import com.fentedex.battery.R;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SwipeToolsHelper {

    /**
     * Compares the action with each tool's action string resource and returns the matching title
     * resource. The mute title comes from the current ringer state. An unknown action, or any
     * exception, gives "", which getItemToolsSPData takes as a signal to keep the stored label.
     */
    private static String getToolTitle(Context context, String ToolsAction) {
        String title = "";
        try {
            if (TextUtils.equals(ToolsAction, context.getString(R.string.swipe_flash))) {
                title = context.getResources().getString(R.string.swipe_flash_title);
            } else if (TextUtils.equals(ToolsAction, context.getString(R.string.swipe_wifi))) {
                title = context.getResources().getString(R.string.swipe_wifi_title);
            } else if (TextUtils.equals(ToolsAction, context.getString(R.string.swipe_data))) {
                title = context.getResources().getString(R.string.swipe_data_title);
            } else if (TextUtils.equals(ToolsAction, context.getString(R.string.swipe_camere))) {
                title = context.getResources().getString(R.string.swipe_camere_title);
            } else if (TextUtils.equals(ToolsAction, context.getString(R.string.swipe_flightmode))) {
                title = context.getResources().getString(R.string.swipe_flightmode_title);
            } else if (TextUtils.equals(ToolsAction, context.getString(R.string.swipe_mute))) {
                title = RingerState.getInstance(context).getTitleState(context);
            } else if (TextUtils.equals(ToolsAction, context.getString(R.string.swipe_setting))) {
                title = context.getResources().getString(R.string.swipe_setting_title);
            } else if (TextUtils.equals(ToolsAction, context.getString(R.string.swipe_alarm))) {
                title = context.getResources().getString(R.string.swipe_alarm_title);
            } else if (TextUtils.equals(ToolsAction, context.getString(R.string.swipe_speeder))) {
                title = context.getResources().getString(R.string.swipe_speeder_title);
            } else if (TextUtils.equals(ToolsAction, context.getString(R.string.swipe_calendar))) {
                title = context.getResources().getString(R.string.swipe_calendar_title);
            } else if (TextUtils.equals(ToolsAction, context.getString(R.string.swipe_calculator))) {
                title = context.getResources().getString(R.string.swipe_calculator_title);
            } else if (TextUtils.equals(ToolsAction, context.getString(R.string.swipe_swipesetting))) {
                title = context.getResources().getString(R.string.swipe_swipesetting_title);
            } else if (TextUtils.equals(ToolsAction, context.getString(R.string.swipe_bluetooth))) {
                title = context.getResources().getString(R.string.swipe_bluetooth_title);
            }
        } catch (Exception e) {
            title = "";
        }
        return title;
    }

    public static void deleteItemToolsSPData() {
    }

    /**
     * Removes only the first entry whose action matches and returns 1, or returns -1 if there is
     * no match. The list was already filtered on load and is filtered again on save, so a removal
     * also drops any unavailable entries still in storage.
     */
    public static int deleteItemToolsSPData4Action(Context context, String action) {
        ArrayList<ToolItem> itemToolsSPData = getItemToolsSPData(context);
        int index = -1;
        if (itemToolsSPData.size() > 0) {
            int i = 0;
            while (true) {
                int i2 = i;
                if (i2 >= itemToolsSPData.size()) {
                    break;
                } else if (itemToolsSPData.get(i2).action.equals(action)) {
                    index = i2;
                    break;
                } else {
                    i = i2 + 1;
                }
            }
        }
        if (index != -1) {
            itemToolsSPData.remove(index);
            setItemToolsSPData(itemToolsSPData, context);
            return 1;
        }
        return -1;
    }

    // Entries are stored as "title!action", separated by "!!".
    public static ArrayList<ToolItem> getItemToolsSPData(Context context) {
        String spSaveString = SettingsPrefs.getInstance(context).getString("swipe_select_tools_item");
        ArrayList<ToolItem> itemToolsList = new ArrayList<>();
        if (spSaveString == null || spSaveString.equals("")) {
        }
        else {
            // For example, "Wifi!a!!Flash!b!!" splits into "Wifi!a" and "Flash!b", because
            // String.split discards the trailing empty piece. Each piece then splits into title
            // and action. This means titles and actions must not contain '!'.
            String[] split = spSaveString.split("!!");
            for (int i = 0; i < split.length; i++) {
                String[] items = split[i].split("!");
                if (isAvailableToolsItem(context, items[1])) {
                    ToolItem toolItem = new ToolItem();
                    toolItem.action = items[1];
                    String tools_title = getToolTitle(context, toolItem.action);
                    // Stored labels are used only for actions that getToolTitle does not
                    // recognize.
                    if ("".equals(tools_title)) {
                        toolItem.label = items[0];
                    } else {
                        toolItem.label = tools_title;
                    }
                    // Every item loaded here gets the same order value, 2.
                    toolItem.order = 2;
                    itemToolsList.add(toolItem);
                }
            }
        }
        return itemToolsList;
    }

    /**
     * Returns true for wifi, data, camera, flight mode, mute and setting. Flash counts only when
     * the flashlight is enabled, swipe setting only when swipe setting is enabled, and bluetooth
     * only when bluetooth is enabled. Alarm, speeder, calendar, calculator, any unknown or null
     * action, and any exception give false.
     */
    public static boolean isAvailableToolsItem(Context context, String action) {
        boolean isAvailable = false;
        try {
            boolean isFlash = TextUtils.equals(action, context.getString(R.string.swipe_flash));
            boolean available = true;
            // Example: a flash action with the flashlight disabled does not match here. It is not
            // in the alarm group, not swipe setting and not bluetooth, so it ends at the bluetooth
            // check and returns false.
            if ((!isFlash || !DisplayConfig.enableFlashLight())
                    && !TextUtils.equals(action, context.getString(R.string.swipe_wifi))
                    && !TextUtils.equals(action, context.getString(R.string.swipe_data))
                    && !TextUtils.equals(action, context.getString(R.string.swipe_camere))
                    && !TextUtils.equals(action, context.getString(R.string.swipe_flightmode))
                    && !TextUtils.equals(action, context.getString(R.string.swipe_mute))
                    && !TextUtils.equals(action, context.getString(R.string.swipe_setting))) {
                if (TextUtils.equals(action, context.getString(R.string.swipe_alarm))
                        || TextUtils.equals(action, context.getString(R.string.swipe_speeder))
                        || TextUtils.equals(action, context.getString(R.string.swipe_calendar))
                        || TextUtils.equals(action, context.getString(R.string.swipe_calculator))) {
                    // These actions are always unavailable, so getItemToolsSPData and
                    // setItemToolsSPData never keep them.
                    available = false;
                } else if (!TextUtils.equals(action, context.getString(R.string.swipe_swipesetting))
                        || !DisplayConfig.enableSwipeSetting()) {
                    if (TextUtils.equals(action, context.getString(R.string.swipe_bluetooth)) && DisplayConfig.enableBluetooth()) {
                        isAvailable = true;
                    }
                    available = isAvailable;
                }
            }
            return available;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Overwrites the stored string with the defaults. The save happens only after the whole
     * document is parsed, so a parse error is printed and leaves the stored value unchanged.
     */
    public static void setDefaultItemToolsData(Context context, int defaultXmlID) {
        try {
            Resources r = context.getResources();
            XmlResourceParser parser = r.getXml(defaultXmlID);
            // The attribute set reads from the parser's current position, which is why
            // obtainStyledAttributes is called at each start tag to pick up that tag's attributes.
            AttributeSet attrs = Xml.asAttributeSet(parser);
            while (true) {
                int type = parser.next();
                if (type == XmlPullParser.START_TAG || type == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            }

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("not start tag found");
            }
            // The first start tag must be the root favorites element, otherwise parsing stops with
            // an exception.
            if (!parser.getName().equals("favorites")) {
                throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() + ", expected " + "favorites");
            }

            // The loop ends at the end tag back at the root's depth. Start tags at any deeper
            // level are handled, so nested quicksswitch elements are read as well.
            int depth = parser.getDepth();
            StringBuffer sbuffer = new StringBuffer();
            while (true) {
                int next = parser.next();
                if ((next == XmlPullParser.END_TAG && parser.getDepth() <= depth) || next == XmlPullParser.END_DOCUMENT) {
                    break;
                } else if (next == XmlPullParser.START_TAG) {
                    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Favorite);
                    String name = parser.getName();
                    // Only quicksswitch elements produce entries. Other element names, including
                    // favorite, are read but not written.
                    if (!name.equals("favorite") && name.equals("quicksswitch")) {
                        String action = typedArray.getString(R.styleable.Favorite_item_action);
                        String title = typedArray.getString(R.styleable.Favorite_item_title);
                        if (action == null) {
                            continue;
                        } else {
                            // A missing title is appended as the text "null", and on load it is
                            // replaced only if getToolTitle knows the action.
                            sbuffer.append(title).append("!").append(action).append("!!");
                        }
                    }
                    typedArray.recycle();
                }
            }
            SettingsPrefs.getInstance(context).putString("swipe_select_tools_item", sbuffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the whole string from the list in order, writing only available actions. An empty
     * list stores "", which getItemToolsSPData reads back as an empty list.
     */
    public static void setItemToolsSPData(ArrayList<ToolItem> itemToolsList, Context context) {
        int blackListCount = 0;
        StringBuffer sbuffer = new StringBuffer();
        while (true) {
            int i = blackListCount;
            if (i >= itemToolsList.size()) {
                break;
            }
            ToolItem toolsItem = itemToolsList.get(i);
            if (isAvailableToolsItem(context, toolsItem.action)) {
                // The label is converted with toString before being written, because it is stored
                // as text.
                String title = toolsItem.label.toString();
                String action = toolsItem.action;
                sbuffer.append(title).append("!").append(action).append("!!");
            }
            blackListCount = i + 1;
        }
        SettingsPrefs.getInstance(context).putString("swipe_select_tools_item", sbuffer.toString());
    }
}
