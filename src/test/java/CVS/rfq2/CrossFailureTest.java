package CVS.rfq2;

import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.contract.ContractFactory;
import CVS.order.Side;

import org.junit.jupiter.api.Test;

/**
 * A cross whose first order cannot be built or sent (here no order entry is running) ends: the spread order row is
 * told onDone, so its popup closes.
 */
class CrossFailureTest {

    @Test
    void aCrossThatCannotSendItsFirstOrderEnds() {
        boolean[] done = {false};
        RfqOrderPlacer.placeBuyOrderWithListener(ContractFactory.getInstance().findContract("ESH27"), 1, 6100.0, new RfqActionHandler() {
            public void onSelect(int contractIndex) {}
            public void onBuy(Side side, int quantity, double price) {}
            public void onSell(Side side, int quantity, double price) {}
            public void onQuote(Side side, int quantity, double price) {}
            public void onDone() {
                done[0] = true;
            }
        });
        assertTrue(done[0]);
    }
}
