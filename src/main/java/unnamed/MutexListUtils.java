/*
 * Returns a fresh empty array on each call, so a caller looping over it finds no entries.
 */
package unnamed;

/**
 * The sister apps that share the easy-swipe panel with this one. Their encrypted list is not in
 * the tree, so no app is listed and MutexChecker finds no sister app running the panel.
 */
public final class MutexListUtils {

    public static String[] getMutexDefaultList() {
        return new String[0];
    }
}
