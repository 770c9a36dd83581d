/*
 * Fills the four skew curves from a SkewModel and drives a VolDiskDataSource playback request.
 * loadSource clears all four SkewSeries and refills them, strike by strike, with implied and
 * defined call and put volatilities. SkewSourceListener is registered on the model and on the
 * request. start creates the request on first use, and a Stop command handled by
 * StopActionListener drops it again. A RefreshTask runs every second on the OPT timer group from
 * construction until release, which also stops any request and removes the listeners.
 */
package CVS.volskew;

import CVS.LifecycleObject;
import CVS.cache.ContractCode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

class VolSkewController extends LifecycleObject {
	
	SkewModel source;
	
	private SkewSeries skewSeries1;
    
	private SkewSeries skewSeries2;
	
	private SkewSeries skewSeries3;
	
	private SkewSeries skewSeries4;
	
	private ObjectList listeners;

	private RefreshTask refreshTask;
	
	/**
	 * Set to true by StopActionListener when it handles a Stop command.
	 */
	boolean stopped=false;
	
	private VolSkewSettings settings;
	
	VolDiskDataSource request;
	
	private String sourceName;

	private String description;
	
	/**
	 * Strike count from the last successful load; loadSource(source) passes it back when the
	 * source has no surface, so a failed load leaves it unchanged.
	 */
	private int sourceId;
	
	private boolean ready;

	private ObjectList skewListeners;

	private StopActionListener stopListener;
	
	SkewSourceListener sourceListener;
	
	private SkewCache config;
	
	public VolSkewController(
			SkewModel source, 
			SkewSeries skewSeries1, 
			SkewSeries skewSeries2 ,
			SkewSeries skewSeries3, 
			SkewSeries skewSeries4, 
			SkewCache config
	) {
		this.config = config;
		ready = false;

		this.refreshTask = new RefreshTask(this);
	    // First run after 1000 ms, then every 1000 ms.
	    TimerRegistry.getInstance().getGroup("OPT").schedule(this.refreshTask, 1000L, 1000L);
		
		listeners = new ObjectList();
		skewListeners = new ObjectList(1);
		sourceName = "";
		description = "";

		this.source = source;
		this.sourceListener = new SkewSourceListener(this);
		this.source.addListener(this.sourceListener);
		
		this.skewSeries1 = skewSeries1;
		this.skewSeries2 = skewSeries2;
		this.skewSeries3 = skewSeries3;
		this.skewSeries4 = skewSeries4;
		
		this.settings = new VolSkewSettings();
		
		// Loading runs last because it clears and fills the series assigned just above.
		loadSource(this.source);
	}
	
	@Override
	public void release() {
		if (isReleased2()) return;
		
	    refreshTask.cancel();
	    refreshTask.dispose();
		
		skewSeries1.release();
		skewSeries2.release();
		skewSeries3.release();
		skewSeries4.release();
		
		config = null;
		// request is null when start was never called or a Stop command has already dropped it.
		if (request != null) {
			request.removeListener(sourceListener);
			request.removeActionListener(stopListener);
			request.stop();
			request = null;
		}
		source.removeListener(sourceListener);
		source = null;
		listeners.release();
		skewListeners.release();
		settings = null;
		
		super.release();
	}
	
	public SkewModel getSource() {
		return source;
	}
	
	synchronized void loadSource(SkewModel source) {
		loadSource(source, source == null || source.getSurface() == null ? sourceId : source.getStrikeCount());
	}

