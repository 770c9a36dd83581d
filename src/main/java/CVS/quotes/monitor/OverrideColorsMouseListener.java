/*
 * Toggles a check box when its panel is pressed and stores the new value in the owner's context,
 * keyed by the box's second action command. For the two color-override commands it also enables or
 * disables the matching background and foreground editors.
 */
package CVS.quotes.monitor;

import CVS.ComponentsV2.CVSCheckBox;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JPanel;

class OverrideColorsMouseListener extends MouseAdapter {
    final AdvancedPanel owner;
    private CVSCheckBox checkBox;
    public OverrideColorsMouseListener( AdvancedPanel owner, CVSCheckBox checkBox ) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.checkBox = checkBox;
    }
    public void mousePressed( MouseEvent me ) {
        // only react to presses on the check box area
        if ( me.getX() >= checkBox.getPreferredWidth() || me.getY() >= checkBox.getPreferredHeight() ) return;
        Object source = me.getSource();
        // Only a JPanel source is toggled and repainted.
        if ( source instanceof JPanel ) {
            boolean checked = ! checkBox.isSelected();
            checkBox.setSelected( checked );
            owner.context.setBooleanProperty( checkBox.getActionCommand2() , checked );
            if ( checkBox.getActionCommand2() == "Override_Bid_Colors" ) {
                owner.context.getEditor("Override_Background_Bid_Color").setEnabled(checked);
                owner.context.getEditor("Override_Foreground_Bid_Color").setEnabled(checked);
            } else if ( checkBox.getActionCommand2() == "Override_Ask_Colors" ) {
                owner.context.getEditor("Override_Background_Ask_Color").setEnabled(checked);
                owner.context.getEditor("Override_Foreground_Ask_Color").setEnabled(checked);
            }
            ((JPanel)source).repaint();
        }
    }
}
