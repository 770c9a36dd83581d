/*
 * Relays order-tile events to a ConditionalOrderListener2. Tooltip show and hide become
 * onElementAdded and onElementRemoved, and onChanged becomes onRefresh; the order events pass
 * straight through under the same names. Each relay reads the target once into a local and returns
 * when it is null, so after release every call does nothing.
 */
package chart.conditionalorders;

import CVS.LifecycleObject;
import CVS.chart.AlarmBalloon;

import java.util.Objects;

class ConditionalOrderForwarder extends LifecycleObject implements ConditionalOrderEvents
{
	/**
	 * Set to null by release and not reassigned anywhere else.
	 */
	private ConditionalOrderListener2 target;

	public ConditionalOrderForwarder( ConditionalOrderPanel panel, ConditionalOrderListener2 listener )
	{
		super();
		
		// Sanity checks
		Objects.requireNonNull(panel);
		
		this.target = listener;
	}

	@Override
	public void release()
	{
		if( isReleased() ) return;

		target = null;

		super.release();
	}

	@Override
	public void showTooltip( AlarmBalloon tooltip )
	{
		// Reading the field once means the local stays non-null for the call, even if release
		// clears the field in between.
		ConditionalOrderListener2 busyListener = this.target;
		if( busyListener == null ) return;

		busyListener.onElementAdded(tooltip);
	}

	@Override
	public void hideTooltip( AlarmBalloon tooltip )
	{
		ConditionalOrderListener2 busyListener = this.target;
		if( busyListener == null ) return;

		busyListener.onElementRemoved(tooltip);
	}

	@Override
	public void onChanged()
	{
		ConditionalOrderListener2 busyListener = this.target;
		if( busyListener == null ) return;

		busyListener.onRefresh();
	}

	@Override
	public void onOrderAdded( ConditionalOrderItem order )
	{
		ConditionalOrderListener2 busyListener = this.target;
		if( busyListener == null ) return;

		busyListener.onOrderAdded(order);
	}

	@Override
	public void onOrderRemoved( ConditionalOrderItem order )
	{
		ConditionalOrderListener2 busyListener = this.target;
		if( busyListener == null ) return;

		busyListener.onOrderRemoved(order);
	}

	@Override
	public void onOrderEnabled(ConditionalOrderItem order)
	{
		ConditionalOrderListener2 busyListener = this.target;
		if( busyListener == null ) return;

		busyListener.onOrderEnabled(order);
	}

	@Override
	public void onOrderTriggered(ConditionalOrderItem order)
	{
		ConditionalOrderListener2 busyListener = this.target;
		if( busyListener == null ) return;

		busyListener.onOrderTriggered(order);
	}

	@Override
	public void onOrderDisabled(ConditionalOrderItem order)
	{
		ConditionalOrderListener2 busyListener = this.target;
		if( busyListener == null ) return;

		busyListener.onOrderDisabled(order);
	}
}
