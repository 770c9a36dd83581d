/*
 * Binds the buy and sell keys of a ShortcutKey to a trade ticket through the KeyOverrideRegistry.
 * A stroke arriving on the Swing event thread is queued as a ShortcutTask on the default context,
 * which calls onKeyStroke again. Off the event thread, the matching key switches the ticket to BUY
 * or SELL and repaints it. release unregisters both keys and drops the ticket, after which strokes
 * are ignored.
 */
package CVS.trade.ticket;

import CVS.LifecycleObject;
import CVS.order.Side;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.KeyOverrideListener;
import CVS.workspace.KeyOverrideRegistry;

import javax.swing.KeyStroke;

class TradeShortcut extends LifecycleObject implements KeyOverrideListener
{
    private TradeTicket ticket;
    private KeyStroke buyKey;
    private KeyStroke sellKey;
    private String buyRep;
    private String sellRep;

    public TradeShortcut(TradeTicket ticket, ShortcutKey shortcut)
    {
        this.ticket = ticket;
        // Modifier 0 binds the bare key, with no Shift, Ctrl or Alt.
        buyKey = KeyStroke.getKeyStroke(shortcut.getBuyCode(), 0);
        sellKey = KeyStroke.getKeyStroke(shortcut.getSellCode(), 0);
        buyRep = shortcut.getBuyRep();
        sellRep = shortcut.getSellRep();
        KeyOverrideRegistry.getInstance().register(buyKey, this, ticket);
        KeyOverrideRegistry.getInstance().register(sellKey, this, ticket);
    }

    @Override
    public void release()
    {
        // A second release does nothing.
        if (isReleased2()) {
            return;
        }

        KeyOverrideRegistry.getInstance().unregister(buyKey, this);
        KeyOverrideRegistry.getInstance().unregister(sellKey, this);
        ticket = null;
        super.release();
    }

    @Override
    public void onKeyStroke(KeyStroke stroke)
    {
        try
        {
            if (SwingUtils.isOnEventThread()) {

                // Hand the key stroke over to the default context as a task
                var appCtx = ContextRegistry.getInstance().getDefaultContext();
                appCtx.enqueue(new ShortcutTask(this, stroke));

            } else {

                // Read once, so a release that clears the field cannot null the ticket between the
                // check and its use.
                TradeTicket ticket = this.ticket;
                if (ticket == null) {
                    return;
                }

                // Identity comparison works because KeyStroke.getKeyStroke returns shared
                // instances for the same code and modifiers; any other stroke is ignored.
                if (stroke == buyKey) {

                    ticket.setMode(Side.BUY, true);
                    ticket.repaint();

                } else if (stroke == sellKey) {

                    ticket.setMode(Side.SELL, true);
                    ticket.repaint();
                }
            }
        } catch(Throwable e){
            ErrorReporter.report(e, getClass(), "Trade Ticket - event key pressed: " + stroke);
        }
    }

    public KeyStroke getBuyKey()
    {
        return buyKey;
    }

    public KeyStroke getSellKey()
    {
        return sellKey;
    }

    public String getBuyRep()
    {
        return buyRep;
    }

    public String getSellRep()
    {
        return sellRep;
    }
}
