/*
 * A single-method interface, so an anonymous class can implement it, as RemoteProcessManager does.
 */
package unnamed;

/**
 * Host hook of the easy-swipe module, kept by SwipeMenuManager: the panel hands it the id of the
 * function (FunctionInfo) that was tapped.
 */
public interface SwipeFunctionCallback {
    void onFunctionClick(int id);
}
