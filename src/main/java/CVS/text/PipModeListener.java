/*
 * Forwards price mode changes to the emphasis manager, which then reselects its pip renderer.
 */
package CVS.text;

import CVS.quotes.PriceModeListener;

/**
 * Listens to quote pip change mode.
 */
class PipModeListener implements PriceModeListener {

	final EmphasisManager manager;

	PipModeListener(EmphasisManager manager) {
		if(manager == null) {
			throw new NullPointerException();
		}
		this.manager = manager;
	}

	@Override
	public void modeChanged(boolean decimal) {
		// The flag goes unused because updateRenderer reads the mode from PriceConverter itself.
		manager.updateRenderer();
	}
}
