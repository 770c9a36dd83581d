/*
 * Undoable step that reloads a contract into the open trade ticket: execute looks up the frame
 * registered as "Trade Ticket", takes its panel and sets the quote, while release drops the
 * contract reference.
 */
package CVS.trade.ticket;

import CVS.contentpanes.CVSModulesFactory;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.Undoable;
import CVS.contract.Contract;

public class TradeTicketContractLoader implements Undoable {

	private Contract contract;

	public TradeTicketContractLoader(Contract contract) {
		this.contract = contract;
	}

	@Override
	public void release() {
		contract = null;
	}

	@Override
	public void execute() {
		try {
			TradeTicket tt = findTicket();
			if (tt == null)
				return;

			// The quote is set only on the event thread; called from any other thread, execute
			// does nothing.
			if (SwingUtils.isOnEventThread())
				tt.setQuote(contract);

		} catch (Exception e) {
			ErrorReporter.report(e, getClass(), "UNDO - Load contract Trade Ticket");
		}
	}

	/**
	 * Find opened TradeTicket
	 *
	 * @return TradeTicket if exists or null
	 */
	private TradeTicket findTicket() {
		Object frame = CVSModulesFactory.getInstance().findOpenFrame("Trade Ticket");

		if (frame instanceof TradeTicketFrame) {
			// Any other frame type, or no open frame, yields null.
			return ((TradeTicketFrame) frame).getPanel();
		}

		return null;
	}

	@Override
	public String toString() {
		return "Trade Ticket - Load contract = " + (contract == null ? "" : contract.getName());
	}
}