	/**
	 * As loadSource(source), with the strike count read beforehand: the live source asks the server
	 * for its underlying's quote at the first read, which SkewSourceListener does off the event thread.
	 */
	synchronized void loadSource(SkewModel source, int strikeCount) {
		// The series are cleared before the null check, so a source without a surface leaves all
		// four curves empty.
		this.skewSeries1.clear();
		this.skewSeries2.clear();
		this.skewSeries3.clear();
		this.skewSeries4.clear();
		
		if ( source == null || source.getSurface() == null ) return;
		
		ObjectListView strikes = source.getSurface();
		sourceName = source.getTitle();
		description = source.getLabel();
		sourceId = strikeCount;
		
		// values whose percentage exceeds 1e6 are stored as infinite
		for (int i = 0; i < strikes.size(); i++) {
			ContractCode code = (ContractCode) strikes.get(i);
			double value = source.getImpliedCallVol(code);
			// Double.compare ranks NaN above every number, so a NaN volatility is also stored as
			// infinite. A value of 15000 (1.5e6 after ×100) becomes infinite, while 0.25 stays as
			// it is.
			if (Double.compare(value * 100 , 1e6) > 0) value = Double.POSITIVE_INFINITY;
			skewSeries1.addPoint(code, value);
			value = source.getDefinedCallVol(code);
			if (Double.compare(value * 100 , 1e6) > 0) value = Double.POSITIVE_INFINITY;
			skewSeries2.addPoint(code, value);
			value = source.getImpliedPutVol(code);
			if (Double.compare(value * 100 , 1e6) > 0) value = Double.POSITIVE_INFINITY;
			skewSeries3.addPoint(code, value);
			value = source.getDefinedPutVol(code);
			if (Double.compare(value * 100 , 1e6) > 0) value = Double.POSITIVE_INFINITY;
			skewSeries4.addPoint(code, value);
		}
	}

	public boolean start() {
		String underlyingName = source.getCalc().getName();

		// The request is created only once and reused by later calls; each call still adds
		// sourceListener and a new StopActionListener to it.
		if (request == null) {
			request = new VolDiskDataSource(source.getSkewData(), underlyingName, config);
		}
		
		request.setSettings(settings);
		
		request.addListener(sourceListener);
		
		stopListener = new StopActionListener(this);
		request.addActionListener(stopListener);
		
		request.play();
		
		return true;
	}

	public void refresh() {
		if (request != null) {request.pause();}
	}

	public void pause() {
		if (request == null) return;
		
		request.stop();
	}
	
	public void resume() {
		if (request == null) return;
		
		request.next();
	}
	
	public void stop() {
		if (request == null) return;
		
		request.previous();
	}
	
	public void addListener(SkewModelObserver listener) {
		listeners.add(listener);
	}
	
	public void removeListener(SkewModelObserver listener) {
		listeners.removeIdentity(listener);
	}
	
	/**
	 * Each observer runs in its own try, so one failure is reported and the rest are still
	 * notified.
	 */
	void notifyListeners(SkewModel model) {
		for(int i=0; i < this.listeners.size(); i++){
			SkewModelObserver listener = (SkewModelObserver) this.listeners.get(i);
			try {
				listener.modelChanged(model);
			}
			catch(Exception e){
				ErrorReporter.report(e, getClass(), "Modules/Options/VolSkew/VolSkewsController - dataSourceUpdated: " + model);
			}
		}
	}
	
	public SkewSeries getSkewSeries1() {
		return skewSeries1;
	}

	public SkewSeries getSkewSeries2() {
		return skewSeries2;
	}

	public SkewSeries getSkewSeries4() {
		return skewSeries4;
	}

	public SkewSeries getSkewSeries3() {
		return skewSeries3;
	}
	
	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}
	
	public void addActionListener(StringActionListener listener) {
		this.skewListeners.add(listener);
	}
	
	public void removeActionListener(StringActionListener listener) {
		this.skewListeners.removeIdentity(listener);
	}
	
	public void fireAction(String command) {
		for (int i = 0; i < skewListeners.size(); i++) {
			StringActionListener listener = (StringActionListener) this.skewListeners.get(i);
			try {
				listener.actionPerformed(command);
			}
			catch(Exception e){
				ErrorReporter.report(e, getClass(), "Modules/Options/VolSkew/VolSkewsContoller - actionPerformed: " + command);
			}
		}
	}
	
	public void setSettings(VolSkewSettings settings) {
		this.settings = settings;
		// New settings go to the model and, when one exists, to the running request.
		source.setSettings(settings);
		if (request != null) { request.setSettings(settings); }
	}
	
	public String getSourceName() {
		return sourceName;
	}
	
	public String getDescription() {
		return description;
	}
	
	public int getSourceId() {
		return sourceId;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}
}
