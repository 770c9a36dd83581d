package ladder.chart;

import CVS.LifecycleObject;
import CVS.collections.DoubleList;
import CVS.collections.ObjectList;
import CVS.contract.Contract;

/**
 * Base for the value sources that ChartData follows. Subclasses push values through
 * notifyListeners and supply an initial series through getSeries.
 */
public class BaseSource extends LifecycleObject {

	private ObjectList listeners = new ObjectList(1);
	
	public BaseSource(Contract contract) {
		
	}
	
	/**
	 * Release this object.
	 */
	@Override
	public void release() {
		
		if(isReleased2()) {
			return;
		}
		
		listeners.release();
		
		super.release();
	}
	
	/**
	 * Null means there is no history to load, so ChartData starts empty.
	 */
	public DoubleList getSeries() {
		return null;
	}

	/**
	 * Adds the listener
	 * @param listener 	The listener to add
	 */
	public void addListener(ValueListener listener) {
		
		listeners.add(listener);
	}

	/**
	 * Removes the listener
	 * @param listener 	The listener to remove
	 */
	public void removeListener(ValueListener listener) {
		
		listeners.removeIdentity(listener);
	}
	
	/**
	 * Notifies listeners that value changed
	 */
	protected void notifyListeners(double value) {
		
		// There is no try here, so a throwing listener stops the rest and its exception reaches
		// the caller.
		for(int i = 0; i < listeners.size(); i++) {
			
			ValueListener listener = (ValueListener)listeners.get(i);
			listener.onValueChanged(value);
		}
	}
}
