/*
 * A callback that receives the option whose order should be edited.
 */
package CVS.trade.dialog;

import CVS.eventbased.strikes.OptionData;

public interface OrderEditListener {
    void editOrder(OptionData option);
}
