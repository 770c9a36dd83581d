package CVS.order.entry.preview;

import CVS.dom.connection.CVSOrder;
import CVS.orderentry3.EntryPreviewPanel;
import CVS.r.order.ReplacementTicket;

/**
 * Read-only view of a working order for the cancel/replace dialogs: one line per leg, drawn like
 * EntryPreviewPanel from a ticket copy of the order.
 */
public class OrderPreviewPanel extends EntryPreviewPanel
{
	private ReplacementTicket current;

	public OrderPreviewPanel(CVSOrder order, boolean verbose, boolean showSide)
	{
		this(new ReplacementTicket(order), verbose, showSide);
	}

	private OrderPreviewPanel(ReplacementTicket ticket, boolean verbose, boolean showSide)
	{
		super(ticket, verbose, showSide);
		current = ticket;
	}

	/**
	 * Shows the given update of the order; the legs must be the same as the order shown so far.
	 */
	public void setOrder(CVSOrder order)
	{
		current = new ReplacementTicket(order);
		updateText(current);
	}

	/**
	 * The refresh that EntryPreviewPanel schedules while building can run before the ticket is
	 * stored; it then has nothing to redraw.
	 */
	@Override
	public void refresh()
	{
		if (current != null)
			updateText(current);
	}
}
