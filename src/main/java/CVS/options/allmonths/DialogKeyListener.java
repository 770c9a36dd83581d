/*
 * Closes an InterestRateDialog from a named action or a key press: "Ok" or Enter sets confirmed to
 * true, any other action name (Escape sends "Cancel") sets it to false, and both hide the dialog.
 * Other keys do nothing.
 */
package CVS.options.allmonths;

import CVS.ComponentsV2.listener.StringActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

class DialogKeyListener extends KeyAdapter implements StringActionListener {
	final InterestRateDialog dialog;
	DialogKeyListener(final InterestRateDialog dialog) {
		super();
		Objects.requireNonNull(dialog);
		this.dialog = dialog;
	}
	@Override
	public void actionPerformed(final String actionName) {
		if(actionName.equals("Ok"))
			dialog.confirmed = true;
		else
			dialog.confirmed = false;
		dialog.setVisible(false);
	}
	@Override
	public void keyReleased(final KeyEvent keyEvent) {
		if(keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
			actionPerformed("Ok");
		else if(keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE)
			actionPerformed("Cancel");
	}
}
