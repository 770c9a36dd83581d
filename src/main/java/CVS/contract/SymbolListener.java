/*
 * Callback receiving either submitted symbol text or a list of submitted contracts.
 */
package CVS.contract;

import CVS.collections.ObjectListView;

public interface SymbolListener {
    void submitText(String symbol);

    void submitContracts(ObjectListView contracts);
}
