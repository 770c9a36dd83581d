/*
 * Tracks whether a contract field holds an option contract and tells its owning dialog about edits
 * and validity changes. The constructor computes the first validity, then registers itself for the
 * field's key and action events. Every typed key makes the owner re-evaluate the contract, and a
 * refresh follows only when validity flips. release detaches both listeners and drops the field.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractField;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Objects;

class ContractFieldWatcher extends LifecycleObject implements StringActionListener, KeyListener {

    final NewChartDialog owner;
    private ContractField contractField;
    /**
     * Last computed validity; refreshState is sent only when a keystroke flips it.
     */
    private boolean contractValid;

    public ContractFieldWatcher(final NewChartDialog owner, final ContractField c) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
        contractField = c;
        contractValid = checkContract();
        contractField.addKeyListener(this);
        contractField.addActionListener(this);
    }

    @Override
    public void release() {
        // Returns early once isReleased2() reports true, so a second release does not try to
        // detach from the nulled field.
        if (isReleased2())
            return;
        contractField.removeKeyListener(this);
        contractField.removeActionListener(this);
        contractField = null;
        super.release();
    }

    @Override
    public void keyTyped(final KeyEvent e ) {
        owner.onContractChanged();
        boolean newValue = checkContract();
        if(contractValid == newValue)
            return;
        contractValid = newValue;
        owner.refreshState();
    }

    @Override
    public void keyPressed(final KeyEvent e) {
    }

    @Override
    public void keyReleased(final KeyEvent e ) {
    }

    @Override
    public void actionPerformed(final String s){
        owner.onContractChanged();
    }

    public boolean isValid() {
        return contractValid;
    }

    private boolean checkContract() {
        Contract c = contractField.getContract();
        // Valid only when the field yields a contract and the factory classes it as an option.
        boolean res = (c != null) && ContractFactory.getInstance().isOption(c);
        return res;
    }
}
