package CVS.ComponentsV2.editors;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Hands the key presses in an IntegerEditor's field to the editor, which tells its Enter and
 * Escape listeners.
 */
class KeyHandler extends KeyAdapter
{
	final IntegerEditor owner;

	KeyHandler(IntegerEditor owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		owner.dispatchKeyEvent(e);
	}
}
