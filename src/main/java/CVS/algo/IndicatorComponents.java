/*
 * Flattens indicators into one ordered list with one entry per component, so the array from
 * valuesFor lines up with the indices that indexOf returns. Every method locks this object.
 */
package CVS.algo;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import qst.trading.bridge.IIndicator;

class IndicatorComponents
	extends LifecycleObject {
	/* Predefined components
	*/
	private ObjectList	components = new ObjectList(1); // IndicatorComponent

/* Create the object instance.
*/
public IndicatorComponents() {
	super();
}

/* Close the object.
*/
@Override
public synchronized void release() {
	if (isReleased2()) return;

	/* Cleanup data.
	*/
	components.clear();

	/* Parent call.
	*/
	super.release();
}

public synchronized void addIndicator(ParamsIndicator ind) {
	// An indicator with N components adds N consecutive entries. Adding the same indicator twice
	// appends duplicates, and both indexOf methods then find the first copy.
	for (int m = 0; m < ind.componentsNr(); m++) {
		String	name = ind.componentAt(m);
		IndicatorComponent	c = new IndicatorComponent(this, ind, name);
		components.add(c);
	}
}

public synchronized int indexOf(IIndicator ind) {
	int	index = -1;

	/* Find the first entry for the indicator.
	*/
	for (int m = 0; m < components.size(); m++) {
		IndicatorComponent	c = (IndicatorComponent)components.get(m);
		// Matches by identity, not equals.
		if (c.indicator() == ind) {
			index = m;
			break;
		}
	}

	return index;
}

public synchronized int indexOf(IIndicator ind, String cName) {
	/* Find the index of the required component.
	*/
	int	index = -1;
	for (int m = 0; m < components.size(); m++) {
		IndicatorComponent	c = (IndicatorComponent)components.get(m);
		if (c.indicator() == ind && c.componentName().equals(cName)) {
			index = m;
			break;
		}
	}

	return index;
}

public synchronized double[] valuesFor(PriceBar bar) {
	// The array length equals the component count at call time, so an empty list gives an empty
	// array.
	double[]	vv = new double[components.size()];

	/* Prepare values.
	*/
	for (int m = 0; m < components.size(); m++) {
		IndicatorComponent	c = (IndicatorComponent)components.get(m);
		vv[m] = c.valueFor(bar);
	}

	return vv;
}
} /* IndicatorComponents */
