/*
 * On each selection, stores the selected string as the toolbar's text and sets its showVideoHelp
 * flag, writing both panel fields directly.
 */
package CVS.orderentry.toolbar;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class SelectionListener
    implements StringActionListener
{
    final OrderEntryToolbar panel;

    SelectionListener(OrderEntryToolbar panel)
    {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void actionPerformed(String source)
    {
        panel.showVideoHelp = true;
        panel.text = source;
    }
}
