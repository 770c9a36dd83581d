/*
 * Callback notified with the new limit price after it is edited.
 */
package CVS.trade.ticket;

public interface LimitListener {

    void onLimitChanged(double limit);
}
