/*
 * Asks the dialog to handle the "contract" command whenever focus leaves a component other than a
 * ContractField; gaining focus does nothing.
 */
package CVS.contingencies;

import CVS.contract.ContractField;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

class FocusLossValidator implements FocusListener
{
    final ContingenciesDialog panel;
    
    FocusLossValidator(ContingenciesDialog panel)
    {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }
    
    @Override
    public void focusGained(FocusEvent e_) {}
    
    @Override
    public void focusLost(FocusEvent e_)
    {
        if (e_.getComponent() instanceof ContractField) return;
        panel.onCommand("contract");
    }
}
