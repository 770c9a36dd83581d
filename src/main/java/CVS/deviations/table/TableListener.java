/*
 * Callback told when an OrderItem in the table changes.
 */
package CVS.deviations.table;

public interface TableListener {
    void onChange(OrderItem orderItem);
}
