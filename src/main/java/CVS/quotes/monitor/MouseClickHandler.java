package CVS.quotes.monitor;

import java.awt.event.MouseEvent;
import java.util.Objects;

class MouseClickHandler implements MouseActionHandler
{
    /**
     * The outer object this task belongs to.
     */
    final QuoteTablePanel owner;

    MouseClickHandler(QuoteTablePanel owner)
    {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

	@Override
	public void onClick()
	{
		owner.cancelIfEditing();
	}


	/**
	 * Any edit is cancelled before the double-clicked cell starts editing. This needs tabs and a
	 * selected panel.
	 */
	@Override
	public void onMouse(MouseEvent e)
	{
		owner.cancelIfEditing();
		owner.tabs.currentPage().getTable().startCellEdit(e);
	}
}
