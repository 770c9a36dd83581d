package CVS.ComponentsV2.editors;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Hands the key presses in a NumberEditor's field to the editor, which tells its Enter and Escape
 * listeners.
 */
class EditorKeyListener extends KeyAdapter
{
	final NumberEditor owner;

	EditorKeyListener(NumberEditor owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		owner.handleKey(e);
	}
}
