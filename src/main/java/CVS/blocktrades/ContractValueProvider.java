/*
 * Supplies column values of a block trade to the filter manager of ContractListModel, matching the
 * attribute against each column header and converting the value to the kind that filter expects.
 */
package CVS.blocktrades;

import CVS.contract.ContractNames;
import CVS.quotes.BlockTrade;
import CVS.quotes.PriceConverter;
import CVS.util.DateTime;
import CVS.G.filter.manager.ValueExtractor;
import CVS.pricing.ValueConverter;

import java.util.Objects;

class ContractValueProvider implements ValueExtractor {

    final ContractListModel owner;

    ContractValueProvider(ContractListModel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public Object extract(Object item, String attribute) {

        BlockTrade blockTrade = (BlockTrade) item;
        // The trade's time value is read for every attribute, though only Date and Time use it.
        DateTime dateTime = new DateTime(owner.context.getTimeValue(blockTrade));
        if (owner.context.owner.getHeaderByIdentifier("Contract").equals(attribute)) {
            return ValueConverter.toLookup(blockTrade.getContract().getName());
        } else if (owner.context.owner.getHeaderByIdentifier("Full Name").equals(attribute)) {
            return ValueConverter.toText(ContractNames.fullName(blockTrade.getContract()));
        } else if (owner.context.owner.getHeaderByIdentifier("Price").equals(attribute)) {
            // Price is returned as the formatted price text, unlike the other columns, which go
            // through ValueConverter.
            return PriceConverter.formatPrice(blockTrade.getContract(), blockTrade.getPrice());
        } else if (owner.context.owner.getHeaderByIdentifier("Qty").equals(attribute)) {
            return ValueConverter.toNumber(blockTrade.getSize());
        } else if (owner.context.owner.getHeaderByIdentifier("Date").equals(attribute)) {
            return ValueConverter.toDate(dateTime);
        } else if (owner.context.owner.getHeaderByIdentifier("Time").equals(attribute)) {
            return ValueConverter.toTime(dateTime);
        } else
            return null;
    }
}
