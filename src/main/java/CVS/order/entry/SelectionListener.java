package CVS.order.entry;

/**
 * Forwards the selector's exchange choice to ExchangeSelectionPanel, which shows that panel.
 */
class SelectionListener implements ExchangeListener
{
    final ExchangeSelectionPanel owner;

    SelectionListener(ExchangeSelectionPanel panel)
    {
        owner = panel;
    }

    @Override
    public void onExchangeSelected(String exchange)
    {
        owner.onExchangeSelected(exchange);
    }
}
