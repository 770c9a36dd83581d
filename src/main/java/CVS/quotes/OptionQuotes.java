/*
 * Quote model for a commodity contract that, on each trade update for a contract ContractFactory
 * treats as an option, maps the option's details to the contract named by the second value of the
 * trade's "option_underying" field, then runs the usual quote update.
 */
package CVS.quotes;

import CVS.contract.ComContract;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;

/**
 * Quote updater that also resolves an option's underlying contract from the trade fields.
 */
public class OptionQuotes extends QuoteUpdater {

    public OptionQuotes(ComContract symbol) {
        super(symbol);
    }

    @Override
    protected void release() {
        if (isReleased2()) return;
        super.release();
    }

    @Override
    protected QuoteModel copy() {
        // Builds a new instance on the same contract and copies this one's state into it through
        // copyFrom.
        QuoteModel copy = new OptionQuotes((ComContract) getUnderlying());
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void updateFromTrades(MarketDepthFeed trade) {
        ComContract contract = (ComContract) getUnderlying();
        DataSetFields fields = trade.getFields();
        if (fields != null) {
            ContractFactory cf = ContractFactory.getInstance();
            if (cf.isOption(contract)) {
                ContractDetails details = cf.asOption(contract);
                if (details != null) {
                    StringPair pair = fields.getIntField("option_underying");
                    if (pair != null) {
                        Contract resolved = cf.findContract(pair.getSecond());
                        ServerAPI.getInstance().getContractsHandler().setMappedContract(details, resolved);
                    }
                }
            }
        }
        // The base update runs in every case, including when no mapping was made.
        super.updateFromTrades(trade);
    }
}
