package CVS.blocktrades;

/**
 * Called after a ContractSource rebuilds its rows.
 */
interface ModelObserver {

    void onModelChanged(ContractSource source);
}
