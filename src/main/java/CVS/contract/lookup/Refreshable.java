/*
 * Callback run by the exchange filter panel on each registered group.
 */
package CVS.contract.lookup;

public interface Refreshable {
    
    void refresh();
    
}
