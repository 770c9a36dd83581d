/*
 * Callback that receives command strings when an order interval panel changes.
 */
package CVS.order.entry4;

public interface IntervalActionListener
{
	void onIntervalAction(String command);
}
