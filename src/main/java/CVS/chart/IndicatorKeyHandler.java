/*
 * Keyboard handler for the indicators dialog: Enter adds the selected indicator or opens
 * properties depending on which list has focus, Delete removes from the indicator panel, and the
 * left and right arrows move focus between the two lists.
 */
package CVS.chart;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Objects;

class IndicatorKeyHandler implements KeyListener {
    /**
     * Lets Enter act once per press: cleared after handling and set again on any key release, so a
     * held Enter does not repeat the command.
     */
    boolean enterArmed;
    final IndicatorsDialog panel;

    IndicatorKeyHandler(IndicatorsDialog panel) {
         Objects.requireNonNull(panel);
         this.panel = panel;
        this.enterArmed = true;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_ENTER && this.enterArmed) {
            if (this.panel.selectedList() != null && this.panel.selectedList().hasFocus()) {
                this.panel.onCommand("Add Indicator");
            } else if (this.panel.indicatorPanel != null && this.panel.indicatorPanel.hasFocus()) {
                this.panel.onCommand("Indicator Properties");
            }
            this.enterArmed = false;
        } else if (event.getKeyCode() == KeyEvent.VK_DELETE && this.panel.indicatorPanel.hasFocus()) {
            this.panel.onCommand("Remove Indicator");
        } else if (event.getKeyCode() == KeyEvent.VK_LEFT) {
            if (!this.panel.selectedList().hasFocus()) {
                this.panel.selectedList().requestFocus();
            }
        } else if (event.getKeyCode() == KeyEvent.VK_RIGHT && !this.panel.indicatorPanel.hasFocus()) {
            this.panel.indicatorPanel.requestFocus();
        }
    }

    @Override
    public void keyReleased(KeyEvent event) {
        this.enterArmed = true;
    }

    @Override
    public void keyTyped(KeyEvent event) {
    }
}
