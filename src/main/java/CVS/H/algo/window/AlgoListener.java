/*
 * Callbacks that AlgoWindow and AlgoWindowList fire when a strategy's chart window is shown or
 * hidden.
 */
package CVS.H.algo.window;

import CVS.H.chart.history.HistoryEntry;

public interface AlgoListener {
	public void onAlgoShown(HistoryEntry strategy);
	public void onAlgoHidden(HistoryEntry strategy);
}
