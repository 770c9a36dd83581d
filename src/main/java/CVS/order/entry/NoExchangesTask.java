/*
 * Event-thread task that replaces the panel's loading text with a localized no-exchanges message
 * when no exchange sessions were found.
 */
package CVS.order.entry;

import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.util.Objects;

class NoExchangesTask extends RunnableTask
{

    final ExchangeSelectionPanel panel;

    NoExchangesTask(final ExchangeSelectionPanel panel)
    {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void execute()
    {
        panel.loadingLabel.setText(Messages.getMessage("Properties",
                "no_exchanges"));
    }
}
