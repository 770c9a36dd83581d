/*
 * Builds and holds, without laying them out, the Display label and the All and Shariah compliant
 * radio buttons, grouped so at most one is selected. The owner places them and receives their item
 * events through the given listener, and release detaches that listener from both buttons.
 */
package CVS.filter2;

import CVS.LifecycleObject;
import CVS.instruments.InstrumentLabels;

import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class DisplayOptionsPanel extends LifecycleObject {

    private final JRadioButton allRadio;
    private final JRadioButton shariahRadio;
    private final JLabel displayLabel;

    private final ItemListener itemListener;

    public DisplayOptionsPanel(ItemListener itemListener) {

        this.itemListener = itemListener;

        String displayText = InstrumentLabels.translateLabel("display");
        displayLabel = new JLabel(displayText + ":");

        String shariahCompliant = InstrumentLabels.translateLabel("shariah compliant");
        shariahRadio = new JRadioButton(shariahCompliant);
        shariahRadio.setActionCommand("SHARIAH");
        // Not opaque, so the host panel's background shows through.
        shariahRadio.setOpaque(false);

        String allText = InstrumentLabels.translateLabel("all");
        allRadio = new JRadioButton(allText);
        allRadio.setActionCommand("ALL");
        allRadio.setOpaque(false);

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(allRadio);
        buttonGroup.add(shariahRadio);

        // Selected before the listener is added, so the initial All choice is not reported.
        allRadio.setSelected(true);

        // Each change within the group reaches the listener twice: a DESELECTED event for one
        // button and a SELECTED event for the other.
        shariahRadio.addItemListener(itemListener);
        allRadio.addItemListener(itemListener);
    }

    @Override
    protected void release() {

        if(isReleased2()) {
            return;
        }

        shariahRadio.removeItemListener(itemListener);
        allRadio.removeItemListener(itemListener);

        super.release();
    }

    public JRadioButton getAllRadio() {
        return allRadio;
    }

    public JRadioButton getShariahRadio() {
        return shariahRadio;
    }

    public JLabel getDisplayLabel() {
        return displayLabel;
    }
}
