/*
 * Tells whether the account's workspace frame leads a linked group that includes a Trade Ticket
 * frame, and passes place-order requests on to an EventHandler. Both methods depend on the
 * references given to the constructor. release clears them, after which hasTradeTicket returns
 * false and forwardEvent does nothing.
 */
package CVS.quotes.monitor;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.LinkRole;
import CVS.workspace.PlaceOrderRequest;
import CVS.workspace.WorkspaceFrame;
import CVS.M.linked.LinkedGroup;

/**
 * Listens to events posted onto account, check whether we have a live TradeTicket.
 * and transfers events to handler, if present.
 * 
 */
public class TradeTicketFilter extends LifecycleObject {
    private AbstractContentPane account;
    private EventHandler handler;

    public TradeTicketFilter(AbstractContentPane account, EventHandler handler) {
        this.account = account;
        this.handler = handler;
    }

    @Override
    public void release() {
        super.release();
        account = null;
        handler = null;
    }

    /**
     * Returns true if account has TradeTicket attached   */
    public boolean hasTradeTicket() {
        if (account != null) {
            try {
                WorkspaceFrame myFrame = account.getFrameReference();
                // Only a frame in the MASTER role is checked, so a frame with any other role gives
                // false.
                if (myFrame.getLinkRole() == LinkRole.MASTER) {
                    LinkedGroup myGroup = myFrame.getLinkedGroup();
                    if (myGroup != null) {
                        ObjectListView slaves = myGroup.getSlaves();
                        if ((slaves != null) && (slaves.size() > 0)) {
                            // The slave list is walked as WorkspaceFrame entries. Null entries and
                            // null content ids are skipped, and the first id equal to "Trade
                            // Ticket" gives true; a null or empty list gives false.
                            for (WorkspaceFrame slave : (Iterable<WorkspaceFrame>) slaves) {
                                if (slave != null) {
                                    String id = slave.getContentId();
                                    if (id != null) {
                                        if (id.equals("Trade Ticket")) {
                                            return true;
                                        }
                                    }
                                }
                            }
                            return false;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
                return false;
            } catch (Exception e) {
                // Any exception during the lookup, such as from a null frame reference, is
                // reported and counted as no ticket.
                ErrorReporter.report(e, getClass());
                return false;
            }
        } else {
            return false;
        }
    }


    /** Passes event to {@link #handler}  */
    public void forwardEvent(final PlaceOrderRequest event) {
        if(handler != null) {
            handler.handleEvent(event);
        }

    }
}
