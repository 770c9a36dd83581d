package CVS.ui.options;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;
import CVS.cache.ContractCode;
import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.quotes.QuoteModel;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Put Call Ratio calculator.
 */
public class PutCallRatio extends LifecycleObject implements Refreshable2, RowConsumer, PropertyListener {
	
	/** view to which PCR ratio is bound */
	private OptionsView view;
	
	/* source of data */
	private TablesManager dataSource;

	/** settings */
	private PutCallRatioConfig settings;
	
	/** last calculated ratio */
	private double ratio;
	
	/** last calculated puts volume */
	private double putVolume;
	
	/** last calculated calls volume */
	private double callVolume;

	/** 
	 * if true then recalculate on the next call of <code>getRatio()</code> 
	 * method; if false recalculate only if the strikes count
	 * has changed since last calculation 
	 */
	private AtomicBoolean dirty;
	
	/** 
	 * true while this object is registered as listener of the current view
	 */
	private AtomicBoolean subscribed;

	/** task notifying registered listeners */
	private RefreshTask2 refreshTask;
	
	/** list of objects for registered instances of <code>PcrListener</code> */
	private ObjectList listeners;
	
	/** last known strikes count, compared to new one to save recalculation */
	private int lastCount;

	/** option property for put call ratio */
	private Property option;
	
	/**
	 * view stays null until accept is called. Until then, getRatio returns 0.
	 */
	public PutCallRatio(TablesManager strikesTableModel, PutCallRatioConfig settings) {
		this.dataSource = strikesTableModel;
		
		this.settings = settings;
		
		init();
	}
	
	@Override
	protected void release() {
		if (isReleased2()) {
			return;
		}
		
		super.release();
		
		if (listeners != null) {
			listeners.release();
			listeners = null;
		}
		
		/* unsubscribe from all events */
		
		dataSource.removeListener(this);
		unsubscribe();
		
		refreshTask.cancelSafely();
		
		// The view is destroyed only if accept has set one.
		if (view != null) {
			view.destroy();
		}
		
		settings.release();
	
		dirty.set(false);
		
		if (option != null) {
			option.removeChangeListener(this);
			option = null;
		}
	}

	private void init() {
		
		listeners = new ObjectList(1);
		
		subscribed = new AtomicBoolean(false);
		dirty = new AtomicBoolean(true);
		refreshTask = new RefreshTask2(this);
		
		// Seeding lastCount makes the first hasChanged false. The calculation is still forced
		// because dirty starts true.
		lastCount = dataSource.getStrikesNrLimit();
		dataSource.addListener(this);
		
		option = settings.getSettings().getProperty("Put Call Ratio Option");
		option.addChangeListener(this);
	}

	public double getRatio() {
		
		try {
			if ((dataSource == null) || (view == null)) {
				return 0;
			}
			
			// calculate ratio fully, if it is forced, or strikes count has changed
			if (!dirty.get() && !hasChanged()) {
				return ratio;
			}
			
			// dirty is cleared before summing, so a refresh arriving during the sums marks the
			// ratio for another calculation.
			dirty.set(false);
			OptionsTableModel callModel = null; 
			callModel = view.getCallsModel();
			OptionsTableModel putModel = view.getPutsModel();
	
			putVolume = sumVolume(putModel);
			callVolume = sumVolume(callModel);
			
			// If either side is 0, the ratio is stored and returned as 0.
			if ((Double.compare(putVolume, 0) == 0) || (Double.compare(callVolume, 0) == 0))  {
				ratio = 0;
				return 0;
			}
			// Example: put volume 300 and call volume 200 give 1.5.
			ratio = putVolume / callVolume;
		
		} catch (Throwable alert) {
			// After a reported error, the last stored ratio is returned.
			ErrorReporter.report(alert, getClass(), "Put Call Ratio - Calculate PCR");
		}
		
		return ratio;
	}
	
	/**
	 * Returns true if strikes count has changed
	 * since last check.
	 */
	private boolean hasChanged() {
		int count;
		
		count = dataSource.getStrikesNrLimit();
		
		if (lastCount != count) {
			// This updates lastCount, so only the first caller after a change sees true.
			lastCount = count;
			return true;
		}
		return false;
	}

	/**
	 * Sums up all correct volume values in that model.
	 */
	private double sumVolume(OptionsTableModel model) {
		double result = 0;
		QuoteModel quote;
		
		try {
			// Strikes are taken from the view's strikes model. Null codes and strikes without a
			// quote add nothing.
			Iterable<ContractCode> strikes = (Iterable<ContractCode>) view.getStrikesModel().getQuotes();
			for (ContractCode code : strikes) {
				
				if (code == null) {
					continue;
				}
				
				quote = model.getQuoteByStrike(code);
				
				if (quote == null) {
					continue;
				}
	
				result += quote.getNumber("vl");
			}
		} catch (Throwable alert) {
			ErrorReporter.report(alert, getClass(), "Put Call Ratio - Sum volume");
		}
		
		return result;
	}

	@Override
	public void accept(OptionsView view) {
		
		// The old view loses this listener before the new view is stored.
		unsubscribe();
		this.view = view;
		dirty.set(true);
		
		if (settings.isEnabled()) {
			subscribe();
			if (!refreshTask.isScheduled()) {
				// A delay of 0 notifies listeners right after the view changes.
				TimerRegistry.getInstance().getDefaultGroup().attachOnce(refreshTask, 0);
				
			}
		}
	}

	private void subscribe() {
		// The subscribed flag keeps the listener from being added twice to the same view.
		if (subscribed.get()) {
			return;
		}
		
		if (view != null) {
			view.addListener(this);
			subscribed.set(true);
		}
	}
	private void unsubscribe() {
		if (view != null) {
			view.removeListener(this);
			subscribed.set(false);
		}
	}

	public void addListener(PcrListener r) {
		
		if (listeners != null) {
			listeners.add(r);
		}
	}
	
	public void removeListener(PcrListener r) {
		
		if (listeners != null) {
			listeners.removeIdentity(r);
		}
	}
	
	final void notifyListeners() {
		
		if (listeners != null) {
			for (PcrListener r : (Iterable<PcrListener>) listeners) {
				r.onUpdate();
			}
		}
	}

	@Override
	public void refresh() {
		
		dirty.set(true);
		if (!refreshTask.isScheduled()) {
			// Refreshes arriving while the task is pending are merged into one notification 500 ms
			// later.
			TimerRegistry.getInstance().getDefaultGroup().attachOnce(refreshTask, 500);
		}
	}

	@Override
	public void propertyChanged(Property property) {
		
		if (property.getName().equals("Put Call Ratio Option")) {
			// The property value must be a Boolean.
			if ((Boolean)property.getValue()) {
				subscribe();
				
			} else {
				unsubscribe();
			}
		}
	}

	protected double getCallVolume() {
		return callVolume;
	}
	protected double getPutVolume() {
		return putVolume;
	}

}
