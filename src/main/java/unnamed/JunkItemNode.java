/*
 * One junk entry holding its JunkListModel. When used as a group, it also holds a list of
 * CacheInfo children plus a display copy that contains the same children only while expanded. add,
 * remove and setExpandableStatus keep the two lists in step, and toJson and the String constructor
 * convert the node to and from JSON.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JunkItemNode
{

    public int checkType;
    public JunkListModel content;

    public List<CacheInfo> expandableContent;
    public List<CacheInfo> expandableDisplayContent;
    public boolean expandableStatus;

    public JunkItemNode()
    {
        checkType = 0;
        content = null;
        expandableStatus = false;
    }

    /**
     * Only 1 creates the child lists; any other value leaves them null, so add, remove and
     * setExpandableStatus need a node whose lists exist.
     */
    public JunkItemNode(int i)
    {
        checkType = 0;
        content = null;
        expandableStatus = false;
        if (i == 1)
        {
            expandableContent = new ArrayList();
            expandableDisplayContent = new ArrayList();
            return;
        }
    }

    /**
     * expandableContent stays null when the key is absent, and a JSONException returns before the
     * display list is made, leaving it null too.
     */
    public JunkItemNode(String s)
    {
        checkType = 0;
        content = null;
        expandableStatus = false;
        try
        {
            JSONObject jsonobject = new JSONObject(s);
            if (jsonobject.has("checkType"))
                checkType = jsonobject.getInt("checkType");
            if (jsonobject.has("content"))
                content = new JunkListModel(jsonobject.getString("content"));
            if (jsonobject.has("expandableStatus"))
                expandableStatus = jsonobject.getBoolean("expandableStatus");
            if (jsonobject.has("expandableContent"))
            {
                JSONArray jsonarray = jsonobject.getJSONArray("expandableContent");
                expandableContent = new ArrayList();
                int i = 0;
                while (i < jsonarray.length())
                {
                    CacheInfo cacheinfo = new CacheInfo(jsonarray.getString(i));
                    expandableContent.add(cacheinfo);
                    i++;
                }
            }
        } catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
            return;
        }
        // The display list starts empty even when expandableStatus was read as true;
        // setExpandableStatus(true) refills it.
        expandableDisplayContent = new ArrayList();
        return;
    }

    public final void add(CacheInfo cacheinfo)
    {
        expandableContent.add(cacheinfo);
        // The display list mirrors expandableContent only while expanded; a collapsed node adds to
        // the full list alone.
        if (expandableStatus)
            expandableDisplayContent.add(cacheinfo);
    }

    public final JunkListModel getContent()
    {
        return content;
    }

    public final List<CacheInfo> getExpandableContent()
    {
        return expandableContent;
    }

    public final List<CacheInfo> getExpandableDiaplayContent()
    {
        return expandableDisplayContent;
    }

    public final boolean isExpandableStatus()
    {
        return expandableStatus;
    }

    public final void remove(CacheInfo cacheinfo)
    {
        expandableContent.remove(cacheinfo);
        if (expandableStatus)
            expandableDisplayContent.remove(cacheinfo);
    }

    public final void setContent(JunkListModel junklistmodel)
    {
        content = junklistmodel;
    }

    /**
     * Rebuilds the display list from scratch: expanded copies every child, collapsed empties it.
     */
    public final void setExpandableStatus(boolean flag)
    {
        expandableStatus = flag;
        if (flag)
        {
            expandableDisplayContent.clear();
            expandableDisplayContent.addAll(expandableContent);
            return;
        } else
        {
            expandableDisplayContent.clear();
            return;
        }
    }

    public final String toJson()
    {
        JSONObject jsonobject = new JSONObject();
        try
        {
            jsonobject.put("checkType", checkType);
            // content must not be null: the resulting NullPointerException is not caught by the
            // JSONException handler. Only the full child list is written; the display list is not
            // saved.
            jsonobject.put("content", content.toJson());
            jsonobject.put("expandableStatus", expandableStatus);
            JSONArray jsonarray = new JSONArray();
            if (expandableContent != null)
            {
                // Each child is written as its own JSON string, matching how the String
                // constructor reads it back with getString.
                for (Iterator iterator = expandableContent.iterator(); iterator.hasNext(); jsonarray.put(((CacheInfo)iterator.next()).toJson()));
            }
            jsonobject.put("expandableContent", jsonarray);
        } catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return jsonobject.toString();
    }

    @Override
    public final String toString()
    {
        return (new StringBuilder("JunkItemNode{checkType=")).append(checkType).append(", content=").append(content).append("\n").append(", expandableContent=").append(expandableContent).append("\n").append(", expandableDiaplayContent=").append(expandableDisplayContent).append("\n").append(", expandableStatus=").append(expandableStatus).append('}').toString();
    }
}
