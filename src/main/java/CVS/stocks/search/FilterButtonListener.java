/*
 * Forwards radio button action commands to StocksLookupPanel.onFilterCommand, which acts only on
 * "all" and "shariah compliant".
 */
package CVS.stocks.search;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class FilterButtonListener implements ActionListener {
    final StocksLookupPanel panel;

    FilterButtonListener(StocksLookupPanel panel) {
        this.panel = Objects.requireNonNull(panel);;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.onFilterCommand(e.getActionCommand());
    }
}
