package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Up and Down in a LongEditor's field step its value up and down.
 */
class LongEditorKeyListener extends KeyListenerAdapter
{
	final LongEditor owner;

	LongEditorKeyListener(LongEditor owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void handleReleased(KeyEvent e)
	{
		if (!owner.isEnabled()) {
			return;
		}
		if (e.getKeyCode() == KeyEvent.VK_UP) {
			owner.increaseValue();
			e.consume();
		} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
			owner.decreaseValue();
			e.consume();
		}
	}
}
