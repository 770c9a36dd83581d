/*
 * Host type for UdsBuilderProxy, adding nothing to the builder callbacks.
 */
package CVS.uds.ui;

public interface UdsBuilderHost extends UdsBuilderCallbacks {}
