package CVS.chart.ui2;

import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

/**
 * Hears a symbol field of a SymbolSelectorPanel: a confirmed selection loads the symbols as a user
 * change, and a cancelled one puts back the symbols of the settings.
 */
class SymbolFieldListener implements StartStopListener {

	final SymbolSelectorPanel panel;

	SymbolFieldListener(SymbolSelectorPanel panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void onStart() {
		panel.notifyChanged(false);
	}

	@Override
	public void onStop() {
		panel.refreshFromContext();
	}
}
