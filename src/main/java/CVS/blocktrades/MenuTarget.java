package CVS.blocktrades;

import CVS.quotes.BlockTrade;

import java.util.Objects;

/**
 * Holds the column and trade under the last right-click.
 */
class MenuTarget {

    public String column;
    public BlockTrade row;

    MenuTarget(ContractMenu owner) {
        Objects.requireNonNull(owner);
    }

}
