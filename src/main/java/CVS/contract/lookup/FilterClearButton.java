package CVS.contract.lookup;

import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;

import java.util.Objects;

/**
 * Button beside the lookup dialog's buttons that empties the symbol filter of its pane, which
 * also drops the pane's selections.
 */
class FilterClearButton extends BevelButton implements StringActionListener {
    final ContractLookupPane owner;

    FilterClearButton(ContractLookupPane owner) {
        super("clear_filter");
        this.owner = Objects.requireNonNull(owner);
        setText(Messages.getMessage("General", "Clear"));
        setToolTipText(Messages.getMessage("General", "id_clear_filter"));
        addCommandListener(this);
    }

    @Override
    public void actionPerformed(String command) {
        this.owner.clearFilter();
    }

    public void destroy() {
        removeCommandListener(this);
        dispose();
    }
}
