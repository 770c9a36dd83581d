package CVS.ladder.view;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import CVS.ComponentsV2.listener.StringActionListener;

/**
 * Closes the QCCB dropdown pad of a contract pane when the user works in its contract field: a
 * key press, a mouse press or the focus coming back to the field.
 */
class PadListener extends MouseAdapter implements KeyListener, FocusListener, StringActionListener
{
	final ContractPane pane;

	PadListener(ContractPane pane)
	{
		this.pane = Objects.requireNonNull(pane);
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		pane.hideQccbPad();
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		pane.hideQccbPad();
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
	}

	@Override
	public void focusGained(FocusEvent e)
	{
		pane.hideQccbPad();
	}

	@Override
	public void focusLost(FocusEvent e)
	{
	}

	/**
	 * A click on the QCCB button itself: the pad's own controller opens or closes it, so the
	 * field leaves it alone.
	 */
	@Override
	public void actionPerformed(String command)
	{
	}
}
