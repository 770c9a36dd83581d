/*
 * Callback that receives the current mark method when MarkSettings reports a change in its
 * settings.
 */
package CVS.orderentry2;

import CVS.order.ValuationMethod;

public interface MarkMethodListener {
    void onMarkMethodChanged(ValuationMethod valuationMethod);
}
