package CVS.uds.ui;

import CVS.LifecycleObject;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.util.ClipboardHelper;
import CVS.util.ErrorReporter;

import java.awt.Font;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The popup menu displayed for copying a strategy.
 */
class StrategyPopupMenu
	extends LifecycleObject
{
	/**
	 * Constructor.
	 */
	public StrategyPopupMenu(String sid, AutoSizeLabel label, AutoSizeLabel textComp)
	{
		_target = label;
		_textComp = textComp;

		// The sid becomes the menu item's text.
		_copyAction = new CopyAction(this, sid);
		_copyItem = new JMenuItem(_copyAction);
		_copyItem.setFont(FontFactory.getDefaultFontByStyle(
			FontStyle.STYLE_PLAIN));

		_menu = new JPopupMenu();
		_menu.add(_copyItem);

		// Both labels share one menu, so the popup trigger on either label shows the copy item.
		_target.setComponentPopupMenu(_menu);
		_textComp.setComponentPopupMenu(_menu);

		// The highlighter also opens this menu on a left click on the text label. It is detached
		// in release().
		_hoverListener = new HoverHighlighter(this, _textComp, _menu);

	}	// End StrategyPopupMenu().


	@Override
	/**
	 * Disconnect listeners.
	 */
	public void release()
	{
		if (isReleased())
		{
			return;
		}

		// Unlink dependencies.
		_hoverListener.detach();
		// Both labels drop the shared menu, so neither keeps it after release.
		_textComp.setComponentPopupMenu(null);

		_target.setComponentPopupMenu(null);

		_target = null;

		super.release();

	}	// End release().


	/**
	 * Copy the strategy.
	 */
	final void copyStrategy()
	{
		try
		{
			// Copies the label's text as it is when the action fires, not a value taken at
			// construction. Failures are reported, not thrown.
			ClipboardHelper.setString(_textComp.getText());
		}
		catch(Throwable exc)
		{
			ErrorReporter.report(exc, getClass(), "UDS - copy strategy to clipboard");
		}
	}


	/**
	 * Refresh the font.
	 */
	public void refreshFont()
	{
		final Font font =	FontFactory.getDefaultFontByStyle(
			FontStyle.STYLE_PLAIN);

		_copyItem.setFont(font);
	}


	// ***************************************************************************
	// *** Locals
	// ***************************************************************************

	/**
	 * The menu to display.
	 */
	private JPopupMenu _menu;
	/**
	 * Copy action.
	 */
	private CopyAction _copyAction;
	/**
	 * Menu item containing the copy.
	 */
	private JMenuItem _copyItem;
	/**
	 * The custom listener.
	 */
	private HoverHighlighter _hoverListener;
	/**
	 * The component hosting the menu.
	 */
	private AutoSizeLabel _target;
	/**
	 * The component holding the text to copy.
	 */
	private AutoSizeLabel _textComp;

}	// End StrategyPopupMenu.
