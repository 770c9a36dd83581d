/*
 * Callbacks that AbstractAlgoWindow fires to registry listeners when a strategy dialog opens or
 * closes.
 */
package CVS.H.algo.window;

import CVS.H.chart.history.HistoryEntry;

public interface AlgoEventListener {
	public void onAlgoOpened(HistoryEntry strategy);
	public void onAlgoClosed(HistoryEntry strategy);
}
