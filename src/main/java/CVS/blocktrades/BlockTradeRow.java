/*
 * Fixes one block trade as display values: the full name, key, price text and quantity text are
 * computed once in the constructor from the trade's contract, price, size and timestamp, so the
 * row does not follow later changes in naming or price formatting.
 */
package CVS.blocktrades;

import CVS.contract.Contract;
import CVS.contract.ContractNames;
import CVS.quotes.BlockTrade;
import CVS.quotes.PriceConverter;

public class BlockTradeRow {

    private String fullName;
    private String key;
    private Contract contract;
    private String price;
    private String quantity;
    private long timestamp;

    public BlockTradeRow(BlockTrade trade) {

        this.fullName = ContractNames.fullName(trade.getContract());
        this.key = trade.getContract().toString();
        this.contract = trade.getContract();
        // The price is formatted for its own contract, so the same number can print differently
        // for different contracts.
        this.price = PriceConverter.formatPrice(trade.getContract(), trade.getPrice());
        this.quantity = String.valueOf(trade.getSize());
        this.timestamp = trade.getTimestamp();
    }

    public String getFullName() {
        return fullName;
    }

    public String getKey() {
        return key;
    }

    public Contract getContract() {
        return contract;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
