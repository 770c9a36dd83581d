package CVS.rfq;

/**
 * Binds the view's table model to each new data set of the RFQ panel.
 */
class DataListener implements RfqMerger {
	final RfqView2 view;

	DataListener(RfqView2 view) {
		this.view = view;
	}

	@Override
	public void merge(RfqCollection source, RfqCollection dest) {
		view.bindTableModel(dest);
		view.dirty = true;
	}

}
