/*
 * Shared mouse listener that makes the overview's two header labels and maximize button act as one
 * hover and click target, sending the maximize command to the pane's action listener on a click.
 */
package CVS.q.k.f.overview;

import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.look.settings.LookSettings;

import java.awt.event.MouseEvent;
import java.util.Objects;

class OverviewMouseListener extends MouseListenerAdapter {

    final OverviewPane overview;

    OverviewMouseListener(OverviewPane overview) {
        super();
        this.overview = Objects.requireNonNull(overview);
    }

    @Override
    public void handleEntered(MouseEvent e) {
        overview.summary.getProfitLabel().setBackground(LookSettings.ACCENT_BLUE);
        overview.summary.getMaxProfitLabel().setBackground(LookSettings.ACCENT_BLUE);
        overview.maximizeButton.getModel().setRollover(true);
    }

    /**
     * Moving from a label onto the button fires exit before enter, so the highlight is restored
     * and then set again.
     */
    @Override
    public void handleExited(MouseEvent e) {
        overview.summary.getProfitLabel().setBackground(overview.headerBackground);
        overview.summary.getMaxProfitLabel().setBackground(overview.headerBackground);
        overview.maximizeButton.getModel().setRollover(false);
    }

    @Override
    public void handleClicked(MouseEvent e) {
        overview.actionListener.actionPerformed("maximize overview");
    }

}
