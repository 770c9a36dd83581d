/*
 * Multiple-choice dropdown of the option chain types for the current contract, each entry's check
 * state mirroring the host's filter configuration. Items load only while expanded, on setContract
 * or on expanding; onLoadComplete builds them from OptionChainTypes. Choices flow back to the
 * config one item at a time through onItemSelected or all at once through saveToSettings, while
 * loadFromSettings pulls the config back into the items.
 */
package CVS.chainpanel;

import CVS.chainpanel.model.DropdownItem2;
import CVS.chainpanel.model.DropdownModel;
import CVS.chainpanel.model.SelectionMode;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.OptionChainTypes;
import CVS.contract.OptionRoot;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

class OptionChainsModel extends DropdownModel {

    /**
     * Source of the filter config; cleared on release, after which loading and the settings
     * methods return early.
     */
    private QccbSettings host;

    /**
     * The contract whose chains should be shown; load results for any other contract are ignored.
     */
    private Contract contract;

    public OptionChainsModel(final QccbSettings host) {
        super(Messages.getMessage("General", "id_chains"), SelectionMode.MULTIPLE);

        this.host = host;
    }

    @Override
    public void release() {
        if (isReleased2()) return;

        host = null;

        super.release();
    }

    public void setContract(final Contract contract) {
        this.contract = contract;
        // A collapsed dropdown only records the contract; its items load on the next expand.
        if (isExpanded()) loadItems(contract);
    }

    @Override
    public void setExpanded(final boolean expanded) {
        super.setExpanded(expanded);
        // Each expand reloads for the current contract, even when it has not changed.
        if (isExpanded()) loadItems(contract);
    }

    @Override
    protected void onLoadComplete(final Contract contract) {
        // Identity check drops results for a contract that setContract has since replaced, and a
        // null contract loads nothing.
        if (contract != null && contract == this.contract) {
            final QccbSettings host = this.host;
            // A missing or disallowed host leaves the current items untouched.
            if (host == null || !host.getAllowed()) return;

            try {

                final QccbConfig config = host.getFilters();

                // load the chain types

                final OptionChainTypes chains = new OptionChainTypes(contract);
                // Loading comes before clearItems, so a failure here is reported and the old items
                // remain.
                chains.load();

                final ObjectListView c = chains.getChainTypes();

                // GUI updates

                clearItems();

                for (int i = 0; i < c.size(); i++) {

                    final OptionRoot root = (OptionRoot) c.get(i);

                    // Each entry starts checked exactly when the config already holds that chain.
                    final boolean sel = config.hasChain(root);

                    super.addItem(root, root.getName(), sel);
                }

                chains.release();

            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "QCCB - option chains model - perform update");
            }
        }
    }

    /**
     * Sets every item's check state from the config while holding the lock of the items'
     * underlying list; does nothing without a host.
     */
    public void loadFromSettings() {
        try {

            final QccbSettings host = this.host;
            if (host == null) return;

            final QccbConfig config = host.getFilters();

            final ObjectListView items = getItems();
            synchronized (items.getList()) {
                for (int i = 0; i < items.size(); i++) {
                    final DropdownItem2 item = (DropdownItem2) items.get(i);
                    final OptionRoot root = (OptionRoot) item.getValue();
                    if (config.hasChain(root)) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                }
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "QCCB - option chains model - load from settings");
        }
    }

    /**
     * Writes every item's state to the config, adding checked chains and removing unchecked ones,
     * so the config matches the list for these chains while chains not in the list are left as
     * they are.
     */
    public void saveToSettings() {
        try {

            final QccbSettings host = this.host;
            if (host == null) return;

            final QccbConfig config = host.getFilters();

            final ObjectListView items = getItems();
            synchronized (items.getList()) {
                for (int i = 0; i < items.size(); i++) {
                    final DropdownItem2 e = (DropdownItem2) items.get(i);
                    final OptionRoot root = (OptionRoot) e.getValue();
                    if (e.isSelected()) {
                        config.addChain(root);
                    } else {
                        config.removeChain(root);
                    }
                }
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "QCCB - option chains model - save to settings");
        }
    }

    @Override
    public void onItemSelected(final DropdownItem2 item) {
        // After the base handling, the config is updated at once for this one chain: checked adds
        // it, unchecked removes it.
        super.onItemSelected(item);

        try {

            final QccbSettings host = this.host;
            if (host == null) return;

            final QccbConfig config = host.getFilters();

            final OptionRoot chain = (OptionRoot) item.getValue();
            if (item.isSelected()) {
                config.addChain(chain);
            } else {
                config.removeChain(chain);
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "QCCB - option chains model - selection changed");
        }
    }
}
