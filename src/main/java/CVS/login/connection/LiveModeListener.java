package CVS.login.connection;

import CVS.events.NoOpParkCareListener;
import CVS.order.TradingMode;

import java.util.Objects;

/**
 * Reloads the editor's shared order book accounts each time the LIVE account list changes. Every
 * other mode is ignored.
 */
class LiveModeListener extends NoOpParkCareListener {
	
	final SobEditor editor;

	LiveModeListener(SobEditor editor) {
		super();
		this.editor = Objects.requireNonNull(editor);
	}

	@Override
	public void fireAccountListChanged(TradingMode mode) {
		if (mode == TradingMode.LIVE) {
			editor.loadSobAccounts();
		}
	}

}
