/*
 * Decides whether deviations should be shown for one PositionItem, and throttles how often that
 * check runs. shouldShowDeviations needs the item to be enabled, to have deviations enabled, and
 * to have a contract and settings. It caches its answer until the settings' last-modified time
 * reaches or passes the last compute time. refreshIfDue lets the check through at most once per
 * second. requestRefresh queues this updater on DeviationsUpdater2 only when that check passes.
 * refreshSource later asks the item to update its derivation.
 */
package CVS.deviations.table;

import CVS.util.ErrorReporter;
import CVS.order.columns.TableColumn2;
import CVS.colors.OrdersAndPositionsMonitorSettings;

import java.util.Vector;

class DeviationsUpdater
{
	private boolean showDeviations;
	private long lastComputeTime = 0;
	
	public DeviationsUpdater(PositionItem source)
	{
		this.source = source;
	}
	
	public boolean shouldShowDeviations()
	{
		try
		{
			if (!source.isEnabled())
				return false;
			
			if (!source.isDeviationsEnabled())
				return false;
			
			if (source.getContract() == null)
				return false;
		
			OrdersAndPositionsMonitorSettings settings = source.getEditor();
			if (settings == null)
				return false;
		
			// Recomputes only when the settings changed at or after the last compute; otherwise it
			// returns the cached flag.
			if (lastComputeTime <= settings.getLastModified())
			{
				boolean deviationFound = false;
			
				Vector columns = settings.getDisplayedColumns();
				for (int i = 0; i < columns.size(); ++i)
				{
					TableColumn2 col = (TableColumn2) columns.elementAt(i);
					if (col.getColumn().getDeviation() != null)
					{
						deviationFound = true;
						break;
					}
				}
					
				// Deviations show if the setting is on or if any displayed column has a deviation.
				showDeviations = settings.getBooleanSetting("Show Standard Deviations") ||
					deviationFound;
				
				lastComputeTime = System.currentTimeMillis();
			}
					
			return showDeviations;
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "OPM - can compute deviations for:" + source.getOrder());
			return false;
		}
	}
	private PositionItem source;
	private long lastCheckTime = 0;

	public boolean refreshIfDue()
	{
		long time = System.currentTimeMillis();
		// Calls within 1000 ms of the last check return false without evaluating anything.
		if (time - lastCheckTime < 1000L)
		{	
			return false;
		}
		lastCheckTime = time;
		return shouldShowDeviations();
	}

	public void requestRefresh()
	{
		if (!refreshIfDue())
			return;

		DeviationsUpdater2.getInstance().addDeviation(this);
	}

	public void refreshSource()
	{
		if (!source.isEnabled())
			return;

		source.updateDerivation();
	}

	public void resetThrottle()
	{
		// A zero timestamp makes the next refreshIfDue call run the full check at once.
		lastCheckTime = 0;
	}
}
