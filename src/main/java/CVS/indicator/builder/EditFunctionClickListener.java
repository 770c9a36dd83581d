/*
 * Turns a left-button double click into the owner panel's "id_edit_function" action; single clicks
 * and clicks with other buttons are ignored.
 */
package CVS.indicator.builder;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;

class EditFunctionClickListener extends MouseListenerAdapter {

	final IndicatorBuilderPanel owner;

	EditFunctionClickListener(IndicatorBuilderPanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1
				&& e.getClickCount() == 2) {
			owner.handleAction("id_edit_function");
		}
	}
}
