package CVS.quotes;

/**
 * Quote updater for option contracts that links the option to its underlying contract.
 */
public class OptionSource extends QuoteUpdater {
    /**
     * Constructs a new instance for the option represented by the given contract.
     */
    public OptionSource(CVS.contract.WrappedContract c) {
        super(c);
    }

    /**
     * Releases this instance.
     */
    @Override
    protected void release() {
        if (isReleased2()) {
            return;
        }

        super.release();
    }

    /**
     * Creates a copy of the quote model for the same contract.
     * returns A copy of the quote model.
     */
    @Override
    protected QuoteModel copy() {
        // The copy is also an OptionSource for the same contract, so it keeps the underlying
        // linking; copyFrom brings over the data.
        QuoteModel result = new OptionSource((CVS.contract.WrappedContract) getUnderlying());
        result.copyFrom(this);
        return result;
    }

    /**
     * Updates the quote model's data with new trade data.
     */
    @Override
    protected void updateFromTrades(MarketDepthFeed trade) {
        CVS.contract.WrappedContract contract = (CVS.contract.WrappedContract) getUnderlying();
        // link the option to its underlying contract when the trade data names one
        DataSetFields tradeFields = trade.getFields();
        // Linking happens only for option contracts whose trade data carries the underlying field.
        // Any other trade is applied without it.
        if (tradeFields != null) {
            CVS.contract.ContractFactory factory = CVS.contract.ContractFactory.getInstance();
            if (factory.isOption(contract)) {
                CVS.contract.ContractDetails detailsOption = factory.asOption(contract);
                if (detailsOption != null) {
                    StringPair underlying = tradeFields.getIntField("option_underying");
                    if (underlying != null) {
                        // The second value of the pair is the lookup key. The result is passed on
                        // as found.
                        CVS.contract.Contract underlyingContract = factory.findContract(underlying.getSecond());
                        ServerAPI.getInstance().getContractsHandler().setMappedContract(detailsOption, underlyingContract);
                    }
                }
            }
        }
        // Always runs, whether or not an underlying was linked.
        super.updateFromTrades(trade);
    }
}
