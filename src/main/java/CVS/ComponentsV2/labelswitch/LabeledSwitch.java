/*
 * Lays out a CVSCheckBox and a text label side by side in a padded BubblePanel. It forwards
 * selection, listener registration and font changes to the checkbox, so callers can treat the pair
 * as one named switch.
 */
package CVS.ComponentsV2.labelswitch;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.q.BubblePanel;
import CVS.ComponentsV2.shapes.PaddingBorder;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

public class LabeledSwitch extends BubblePanel{
    private final String name;
    private final JLabel label;
    private final CVSCheckBox switchButton;

    public LabeledSwitch(String name, String labelText) {
        super();
        this.name = name;
        this.label = new JLabel(labelText);
        // The checkbox gets the same name but no text of its own; the JLabel carries the visible
        // text.
        this.switchButton = new CVSCheckBox(name, "");
        switchButton.setFocusPainted(false);
        switchButton.setOpaque(false);
        initLayout();
        this.setBorder(new PaddingBorder(3, 3));
    }

    @Override
    public void close() {
        if(canClose()){
            return;
        }
        switchButton.dispose();
        super.close();
    }

    private void initLayout() {
        setLayout( new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets.right = 1;
        // GridBagLayout copies the constraints on add, so changing c afterwards affects only the
        // label; the switch keeps weightx 0 and no fill, staying at its preferred size.
        this.add(switchButton, c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.insets.right = 2;
        this.add(label,c);
    }

    public String getSwitchName() {
        return name;
    }

    public void addSwitchListener(CheckListener listener){
        switchButton.addCheckListener(listener);
    }
    public void setSelected(boolean state){
        switchButton.setSelected(state);
    }
    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // setFont can run before the constructor has created the children, so until then only the
        // panel's own font is set.
        if(switchButton==null){return;}

        switchButton.setFont(font);
        label.setFont(font);
    }
}
