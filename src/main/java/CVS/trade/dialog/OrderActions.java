/*
 * Callbacks the order panels use to place orders and switch cards; ContractCardGroup implements
 * them.
 */
package CVS.trade.dialog;

import CVS.order.Side;
import CVS.eventbased.strikes.OptionData;

public interface OrderActions {
    void placeOrder(OptionData option, Side side, int quantity);

    void showBetCard(OptionData option);

    void showQuestion();

    void onContractRemoved(OptionData option);

    void onContractUpdated(OptionData option);
}
