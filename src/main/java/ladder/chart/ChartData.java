/*
 * Keeps a rolling price history for one quote side, with its minimum and maximum, for charting.
 * The constructor gets a source from SourceFactory, subscribes to it, and submits a RefreshTask to
 * the "OP" context; that task calls load, which seeds history from the source's series and then
 * marks the object initialized. Until then onValueChanged drops incoming values; afterwards each
 * value is appended, the list is trimmed when it reaches the cap, and the range is extended.
 * Listeners get onInitialized after load and onUpdated after each accepted value. All access to
 * history is synchronized on the list itself.
 */
package ladder.chart;

import CVS.LifecycleObject;
import CVS.collections.DoubleList;
import CVS.collections.DoubleSlice;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

public class ChartData extends LifecycleObject
	implements DataProvider, ValueListener {

	//Constants
	private static final int MAX_COUNT = 250;
	/**
	 * MIN_COUNT is both how many trailing points load keeps and how many remain after
	 * onValueChanged trims at MAX_COUNT.
	 */
	private static final int MIN_COUNT = 200;
	
	//Alive Data
	private BaseSource source;
	private DoubleList history;
	/**
	 * NaN until a non-NaN value is seen; with a NaN range ChartView builds no path.
	 */
	private double minimum;
	private double maximum;
	/**
	 * Set only at the end of load, so live values are not appended before load clears and refills
	 * history.
	 */
	private boolean initialized;
	
	private ObjectList listeners;
	
	/**
	 * Basic Constructor
	 * @param side		The source side
	 * @param contract	The contract
	 * @param quotes	The quotes
	 */
	public ChartData(Side side, Contract contract, QuoteSource quotes) {
		
		minimum = Double.NaN;
		maximum = Double.NaN;
		initialized = false;
		
		history = new DoubleList(0);
		
		listeners = new ObjectList(1);
		
		source = SourceFactory.getInstance()
			.create(side, contract, quotes);
		source.addListener(this);
		
		//Load Task
		RefreshTask task = new RefreshTask(this);
		
		// Loading is left to a task on the "OP" context, and initialized stays false until that
		// task has run load.
		ContextRegistry.getOrCreateInstance().getContext("OP")
			.submit(task);
	}
	
	/**
	 * Release this object.
	 */
	@Override
	public void release() {
		
		if(isReleased2()) {
			return;
		}
		
		// Unsubscribes before releasing the source so no value arrives through a released source.
		source.removeListener(this);
		source.release();
		source = null;
		
		listeners.release();
		
		history.close();
		
		super.release();
	}
	
	//*************************************************************/
	//Properties
	//*************************************************************/
	
	/**
	 * Data minimum
	 */
	public double getMinimum() {
		
		return minimum;
	}
	
	/**
	 * Data maximum
	 */
	public double getMaximum() {
		
		return maximum;
	}

	/**
	 * The data to render
	 */
	@Override
	public DoubleSlice getData() {
		
		return history.getView();
	}
	
	//*************************************************************/
	//Listeners
	//*************************************************************/
	
	/**
	 * Add a listener
	 * @param listener	The listener to add
	 */
	public void addListener(ChartDataListener listener) {
		
		listeners.add(listener);
	}
	
	/**
	 * Remove a listener
	 * @param listener	The listener to remove
	 */
	public void removeListener(ChartDataListener listener) {
		
		listeners.removeIdentity(listener);
	}
	
	/**
	 * Notify Data Initialized
	 */
	private void notifyInitialized() {
		
		for(int i = 0; i < listeners.size(); i++) {
			
			ChartDataListener listener = (ChartDataListener)listeners.get(i);
			try {
				listener.onInitialized(this);
			}catch(Throwable e) {
				ErrorReporter.report(e, this.getClass(), "OP - Chart Data - inited");
			}
		}
	}
	
	/**
	 * Notify data updated
	 */
	private void notifyUpdated() {
		
		for(int i = 0; i < listeners.size(); i++) {
			
			ChartDataListener listener = (ChartDataListener)listeners.get(i);
			try {
				listener.onUpdated(this);
			}catch(Throwable e) {
				ErrorReporter.report(e, this.getClass(), "OP - Chart Data - updated");
			}
		}
	}
	
	//*************************************************************/
	//Data Updates
	//*************************************************************/
	
	/**
	 * Loads the data
	 */
	final void load() {
		
		//Update
		try {
			//Verify Availability
			BaseSource theSource = source;
			if(theSource == null) {
				return;
			}
			
			//Get The Data
			DoubleList data = theSource.getSeries();
			if(data != null) {
				
				//With data
				if(data.size() > 0) {
					synchronized(history) {
						history.clear();
						history.ensureCapacity(data.size());
						
						// Keeps only the last MIN_COUNT points: with 350 incoming values, start is
						// 150 and 200 are copied; with 50, start is 0 and all 50 are copied.
						int start = Math.max(data.size() - MIN_COUNT, 0);
						int end = data.size();
						
						for(int i = start; i < end; i++) {
							double value = data.get(i);
							history.add(value);
						}
						
						updateRange();
					}
				}
				
				//Release Data Track
				data.close();
			}
			
		}catch(Throwable e) {
			ErrorReporter.report(e, this.getClass(), "OP - Chart Data - load");
		}
		
		// Also reached when the series is null or empty or an error was reported, so live updates
		// still begin; only a released source returns early and leaves initialized false.
		notifyInitialized();
		
		initialized = true;
	}
	
	/**
	 * Update with new value
	 * @param value	The new value to add
	 */
	@Override
	public void onValueChanged(double value) {
		
		if(!initialized) {
			return;
		}
		
		//Update
		try {
			synchronized(history) {
				//Size
				if(history.size() >= MAX_COUNT) {
					// Trims in one step: at 250 entries the oldest 50 are removed, leaving 200
					// before the new value is added. The range is then recomputed because the
					// removed points may have held the extremes.
					history.removeRange(0, MAX_COUNT - MIN_COUNT);
					
					updateRange();
				}
				
				//Add
				history.add(value);
				
				//Update range
				if(!Double.isNaN(value)) {
					// Incremental update avoids a rescan; NaN values are stored in history but
					// never change the range.
					if(Double.isNaN(minimum)) {
						minimum = value;
					}else {
						minimum = Math.min(minimum, value);
					}
					
					if(Double.isNaN(maximum)) {
						maximum = value;
					}else {
						maximum = Math.max(maximum, value);
					}
				}
			}
		}catch(Throwable e) {
			ErrorReporter.report(e, this.getClass(), "OP - Chart Data - update");
		}
		
		//Notify
		notifyUpdated();
	}
	
	/**
	 * Updates data range
	 */
	private void updateRange() {
		
		try {
			synchronized(history) {
				// Full rescan that skips NaN entries; if history is empty or all NaN, both bounds
				// end up NaN.
				double minimum = Double.NaN;
				double maximum = Double.NaN;
				double value;
				
				for(int i = 0; i < history.size(); i++) {
					value = history.get(i);
					
					if(!Double.isNaN(value)) {
						if(Double.isNaN(minimum)) {
							minimum = value;
						}else {
							minimum = Math.min(minimum, value);
						}
						
						if(Double.isNaN(maximum)) {
							maximum = value;
						}else {
							maximum = Math.max(maximum, value);
						}
					}
				}
				
				this.minimum = minimum;
				this.maximum = maximum;
			}
		}catch(Throwable e) {
			ErrorReporter.report(e, this.getClass(), "OP - Chart Data - update range");
		}
	}
}
