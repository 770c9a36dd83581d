/*
 * On any action, opens the OrderEntry video help topic named by the toolbar's text field, read at
 * the moment of the click.
 */
package CVS.orderentry.toolbar;

import CVS.VideoHelp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class OpenHelpListener
    implements ActionListener
{
    OpenHelpListener(OrderEntryToolbar toolbar) {
        this.toolbar=Objects.requireNonNull(toolbar);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        VideoHelp.showTopic("OrderEntry",toolbar.text);
    }

    final OrderEntryToolbar toolbar;
}
