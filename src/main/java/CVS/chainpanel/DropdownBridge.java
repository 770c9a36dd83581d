package CVS.chainpanel;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

/**
 * Forwards the pane's events to its DropdownController: a selected contract goes to the owner,
 * size changes save the pane state, and leaving the pane hides the dropdown after a short delay
 * unless the mouse comes back first.
 */
class DropdownBridge extends LifecycleObject implements PaneListener {

    /**
     * The delay, in milliseconds, between the mouse leaving the pane and the dropdown hiding.
     */
    private static final long HIDE_DELAY = 1000L;

    final DropdownController controller;

    final ChainPane pane;

    /**
     * The pending hide task, or null.
     */
    private HideDropdownAction hideTask;

    DropdownBridge(DropdownController controller) {
        this.controller = controller;
        this.pane = controller.getPane();
    }

    @Override
    public void release() {
        if (isReleased()) return;
        cancelHide();
        super.release();
    }

    @Override
    public void onContractSelected(Contract contract) {
        this.controller.notifyContractSelected(contract);
    }

    @Override
    public void onWidthChanged() {
        SwingUtils.invokeLater(new SaveStateAction(this));
    }

    @Override
    public void onHeightChanged() {
        SwingUtils.invokeLater(new SaveStateAction(this));
    }

    @Override
    public void onMouseEntered() {
        cancelHide();
    }

    @Override
    public void onMouseExited() {
        cancelHide();
        this.hideTask = new HideDropdownAction(this);
        TimerRegistry.getInstance().getDefaultGroup().schedule(this.hideTask, HIDE_DELAY);
    }

    /**
     * Hides the controller's dropdown.
     */
    final void hideDropdown() {
        this.hideTask = null;
        if (isReleased()) return;
        this.controller.hideDropdown();
    }

    private void cancelHide() {
        HideDropdownAction task = this.hideTask;
        this.hideTask = null;
        if (task != null) {
            task.cancelSafely();
        }
    }
}
