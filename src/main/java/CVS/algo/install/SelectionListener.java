/*
 * Callbacks reporting the selected history entry, or that no entry is selected.
 */
package CVS.algo.install;

import CVS.H.chart.history.HistoryEntry;

public interface SelectionListener {
	void onAlgoHidden(HistoryEntry result);
	void onSelectionCleared();
}
