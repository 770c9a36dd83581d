/*
 * Callback for receiving a changed list of chain options.
 */
package CVS.contractview;

public interface ChainListener {
    public abstract void onChainChanged(CVS.collections.ObjectListView options);
}
