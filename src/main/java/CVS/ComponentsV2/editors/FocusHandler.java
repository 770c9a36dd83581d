package CVS.ComponentsV2.editors;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

/**
 * Handles focus gained events to pass focus to the field editor.
 */
class FocusHandler implements FocusListener
{
    /**
     * Reference to the owning integer editor.
     */
    final IntegerEditor owner;

    FocusHandler(IntegerEditor owner)
    {
	this.owner = Objects.requireNonNull(owner);
    }

    /**
     * When focus is gained, requests focus in the field editor.
     */
    @Override
    public void focusGained(FocusEvent e)
    {
	// The editor is not focusable itself, so focus it receives is passed on to the field within
	// the same window.
	this.owner.fieldEditor.requestFocusInWindow();
    }

    /**
     * Does nothing when focus is lost.
     */
    @Override
    public void focusLost(FocusEvent e)
    {

    }
}
