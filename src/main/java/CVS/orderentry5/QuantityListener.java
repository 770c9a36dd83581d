package CVS.orderentry5;

import CVS.contract.Contract;

/**
 * Receives quantity changes, and price changes together with the contract they belong to.
 */
public interface QuantityListener {

    /**
     * Called when there is a change in the value of the quantity field.
     *
     * @param quantity the new quantity value.
     */
    public void onQuantity(int quantity);

    /**
     * Called when there is a change in the value of the price field.
     *
     * @param price    the new price.
     * @param contract the contract.
     */
    public void onPrice(double price, Contract contract);
}
