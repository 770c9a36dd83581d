/*
 * Paints the logo panel of a LoginFrame5. It clears an area the size of the frame's pane, fills it
 * with lastLineColor when one is set, then draws the logo image at the top-left corner.
 */
package CVS.login;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Objects;

import javax.swing.JPanel;

import CVS.util.ErrorReporter;

class LogoPanel2 extends JPanel {

    final LoginFrame5 controller;

    LogoPanel2(LoginFrame5 controller) {
        super();
        Objects.requireNonNull(controller);
        this.controller = controller;
    }

    @Override
    public void paintComponent(Graphics g) {
        // Sizes the clear by the controller pane's preferred size, not by this panel's own bounds.
        g.clearRect(0, 0, controller.pane.getPreferredSize().width, controller.pane.getPreferredSize().height);

        if (controller.lastLineColor != null) {
            Color color = g.getColor();
            g.setColor(controller.lastLineColor);
            g.fillRect(0, 0, controller.pane.getPreferredSize().width, controller.pane.getPreferredSize().height);
            // Restores the previous color so later painting with this Graphics keeps it.
            g.setColor(color);
        }

        drawLogo(g);
    }

    private void drawLogo(Graphics g) {
        try {
            if (controller.logo != null)
                g.drawImage(controller.logo.getImage(), 0, 0, this);
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "Login v2 - paint logo");
        }
    }
}
