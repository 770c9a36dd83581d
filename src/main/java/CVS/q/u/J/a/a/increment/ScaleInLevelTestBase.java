/*
 * Shared helpers for scale-in contingency tests: a price tolerance for comparing placed prices,
 * and builders for two descriptor types, a LevelsOrder with per-level quantities and prices and a
 * LadderOrder with base quantity, step and one price.
 */
package CVS.q.u.J.a.a.increment;

import CVS.contract.Contract;
import CVS.order.Side;
import CVS.orderentry2.AccountDescription;
import CVS.order.algo.LadderOrder;
import CVS.order.algo.LevelsOrder;
import app.trading.contingency.SimpleContingencyTest;
import CVS.util.ErrorReporter;

public class ScaleInLevelTestBase extends SimpleContingencyTest {

    /**
     * Two prices whose difference is below this are treated as equal when placed orders are
     * compared with computed level prices.
     */
    protected final double tolerance = 1.0E-10;

    public ScaleInLevelTestBase(String label) {
        super("Scale-in", label);
    }

    /**
     * Quantities and prices go into level slots by index, each array on its own, so slot i pairs
     * quantities[i] with prices[i] only when both arrays list levels in the same order. A throw
     * from any setter is reported and the partly set descriptor is still returned, so the result
     * is never null.
     */
    protected LevelsOrder newScaleInLevelDescriptor(AccountDescription ad, Side side, Contract ct, int totalQ,
                                                    int[] quantities, double[] prices) {
        LevelsOrder ol = new LevelsOrder();
        try {
            ol.setAccount(ad.getDescriptor());
            ol.setContract(ct);
            ol.setBuySell(side);
            ol.setTotalQuantity(totalQ);
            for (int i = 0; i < quantities.length; i++) {
                ol.setQuantityAt(i, quantities[i]);
            }
            for (int i = 0; i < prices.length; i++) {
                ol.setPriceAt(i, prices[i]);
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, this.getClass(), "CONT - create Scale-in by Level descriptor");
        }
        return ol;
    }

    /**
     * Follows the same rule: a setter failure is reported and the LadderOrder is returned anyway,
     * never null.
     */
    protected LadderOrder newScaleInIncrementDescriptor(AccountDescription ad, Side side, Contract ct,
                                                        int totalQ, int base, int increment, double price) {
        LadderOrder ol = new LadderOrder();
        try {
            ol.setAccount(ad.getDescriptor());
            ol.setContract(ct);
            ol.setBuySell(side);
            ol.setTotalQuantity(totalQ);
            ol.setStep(increment);
            ol.setBaseQuantity(base);
            ol.setPrice(price);
        } catch (Throwable th) {
            ErrorReporter.report(th, this.getClass(), "CONT - create Scale-in by increment descriptor");
        }
        return ol;
    }

}
