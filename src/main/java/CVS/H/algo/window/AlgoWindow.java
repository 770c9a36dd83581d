/*
 * Popup that shows a HistoryChartView for one strategy and reports showing and closing to its
 * AlgoListener; AlgoWindowList creates it with itself as that listener.
 */
package CVS.H.algo.window;

import CVS.ComponentsV2.PopupContent;
import CVS.H.chart.history.HistoryChartView;
import CVS.H.chart.history.HistoryEntry;

import java.awt.BorderLayout;
import java.awt.Component;
import javax.swing.WindowConstants;

class AlgoWindow extends PopupContent {
	private HistoryEntry strategy;
	
	private HistoryChartView panel;

	private AlgoListener listener;

	public AlgoWindow(HistoryEntry strategy, AlgoListener listener) {
		this.strategy = strategy;
		this.listener = listener;

		panel = new HistoryChartView(strategy);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
		setWindowType(WindowConstants.DO_NOTHING_ON_CLOSE);
		setResizable(true);
}
	
	@Override
	public void destroy() {
		if(canClose()) return;

		panel.destroy();
		
		// Once the listener is dropped, a later handleClose only hides this window instead of
		// reporting to the list.
		listener = null;

		super.destroy();
	}
	
	public HistoryEntry getStrategy() {
		return strategy;
	}
	
	@Override
	public void showPopupOnTop(Component parent, boolean fixedSize) {
		super.showPopupOnTop(parent, fixedSize);
		if(listener != null) listener.onAlgoShown(strategy);
	}
	
	@Override
	public void requestClose() {
		super.requestClose();
	}
	
	@Override
	public void handleClose() {
		super.handleClose();
		// AlgoWindowList.onAlgoHidden removes, closes and destroys this window and then tells its
		// own listeners; with no listener the window just hides.
		if(listener != null) {
			listener.onAlgoHidden(strategy);
		} else {
			hide();
		}
	}
	
}
