package app.ui.exchange;

import CVS.equities.monitor.exchange.table.model.MonitorDataModel;

/**
 * Listens to a selection of an exchange by the user.
 */
public interface ExchangeSelectionListener
    {
    /**
     * Invoked when an exchange has been selected.
     * @param tableModel Model of the selected exchange
     */
    void onExchangeSelected(MonitorDataModel tableModel);
    }
