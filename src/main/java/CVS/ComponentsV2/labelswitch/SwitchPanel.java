package CVS.ComponentsV2.labelswitch;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.Component;
import java.awt.Font;

/**
 * Panel holding labeled switches ("chips"), each found again by its switch name. Chips taken out
 * of the panel are closed.
 */
public class SwitchPanel extends ComponentPanel {

    public boolean hasChip(String name) {
        return getChip(name) != null;
    }

    /**
     * The first chip with this switch name, or null.
     */
    public LabeledSwitch getChip(String name) {
        for (Component c : getComponents()) {
            if (c instanceof LabeledSwitch && ((LabeledSwitch) c).getSwitchName().equals(name)) {
                return (LabeledSwitch) c;
            }
        }
        return null;
    }

    public void removeChip(String name) {
        LabeledSwitch chip = getChip(name);
        if (chip == null) {
            return;
        }
        remove(chip);
        chip.close();
        revalidate();
        repaint();
    }

    @Override
    public void removeAll() {
        for (Component c : getComponents()) {
            if (c instanceof LabeledSwitch) {
                ((LabeledSwitch) c).close();
            }
        }
        super.removeAll();
    }

    /**
     * The chips take the panel's font.
     */
    @Override
    public void setFont(Font font) {
        super.setFont(font);
        for (Component c : getComponents()) {
            if (c instanceof LabeledSwitch) {
                c.setFont(font);
            }
        }
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        removeAll();
        super.dispose();
    }
}
