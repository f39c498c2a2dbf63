/*
 * Bundles a blacklist, an allowed set, a whitelist and a filter type.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class TaskFilter {
    public static int MODE_ONE = 1;
    /**
     * MODE_TWO is computed from MODE_ONE when the class loads, giving 2. Neither field is final.
     */
    public static int MODE_TWO = MODE_ONE + 1;
    private Set<String> allowedSet = new HashSet<>();
    private List<String> blacklist = new ArrayList<>();
    private List<String> whitelist = new ArrayList<>();
    private int filterType = 0;

    /**
     * The collections are stored as references, not copied, so later changes by the caller show
     * through. The new fields built at declaration are discarded.
     */
    public TaskFilter(List<String> blacklist, Set<String> allowedSet, List<String> whitelist, int filterType) {
        this.blacklist = blacklist;
        this.allowedSet = allowedSet;
        this.whitelist = whitelist;
        this.filterType = filterType;
    }
}
