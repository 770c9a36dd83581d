/*
 * Forwards each position add or remove to the model's repaint throttle, so cells that depend on
 * the position, such as profit/loss and row colors, are redrawn.
 */
package CVS.ladder.view2;

import CVS.orderentry2.ConnectionDataListener;
import CVS.orderentry2.NetPosition;
import CVS.r.order.MessageView;

import java.util.Objects;

class PositionListener implements ConnectionDataListener
{
	final PriceLadderTableModel model;
	PositionListener(PriceLadderTableModel model)
	{
		this.model = Objects.requireNonNull(model);
	}
	
	@Override
	public void onAdded(MessageView source, NetPosition data)
	{
		model.repaintThrottle.scheduleRefresh();
	}

	@Override
	public void onRemoved(MessageView source, NetPosition data)
	{
		model.repaintThrottle.scheduleRefresh();
	}

}
