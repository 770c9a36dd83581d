package CVS.order.entry.widgets;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.display.ScreenHelper;

import java.awt.BorderLayout;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Abstract parent used for a number of other panels to simplify creating components with labels.
 */
abstract class FormRowBuilder extends ComponentPanel {

    /**
     * Create a single panel with a label describing some other component followed by the other component.
     *
     * @param label The label describing the component, usually a text field.
     * @param component  The component associated with the label.
     * @param offset The gap from the label in pixels.
     * @return A new panel containing the label and the component.
     */
    protected ComponentPanel labeledRow(JLabel label, JComponent component, int offset) {

        // The tooltip repeats the label text, so the full text stays readable when the label is
        // clipped.
        label.setToolTipText(label.getText());

        ComponentPanel row = new TransparentPanel();
        GridBagConstraints constraints = new GridBagConstraints();
        // GridBagLayout copies the constraints on each add, so changing the anchor later affects
        // only the component.
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.VERTICAL;
        row.setLayout(new GridBagLayout());
        row.add(label, constraints);
        // The strut is added without constraints and takes the defaults.
        row.add(Box.createHorizontalStrut(offset));
        constraints.anchor = GridBagConstraints.EAST;
        row.add(component, constraints);

        return row;
    }

    /**
     * Create a single panel with a label describing some other component followed by the other component.
     *
     * @param label The label describing the component, usually a text field.
     * @param component  The component associated with the label.
     * @param offset The gap from the label in pixels.
     * @return A new panel containing the label and the component.
     */
    protected ComponentPanel labeledRowSouth(JLabel label, JComponent component, int offset) {

        // standard labeled row.
        ComponentPanel row = labeledRow(label, component, offset);

        // Placing the row at SOUTH keeps it at the bottom when the outer panel is taller.
        ComponentPanel panel = new TransparentPanel();
        panel.setLayout(new BorderLayout());
        panel.add(row, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * Create a single panel with a label describing some other component followed by a radio button
     * associated with the component and finally the component itself.
     *
     * @param label The label describing the component, usually a text field.
     * @param radio  The radio button associated with the component.
     * @return A new panel containing the label and the component.
     */
    protected ComponentPanel labeledRadioRow(JLabel label, RadioButton radio, JComponent component,
                                             boolean enabled) {

        // setup the radio button.
        radio.setOpaque(false);
        // The enabled flag applies to the radio only; the component keeps its own state.
        radio.setEnabled(enabled);

        // create a label with a tooltip.
        label.setToolTipText(label.getText());

        // create the row.
        ComponentPanel row = new TransparentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(radio);
        row.add(component);

        ComponentPanel panel = new TransparentPanel();
        panel.setLayout(new BorderLayout());
        // The label sits on the left, and the radio with its component on the right.
        panel.add(label, BorderLayout.WEST);
        panel.add(row, BorderLayout.EAST);

        return panel;
    }

    /**
     * Returns the width to use. A request no larger than componentWidth becomes componentWidth.
     * Otherwise the request is capped so that leftOffset plus width stays below 85% of the screen
     * width. With a screen of 1920, the cap is 1632; offset 200 with a request of 1500 gives 1432.
     */
    protected int clampWidth(int leftOffset, int componentWidth, int requestedWidth) {

        int forcedWidth;

        // get the screen bounds..
        ScreenHelper helper = ScreenHelper.getInstance();
        GraphicsConfiguration gc = getGraphicsConfiguration();
        java.awt.Dimension rect = helper.getScreenSize(gc);

        // figure out the maximum width.
        int maxWidth = (int) (rect.width * .85f);

        // initially assign the requested width.
        forcedWidth = requestedWidth;

        // never smaller than the component width.
        if (requestedWidth <= componentWidth) {
            forcedWidth = componentWidth;
        } else {
            // keep the width plus the offset below the maximum width.
            if ((requestedWidth + leftOffset) >= maxWidth) {
                // This cap can fall below componentWidth, because the minimum applies only in the
                // first branch.
                forcedWidth = maxWidth - leftOffset;
            }
        }

        return forcedWidth;
    }
}
