package CVS.rfq2;

import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;

import javax.swing.BoxLayout;

/**
 * Footer of the RFQ popup: a Close button that sends the "CLOSE" command to its listeners.
 */
class PreviousOrdersContingency extends ControlPane {

	public PreviousOrdersContingency() {
		super(BoxLayout.X_AXIS, 5);
		addTextButton("CLOSE", Messages.getMessage("General", "Close"));
	}

	/** The same as addListener. */
	public void setListener(StringActionListener listener) {
		addListener(listener);
	}
}
