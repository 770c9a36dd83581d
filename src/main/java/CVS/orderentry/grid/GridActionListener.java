/*
 * Callbacks that the grid panel fires, one for each button, to every registered listener.
 */
package CVS.orderentry.grid;

public interface GridActionListener
{
    void sendOrders();
    
    void parkOrders();

    void clearOrders();
}
