package app.ui.exchange;

import CVS.monitor.model.MonitorDataModel;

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
