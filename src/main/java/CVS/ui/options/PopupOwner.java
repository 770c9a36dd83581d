package CVS.ui.options;

import CVS.quotes.QuoteModel;

import java.awt.Point;

import javax.swing.JPopupMenu;

/**
 * Abstraction of the OptionsView capabilities needed by CopyPopupHandler.
 */
public interface PopupOwner
{
	/**
	 * Returns the OptionColumn at the given point.
	 */
	OptionColumn columnAt(Point point);

	/**
	 * Returns the quote at the given point.
	 */
	QuoteModel cellAt(Point point);

	/**
	 * Called with each popup menu before it is shown.
	 */
	void showMenu(JPopupMenu menu);
}
