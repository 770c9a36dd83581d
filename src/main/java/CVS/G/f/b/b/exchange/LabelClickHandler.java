package CVS.G.f.b.b.exchange;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * A click on an exchange label toggles the checkbox it labels, as a click on the box itself
 * would, and refreshes the panel's controller.
 */
class LabelClickHandler extends MouseAdapter {

    private final ControlledPanel panel;

    LabelClickHandler(final ControlledPanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void mouseClicked(final MouseEvent mouseEvent) {
        if (mouseEvent.getComponent() instanceof JLabel
                && ((JLabel) mouseEvent.getComponent()).getLabelFor() instanceof JCheckBox) {
            final var cb = (JCheckBox) ((JLabel) mouseEvent.getComponent()).getLabelFor();
            // setSelected fires no ActionEvent, so the controller is refreshed here directly.
            cb.setSelected(!cb.isSelected());
            panel.getController().refresh2();
        }
    }
}
