/*
 * Strategy dialog for a run in realtime mode: it builds an editable AlgoEntryPanel from the
 * strategy's RunInfo and destroys that panel when the dialog disposes its content.
 */
package CVS.H.algo.window;

import CVS.ComponentsV2.ComponentPanel;
import CVS.H.algo.dialogs.AlgoEntryPanel;
import CVS.H.chart.history.HistoryEntry;
import CVS.algo.AlgoState;
import CVS.algo.RunInfo;

import qst.trading.params.ParamsSet;
import qst.trading.params.ValuesSet;

class RealtimeWindow extends AbstractAlgoWindow {

	public RealtimeWindow(StrategyWindowRegistry registry, String title, HistoryEntry strategy) {
		super(registry, title, strategy);
	}

	@Override
	protected ComponentPanel createContent(Object opt) {
		// The casts here and in disposeContent assume the content object is the HistoryEntry this
		// dialog was built with, and that the disposed panel is the one built here.
		return createRealtime((HistoryEntry) opt);
	}

	protected AlgoEntryPanel createRealtime(HistoryEntry opt) {
		RunInfo algo = opt.getDescriptor();

		// A fresh AlgoState copies descriptor, resolution, instrument and algo values from the
		// RunInfo; params and values go to the panel alongside it.
		AlgoState state = new AlgoState();
		state.setDescriptor(algo.getDescriptor());
		state.setResolution(algo.getResolution());
		state.setInstrument(algo.getInstrument());
		state.updateValues(algo.getAlgoValues());

		ParamsSet params = algo.getParams();
		ValuesSet values = algo.getValues();

		final AlgoEntryPanel rp = new AlgoEntryPanel(params, values, state, true);
		rp.setEditable(true);

		return rp;
	}

	@Override
	protected void disposeContent(ComponentPanel content) {
		disposeRealtime((AlgoEntryPanel) content);
	}

	protected void disposeRealtime(final AlgoEntryPanel p) {
		p.destroy();
	}

}
