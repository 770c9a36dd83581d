package CVS.blocktrades;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.quotes.BlockTrade;

import java.util.Objects;

/**
 * Rejects every trade once released. It also rejects perpetual contracts and instruments with no
 * exchange. Anything else is decided by the context's filter of the instrument's exchange.
 */
class SymbolFilter extends LifecycleObject {

    final ContractListModel owner;

    SymbolFilter(ContractListModel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public synchronized void release() {
        if (isReleased2()) {
            return;
        }

        super.release();
    }

    public synchronized boolean accepts(BlockTrade blockTrade) {

        if (isReleased2()) {
            return false;
        }

        Contract contract = blockTrade.getContract();
        if (contract.isPerpetual()) {
            return false;
        }

        String   symbol     = contract.getInstrument().getShortCode();
        if (symbol == null || symbol.length() == 0) {
            return false;
        }

        return owner.context.getFilter().test(symbol);
    }
}
