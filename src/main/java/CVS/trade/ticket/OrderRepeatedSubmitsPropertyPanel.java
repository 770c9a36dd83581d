/*
 * Shows a one-row editor for SubmitRepeatMode: a label, then a prevent and an allow radio button
 * in one RadioGroup. setMode selects the button for a mode and getMode reads the choice back, so a
 * caller loads a value with setMode and later reads the user's pick with getMode. setFont passes
 * the font on to both buttons.
 */
package CVS.trade.ticket;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.GridLayout;

class OrderRepeatedSubmitsPropertyPanel extends ComponentPanel {
    
    private RadioButton preventButton;
    private RadioButton allowButton;

    public OrderRepeatedSubmitsPropertyPanel() {
        super();

        allowButton = new RadioButton("Allow_Repeated_Submits", Messages.getMessage("Properties", "id_allow_repeats")); 
        preventButton = new RadioButton("Prevent_Repeated_Submits", Messages.getMessage("Properties", "id_prevent_repeats"));
        
        try {
            layoutComponents();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OrderRepeatedSubmitsPropertyPanel.OrderRepeatedSubmitsPropertyPanel() - ");
        }
    }

    // *** cleaning
    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        allowButton.dispose();
        preventButton.dispose();
        super.destroy();
    }

    // *** renderding
    private void layoutComponents() {
        // One row with any number of columns, and a 30 pixel horizontal gap between the label and
        // each button.
        setLayout(new GridLayout(1, 0, 30, 0));
        
        AutoSizeLabel label = new AutoSizeLabel(Messages.getMessage("Properties", "id_order_submit") + " :");
        
        RadioGroup group = new RadioGroup();
        group.addRadio(preventButton);
        group.addRadio(allowButton);
        
        add(label);
        add(preventButton);
        add(allowButton);                
    }

    // *** mode managing
    public void setMode(SubmitRepeatMode mode) {
        // Switching on a null mode throws NullPointerException, which this method does not catch.
        switch (mode) {
        case ALLOW:           
            allowButton.setSelected(true);
            break;
        case PREVENT:
            preventButton.setSelected(true);
            break;
        }
    }

    public SubmitRepeatMode getMode() {
        if (preventButton.isSelected()) {
            return SubmitRepeatMode.PREVENT;
        } else if (allowButton.isSelected()) {
            return SubmitRepeatMode.ALLOW;
        }
        
        // Null when neither button is selected, for example before any selection has been made.
        return null;
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        
        // The buttons are null until the constructor body creates them, so a setFont call made
        // before then only sets the panel's own font.
        if (allowButton == null) {
            return;
        }
        
        allowButton.setFont(font);
        preventButton.setFont(font);
    }    
}
