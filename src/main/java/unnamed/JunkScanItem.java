/*
 * Holds a section's title resource id and its size values, and converts them to and from JSON.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class JunkScanItem
{

    public int nameResId;
    public long size;
    public long titleSize;

    public JunkScanItem()
    {
    }

    public JunkScanItem(String s)
    {
        try
        {
            JSONObject jsonobject = new JSONObject(s);
            // All three keys are required; the first missing one throws, and fields not yet read
            // keep 0. The key is nameResID, not the field name.
            nameResId = jsonobject.getInt("nameResID");
            size = jsonobject.getLong("size");
            titleSize = jsonobject.getLong("titleSize");
            return;
        } catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
    }

    public final String toJson()
    {
        JSONObject jsonobject = new JSONObject();
        try
        {
            // Key names match the String constructor, so the output parses back.
            jsonobject.put("nameResID", nameResId);
            jsonobject.put("size", size);
            jsonobject.put("titleSize", titleSize);
        } catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return jsonobject.toString();
    }

    @Override
    public final String toString()
    {
        return (new StringBuilder("JunkScanItem{nameResID=")).append(nameResId).append(", size=").append(size).append(", titleSize=").append(titleSize).append('}').toString();
    }
}
