/*
 * Relays mouse events to its ForgotPasswordLink: entering and leaving toggle the hover look,
 * pressing and releasing toggle the pressed look, and a click starts the forgot-password request.
 */
package CVS.login;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class ForgotPasswordMouseHandler extends MouseListenerAdapter {
	final ForgotPasswordLink owner;
	
	ForgotPasswordMouseHandler (final ForgotPasswordLink owner) {
		super ();
		// A null owner fails when the handler is built rather than at the first event.
		Objects.requireNonNull (owner);
		this.owner = owner;
		return;
	}

	@Override
	public void handleClicked (MouseEvent e) {
		owner.openForgotPasswordPage ();
		return;
	}

	@Override
	public void handleEntered (MouseEvent e) {
		owner.showHover ();
		return;
	}

	@Override
	public void handleExited (MouseEvent e) {
		owner.hideHover ();
		return;
	}

	@Override
	public void handlePressed (MouseEvent e) {
		owner.showPressed ();
		return;
	}

	@Override
	public void handleReleased (MouseEvent e) {
		owner.hidePressed ();
		return;
	}
}
