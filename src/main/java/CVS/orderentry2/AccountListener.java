/*
 * Callbacks told when a contract profit engine is added or removed.
 */
package CVS.orderentry2;

public interface AccountListener {
    void onAdded(ContractProfitEngine engine);

    void onRemoved(ContractProfitEngine engine);
}
