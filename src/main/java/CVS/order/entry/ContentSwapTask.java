/*
 * Event-thread task that puts the content pane built in the background in place of the panel's
 * loading label, then revalidates the panel so the layout picks up the change.
 */
package CVS.order.entry;

import CVS.ComponentsV2.ComponentPanel;
import CVS.util.RunnableTask;

import java.awt.BorderLayout;
import java.util.Objects;

class ContentSwapTask extends RunnableTask
{

    private ComponentPanel newContent;
    final ExchangeSelectionPanel panel;

    public ContentSwapTask(final ExchangeSelectionPanel panel, ComponentPanel newContent)
    {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
        this.newContent = newContent;
    }

    @Override
    public void execute()
    {
        panel.remove(panel.loadingLabel);
        panel.add(newContent, BorderLayout.CENTER);
        panel.revalidate();
    }
}
