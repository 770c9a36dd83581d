/*
 * Strategy dialog for a run in backtest mode: it builds an editable ParamsPanel from the
 * strategy's RunInfo and destroys that panel when the dialog disposes its content.
 */
package CVS.H.algo.window;

import CVS.ComponentsV2.ComponentPanel;
import CVS.H.algo.dialogs.ParamsPanel;
import CVS.H.chart.history.HistoryEntry;
import CVS.algo.BacktestParams;
import CVS.algo.RunInfo;

import qst.trading.params.ParamsSet;
import qst.trading.params.ValuesSet;

class BacktestWindow extends AbstractAlgoWindow {

	public BacktestWindow(StrategyWindowRegistry registry, String title, HistoryEntry strategy) {
		super(registry, title, strategy);
	}

	@Override
	protected ComponentPanel createContent(Object opt) {
		// The casts here and in disposeContent assume the content object is the HistoryEntry this
		// dialog was built with, and that the disposed panel is the one built here.
		return createBacktest((HistoryEntry) opt);
	}

	protected ParamsPanel createBacktest(HistoryEntry opt) {
		RunInfo algo = opt.getDescriptor();

		// A fresh BacktestParams copies descriptor, resolution, instrument and algo values from
		// the RunInfo; params and values go to the panel alongside it.
		BacktestParams state = new BacktestParams();
		state.setDescriptor(algo.getDescriptor());
		state.setResolution(algo.getResolution());
		state.setInstrument(algo.getInstrument());
		state.updateValues(algo.getAlgoValues());

		ParamsSet params = algo.getParams();
		ValuesSet values = algo.getValues();

		final ParamsPanel bp = new ParamsPanel(params, values, state);
		bp.setEditable(true);

		return bp;
	}

	@Override
	protected void disposeContent(ComponentPanel content) {
		disposeBacktest((ParamsPanel) content);
	}

	protected void disposeBacktest(final ParamsPanel p) {
		p.destroy();
	}

}
