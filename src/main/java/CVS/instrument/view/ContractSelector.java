/*
 * Wraps a single ContractField that fills the panel's width; access rules filter its entries, and
 * its action events go to the listener given at construction, which ContractPane matches by the
 * contract field command name. ContractPane drives it through selectContract, getSelectedContract,
 * initializeSelector and writeState.
 */
package CVS.instrument.view;

import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.instrument.look.InstrumentSettings;
import CVS.instrument.look.LookSettings;
import CVS.instrument.support.InstrumentAccessRules;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.util.SwingUtils2;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Optional;

class ContractSelector extends TransparentPanel {
    private ContractField contractCombo = new ContractField("contract field", Alignment2.LEFT, true);

    public ContractSelector(StringActionListener l) {
        contractCombo.setInputEnabled(true);
        contractCombo.setFilter(new InstrumentAccessRules(contractCombo));
        contractCombo.addActionListener(l);

        initLayout();
    }

    @Override
    public void dispose() {
        if (canClose())
            return;

        contractCombo.dispose();
        super.dispose();
    }

    private void initLayout() {
        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx = 1d;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(contractCombo, constraints);
    }

    /**
     * Returns true only when the field's contract was changed, so callers can skip redisplaying an
     * equal contract; c must not be null, since equals is called on it.
     */
    public boolean selectContract(Contract c){
        if(c.equals(contractCombo.getContract()))
            return false;

        contractCombo.setContract(c);
        return true;
    }

    public Optional<Contract> getSelectedContract(){
        return Optional.ofNullable(contractCombo.getContract());
    }

    /**
     * Copies the selection into the settings' contract holder; nothing changes when no contract is
     * selected.
     */
    public void applyDisplayContract(InstrumentSettings displaySettings) {
        getSelectedContract().ifPresent(c -> displaySettings.getContract().setContract(c));
    }

    public void applyTheme(LookSettings l){
        // does nothing at the moment
    }

    /**
     * contractCombo is still null if the superclass constructor calls setFont, because field
     * initializers run after that constructor.
     */
    @Override
    public void setFont( Font f) {
        super.setFont(f);
        if (contractCombo == null)
            return;
        contractCombo.setFont(f);
    }


    public void writeState( ObjectList traits) {
        traits.addAll(SwingUtils2.getFocusableComponents(contractCombo));
    }

    /**
     * Replaces the field's contract list with an empty list.
     */
    void initializeSelector() {
        contractCombo.setContracts(new ObjectList<>(1).getView());
    }
}
