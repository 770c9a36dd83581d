/*
 * Trigger that only sets the view's dirty flag, leaving the repaint to the next timed refresh.
 */
package CVS.rfq;

class DirtyNotifier implements Trigger {
	final RfqView2 view;

	DirtyNotifier(RfqView2 view) {
		this.view = view;
	}

	@Override
	public void fire() {
		view.dirty = true;
	}

}
