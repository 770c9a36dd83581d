package CVS.order.entry;

import CVS.ComponentsV2.listener.StringActionListener;

/**
 * Hands the "All" / "specific exchange" radio commands to ExchangeSelector.
 */
class ExchangeSelectionListener implements StringActionListener
{
    final ExchangeSelector owner;

    ExchangeSelectionListener(ExchangeSelector selector)
    {
        owner = selector;
    }

    @Override
    public void actionPerformed(String command)
    {
        owner.onExchangeChanged(command);
    }
}
