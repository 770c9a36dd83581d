/*
 * Runs on a worker thread to build the exchange selection panel's content, then refreshes the gaps
 * on every exchange panel unless the panel is in quantity mode.
 */
package CVS.order.entry;

import CVS.util.WorkerThread;

import java.util.Objects;

class ContentBuildTask extends WorkerThread
{

  final ExchangeSelectionPanel panel;

    ContentBuildTask(final ExchangeSelectionPanel panel, String name)
    {
        super(name);
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void doWork()
    {
        panel.refreshContent();

        if (panel.mode != PanelMode.QTY_TYPE)
        {
            panel.updateExchanges();
        }
    }
}
