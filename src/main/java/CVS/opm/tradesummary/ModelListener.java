package CVS.opm.tradesummary;

import CVS.G.filter.manager.FilterApplyListener;

import java.util.Objects;

/**
 * Listener attached to the filter manager instance. It forces the
 * model to rebuild its data to match the change in the filters.
 */
class ModelListener implements FilterApplyListener {

	final FillsModel owner;

	/**
	 * Constructor.
	 * 
	 * @param owner The model to update.
	 */
	ModelListener(FillsModel owner) {
		// A null owner is rejected at construction.
		this.owner = Objects.requireNonNull(owner);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void onReset() {
		// A filter reset rebuilds the rows against the new filters.
		this.owner.onFillsChanged();
	}

}
