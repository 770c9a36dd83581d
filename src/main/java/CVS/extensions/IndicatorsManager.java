package CVS.extensions;

import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.chart.AbstractChart;
import CVS.chart.DataSetListener;
import CVS.util.ErrorReporter;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Provides an indicator updates management dispatcher.
 */
class IndicatorsManager extends LifecycleObject {

	// a map of charts and their IDs
	private Hashtable chartIds;

	// a map of charts to their handlers
	private Hashtable chartHandlers;

	// a map of chart ids to their data
	private Hashtable chartData;

	// the object used to interact with clients
	private ChartUpdateListener host;

	// the next allocated chart id
	private volatile int nextId = 0;

	// the most recently created chart listener
	private ChartSubscriber currentHandler;

	// Create the object instance.
	public IndicatorsManager(final ChartUpdateListener initHost) {
		host = initHost;
		chartIds = new NullSafeHashtable();
		chartHandlers = new NullSafeHashtable();
		chartData = new NullSafeHashtable();
	}

	// Release the object.
	@Override
	public void release() {
		// already released
		if (isReleased2()) {
			return;
		}

		// release the update data
		host = null;

		if (chartIds != null) {
			// release all registered handlers
			for (Map.Entry entry : (Set<Map.Entry>) chartIds.entrySet()) {
				AbstractChart tradedAsset = (AbstractChart) entry.getKey();
				if (chartHandlers != null) {
					tradedAsset.removeModule((ChartSubscriber) chartHandlers.get(tradedAsset));
				}
			}
		}

		// update synch with addChart
		synchronized (this) {
			if (chartData != null) {
				chartData.clear();
			}
			if (chartIds != null) {
				chartIds.clear();
			}
			if (chartHandlers != null) {
				chartHandlers.clear();
			}

			// release the last created listener
			if (currentHandler != null) {
				currentHandler.release();
			}
		}
		super.release();
	}

	// Adds an indicator module to the given table.
	public int addChart(AbstractChart tradedAsset) {
		try {
			// synch with release()
			synchronized (this) {
				// increment the id
				nextId++;
				// create a listener for the chart updates
				currentHandler = new ChartSubscriber(this, host, nextId);
				// add it to the handlers
				chartHandlers.put(tradedAsset, currentHandler);
				// attach updates
				tradedAsset.addModule(currentHandler);
				// add to map
				chartIds.put(tradedAsset, nextId);
				return nextId;
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "WSIndicatorsManager - add chart");
		}
		return -1;
	}

	// Adds indicator module data to the given table.
	public void setChartData(AbstractChart tradedAsset, ObjectList list) {
		try {
			// synch with release()
			synchronized (this) {
				// add this to the table
				int id = (Integer) chartIds.get(tradedAsset);
				chartData.put(id, list);
			}

		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "WSIndicatorsManager - add chart");
		}
	}

	// Returns the indicator ids.
	public Hashtable getChartIds() {
		return chartIds;
	}

	// Returns the indicator data.
	public ObjectList getChartData(Integer chartId) {
		// This read takes no lock.
		ObjectList data = (ObjectList) chartData.get(chartId);
		return data;
	}

	// Remove a registered chart.
	public boolean removeChart(Integer chartId) {
		try {
			// synch with release()
			synchronized (this) {
				// check if the chart is registered
				if (chartIds.containsValue(chartId)) {
					// get the traded asset
					AbstractChart tradedAsset = findChart(chartId);
					// remove the updates
					tradedAsset.removeModule(((DataSetListener) this.chartHandlers.get(tradedAsset)));
					// remove the chart from the tables
					synchronized (this) {
						this.chartData.remove(chartId);
						this.chartHandlers.remove(tradedAsset);
						this.chartIds.remove(tradedAsset);
					}
					return true;
				}
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "WSIndicatorsManager - unregister chart");
		}
		return false;
	}

	// Finds a chart given its id.
	final synchronized AbstractChart findChart(Integer chartId) {
		for (Map.Entry entry : (Set<Map.Entry>) chartIds.entrySet()) {
			if (((Integer) entry.getValue()).equals(chartId)) {
				return (AbstractChart) entry.getKey();
			}
		}
		// Returns null when no chart has the id.
		return null;
	}
}
