package CVS.chart;

import java.util.Objects;

// Handles events of the indicator shown in the panel
class IndicatorPanelListener implements Pausable
{
	final IndicatorPanel owner;
	
	IndicatorPanelListener(IndicatorPanel owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void resume()
	{
		owner.beginUpdate();
	}

	@Override
	public void pause()
	{
		// Asks the owner's list to drop the shown indicator; the panel itself is not released
		// here.
		owner.indicatorList.removeIndicator(owner.indicator);
	}
}
