/*
 * Keeps the chart's indicators in insertion order and tells registered ItemSetListener objects
 * when indicators are added, removed or cleared. The constructor schedules a timer task that calls
 * refreshIndicators, which resets every indicator's values. dispose cancels that task, drops the
 * listeners and releases the list, and only its first call has any effect.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.util.TimerRegistry;

public class IndicatorsContainer {
	private ObjectList indicators = new ObjectList(); //Indicators objects
	private ScheduledTask refreshTask; //Periodic indicators refresh task
	private boolean disposed; //Indicators container disposed flag
	public ObjectList listeners = new ObjectList(); //Registered indicator listener objects
	
	public IndicatorsContainer() {
		refreshTask = new IndicatorsRefreshTask(this);
		try {
			// The first run comes after 30000 ms and then every 30000 ms. A scheduling failure is
			// swallowed, so the container still works, just without periodic resets.
			TimerRegistry.getInstance().getDefaultGroup().schedule(refreshTask, 30000, 30000);
		}
		catch(Throwable e) {
		}
		disposed = false;
	}
	
	public void dispose() {
		if(disposed)
			return;
		disposed = true;
		try {
			refreshTask.cancel();
		}
		catch(Throwable e) {
		}
		listeners.clear();
		indicators.release();
	}
	
	public int getIndicatorCount() {
		return indicators.size();
	}
	
	public AbstractIndicator getIndicator(int i) {
		return (AbstractIndicator)indicators.get(i);
	}
	
	public ObjectListView<AbstractIndicator> getIndicators() {
		return indicators.getView();
	}
	
	/**
	 * Linear search that returns the first indicator whose label equals name, or null if none
	 * matches.
	 */
	public AbstractIndicator findIndicator(String name) {
		for(int i=0; i<indicators.size(); i++) { //iterate through all indicators
			AbstractIndicator indicator = (AbstractIndicator)indicators.get(i); //indicator reference
			if(indicator.getLabel().equals(name)) //compare name
				return indicator;
		}
		return null;
	}
	
	public void addIndicator(AbstractIndicator indicator) {
		indicators.add(indicator);
		notifyIndicator(indicator, false);
	}
	
	/**
	 * Listeners are notified after the removal call whatever its outcome.
	 */
	public void removeIndicator(AbstractIndicator indicator) {
		indicators.removeIdentity(indicator);
		notifyIndicator(indicator, true);
	}
	
	public void clearIndicators() {
		indicators.clear();
		notifyAllIndicatorsRemoved();
	}
	
	/**
	 * The copy gets its own refresh task and no listeners, and holds the same indicator objects
	 * rather than copies of them.
	 */
	@Override
	public Object clone() {
		IndicatorsContainer copy = new IndicatorsContainer();
		for(int i=0; i<indicators.size(); i++) //add every indicator to the copy
			copy.addIndicator((AbstractIndicator)indicators.get(i));
		return copy;
	}
	
	final void refreshIndicators() {
		for(int i=0; i<indicators.size(); i++)
			((AbstractIndicator)indicators.get(i)).resetValues();
	}
	
	//Listener methods
	public void addListener(ItemSetListener listener) { //add listener if not yet registered
		// Skips a listener that indexOf already finds, so registering it twice does not cause
		// duplicate notifications.
		if(listeners.indexOf(listener) >= 0)
			return;
		listeners.add(listener);
	}
	
	private void notifyIndicator(AbstractIndicator indicator, boolean removed) { //notify listeners that an indicator was added or removed
		// A listener that throws is reported, and the loop carries on with the next listener.
		for(ItemSetListener listener : (Iterable<ItemSetListener>)listeners) {
			if(removed) {
				try {
					listener.onItemRemoved(indicator);
				}
				catch(Exception e) {
					ErrorReporter.report(e, getClass(), "Modules/Charts/IndicatorsContainer - indicatorRemoved " + indicator);
				}
			}
			else {
				try {
					listener.onItemAdded(indicator);
				}
				catch(Exception e) {
					ErrorReporter.report(e, getClass(), "Modules/Charts/IndicatorsContainer - indicatorAdded " + indicator);
				}
			}
		}
	}
	
	private void notifyAllIndicatorsRemoved() { //notify listeners that all indicators were removed
		for(ItemSetListener listener : (Iterable<ItemSetListener>)listeners) {
			try {
				listener.clear();
			}
			catch(Exception e) {
				ErrorReporter.report(e, getClass(), "Modules/Charts/IndicatorsContainer - allIndicatorsRemoved");
			}
		}
	}
}
