/*
 * Bridges ladder data events to the table model: a reset repaints and notifies view listeners
 * unless the model is disposed, and range changes go to inside-market listeners.
 */
package CVS.ladder.view2;

import java.util.Objects;

class MarketListener implements ChartRangeHandler
{
	final PriceLadderTableModel model;
	MarketListener(PriceLadderTableModel model)
	{
		this.model = Objects.requireNonNull(model);
	}
	
	@Override
	public void reset()
	{	
		if (model.disposed)
			return;
		model.triggerRepaint();
		model.notifyDataChanged();
	}
	
	@Override
	public void rangeChanged(double lower, double upper)
	{
		model.fireInsideMarketChanged(lower, upper);
	}
}
