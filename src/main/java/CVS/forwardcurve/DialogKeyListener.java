package CVS.forwardcurve;

import java.awt.event.KeyEvent;

/** Applies or cancels the dialog on Enter or Escape.
 */
class DialogKeyListener extends CVS.ComponentsV2.listener.KeyListenerAdapter {
	// Fields:-------------------------------------------------------------------------------------
	/** The dialog to notify. */
   final ForwardCurvePropertiesDialog dialog;
	/** Constructor.
	 * @param dialog the dialog to notify. */
   DialogKeyListener(final ForwardCurvePropertiesDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void handlePressed(KeyEvent e) {
		// Compares characters, not key codes. '\n' is Enter and '\033' is Escape, which send the
		// same commands as the buttons.
		if (e.getKeyChar() == '\n') dialog.onCommand("Apply");
		else if (e.getKeyChar() == '\033') dialog.onCommand("Cancel");
	}
}
