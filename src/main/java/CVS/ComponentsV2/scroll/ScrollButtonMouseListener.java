/*
 * Forwards mouse enter, exit, press and release on a scroll button to its hover and press methods.
 * Those methods repaint the button and start or stop the repeating scroll.
 */
package CVS.ComponentsV2.scroll;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class ScrollButtonMouseListener extends MouseListenerAdapter {
	
	final ScrollButton button;
	
	ScrollButtonMouseListener(ScrollButton button) {
		super();
		
		Objects.requireNonNull(button);
		this.button = button;
	}

	@Override
	public void handleEntered(MouseEvent e) {
		this.button.hoverEnter();
	}

	@Override
	public void handleExited(MouseEvent e) {
		this.button.hoverExit();
	}

	@Override
	public void handlePressed(MouseEvent e) {
		this.button.press();
	}

	@Override
	public void handleReleased(MouseEvent e) {
		this.button.unpress();
	}

}
