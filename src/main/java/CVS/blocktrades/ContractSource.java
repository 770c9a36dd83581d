/*
 * Ordered list of block trades that the table reads, with sort settings and change observers.
 */
package CVS.blocktrades;

import CVS.quotes.BlockTrade;

interface ContractSource {

    int size();

    BlockTrade rowAt(int i);

    void setSettings(BlockTradeComparator timeSort);

    void onInit(ModelObserver p);

    void onReleased(ModelObserver p);
}
