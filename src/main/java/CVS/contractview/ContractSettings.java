package CVS.contractview;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Passes left-button clicks on the overview table to its panel; other buttons are ignored.
 */
class ContractSettings extends MouseAdapter {

    final OverviewPanel2 panel;

    ContractSettings(OverviewPanel2 panel) {
        super();
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
            panel.handleClick(e.getPoint(), e.getClickCount());
        }
    }
}
