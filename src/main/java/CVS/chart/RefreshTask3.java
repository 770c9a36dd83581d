/*
 * Runs IndicatorPanel.beginUpdate when executed, so setIndicator can defer a rebuild to the Swing
 * event thread.
 */
package CVS.chart;

import CVS.util.RunnableTask;

import java.util.Objects;

// Updates indicator panel on event thread
class RefreshTask3 extends RunnableTask
{
	final IndicatorPanel owner;
	
    RefreshTask3(IndicatorPanel owner)
    {
    	this.owner = Objects.requireNonNull(owner);
    }
	
	@Override
	public void execute()
	{
		owner.beginUpdate();
	}
}
