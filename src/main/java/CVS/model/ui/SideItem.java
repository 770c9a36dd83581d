package CVS.model.ui;

import CVS.i18n.Messages;
import CVS.order.Side;

/**
 * A side as shown in a buy/sell combo box: equal items hold the same side.
 */
public class SideItem {
    private final Side side;

    public SideItem(Side side) {
        this.side = side;
    }

    public Side getSide() {
        return side;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SideItem && ((SideItem) o).side == side;
    }

    @Override
    public int hashCode() {
        return side == null ? 0 : side.hashCode();
    }

    @Override
    public String toString() {
        return Messages.getMessage("OrderEntry", side == Side.BUY ? "Buy" : "Sell");
    }
}
