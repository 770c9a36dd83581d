/*
 * Keeps the futures model's greeks in step with trading activity for the account currently
 * selected in order entry. Order and position events for a relevant account mark the affected
 * instrument in the model's greeksUpdater. Contingency events mark their order for any account.
 * Account switches and ended actions request a full reload. Each handled event then calls
 * notifyListeners on the model.
 */
package CVS.ui.options;

import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.contingency.OrderContingency;
import CVS.events.AccountNotifier;
import CVS.events.EventType;
import CVS.events.NoOpParkCareListener;

import java.util.Objects;

class ModelTradeListener extends NoOpParkCareListener implements AccountNotifier {
    final FuturesTableModel model;
    
    ModelTradeListener(FuturesTableModel futuresModel) {
        super();
        Objects.requireNonNull(futuresModel);
        this.model=futuresModel;
    }
    
    /**
     * Example: a null account, a missing order entry API or no current account state each give
     * false. A current AccountGroup2 accepts any account it contains, and a single current account
     * must equal the given one.
     */
    private boolean isRelevant(AccountDescription account) {
        if (account == null) return false;
        if (OrderEntryAPI.getInstance() == null) { 
            return false;
        }
        
        AccountDescription current = OrderEntryController.getInstance().getCurrentAccountState();
        if (current == null) return false;
        
        if (current instanceof AccountGroup2 group) {
            return group.containsAccount(account);
        }
        
        return current.equals(account);
    }
    
    @Override
    public void fireOrderUpdated(AccountDescription account, CVSOrder order, boolean selected) {
        if (isRelevant(account)) {
            model.greeksUpdater.addInstrument(order.getContract());
            model.notifyListeners();
        }
    }
    @Override
    public void firePositionsAdded(AccountDescription account, OrderEntry orderEntry, boolean selected) {
        if (isRelevant(account)) {
            // For positions, the instrument marked is the one returned by the entry's getPrice.
            model.greeksUpdater.addInstrument(orderEntry.getPrice());
            model.notifyListeners();
        }
    }
    @Override
    public void firePositionsRemoved(AccountDescription account, OrderEntry orderEntry, boolean selected) {
        if (isRelevant(account)) {
            model.greeksUpdater.addInstrument(orderEntry.getPrice());
            model.notifyListeners();
        }
    }
    
    /**
     * The event type and the account are ignored; any ended action reloads everything.
     */
    @Override
    public void fireActionEnded(EventType type, Object account) {
        model.greeksUpdater.requestFullReload();
        model.notifyListeners();
    }
    
    /**
     * Contingency events are not filtered by account.
     */
    @Override
    public void fireContingencyAdded(OrderContingency contingency, boolean selected) {
        model.greeksUpdater.addInstrument(contingency.getOrder());
        model.notifyListeners();
    }
    @Override
    public void fireContingencyUpdated(OrderContingency contingency, boolean selected) {
        model.greeksUpdater.addInstrument(contingency.getOrder());
        model.notifyListeners();
    }
    @Override
    public void fireContingencyRemoved(OrderContingency contingency, boolean selected) {
        // Without a contingency there is no order to mark, so a full reload is requested instead.
        if (contingency != null)
            model.greeksUpdater.addInstrument(contingency.getOrder());
        else 
            model.greeksUpdater.requestFullReload();
        model.notifyListeners();
    }
    
    @Override
    public void notifyAccount(TradingMode mode, AccountDescription newAccountState) {
        model.greeksUpdater.requestFullReload();
        model.notifyListeners();
    }

    
}
