package CVS.indicator.builder;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;

/**
 * A left-button double click on a sample function triggers the owner's "id_clone_function" action; other clicks are
 * ignored.
 */
class SampleFunctionMouseListener extends MouseListenerAdapter {

	final IndicatorBuilderPanel owner;

	SampleFunctionMouseListener(IndicatorBuilderPanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1
				&& e.getClickCount() == 2) {
			owner.handleAction("id_clone_function");
		}
	}
}
