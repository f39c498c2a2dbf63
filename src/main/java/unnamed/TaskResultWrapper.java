/*
 * Fixes ExpandableGroup's type arguments to SimpleRecord and AppPowerGroup and adds no members.
 */
package unnamed;

public final class TaskResultWrapper extends ExpandableGroup<SimpleRecord, AppPowerGroup> {
}
