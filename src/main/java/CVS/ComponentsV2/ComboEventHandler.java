package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Objects;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Passes the editor's keys, the Enter key action and the end of the popup to the combo box.
 */
class ComboEventHandler implements KeyListener, StringActionListener, PopupMenuListener
{
	final TextComboBox comboBox;

	ComboEventHandler(TextComboBox comboBox) {
		Objects.requireNonNull(comboBox);
		this.comboBox = comboBox;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		comboBox.onKeyPressed(e);
		comboBox.handleKey(e);
	}

	@Override
	public void keyReleased(KeyEvent e) {
		comboBox.onKeyReleased(e);
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Enter commits the value, unless it picks an item of the open popup.
	 */
	@Override
	public void actionPerformed(String command) {
		if ("Enter".equals(command))
			comboBox.refreshLayout();
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}

	/**
	 * The update flag raised while the popup showed is cleared once it closes.
	 */
	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		comboBox.endUpdate();
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
	}
}
