/*
 * Event-thread task that creates one order entry panel for an exchange id from the owning panel's
 * router, mode, header flag and selector; the builder reads the result after invokeAndWait
 * returns.
 */
package CVS.order.entry;

import CVS.util.RunnableTask;

import java.util.Objects;

class ExchangePanelTask extends RunnableTask
{

    private String exchangeId;
    private boolean selected;
    private OrderEntryPanel exchangePanel;
    final ExchangeSelectionPanel panel;

    public ExchangePanelTask(final ExchangeSelectionPanel panel,
            String exchangeId, boolean selected)
    {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
        this.exchangeId = exchangeId;
        this.selected = selected;
    }

    @Override
    public void execute()
    {
        exchangePanel = new OrderEntryPanel(exchangeId, panel.router, panel.mode,
                panel.showHeader, panel.modeSelector);
        // Overrides start enabled or disabled according to the owning panel's flag.
        exchangePanel.setOverridesEnabled(selected);
    }

    public OrderEntryPanel getExchangePanel()
    {
        return exchangePanel;
    }
}
