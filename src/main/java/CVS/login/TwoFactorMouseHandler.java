/*
 * Forwards mouse press, release and click on a TwoFactorField to onMouseClick, so the caret is
 * placed again after each of them. Entering and leaving the field are ignored.
 */
package CVS.login;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Objects;

class TwoFactorMouseHandler implements MouseListener {
	final TwoFactorField field;
	
	TwoFactorMouseHandler (final TwoFactorField field) {
		super ();
		Objects.requireNonNull (field);
		this.field = field;
		return;
	}

	@Override
	public void mouseClicked (MouseEvent e) {
		field.onMouseClick ();
		return;
	}

	@Override
	public void mousePressed (MouseEvent e) {
		field.onMouseClick ();
		return;
	}

	@Override
	public void mouseReleased (MouseEvent e) {
		field.onMouseClick ();
		return;
	}

	@Override
	public void mouseEntered (MouseEvent e) {
		return;
	}

	@Override
	public void mouseExited (MouseEvent e) {
		return;
	}
}
