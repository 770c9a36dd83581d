/*
 * Panel that wraps a text combo box for choosing a contract month and broadcasts the chosen
 * contract pair to SpreadPairListener instances. setContract starts a MonthOptionsLoader, which
 * fills the shared ContractComboModel. The combo's MonthSelectionAdapter reports selections back
 * through notifyListeners. Before listeners see the pair, the contract is resolved against its
 * option root and the counterpart is remapped to the chain's primary code. getItems exposes the
 * loaded contracts, with the same option-root resolution applied, so callers can fetch related
 * data.
 */
package CVS.contractview;

import CVS.quotes.ServerAPI;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;

class ContractComboPanel extends CVS.ComponentsV2.ComponentPanel {
    private CVS.contract.Security selectedContract;
    private CVS.ComponentsV2.TextComboBox contractCombo;
    private CVS.collections.ObjectList listeners;

    private ContractComboModel comboModel;
    private MonthSelectionAdapter selectionListener;


    /**
     * The model and selection adapter both take this panel, so they must be created after the
     * combo but before the listener list is used.
     */
    public ContractComboPanel() {
        this.contractCombo = new CVS.ComponentsV2.TextComboBox("");

        this.comboModel = new ContractComboModel(this);
        contractCombo.setModel(comboModel);

        this.selectionListener = new MonthSelectionAdapter(this);
        contractCombo.addComboListener(selectionListener);

        this.listeners = new CVS.collections.ObjectList(1);

        setLayout(new BorderLayout());
        add(contractCombo, BorderLayout.CENTER);
    }

    /**
     * Returns early whenever canClose() is true; otherwise it unhooks the selection adapter before
     * clearing the model and disposing the combo.
     */
    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        this.listeners.release();

        contractCombo.removeComboListener(selectionListener);
        selectionListener = null;

        comboModel.clear();

        contractCombo.dispose();
        selectedContract = null;

        super.destroy();
    }

    public void setContract(CVS.contract.Security contract) {
        this.selectedContract = contract;

        // Loading is asynchronous from this method's point of view, so the combo contents and the
        // first pair notification arrive later through the loader and the model.
        new MonthOptionsLoader(this, contract, comboModel).startDefault();
    }

    /**
     * Null entries are skipped, so the result can be shorter than the model size.
     */
    public CVS.collections.ObjectList getItems() {
        CVS.collections.ObjectList result = new CVS.collections.ObjectList(comboModel.getSize());
        for (int i = 0; i < comboModel.getSize(); i++) {
            ContractItem item = comboModel.getItemAt(i);
            if (item == null) {
                continue;
            }
            result.add(applyOptionRoot(item.getContract(), item.getMarket()));
        }
        return result;
    }

    /**
     * When there is an option root and createPosition yields details, the details object replaces
     * the contract. Otherwise the input contract is returned unchanged, including when root is
     * null.
     */
    private CVS.contract.Contract applyOptionRoot(CVS.contract.Contract contract, CVS.contract.OptionRoot root) {
        if (root != null) {
            CVS.contract.ContractDetails details = CVS.contract.UnderlyingResolver.createPosition(contract, root, null, null, 0L);
            if (details != null) {
                contract = (CVS.contract.Contract) details;
            }
        }
        return contract;
    }

    /**
     * Only when a root is present and the default chain's primary code differs by reference from
     * the contract's instrument is a BookedContract built. That contract keeps the original
     * pricing and settings but uses the primary code.
     */
    private CVS.contract.Contract remapContract(CVS.contract.Contract contract, CVS.contract.OptionRoot root) {
        if (root != null) {
            CVS.quotes.OrderCodeEntry entry = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().getDefaultChain(contract.getInstrument());
            if (entry != null) {
                CVS.contract.Security primary = entry.getPrimaryCode();
                if (primary != contract.getInstrument()) {
                    CVS.contract.BookedContract booked = new CVS.contract.BookedContract(primary, contract.getPricing(), contract.getSettings());
                    contract = booked;
                }
            }
        }
        return contract;
    }

    public void addListener(SpreadPairListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(SpreadPairListener listener) {
        this.listeners.removeIdentity(listener);
    }

    /**
     * The contract and counterpart are transformed differently before each listener receives them,
     * and every listener gets the same transformed pair.
     */
    final void notifyListeners(CVS.contract.Contract contract, CVS.contract.Contract counterpart, CVS.contract.OptionRoot root) {
        contract = applyOptionRoot(contract, root);
        counterpart = remapContract(counterpart, root);
        for (int i = 0; i < listeners.size(); i++) {
            SpreadPairListener listener = (SpreadPairListener) listeners.get(i);
            listener.onPairChanged(contract, counterpart, root);
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        FontMetrics metrics = CVS.ComponentsV2.FallbackFont.getMetrics(font);
        // The size fits roughly twelve wide characters plus padding. For example, if 'W' is 8
        // pixels wide and the line height is 14, the result is 35 + 96 = 131 wide and 20 high.
        int width = 35 + (metrics.charWidth('W') * 12);
        int height = metrics.getHeight() + 6;

        // setFont can run before the constructor assigns contractCombo, so the combo is resized
        // only once it exists.
        if (contractCombo != null) {
            contractCombo.setFont(font);
            contractCombo.applySize(width, height);
        }
        moveBy(width, height);
    }
}
