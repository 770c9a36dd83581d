package CVS.opm.estimations;

import CVS.LifecycleObject;
import CVS.cache.TextLayer;
import CVS.tooltip.EstimationSource;
import CVS.tooltip.Side;
import CVS.contract.Contract;
import CVS.deviations.table.TreeNode2;

/**
 * Estimation source backed by a monitor tree item.
 */
abstract class EstimationQuote extends LifecycleObject implements EstimationSource {

    /**
     * Monitorable object.
     */
    private TreeNode2 item;

    /**
     * Creates a new quote for the given <code>item</code>.
     *
     * @param item The item being represented.
     */
    public EstimationQuote(TreeNode2 item) {
        this.item = item;
    }

    /**
     * Release implementation.
     */
    @Override()
    public void release() {
        // Repeated release calls return here, so the item is cleared and the parent released only
        // once.
        if (isReleased2()) {
            return;
        }
        // After this, getUnderlying returns null and getEstimate returns BACK.
        this.item = null;
        super.release();
    }

    /**
     * @return Returns the item.
     */
    public TreeNode2 getItem() {
        return this.item;
    }

    /*
     * @see EstimationSource#getUnderlying()
     */
    @Override()
    public Contract getUnderlying() {
        return ((this.item == null) ? null : this.item.getContract());
    }

    /*
     * @see EstimationSource#getEstimate()
     */
    @Override()
    public TextLayer getEstimate() {
        // FORE only for a present, enabled item; a released quote or a disabled item gives BACK.
        boolean found = false;
        if (this.item != null) {
            found = this.item.isEnabled();
        }
        return ((found) ? TextLayer.FORE : TextLayer.BACK);
    }

    /**
     * Called to verify the presence of the desired quote value.
     *
     * @see EstimationSource#hasQuote(Side)
     */
    @Override()
    public abstract boolean hasQuote(Side side);
}
