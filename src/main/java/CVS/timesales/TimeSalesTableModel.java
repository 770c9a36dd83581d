package CVS.timesales;

import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.i18n.Messages;

/**************************************************************
 * A table model that handles a set of time-value pairs.
 ***************************************************************/
public class TimeSalesTableModel extends ManagedColumnModel
{
	/**********************************************************
	 * Instantiates a new instance.
	 *************************************************************************/
	public TimeSalesTableModel ()
	{
		// A new model starts with one Time/Value pair.
		super();
		addNamedColumn ("Time", Messages.getMessage ("TimeSales", "Time"));
		addNamedColumn ("Value", Messages.getMessage ("TimeSales", "Value"));
	}
	
	/*************************************************************************
	 * Updates the model contents to show the indicated number of pairs.
	 * @param pairCount the number of pairs required
	 *************************************************************************/
	public void setPairCount (int pairCount)
	{
		updateModelIndices ();
		// Removes first, then adds: 1 adds one pair, n above 1 adds n pairs (3 adds 3), zero
		// or less adds none.
		if (pairCount == 1)
		{
			addNamedColumn ("Time", Messages.getMessage ("TimeSales", "Time"));
			addNamedColumn ("Value", Messages.getMessage ("TimeSales", "Value"));
		}
		else
		{
			for (int ii = 0; ii < pairCount; ii++)
			{
				addNamedColumn ("Time", Messages.getMessage ("TimeSales", "Time"));
				addNamedColumn ("Value", Messages.getMessage ("TimeSales", "Value"));
			}
		}
	}
	
	/************************************************************************
	 * Removes the time and value columns from the model.
	 ********************************************************************/
	public void updateModelIndices ()
	{
		int columnCount = getColumnCount ();
		// Runs column count minus one passes, e.g. 4 columns give 3, each calling
		// removeNamedColumn for "Time" and for "Value".
		for (int ii = 0; ii < columnCount - 1; ii++)
		{
			removeNamedColumn ("Time");
			removeNamedColumn ("Value");
		}
	}
	
	/******************************************************
	 * Adds a time and value column pair.
	 ****************************************************************/
	public void resetColumns ()
	{
		// Nothing is removed first, so each call adds one more pair.
		addNamedColumn ("Time", Messages.getMessage ("TimeSales", "Time"));
		addNamedColumn ("Value", Messages.getMessage ("TimeSales", "Value"));
	}
}
