package CVS.uds.ui;

import CVS.contract.Contract;

import java.util.Objects;

/**
 * The builder pane's host: passes the pane's requests on to the UdsBuilder.
 */
class OrderHelper implements UdsBuilderHost {

    final UdsBuilder owner;

    OrderHelper(UdsBuilder owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    /**
     * An always-on builder cannot be closed, so it gets no cancel button.
     */
    @Override
    public boolean hasCancel() {
        return owner.mode != TooltipMode.ALLWAYS_ON;
    }

    @Override
    public void submit() {
        owner.placeUds();
    }

    @Override
    public void cancel() {
        owner.disable();
    }

    /**
     * A contract dropped on the legs pane is added as a new leg.
     */
    @Override
    public void onEvent(Contract contract) {
        owner.addContract(contract);
    }

    /**
     * The pane passes the index of the leg whose remove button was pressed.
     */
    @Override
    public void setFontSize(int index) {
        owner.removeLeg(index);
    }

    @Override
    public void setEntryAction(int index, Contract contract) {
        owner.changeLeg(index, contract);
    }

    /**
     * The add button: a new leg with the default contract.
     */
    @Override
    public void refreshList() {
        owner.addNewContract();
    }

    /**
     * Legs edited in the pane (side, quantity, order).
     */
    @Override
    public void refreshSummary() {
        owner.refreshLegs();
    }

    @Override
    public void onAction(TemplateItem item) {
        owner.resetToTemplate(item);
    }

    /**
     * The recall button: the legs of the last UDS entry.
     */
    @Override
    public void refreshSelectionView() {
        owner.recallLegs();
    }
}
