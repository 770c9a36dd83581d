/*
 * Top button of an order tile; a click moves the order on. An inactive order is enabled, an active
 * triggered order is disabled, and any other active order is triggered, each reported through the
 * owning tile. Its icon is chosen once, at construction, from the order's active flag.
 */
package chart.conditionalorders;

import CVS.IconLoader;
import CVS.chart.BalloonPlacement;

import java.util.Objects;

class OrderToggleButton extends IconHandle
{
	final ConditionalOrderItem2 owner;
	private ConditionalOrderItem order;
	
	/**
	 * order must be non-null, because the super call reads it before any check.
	 */
	public OrderToggleButton( ConditionalOrderItem2 owner, HandleHost host, ConditionalOrderItem order )
	{
		// Create the base icon
		
		super(host, order.isActive() ? 
				IconLoader.loadIcon("Chart Conditional Orders Large") :
				IconLoader.loadIcon("Chart Conditional Orders Disabled") );

		// Sanity checks
		Objects.requireNonNull(owner);
		
		this.owner = owner;
		this.order = order;
	}

	@Override
	public void release()
	{
		if( isReleased() ) return;

		this.order = null;

		super.release();
	}
		
	@Override
	protected void onClick()
	{
		final ConditionalOrderItem order = this.order;
		if( order == null ) return;

		if( !order.isActive() )
		{
			owner.notifyEnabled( order );
		}
		else if( order.getState() == OrderState.TRIGGERED )
		{
			// Disable the triggered order
			owner.notifyDisabled( order );
		}
		else
		{
			owner.notifyTriggered( order );
		}
	}
	
	@Override
	protected String getTooltipText()
	{
		final ConditionalOrderItem order = this.order;
		if( order == null ) return null;

		// Gives null once the button is released.
		return order.createTooltip();
	}
	
	@Override
	protected BalloonPlacement createTooltipStyle()
	{
		return BalloonPlacement.ABOVE_OWNER;
	}		
}
