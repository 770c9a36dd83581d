/*
 * Receives panel-level notifications: a general change, a refresh, tooltip balloons being added or
 * removed, and the enable, trigger, add, remove and disable actions on single orders.
 */
package chart.conditionalorders;

import CVS.chart.AlarmBalloon;

public interface ConditionalOrderListener2
{
	void onChanged();

	void onElementAdded(AlarmBalloon tooltip);

	void onElementRemoved(AlarmBalloon tooltip);

	void onRefresh();

	void onOrderAdded( ConditionalOrderItem order );

	void onOrderRemoved( ConditionalOrderItem order );

	void onOrderEnabled( ConditionalOrderItem order );

	void onOrderTriggered( ConditionalOrderItem order );

	void onOrderDisabled( ConditionalOrderItem order );
}
