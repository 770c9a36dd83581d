/*
 * Records the quote and option column under the mouse when a popup opens, so that a later copy can
 * send them along with the copied text.
 */
package CVS.ui.options;

import CVS.quotes.QuoteModel;

import java.util.Objects;

class ClickContext
{
	private QuoteModel target;
	private OptionColumn column;

	public ClickContext(CopyPopupHandler copyPopupHandler, QuoteModel target, OptionColumn column)
	{
		super();
		Objects.requireNonNull(copyPopupHandler);
		this.target = target;
		this.column = column;
	}

	public QuoteModel getTarget()
	{
		return target;
	}

	public OptionColumn getColumn()
	{
		return column;
	}
}
