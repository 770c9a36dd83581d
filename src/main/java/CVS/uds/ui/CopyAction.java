package CVS.uds.ui;

import CVS.IconLoader;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

/**
 * The action to perform when the copy action is selected.
 */
class CopyAction
	extends AbstractAction
{
	/**
	 * Constructor.
	 */
	public CopyAction(StrategyPopupMenu popup, String sid)
	{
		// The sid is used as the action name, so it is the text shown on the menu item.
		super(sid, IconLoader.loadIcon("Copy to clipboard"));
		Objects.requireNonNull(popup);
		_popup = popup;
	}


	/**
	 * Copy the strategy.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Delegates to the popup, so the copy always reads the popup's current text label.
		_popup.copyStrategy();
	}


	/**
	 * The popup hosting the action.
	 */
	private final StrategyPopupMenu _popup;

}	// End CopyAction.
