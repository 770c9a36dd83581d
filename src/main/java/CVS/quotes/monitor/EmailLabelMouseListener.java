/*
 * Lets a click on a text label select the radio button it belongs to: the at label selects atRadio
 * and the from label selects betweenRadio, and clicks on any other source are ignored.
 */
package CVS.quotes.monitor;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class EmailLabelMouseListener  extends MouseListenerAdapter {
    final SendEmailSettingsPanel panel;
    EmailLabelMouseListener(SendEmailSettingsPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void handleClicked(MouseEvent e) {
        Object source = e.getSource();
        if (source == panel.atLabel) {
            panel.atRadio.setSelected(true);
        } else if (source == panel.fromLabel) {
            panel.betweenRadio.setSelected(true);
        }
    }
}
