/*
 * Sets a special instruction on a fill. The book is chosen by the trading mode of the fill's
 * contract, and that book's trading session for the contract applies a special-instruction report.
 * The updated fill is the return value and is also passed to the listener. Code 1 means an updated
 * fill came back. Code 2 means no book, no session, a null report result or a SessionException; a
 * SessionException is also reported and shown as a communication error. Other exceptions are not
 * caught here.
 */
package CVS.order.action;

import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryNotificator;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.TradingSession;
import CVS.r.api.SessionException;
import CVS.r.order.MessageView;
import CVS.order.ReportAction;
import CVS.order.TradingMode;
import CVS.util.ErrorReporter;
import CVS.action.ActionResult;
import CVS.action.ResultListener;

/**
 * Action to update fill's special instruction
 */
class UpdateFillSpecialInstructionAction extends OrderAction
{
    private OrderEntry fill;
    private String specialInstruction;

    public UpdateFillSpecialInstructionAction(OrderEntry fill, String specialInstruction)
    {
        super("UpdateFillSpecialInstruction");
        this.fill = fill;
        this.specialInstruction = specialInstruction;
    }

    @Override
    public Object perform(ResultListener listener)
    {
        boolean isAvailable = true;
        OrderEntry updatedFill = null;
        // The field is copied to a local so the null check and every later use refer to the same
        // fill.
        OrderEntry fill = this.fill;
        if (fill != null)
        {
            try
            {
                MessageView md = fill.getContract();
                TradingMode accountType = md.getOrder();

                Account account = OrderEntryAPI.getInstance().getBookForMode(accountType);

                TradingSession tradingSession = null;
                if (account != null)
                {
                    tradingSession = account.getSession(md);
                }

                // Without a session, updatedFill stays null and the next check marks the update
                // unavailable.
                if (tradingSession != null)
                	updatedFill = tradingSession.applyReport(fill, ReportAction.SPECIAL_INSTRUCTION, this.specialInstruction);


                if (updatedFill == null)
                {
                    isAvailable = false;
                }
            }
            catch (SessionException e)
            {
                ErrorReporter.report(e, getClass());
                isAvailable = false;
                AccountDescription acctDescr = fill.getAccount();

                OrderEntryNotificator.getInstance().showCommunicationError(
                    e, acctDescr, "change fill special instructions");
            }
        }

        if (listener != null)
        {
            // Progress is 1.0 in both outcomes; only the code and the carried fill tell them
            // apart.
            ActionResult ares =
                new ActionResult(this, isAvailable ? 1 : 2, 1.0F, updatedFill);
            listener.onResult(ares);
        }
        return updatedFill;

    }

    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        buf.append(getName()).append("[");
        buf.append("actionNr= ");
        buf.append(getActionId());
        buf.append("; ");

        buf.append("fill= ");
        buf.append(fill.toDebugString());
        buf.append("; ");

        buf.append("specialInstr= ");
        buf.append(specialInstruction);
        buf.append("; ");

        buf.append("]");

        return buf.toString();
    }

}
