/*
 * Success result recording the account, side, quantity, contract and price of a created entry. The
 * message is built from each value's toString, so a null argument shows as "null" instead of
 * failing. The fields keep the raw values.
 */
package CVS.marketmaker.orders;

import CVS.contract.Contract;
import CVS.order.Side;
import CVS.orderentry2.AccountDescription;
import CVS.marketmaking.schedule.SuccessResult;

public class EntryCreatedEvent extends SuccessResult {
    private AccountDescription account;
    private Side instrument;
    private int quantity;
    private Contract validity;
    private double price;

    public EntryCreatedEvent(AccountDescription account, Side instrument, int quantity, Contract validity, double price) {
        super("Entry created (" + account + ", " + instrument + ", " + quantity + ", " + validity + ", " + price + ")");
        this.account = account;
        this.instrument = instrument;
        this.quantity = quantity;
        this.validity = validity;
        this.price = price;
    }
}
