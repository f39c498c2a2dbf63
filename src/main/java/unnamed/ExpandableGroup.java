/*
 * A content holder that also keeps child holders: add always stores a child in items, and also in
 * displayItems while displayed is true.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ExpandableGroup<Group, Child> extends
        ContentHolder<Group> {

    public boolean displayed = true;
    public List<ContentHolder<Child>> items = new ArrayList<ContentHolder<Child>>();
    protected List<ContentHolder<Child>> displayItems = new ArrayList<ContentHolder<Child>>();

    public void add(ContentHolder<Child> childContent) {
        items.add(childContent);
        if (displayed) {
            displayItems.add(childContent);
        }
    }

    public List<ContentHolder<Child>> getItems(){
        return items;
    }
}
