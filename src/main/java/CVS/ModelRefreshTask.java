/*
 * A task posted by FeatureTable after sorting that tells the table's model its data changed, so
 * views repaint in the new order; a failure is reported rather than thrown.
 */
package CVS;

import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

class ModelRefreshTask extends RunnableTask 
{	
	final FeatureTable table;

	ModelRefreshTask(FeatureTable table)
	{
		super();
		this.table = Objects.requireNonNull(table);
	}
	
	@Override
	public void execute()
	{
		try
		{
			((FeatureTableModel)table.getModel()).fireTableDataChanged();			
		}
		catch (Throwable exc)
		{
			ErrorReporter.report(exc, getClass(), "fire update");
		}		
	}
}
