package CVS.workspace;

import CVS.ComponentsV2.listener.StartStopListener;

/**
 * Checking or clearing a filter box of the symbol search window searches again, so the filter
 * applies at once.
 */
class FilterListener implements StartStopListener {
	final SymbolSearchWindow owner;

	FilterListener(SymbolSearchWindow owner) {
		this.owner = owner;
	}

	@Override
	public void onStart() {
		owner.runSearch();
	}

	@Override
	public void onStop() {
		owner.runSearch();
	}
}
