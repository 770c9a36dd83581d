/*
 * Per-product row data for the product table: a symbol list item wrapping the security, three
 * Money values for cost, profit and maximum profit, an owned count and a session monitor. Values
 * are read and written through string keys matching the table's column keys; unknown keys are
 * logged or ignored rather than thrown.
 */
package CVS.q.k.f.table;

import CVS.LifecycleObject;
import CVS.contract.Money;
import CVS.contract.Security;
import CVS.eventbased.strikes.SessionMonitor;
import CVS.ui.symbols.SymbolListItem;

import java.util.logging.Logger;

public class ProductEntry extends LifecycleObject {

    private static final Logger log = Logger.getLogger(ProductEntry.class.getSimpleName());

    private final SymbolListItem product;
    /**
     * These Money objects are created once and updated in place, so a reference obtained from
     * getCurrencyValue reflects later set calls.
     */
    private final Money costValue, profitValue, maxProfitValue;
    private SessionMonitor state;
    private int ownedCount;

    public ProductEntry(Security product) {
        super();
        this.product = new SymbolListItem(product);
        this.costValue = new Money();
        this.profitValue = new Money();
        this.maxProfitValue = new Money();
    }

    /**
     * An unknown key is logged and answered with a fresh Money, not one of the stored values.
     */
    public Money getCurrencyValue(String input) {
        switch (input) {
            case "cost":
                return (this.costValue);
            case "profit":
                return (this.profitValue);
            case "max profit":
                return (this.maxProfitValue);
             default:{
                 log.info("Attempted to retrieve currency for nonexistent mapping "  + input); 
             }
        }
        return new Money();
    }

    /**
     * Returns -1 for any key other than "owned".
     */
    public int getOwnedCount(String input) {
        switch (input) {
            case "owned":
                return this.ownedCount;
        }
        return -1;
    }

    /**
     * Unknown keys are logged and give null.
     */
    public SymbolListItem getProduct(String input) {
        switch (input) {
            case "product":
                return this.product;

        }
        log.info("Attempted to retrieve symbol for nonexistent mapping "  + input);
        return null;
    }

    public void setCurrencyValue(String mapping, Money input) {
        // Only the amount is copied into the existing Money; a null input throws here before the
        // key is checked.
        final double amount = input.getAmount();
        switch (mapping) {
            case "profit":
                profitValue.setAmount(amount);
                break;
            case "max profit":
                maxProfitValue.setAmount(amount);
                break;
            case "cost":
                costValue.setAmount(amount);
                break;
            default:{ 
                log.info("Attempted to set value for nonexistent id "  + mapping);
            }

        }

    }

    /**
     * Unknown keys are ignored without logging.
     */
    public void setOwnedCount(String mapping, int input) {
        switch (mapping) {
            case "owned":
                this.ownedCount = input;
                break;
        }
    }

    /**
     * The monitor is also handed to the symbol item as its detail.
     */
    public void setState(SessionMonitor input) {
        this.state = input;
        this.product.setDetail(input);
    }
}
