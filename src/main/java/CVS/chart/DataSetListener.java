/*
 * A callback for changes to a set of bars: a whole-set change, and single or batched additions,
 * updates, removals and replacements.
 */
package CVS.chart;

import java.util.Vector;

public interface DataSetListener {
	void onChanged();
	void onBarUpdated(PriceBar pt);
	void onBarRemoved(PriceBar pt);
	void onBarAdded(PriceBar pt);
	void onBarsAdded(Vector pts);
	void onBarsUpdated(Vector changedPoints);
	void onBarsRemoved(Vector pts);
	void onBarReplaced(PriceBar pt);
}
