/*
 * Arranges the Windows load-from panel: a gray label spanning the first row, the local radio at
 * the start of the second row, and the server radio either beside it or on a third row, depending
 * on the flag. Unlike the Mac variant, the label has no left indent.
 */
package app.login.ui.panel;

import CVS.ComponentsV2.RadioGroup;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyListener;

public class WindowsLoadFromPanel extends LoadFromPanel {
    public WindowsLoadFromPanel(KeyListener keyListener, boolean showServer, boolean vertical) {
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
        add(label, constraints);
        
        constraints.gridwidth = 1;
        constraints.gridy = 1;
        add(localRadio, constraints);
        
        // Example: with the flag true, server goes to column 1 of row 1 with weightx 1; with it
        // false, it goes to row 2 with weighty 1, which gives that row the spare height.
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
