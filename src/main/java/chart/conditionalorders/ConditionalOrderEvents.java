/*
 * Callbacks for enabling, triggering, adding, removing and disabling single orders, plus a general
 * change signal, on top of the handle host callbacks.
 */
package chart.conditionalorders;

public interface ConditionalOrderEvents extends HandleHost
{
	void onOrderEnabled( ConditionalOrderItem order );

	void onOrderTriggered( ConditionalOrderItem order );

	void onOrderAdded( ConditionalOrderItem order );

	void onOrderRemoved( ConditionalOrderItem order );

	void onOrderDisabled( ConditionalOrderItem order );

	void onChanged();
}
