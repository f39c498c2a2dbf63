/*
 * Models a junk-scan section: a JunkScanItem whose size holds the section total, and a list of
 * JunkItemNode entries with a display copy used while the section is open. addJunkItem and
 * addExpandableItem either merge a new entry into a matching one or append it, adding its size to
 * the section total; the remove methods subtract it again. open, close and setItems manage the
 * display list. toJson and the String constructor round-trip the section but not its display list.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JunkSectionItemNode
{

    public boolean checkStatus;
    public int checkType;
    JunkScanItem content;
    public List<JunkItemNode> items;
    /**
     * Filled only by open and by setItems while open; the add methods change items alone, so new
     * entries appear here only after open or setItems.
     */
    protected List<JunkItemNode> displayItems;
    public boolean openStatus;

    public JunkSectionItemNode()
    {
        checkType = 0;
        checkStatus = false;
        openStatus = true;
        items = new ArrayList();
        displayItems = new ArrayList();
    }

    /**
     * On a JSON error, items and displayItems are both left as empty lists.
     */
    public JunkSectionItemNode(String s)
    {
        checkType = 0;
        checkStatus = false;
        openStatus = true;
        try
        {
            JSONObject jsonobject = new JSONObject(s);
            if (jsonobject.has("checkType"))
                checkType = jsonobject.getInt("checkType");
            // Without a content key, content stays null, yet later size updates and toJson need it
            // set.
            if (jsonobject.has("content"))
            {
                JunkScanItem junkscanitem = new JunkScanItem(jsonobject.getString("content"));
                content = junkscanitem;
            }
            if (jsonobject.has("checkStatus"))
                checkStatus = jsonobject.getBoolean("checkStatus");
            if (jsonobject.has("openStatus"))
                openStatus = jsonobject.getBoolean("openStatus");
            items = new ArrayList();
            if (jsonobject.has("items"))
            {
                JSONArray jsonarray = jsonobject.getJSONArray("items");
                int i = 0;
                while (i < jsonarray.length())
                {
                    JunkItemNode junkitemnode = new JunkItemNode(jsonarray.getString(i));
                    items.add(junkitemnode);
                    i++;
                }
            }
        } catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
            items = new ArrayList();
            this.displayItems = new ArrayList();
            return;
        }
        this.displayItems = new ArrayList();
        return;
    }

    /**
     * Turns the entry's model into a CacheInfo child, named by packageDescription or else appName,
     * and places it under the first item with displayMode 1 whose model matches. Returns false
     * only for a plain entry whose matching group has no child with a non-empty path different
     * from its own.
     */
    public final boolean addExpandableItem(JunkItemNode junkitemnode)
    {
        JunkListModel junklistmodel = junkitemnode.getContent();
        CacheInfo cacheinfo = new CacheInfo();
        cacheinfo.icon = junklistmodel.icon;
        cacheinfo.isChild = true;
        cacheinfo.size = junklistmodel.size;
        cacheinfo.selected = junklistmodel.selected;
        cacheinfo.isRegex = junklistmodel.isRegex;
        if (cacheinfo.isRegex)
        {
            cacheinfo.initList();
            cacheinfo.regex = junklistmodel.regex;
        }
        String s;
        if (TextUtils.isEmpty(junklistmodel.packageDescription))
            s = junklistmodel.appName;
        else
            s = junklistmodel.packageDescription;
        cacheinfo.name = s;
        cacheinfo.path = junklistmodel.path;
        int i = 0;
        while (i < items.size()) 
        {
            if (items.get(i).content.displayMode == 1)
            {
                JunkItemNode junkitemnode1 = items.get(i);
                JunkListModel junklistmodel1 = junkitemnode1.getContent();
                if (junklistmodel1.match(junklistmodel))
                {
                    Iterator iterator = junkitemnode1.getExpandableContent().iterator();
                    do
                    {
                        if (!iterator.hasNext())
                            break;
                        CacheInfo cacheinfo1 = (CacheInfo)iterator.next();
                        if (!cacheinfo.isRegex)
                        {
                            // A plain entry joins as soon as any one child has a non-empty path
                            // that differs from its own. Example: children at A then B and a new
                            // entry at A: A is skipped, B differs, so the entry becomes a new
                            // child and its size is added to the section and the group model.
                            if (!TextUtils.isEmpty(cacheinfo1.path) && cacheinfo.path != null && !cacheinfo1.path.equals(cacheinfo.path))
                            {
                                getContent().size += junklistmodel.size;
                                junklistmodel1.size += junklistmodel.size;
                                junkitemnode1.add(cacheinfo);
                                return true;
                            }
                        } else
                        if (!TextUtils.isEmpty(cacheinfo1.path) && !TextUtils.isEmpty(cacheinfo.path) && !TextUtils.isEmpty(cacheinfo.regex) && !TextUtils.isEmpty(cacheinfo1.regex) && cacheinfo.regex.equals(cacheinfo1.regex) && cacheinfo1.pathList != null && !cacheinfo1.pathList.contains(cacheinfo.path))
                        {
                            // A regex entry is folded into an existing child with the same regex
                            // whose path list lacks its path. The path is appended and the size is
                            // added to the section, that child and the group, with no new child.
                            cacheinfo1.pathList.add(cacheinfo.path);
                            getContent().size += junklistmodel.size;
                            cacheinfo1.size += junklistmodel.size;
                            junklistmodel1.size += junklistmodel.size;
                            return true;
                        }
                    } while (true);
                    // No child took the entry: a regex entry becomes a new child holding its own
                    // path, and a plain one is rejected.
                    if (cacheinfo.isRegex)
                    {
                        cacheinfo.initList();
                        getContent().size += junklistmodel.size;
                        junklistmodel1.size += junklistmodel.size;
                        cacheinfo.pathList.add(cacheinfo.path);
                        junkitemnode1.add(cacheinfo);
                        return true;
                    } else
                    {
                        return false;
                    }
                }
            }
            i++;
        }
        // No matching group: the node becomes a new item with its own entry as its first child, so
        // its child lists must exist. Only the section total grows, since the node's model already
        // holds its size; a section of 100 plus an entry of 30 gives 130.
        if (cacheinfo.isRegex)
        {
            cacheinfo.initList();
            cacheinfo.pathList.add(cacheinfo.path);
        }
        getContent().size += junklistmodel.size;
        junkitemnode.add(cacheinfo);
        items.add(junkitemnode);
        return true;
    }

    /**
     * The new node's model decides what counts as the same entry. junkType 5 compares non-empty
     * paths, and junkType 3 looks for the same appName and extends that item's residualPathList.
     * Otherwise a non-null packageName compares package names and a null one compares appName. The
     * first matching item decides the result; with no match, the node is appended.
     */
    public final boolean addJunkItem(JunkItemNode junkitemnode)
    {
        Iterator iterator = items.iterator();
        while (iterator.hasNext())
        {
            JunkItemNode junkitemnode1 = (JunkItemNode)iterator.next();
            if (junkitemnode.getContent().junkType != 5)
            {
                if (junkitemnode.getContent().junkType == 3)
                {
                    if (TextUtils.isEmpty(junkitemnode.getContent().path) || junkitemnode.getContent().appName == null || junkitemnode1.getContent().appName == null || !junkitemnode1.getContent().appName.equals(junkitemnode.getContent().appName))
                        continue;
                    List list = junkitemnode1.getContent().residualPathList;
                    // A new path adds its size to the matched item and the section and returns
                    // true; a path already listed returns false.
                    if (!list.contains(junkitemnode.getContent().path))
                    {
                        junkitemnode1.getContent().size += junkitemnode.getContent().size;
                        getContent().size += junkitemnode.getContent().size;
                        list.add(junkitemnode.getContent().path);
                        return true;
                    }
                    return false;
                } else
                if (junkitemnode.getContent().packageName != null)
                {
                    if (!junkitemnode.getContent().packageName.equals(junkitemnode1.getContent().packageName))
                        continue;
                    // The same package name counts as a duplicate and is rejected without changing
                    // sizes.
                    return false;
                } else
                {
                    if (junkitemnode.getContent().appName == null || !junkitemnode.getContent().appName.equals(junkitemnode1.getContent().appName))
                        continue;
                    // For a systemType 4 item, the new folders are merged in and the full size of
                    // the new node is added, even if some folders overlapped: set {a} plus {a, b}
                    // of size 20 gives {a, b}, and the item and section each gain 20.
                    if (junkitemnode1.getContent().systemType == 4 && junkitemnode.getContent().otherCacheFolderSet != null && !junkitemnode1.getContent().otherCacheFolderSet.containsAll(junkitemnode.getContent().otherCacheFolderSet))
                    {
                        junkitemnode1.getContent().otherCacheFolderSet.addAll(junkitemnode.getContent().otherCacheFolderSet);
                        getContent().size += junkitemnode.getContent().size;
                        junkitemnode1.getContent().size += junkitemnode.getContent().size;
                        return true;
                    }
                    return false;
                }
            } else
            {
                if (TextUtils.isEmpty(junkitemnode1.getContent().path) || TextUtils.isEmpty(junkitemnode.getContent().path) || !junkitemnode1.getContent().path.equals(junkitemnode.getContent().path))
                    continue;
                return false;
            }
        }
        // no matching item: add it as a new one
        getContent().size += junkitemnode.getContent().size;
        items.add(junkitemnode);
        return true;
    }

    public final void close()
    {
        openStatus = false;
        displayItems.clear();
    }

    public final JunkScanItem getContent()
    {
        return content;
    }

    public final List<JunkItemNode> getDisplayItems()
    {
        return displayItems;
    }

    public final List<JunkItemNode> getItems()
    {
        return items;
    }

    /**
     * Sums the sizes of items whose checkType is above 0; checkStatus is not consulted. Sizes 10,
     * 20 and 5 with checkTypes 1, 0 and 2 give 15.
     */
    public final long getSelectedJunkSize()
    {
        long l = 0L;
        for (Iterator iterator = items.iterator(); iterator.hasNext();)
        {
            JunkItemNode junkitemnode = (JunkItemNode)iterator.next();
            if (junkitemnode.checkType > 0)
                l += junkitemnode.getContent().size;
        }

        return l;
    }

    public final boolean isOpenStatus()
    {
        return openStatus;
    }

    public final void open()
    {
        openStatus = true;
        // Appends without clearing, so displayItems is expected to be empty first, as close leaves
        // it.
        displayItems.addAll(items);
    }

    public final void remove(int i)
    {
        JunkItemNode junkitemnode = items.remove(i);
        JunkScanItem junkscanitem = getContent();
        junkscanitem.size = junkscanitem.size - junkitemnode.getContent().size;
        try
        {
            // If displayItems is shorter than items, for example because entries were added
            // without a later open, the index error is caught, so the removal from items and the
            // size change still hold.
            if (openStatus)
                displayItems.remove(i);
            return;
        } catch (Exception exception)
        {
            return;
        }
    }

    public final boolean remove(JunkItemNode junkitemnode)
    {
        boolean flag;
        if (openStatus)
            displayItems.remove(junkitemnode);
        flag = items.remove(junkitemnode);
        // The size is subtracted only when the node was really in items, so removing an absent
        // node leaves the total alone.
        if (flag)
        {
            JunkScanItem junkscanitem = getContent();
            junkscanitem.size = junkscanitem.size - junkitemnode.getContent().size;
        }
        return flag;
    }

    public final void setCheckStatus(boolean flag)
    {
        checkStatus = flag;
    }

    public final void setContent(JunkScanItem junkscanitem)
    {
        content = junkscanitem;
    }

    public final void setItems(List<JunkItemNode> list)
    {
        // Keeps the caller's list object itself, so later changes to it show up in items; the
        // display list gets a copy of the elements only when open.
        items = list;
        displayItems.clear();
        if (openStatus)
            displayItems.addAll(list);
    }

    public final String toJson()
    {
        JSONObject jsonobject = new JSONObject();
        try
        {
            jsonobject.put("checkType", checkType);
            // content must not be null, since a NullPointerException here is not caught;
            // displayItems is not written.
            jsonobject.put("content", content.toJson());
            jsonobject.put("checkStatus", checkStatus);
            jsonobject.put("openStatus", openStatus);
            JSONArray jsonarray = new JSONArray();
            for (Iterator iterator = items.iterator(); iterator.hasNext(); jsonarray.put(((JunkItemNode)iterator.next()).toJson()));
            jsonobject.put("items", jsonarray);
        } catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return jsonobject.toString();
    }

    @Override
    public final String toString()
    {
        return (new StringBuilder("JunkSectionItemNode{checkType=")).append(checkType).append(", content=").append(content).append(", checkStatus=").append(checkStatus).append(", items=").append(items).append(", displayItems=").append(displayItems).append(", openStatus=").append(openStatus).append(
                '}').append("\n").toString();
    }
}
