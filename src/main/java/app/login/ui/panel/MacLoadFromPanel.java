/*
 * Arranges the Mac load-from panel: a gray label spanning the first row, the local radio at the
 * start of the second row, and the server radio either beside it or on a third row. Both radios
 * are added to one RadioGroup.
 */
package app.login.ui.panel;

import CVS.ComponentsV2.RadioGroup;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyListener;

public class MacLoadFromPanel extends LoadFromPanel {
    public MacLoadFromPanel(KeyListener keyListener, boolean showServer, boolean vertical)
    {
        super(keyListener, showServer, vertical);
    }
    
    @Override
    protected void layoutButtons(boolean inline) {
        RadioGroup group = new RadioGroup();
        label.setForeground(Color.GRAY);
        group.addRadio(serverRadio);
        group.addRadio(localRadio);
        
        setLayout(new GridBagLayout()); 
        
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.anchor = GridBagConstraints.WEST;
        // Only the label gets the 6-pixel left indent; the inset is cleared before the radios are
        // added.
        constraints.insets.left = 6;
        add(label, constraints);
        
        constraints.insets.left = 0;
        constraints.gridwidth = 1;
        constraints.gridy = 1;
        add(localRadio, constraints);
        
        // Example: with the flag true, server goes to column 1 of row 1 and takes the spare width;
        // with it false, it goes to row 2 at the left edge and takes the spare height.
        if (inline) {
            constraints.gridx = 1;
            constraints.weightx = 1;
        } else {
            constraints.gridy = 2;
            constraints.weighty = 1;
        }
        add(serverRadio, constraints);
        localRadio.setOpaque(false);
        serverRadio.setOpaque(false); 
        setOpaque(false); 
    }
}
