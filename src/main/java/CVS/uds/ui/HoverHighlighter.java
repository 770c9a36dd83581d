package CVS.uds.ui;

import CVS.ComponentsV2.AutoSizeLabel;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JPopupMenu;

/**
 * The mouse listener attached to the label: colors the text upon hover
 * and shows the popup menu.
 *
 */
class HoverHighlighter
	extends MouseAdapter
{

	/**
	 * Constructor.
	 */
	public HoverHighlighter(
		StrategyPopupMenu owner, AutoSizeLabel target, JPopupMenu popup)
	{
		super();
		// The owner is only checked for null; it is not stored.
		Objects.requireNonNull(owner);

		_target = target;
		_popup = popup;

		_target.addMouseMotionListener(this);
		_target.addMouseListener(this);

		// The colour is captured once. mouseExited restores it, so a foreground set on the label
		// later is overwritten on the next exit.
		_normalColor = target.getForeground();
	}


	/**
	 * Disconnect listeners.
	 */
	public void detach()
	{
		// A null target marks the highlighter as detached, so a second call does nothing.
		if (_target == null)
		{
			return;
		}

		_target.removeMouseListener(this);
		_target.removeMouseMotionListener(this);

		_target = null;
		_popup = null;
	}


	@Override
	/**
	 * Highlight the label.
	 */
	public void mouseEntered(MouseEvent e)
	{
		_target.setForeground(Color.RED);
	}


	@Override
	/**
	 * Reset the label color.
	 */
	public void mouseExited(MouseEvent e)
	{
		_target.setForeground(_normalColor);
	}


	@Override
	/**
	 * Show popup menu.
	 */
	public void mouseClicked(MouseEvent e)
	{
		if (e.getButton() == MouseEvent.BUTTON1)
		{
			// Only a left click opens the menu, at the click point within the label.
			_popup.show(_target, e.getX(), e.getY());
		}
	}

	/**
	 * The component hosting the menu.
	 */
	private AutoSizeLabel _target;
	/**
	 * The popup menu.
	 */
	private JPopupMenu _popup;
	/**
	 * The normal color.
	 */
	private Color _normalColor;

}	// End HoverHighlighter.
