package CVS.tabs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Forwards the keys pressed on a listenable check box to it, which starts or stops its key
 * targets on Enter and Escape.
 */
class ComponentsContingency extends KeyAdapter
{
	final ListenableCheckBox owner;

	ComponentsContingency(ListenableCheckBox owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		owner.dispatchKey(e);
	}
}
