package CVS.rfq;

/**
 * Runs RfqView2.scrollByRows on the event thread for callers on other threads.
 */
class ColorRule implements Runnable {
	final RfqView2 view;
	final int offset;

	ColorRule(RfqView2 view, int offset) {
		this.view = view;
		this.offset = offset;
	}

	@Override
	public void run() {
		view.scrollByRows(offset);
	}

}
