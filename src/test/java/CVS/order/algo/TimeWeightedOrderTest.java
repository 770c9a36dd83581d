package CVS.order.algo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.contract.Contract;
import CVS.contract.FxContract;
import CVS.contract.Indexed;
import CVS.contract.Security;
import CVS.order.text.QuantityScaling;

import java.lang.reflect.Constructor;

import org.junit.jupiter.api.Test;

/**
 * TWAP split of a rate contract (an FX pair scaled by 100, with quantity scaling on, as the
 * wholesale product has it): the slices add up to the entered total.
 */
public class TimeWeightedOrderTest {

    /** An FX pair whose quantity is scaled by 100. */
    static class ScaledPair extends Security implements Indexed {
        ScaledPair() {
            super("EUR.USD", null, null, null, null, null, null, null, null, 'D', 'D', 'D', 1, 1, 1,
                    null, null, 0, false, false, null, (byte) 0, null, null, null, 0, null, null, null);
        }

        public int getIndex() {
            return 100;
        }
    }

    @Test
    public void aTotalOf29SplitsWhole() throws Exception {
        QuantityScaling.getInstance().setEnabled(true);
        Constructor<FxContract> fx = FxContract.class.getDeclaredConstructor(Security.class);
        fx.setAccessible(true);
        TimeWeightedOrder order = new TimeWeightedOrder();
        order.setContract((Contract) fx.newInstance(new ScaledPair()));
        order.setTotalQuantity(29);
        order.setNoOfOrders(1);
        order.recalculate();
        assertEquals(29, order.getChunkQuantity());
        assertEquals(29, order.createOrder(0).getCurrentLegQuantity());
        // 29 units allow 29 orders of one unit
        order.setNoOfOrders(29);
        order.recalculate();
        assertEquals(29, order.getNoOfOrders());
    }
}
