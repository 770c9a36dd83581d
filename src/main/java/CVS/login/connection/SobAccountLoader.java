/*
 * Runs on its own thread and fetches the portfolio entries of the live-mode trading session for
 * the owner's login settings. It copies them into the owner's account list under the owner's lock
 * and marks them loaded. It then queues a LoaderCallback so the shares panel is rebuilt on the
 * Swing event thread.
 */
package CVS.login.connection;

import CVS.collections.ObjectList;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.dom.connection.Portfolio;
import CVS.dom.connection.TradingSession;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

class SobAccountLoader extends Thread {
    final SobEditor owner;

    SobAccountLoader(SobEditor owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            TradingSession session = OrderEntryAPI.getInstance().getBookForMode(
                    TradingMode.LIVE).getSession(owner.loginInfo);
            // Returning here leaves accountsLoaded false, so the next updateSharesPanel call
            // starts another load.
            if (session == null)
                return;
            Portfolio registry = session.getPortfolio();
            if (registry == null)
                return;

            ObjectList symbols = registry.getEntries();
            synchronized (owner.lock) {
                // Marked loaded even when the portfolio has no entries. In that case sobAccounts
                // keeps its previous value, whether null or an older list.
                owner.accountsLoaded = true;
                if (symbols != null && symbols.size() > 0) {
                    // An existing list is cleared and refilled rather than replaced, so the same
                    // list object stays in use.
                    if (owner.sobAccounts == null)
                        owner.sobAccounts = new ObjectList();
                    else
                        owner.sobAccounts.clear();

                    owner.sobAccounts.addAll(symbols.getView());
                }
            }

            if (owner.accountsLoaded) {
                SwingUtils.invokeLater(new LoaderCallback(this));
            }
        } catch (Throwable t) {
            ErrorReporter.reportException(t, getClass());
        }
    }
}
